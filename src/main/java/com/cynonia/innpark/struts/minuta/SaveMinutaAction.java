/*
 * Records one minute entry for the person whose id is in the submitted MinutaForm. It first checks
 * that a user is in the session and holds the "DASHBOARD" permission, and it forwards to
 * "noSession" or "noAccess" otherwise. The date, time and IP are taken on the server at save time;
 * the form supplies only the person, annotation and type. Success forwards to "success" with a
 * confirmation message, and any exception is logged and forwarded to "error".
 */
package com.cynonia.innpark.struts.minuta;

import com.cynonia.innpark.beans.Minuta;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.MinutaJpaController;
import com.cynonia.innpark.jpa.control.PersonaJpaController;
import com.cynonia.util.DateOperations;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;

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

public class SaveMinutaAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        MessageResources resources = getResources(request);
        
        //Valida sesión
        if (usuario == null) return mapping.findForward("noSession");
        //Valida acceso
        if (!usuario.hasPermiso("DASHBOARD")) return mapping.findForward("noAccess");
        
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        MinutaJpaController minutaJpaController = new MinutaJpaController(emf);
        PersonaJpaController personaJpaController = new PersonaJpaController(emf);

        try {
            MinutaForm formulario = (MinutaForm) form;
            System.out.println(formulario.getTipo());
            // If no person matches perId, the entry is still built with that value; whether create
            // accepts it depends on the controller and the mapping.
            Persona persona = personaJpaController.findPersona(formulario.getPerId());

            Minuta minuta = new Minuta();
            minuta.setPersona(persona);
            // The form's fecha and hora fields are ignored; the entry is stamped with the current
            // date and HH:mm time.
            minuta.setFecha(DateOperations.getToday());
            minuta.setHora(DateOperations.getTime_HHmm());
            minuta.setAnotacion(formulario.getAnotacion());
            minuta.setTipo(formulario.getTipo());
            minuta.setIp(StringOperations.getIp(request));
            minutaJpaController.create(minuta);

            request.setAttribute("message", resources.getMessage("message.record"));
            // Clears the user placed in the request by ValidateRondeAction so that the forwarded
            // page no longer sees it.
            if (request.getAttribute("usuaRondero") != null) {
                request.removeAttribute("usuaRondero");
            }
            return mapping.findForward("success");
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            // Runs after the return value is chosen, so the factory is closed on both the success
            // and error paths.
            emf.close();
        }

    }

}
