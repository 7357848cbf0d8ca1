/*
 * Lists, as JSON, the vehicles tied to the company of the person who owns the plate given in
 * "placa". The chain from vehicle to person to company must be complete. If any link is null the
 * reply is "{}"; otherwise it holds the company name under "empresa" and the rows under "visitas".
 * The rows come from the convenio controller's lote query for the company id. Both controllers
 * share one factory, which is closed in finally, and exceptions are logged and routed to "error".
 */
package com.cynonia.innpark.struts.panel;

import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.jpa.control.ConvenioJpaController;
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

/**
 * Esta acción se trae la información de aquellos vehiculos que están basados para cierta empresa
 *
 */
public class ListLoteAction extends Action {

    public ListLoteAction() {
    }

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        ConvenioJpaController controller = new ConvenioJpaController(manager);
        VehiculoJpaController vehiculoController = new VehiculoJpaController(manager);
        try {
            JSONObject result = new JSONObject();
            SimpleDateFormat formatFullFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String placa = request.getParameter("placa");
            Vehiculo vehiculo = vehiculoController.findByPlaca(placa);
            if (vehiculo != null) {
                Persona persona = vehiculo.getPersona();
                if (persona != null) {
                    Empresa empresa = persona.getEmpresa();
                    if (empresa != null) {
                        result.put("empresa", empresa.getNombre());
                        JSONArray visitas = new JSONArray();
                        // Each row is an Object[] of plate, person text and timestamp. toString is
                        // called on the first two columns, so a null in either of them throws and
                        // leads to the error forward.
                        List regs = controller.findVehiculosLote(empresa.getId());
                        for (Object reg : regs) {
                            JSONObject row = new JSONObject();
                            Object[] data = (Object[]) reg;
                            row.put("placa", data[0].toString());
                            row.put("persona", data[1].toString());
                            Timestamp f = (Timestamp) data[2];
                            // Minute precision: the seconds of the timestamp are dropped.
                            row.put("fecha", formatFullFecha.format(new Date(f.getTime())));
                            visitas.put(row);
                        }
                        result.put("visitas", visitas);
                    }
                }
            }
            PrintWriter writer = response.getWriter();
            writer.print(result);
            writer.flush();
            writer.close();
            // null tells Struts that the response is complete, so no page forward happens.
            return null;
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
    }
}
