/*
 * Polled by the operator page to fetch the plate most recently read at its station. Every Parkit
 * of the station found by client IP is checked, whether entry type or not. A capture within
 * TIME_OUT_TO_READ_PLACA milliseconds of now sets placa. If that vehicle has an active mensualidad
 * and its persona already has visits without exit, an add warning is included. The reply carries
 * placa and optionally add or error.
 */
package com.cynonia.innpark.struts.asura;

import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Parkit;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.ParkitJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONObject;

public class PlacaLeidaAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        HttpSession sesion = request.getSession();
        Usuario usuario = (Usuario) sesion.getAttribute("usuario");
        MessageResources bundle = this.getResources(request);
        JSONObject jsonRes = new JSONObject();
        // now is taken once, so every reader is compared against the same instant.
        Date now = new Date();

        if (usuario != null) {
            EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
            EstacionJpaController estacionJC = new EstacionJpaController(emf);
            ParametroJpaController parametroJC = new ParametroJpaController(emf);
            VehiculoJpaController vehiculoJC = new VehiculoJpaController(emf);
            VisitaJpaController visitaJC = new VisitaJpaController(emf);
            ParkitJpaController parkitJC = new ParkitJpaController(emf);

            try {
                String placa = "";
                Estacion estacion = estacionJC.findByIp(StringOperations.getIp(request));
                List<Parkit> parkits = parkitJC.findByEstacion(estacion.getId());

                // The loop does not break. When several readers have recent captures, the last one
                // in list order supplies placa, while an add set by an earlier one stays in the
                // reply.
                for (Parkit p : parkits) {

                    if (p.getUltimaCaptura() != null) {
                  
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(p.getUltimaCaptura());
                        long longUltimaCaptura = calendar.getTimeInMillis();

                        calendar = Calendar.getInstance();
                        calendar.setTime(now);
                        long longActual = calendar.getTimeInMillis();
                        Parametro time = parametroJC.findParametroByNombre("TIME_OUT_TO_READ_PLACA");
                        long valor = Long.valueOf(time.getValor());

                        // A capture 2000 ms old against a value of 5000 passes; one 6000 ms old
                        // leaves placa unchanged.
                        if (longActual - longUltimaCaptura <= valor) {
                            placa = p.getPlaca();

                            Vehiculo vehiculo = vehiculoJC.findByPlaca(placa);

                            if (vehiculo != null) {
                                Persona persona = vehiculo.getPersona();

                                Parametro param = parametroJC.findParametroByNombre("BP_MENS");
                                // The default is five days when BP_MENS is absent, as in
                                // CreateVehiculoAction.
                                int nroDias = 5;
                                if (param != null) {
                                    nroDias = Integer.valueOf(param.getValor());
                                }

                                // Only vehicles with both an active mensualidad and a persona are
                                // checked. Any visit of that persona without exit triggers the
                                // warning.
                                if (vehiculo.hasMensualidadActiva(emf, nroDias) && persona != null) {
                                    ArrayList<Visita> vLote = new ArrayList<>(
                                            visitaJC.findSinSalidaByPersona(persona.getId().intValue()));

                                    if (!vLote.isEmpty()) {
                                        jsonRes.put("add", "Lote lleno.");
                                    }
                                }
                            }

                        }
                    }

                }

                // placa is sent even when no recent capture was found, in which case it is an
                // empty string.
                jsonRes.put("placa", placa);
            } catch (Exception e) {
                LoggerManager.logException(e);
                // On failure, error is set and placa may be absent.
                jsonRes.put("error", bundle.getMessage("errors.message"));
            } finally {
                emf.close();
            }

            // The response is written only for a logged-in user; otherwise the body stays empty.
            PrintWriter out = response.getWriter();
            out.print(jsonRes);
            out.flush();
            out.close();
        }

        return null;
    }
}
