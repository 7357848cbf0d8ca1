/*
 * Returns JSON with a vehicle owner's name and that person's mensualidad date rows, found through
 * the plate in the "placa" request parameter. The vehicle controller resolves the plate to a
 * vehicle and its person. The mensualidad controller then supplies rows, each turned into an
 * object with f1, f2 and f3 strings under "registros". One EntityManagerFactory serves both
 * controllers and is closed in finally. A missing vehicle or person yields "{}", and an exception
 * is logged and sent to the "error" forward.
 */
package com.cynonia.innpark.struts.panel;

import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.jpa.control.MensualidadJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindMensualidadesAction extends Action {

    public FindMensualidadesAction() {
    }

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        MensualidadJpaController controller = new MensualidadJpaController(manager);
        VehiculoJpaController vehiculoController = new VehiculoJpaController(manager);
        try {
            JSONObject resultado = new JSONObject();
            // The day-only pattern is used for f1 and f2, and the minute-precision pattern below
            // is used for f3.
            SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatFullFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String placa = request.getParameter("placa");
            Vehiculo vehiculo = vehiculoController.findByPlaca(placa);
            if (vehiculo != null) {
                Persona persona = vehiculo.getPersona();
                if (persona != null) {
                    resultado.put("nombre", persona.getNombresApellidos());
                    // Rows are Object[] read by position: two timestamps that must be non-null,
                    // then a third that may be null.
                    List regs = controller.findUltimasFechasPersona(persona.getId());
                    JSONArray mensualidades = new JSONArray();
                    for (Object reg : regs) {
                        JSONObject row = new JSONObject();
                        Object[] data = (Object[]) reg;
                        Timestamp f1 = (Timestamp) data[0];
                        row.put("f1", formatFecha.format(new Date(f1.getTime())));
                        Timestamp f2 = (Timestamp) data[1];
                        row.put("f2", formatFecha.format(new Date(f2.getTime())));
                        // Only the third column is checked for null. It becomes an empty string so
                        // that every row keeps the same three keys, as in {"f1":…,"f2":…,"f3":""}.
                        if (data[2] != null) {
                            Timestamp f3 = (Timestamp) data[2];
                            row.put("f3", formatFullFecha.format(new Date(f3.getTime())));
                        } else {
                            row.put("f3", "");
                        }
                        mensualidades.put(row);
                    }
                    resultado.put("registros", mensualidades);

                }
            }
            PrintWriter writer = response.getWriter();
            writer.print(resultado);
            writer.flush();
            writer.close();
            // A null return means Struts follows no forward, because the JSON has already been
            // written and the writer closed.
            return null;
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
    }
}
