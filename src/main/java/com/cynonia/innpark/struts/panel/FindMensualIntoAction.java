/*
 * Answers an HTTP request with JSON about the owner of the vehicle whose plate is in the "placa"
 * parameter. It looks the vehicle up, takes its person, and turns that person's records from the
 * mensualidad controller into rows of plate, vehicle kind and entry time under "visitas", next to
 * the name under "nombre". Both controllers share one EntityManagerFactory that is created for
 * this request and closed in the finally block on every path. When no vehicle or no person is
 * found, the reply is the empty object "{}". Any exception is logged and the "error" forward is
 * returned instead of JSON.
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

public class FindMensualIntoAction extends Action {

    public FindMensualIntoAction() {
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
            JSONObject result = new JSONObject();
            SimpleDateFormat formatFullFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String placa = request.getParameter("placa");
            Vehiculo vehiculo = vehiculoController.findByPlaca(placa);
            if (vehiculo != null) {
                Persona persona = vehiculo.getPersona();
                if (persona != null) {
                    result.put("nombre", persona.getNombresApellidos());
                    // Each element is read as an Object[] of plate, integer kind code and entry
                    // timestamp, in that order. The loop casts by position, so any change to the
                    // query's column order must be matched here.
                    List regs = controller.findMensualInto(persona.getId());
                    JSONArray visitas = new JSONArray();
                    for (Object reg : regs) {
                        JSONObject row = new JSONObject();
                        Object[] data = (Object[]) reg;
                        row.put("placa", data[0].toString());
                        Integer t = (Integer) data[1];
                        String tipo;
                        // Only code 1 yields "Moto". A null code, 0 and any other value, for
                        // example 2, all fall back to "Auto".
                        if (null == t) {
                            tipo = "Auto";
                        } else {
                            switch (t) {
                                case 0:
                                    tipo = "Auto";
                                    break;
                                case 1:
                                    tipo = "Moto";
                                    break;
                                default:
                                    tipo = "Auto";
                                    break;
                            }
                        }

                        row.put("tipo", tipo);
                        Timestamp f = (Timestamp) data[2];
                        // The pattern keeps minutes and drops seconds, so a time of 14:05:37
                        // prints as 14:05. A null timestamp throws here and ends in the error
                        // forward.
                        row.put("fechaIngreso", formatFullFecha.format(new Date(f.getTime())));
                        visitas.put(row);
                    }
                    result.put("visitas", visitas);
                }
            }
            PrintWriter writer = response.getWriter();
            writer.print(result);
            writer.flush();
            writer.close();
            // Returning null tells Struts that the response is already written, so no forward is
            // followed.
            return null;
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
    }
}
