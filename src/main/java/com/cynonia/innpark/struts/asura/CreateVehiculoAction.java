/*
 * Registers a vehicle entry from an operator station and replies with JSON. The station is found
 * from the client IP. A plate captured by one of its entry-type Parkit readers within the
 * TIME_OUT_TO_READ_PLACA window overrides the typed plate and sets open. The Vehiculo is then
 * looked up or created, and an existing Visita aborts with an error. Otherwise
 * IngresoVehiculo.commonVisita records the entry and the last entry reader is marked open. The
 * reply holds either ok and img, or error, and is {} when no user is in session.
 */
package com.cynonia.innpark.struts.asura;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Parkit;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.jpa.control.ConvenioJpaController;
import com.cynonia.innpark.jpa.control.EmpresaJpaController;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.ParkitJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.IngresoVehiculo;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Base64;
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

public class CreateVehiculoAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // getSession creates a session if none exists, so the {} reply comes from a missing
        // usuario rather than a missing session.
        HttpSession sesion = request.getSession();
        Usuario usuario = (Usuario) sesion.getAttribute("usuario");
        MessageResources bundle = this.getResources(request);
        JSONObject jsonRes = new JSONObject();

        if (usuario != null) {

            EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
            ConvenioJpaController convenioJC = new ConvenioJpaController(emf);
            VehiculoJpaController vehiculoJC = new VehiculoJpaController(emf);
            VisitaJpaController visitaJC = new VisitaJpaController(emf);
            EstacionJpaController estacionJC = new EstacionJpaController(emf);
            ParkitJpaController parkitJC = new ParkitJpaController(emf);
            ParametroJpaController parametroJC = new ParametroJpaController(emf);
            EmpresaJpaController empresaJPC = new EmpresaJpaController(emf);

            try {

                // The typed plate is upper-cased, and a null form value becomes an empty string so
                // the equals check below works.
                String placa = ((AsuraForm) form).getNroPlaca2() == null ? "" : ((AsuraForm) form).getNroPlaca2().toUpperCase();
                boolean open = false;
                Estacion estacion = estacionJC.findByIp(StringOperations.getIp(request));

                List<Parkit> parkits = parkitJC.findByEstacion(estacion.getId());
                Parkit lastParkit = null;
               
                // Readers are scanned in list order, and the loop stops at the first entry reader
                // whose capture is recent enough.
                for (Parkit p : parkits) {
                    if (p.isTipoEntrada() && p.getUltimaCaptura() != null) {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(p.getUltimaCaptura());
                        long longUltimaCaptura = calendar.getTimeInMillis();

                        calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        long longActual = calendar.getTimeInMillis();

                        Parametro time = parametroJC.findParametroByNombre("TIME_OUT_TO_READ_PLACA");
                        // The difference is in milliseconds, so the parameter is compared as
                        // milliseconds. A capture 3000 ms old against a value of 5000 is accepted,
                        // and its plate replaces the typed one.
                        long valor = Long.valueOf(time.getValor());

                        if (longActual - longUltimaCaptura <= valor) {
                            placa = p.getPlaca();
                            open = true;

                        }
                    }

                    // lastParkit ends as the reader that matched or, with no match, the last entry
                    // reader in the list. Non-entry readers never become it.
                    if (p.isTipoEntrada()) {
                        lastParkit = p;
                    }

                    if (open) {
                        break;
                    }
                }

                // idConvenio comes from the request parameter, not the form. A missing or
                // non-numeric value throws and ends in the generic error reply. Zero leaves
                // convenio null.
                int idConvenio = Integer.valueOf(request.getParameter("idConvenio"));
                Convenio convenio = null;
                if (idConvenio != 0) {
                    convenio = convenioJC.findConvenio(idConvenio);
                }

                Vehiculo vehiculo = null;
                if (!placa.equals("")) {
                    vehiculo = vehiculoJC.findByPlaca(placa.toUpperCase());
                }

                if (vehiculo != null) {

                    Visita v = visitaJC.findByPlaca(vehiculo.getPlaca());

                    // A vehicle that already has a Visita is rejected. The return inside try still
                    // runs the finally block, so the factory is closed.
                    if (v != null) {
                        jsonRes.put("error", "El vehículo " + vehiculo.getPlaca() + " ya posee registro de ingreso.");
                        PrintWriter out = response.getWriter();
                        out.print(jsonRes);
                        out.flush();
                        out.close();
                        return null;
                    }

                    Convenio convAsignado = vehiculo.getConvenio();
                    Parametro param = parametroJC.findParametroByNombre("BP_MENS");
                    // Five days is the fallback when BP_MENS is not configured.
                    int nroDias = 5;
                    if (param != null) {
                        nroDias = Integer.valueOf(param.getValor());
                    }

                    // The requested convenio, possibly null, replaces the assigned one only if
                    // there is none, or if it is not private and the vehicle has no active
                    // mensualidad for nroDias. A private convenio or an active mensualidad keeps
                    // the current one.
                    if (convAsignado == null || (!convAsignado.isPrivado() && !vehiculo.hasMensualidadActiva(emf, nroDias))) {
                        vehiculo.setConvenio(convenio);
                        vehiculoJC.edit(vehiculo);
                    }

                } else {
                    vehiculo = new Vehiculo();
                    vehiculo.setPlaca(placa);
                    vehiculo.setConvenio(convenio);
                    vehiculoJC.create(vehiculo);
                }

                Empresa empresa = null;

                // idEmpresa is optional; when it is absent or zero, empresa stays null.
                if (request.getParameter("idEmpresa") != null) {
                    int idEmpresa = Integer.valueOf(request.getParameter("idEmpresa"));
                    if (idEmpresa != 0) {
                        empresa = empresaJPC.findEmpresa(idEmpresa);
                    }
                }

                // Index 0 of resp is appended to the ok message, and index 1 is read as the JPEG
                // image bytes.
                ArrayList resp = IngresoVehiculo.commonVisita(emf, vehiculo, new Date(), null,
                                                              usuario.getPersona(), true, open, estacion, empresa, false, false, estacion.getZona());

                if (lastParkit != null) {
                    // The entry reader is flagged open only after the visit has been recorded.
                    parkitJC.updateOpen(lastParkit.getId(), true);
                }

                String foto = "data:image/jpeg;base64," + new String(Base64.getEncoder().encode((byte[]) resp.get(1)));
                jsonRes.put("img", foto);
                jsonRes.put("ok", bundle.getMessage("message.record") + resp.get(0));

            } catch (Exception e) {
                LoggerManager.logException(e);
                // Any failure is logged and answered with the bundle's errors.message text,
                // without ok or img.
                jsonRes.put("error", bundle.getMessage("errors.message"));
            } finally {
                emf.close();
            }

        }
        PrintWriter out = response.getWriter();
        out.print(jsonRes);
        out.flush();
        out.close();
        return null;

    }
}
