/*
 * Records a vehicle entry from the dashboard form. After the session and DASHBOARD permission
 * checks, it refuses a plate that already has an open visit. It then finds or creates the vehicle,
 * applies the color and temporary-company convenio choices, and saves it. The entry itself is
 * built by IngresoVehiculo.commonVisita from the chosen date, zone and station. The first ANPR
 * camera of the zone is then triggered, and the ticket data is handed to the view.
 */
package com.cynonia.innpark.struts.dashboard;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.HkAnpr;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.SystemConf;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.hikvision.OpenContact;
import com.cynonia.innpark.jpa.control.ConvenioJpaController;
import com.cynonia.innpark.jpa.control.EmpresaJpaController;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.HkAnprJpaController;
import com.cynonia.innpark.jpa.control.PersonaJpaController;
import com.cynonia.innpark.jpa.control.ReferenciaJpaController;
import com.cynonia.innpark.jpa.control.SystemConfJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.innpark.jpa.control.ZonaJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.IngresoVehiculo;
import com.cynonia.util.log.LoggerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.json.JSONObject;

public class SaveVehiAction extends Action {

    public String result = "";

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        if (usuario == null) {
            return mapping.findForward("noSession");
        } else if (!usuario.hasPermiso("DASHBOARD")) {
            return mapping.findForward("noAccess");
        }

        // One factory is built per request and closed in finally on every path that reaches the
        // try.
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        VehiculoJpaController controller = new VehiculoJpaController(manager);
        ReferenciaJpaController referenciaController = new ReferenciaJpaController(manager);
        EstacionJpaController estacionController = new EstacionJpaController(manager);
        EmpresaJpaController empresaController = new EmpresaJpaController(manager);
        ZonaJpaController zonaController = new ZonaJpaController(manager);
        PersonaJpaController personaController = new PersonaJpaController(manager);
        ConvenioJpaController convenioController = new ConvenioJpaController(manager);
        HkAnprJpaController anprController = new HkAnprJpaController(manager);
        SystemConfJpaController systemController = new SystemConfJpaController(manager);
        VisitaJpaController visitaController = new VisitaJpaController(manager);

        try {
            // The station is resolved from the client IP and passed to the visit creation.
            Estacion estacion = estacionController.findByIp(StringOperations.getIp(request));

            VehiculoForm formulario = (VehiculoForm) form;

            // The plate is upper-cased and trimmed before every lookup and on a new vehicle, so "
            // abc123 " and "ABC123" match. An existing visit stops the entry with a message but
            // still forwards to success.
            Visita vis = visitaController.findByPlaca(formulario.getNroPlaca2().toUpperCase().trim());
            if (vis != null) {
                request.setAttribute("message", "El vehiculo de placa " + formulario.getNroPlaca2().toUpperCase().trim() + " ya posee registro de ingreso.");
                return mapping.findForward("success");
            }

            Vehiculo vehiculo = controller.findByPlaca(formulario.getNroPlaca2().toUpperCase().trim());
            if (vehiculo == null) {
                vehiculo = new Vehiculo();
                vehiculo.setPlaca(formulario.getNroPlaca2().toUpperCase().trim());
            }
            // Color 0 means none was chosen and leaves the current color.
            if (formulario.getColor() != 0) {
                Referencia ref = referenciaController.findReferencia(formulario.getColor());
                vehiculo.setColor(ref);
            }

            Convenio convenio = vehiculo.getConvenio();
            // A temporary company applies only when one is chosen and the vehicle's convenio is
            // absent or not private, so a private convenio is never replaced. The company's
            // persona is looked up by NIT type and number, created with empty names if missing,
            // and convenio 1 is assigned.
            if (formulario.getTempEmpresa() != 0 && (convenio == null || !convenio.isPrivado())) {
                Empresa temp = empresaController.findEmpresa(formulario.getTempEmpresa());

                Referencia tipoDcto = referenciaController.findReferenciaByMaestroAndCodigo("TIPOSDCTO", "NIT");
                Persona persona = personaController.findPersonaByDcto(tipoDcto.getId(), temp.getNit());
                if (persona == null) {
                    persona = new Persona();
                    persona.setTipoDcto(tipoDcto);
                    persona.setNroDcto(temp.getNit());
                    persona.setNombres("");
                    persona.setApellidos("");
                    persona.setEmpresa(temp);
                    personaController.create(persona);
                }

                convenio = convenioController.findConvenio(1);
                vehiculo.setConvenio(convenio);
                vehiculo.setHasLote(true);
                vehiculo.setPersona(persona);
                vehiculo.setEmpresaTemporal(true);
            }
            // Without a temporary company, an earlier non-private convenio is removed; a convenio
            // just set above survives because tempEmpresa is non-zero.
            if (convenio != null && !convenio.isPrivado() && formulario.getTempEmpresa() == 0) {
                vehiculo.setConvenio(null);
            }

            // An id of 0 is treated as a new vehicle and created; any other id is edited.
            if (vehiculo.getId() != 0) {
                controller.edit(vehiculo);
            } else {
                controller.create(vehiculo);
            }

            Empresa empresaTetris = null;
            // idEmpresa is optional; an absent value or 0 leaves empresaTetris null.
            if (request.getParameter("idEmpresa") != null) {
                int idEmpresa = Integer.valueOf(request.getParameter("idEmpresa"));
                if (idEmpresa != 0) {
                    empresaTetris = empresaController.findEmpresa(idEmpresa);
                }
            }
            boolean altered = false;
            Date date = new Date();
            // A non-empty fechaIngreso must match yyyyMMdd HH:mm:ss and marks the entry as
            // altered; otherwise the current time is used and altered stays false.
            if (formulario.getFechaIngreso() != null && !formulario.getFechaIngreso().isEmpty()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                date = format.parse(formulario.getFechaIngreso());
                altered = true;
            }

            // idZona is required; a missing or non-numeric value throws and yields the error
            // forward.
            int idZona = Integer.valueOf(request.getParameter("idZona"));
            Zona zona = zonaController.findZona(idZona);

            String isAndroid = (String) session.getAttribute("isAndroid");
            boolean ticketLess = false;
            SystemConf conf = systemController.getSystemConfByName("TICKET_LESS");
            if (conf != null) {
                ticketLess = conf.isEnable();
            }
            // With TICKET_LESS enabled the negated flag passes false; without the setting it
            // passes true. The returned list supplies the print data at indexes 3 and 4.
            ArrayList data = IngresoVehiculo.commonVisita(manager, vehiculo, date, formulario.getObjeto(), usuario.getPersona(), !ticketLess, false,
                    estacion, empresaTetris, altered, "true".equals(isAndroid), zona, formulario.getObservation());
            
            List<HkAnpr> cameras = anprController.findByZona(idZona);
            // Only the first camera of the zone is used, and its OpenContact is started with 1000
            // as its second argument.
            if (!cameras.isEmpty()) {
                HkAnpr camera = cameras.get(0);
                OpenContact opener = new OpenContact(camera, 1000);
                opener.start();
            }
            
            // Android sessions get index 4 as toPrint; other clients get index 3 as mpop.
            if ("true".equals(isAndroid)) {
                request.setAttribute("toPrint", data.get(4));
            } else {
                request.setAttribute("mpop", data.get(3));
            }

            return mapping.findForward("success");
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }

    }
}
