/*
 * Stores one chat message from the logged-in user and replies with a JSON object holding either
 * "ok" or an "error" text from the resource bundle. The message takes the request's "msn" text,
 * the current time and the user's persona. When the HTTP session records a work session, it also
 * takes that session's color, which ListMensajesAction uses to tint the sender's name.
 */
package com.cynonia.innpark.struts.mensajes;

import com.cynonia.innpark.beans.Mensaje;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.MensajeJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.util.Date;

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

public class SaveMensajeAction extends Action {

    @Override
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // getSession() with no argument creates a session if none exists, so a first request gets
        // the "errors.noSession" JSON reply instead of a forward.
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");

        MessageResources resources = getResources(request);
        JSONObject result = new JSONObject();

        if (usuario == null) {
            result.put("error", resources.getMessage("errors.noSession"));
        } else if (!usuario.hasPermiso("DASHBOARD")) {
            result.put("error", resources.getMessage("errors.noacces"));
        } else {

            EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
            MensajeJpaController controller = new MensajeJpaController(manager);
            SessionJpaController sessionController = new SessionJpaController(manager);
            try {
                String msn = request.getParameter("msn");
                Mensaje mensaje = new Mensaje();
                mensaje.setContenido(msn);
                mensaje.setFecha(new Date());
                mensaje.setPersona(usuario.getPersona());
                // "currentSession" holds the Integer id of a Session entity; without it the
                // message has no color and is listed in black.
                if (session.getAttribute("currentSession") != null) {
                    Session sess = sessionController.findSession((Integer) session.getAttribute("currentSession"));
                    mensaje.setUserColor(sess.getColor());
                }
                controller.create(mensaje);
                result.put("ok", "ok");
            } catch (Exception ex) {
                LoggerManager.logException(ex);
                // Any failure, persistence included, becomes the "errors.message" text, so the
                // caller still gets a JSON reply.
                result.put("error", resources.getMessage("errors.message"));
            } finally {
                manager.close();
            }
        }

        PrintWriter writer = response.getWriter();
        writer.print(result);
        writer.flush();
        writer.close();
        // Null means the JSON written above is the whole response.
        return null;
    }
}
