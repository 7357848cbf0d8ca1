/*
 * Builds today's chat feed for the dashboard. It checks the HTTP session, the "usuario" attribute
 * and the DASHBOARD permission, then loads the messages between midnight today and midnight
 * tomorrow. Each message is rendered as nested HTML labels holding the sender name, the text and
 * the time. The joined HTML goes out as the "ok" field of a JSON object written straight to the
 * response, and escapeHtml guards the sender name placed in that markup.
 */
package com.cynonia.innpark.struts.mensajes;

import com.cynonia.innpark.beans.Mensaje;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.MensajeJpaController;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class ListMensajesAction extends Action {

    @Override
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Passing false means no session is created here, so a request without one goes straight
        // to the "noSession" forward.
        HttpSession session = request.getSession(false);

        if (session == null) {
            return mapping.findForward("noSession");
        }

        Usuario usuario = (Usuario) session.getAttribute("usuario");

        MessageResources resources = getResources(request);
        JSONObject result = new JSONObject();

        // A session without a "usuario" attribute is handled the same as having no session.
        if (usuario == null)
            return mapping.findForward("noSession");

        if (!usuario.hasPermiso("DASHBOARD"))
            return mapping.findForward("noAccess");

        // A new factory is opened per request and closed in the finally block on both the success
        // and failure paths.
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        MensajeJpaController controller = new MensajeJpaController(manager);
        try {
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Formatting to yyyyMMdd and parsing back drops the time of day, so any time on a date
            // becomes 00:00 of that date.
            now = format.parse(format.format(now));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // Adding one day gives the upper bound, so the pair spans one calendar day for
            // findByDay.
            calendar.add(Calendar.DATE, 1);
            Date afterNow = calendar.getTime();

            ArrayList<Mensaje> mensajes = new ArrayList<>(controller.findByDay(now, afterNow));
            String html = "";
            for (Mensaje mensaje : mensajes) {
                String color = "rgb(0,0,0)";
                Persona persona = mensaje.getPersona();
                String nombre = persona.getNombresApellidos();
                // A name longer than 15 characters keeps only its first 15; for example, a
                // 20-character name loses its last 5.
                if (nombre.length() > 15) {
                    nombre = nombre.substring(0, 15);
                }
                // A message without a stored color stays black; otherwise the number picks a
                // resource key, so color 3 reads "user.color3".
                if (mensaje.getUserColor() != null) {
                    color = resources.getMessage("user.color" + Integer.toString(mensaje.getUserColor()));
                }
                String htmlRegister = "<label class='lblChat' style='display: block; font-size:90%'>";
                htmlRegister += "<label class='lblChatNombre' style='color:" + color + "'><b>" + escapeHtml(nombre) + ": </b></label>";
                // Angle brackets are removed rather than escaped, so "a<b>c" shows as "abc".
                htmlRegister += "<label class='lblChatContenido'>" + mensaje.getContenido().replace("<", "").replace(">", "") + "</label>";
                // The time uses a 12-hour clock with an AM/PM marker from the default locale.
                format = new SimpleDateFormat("hh:mm a");
                htmlRegister += "<label class='lblChatFecha' style='color:rgba(0,0,0,0.5); font-size:50%'> " + format.format(mensaje.getFecha()) + "</label>";
                htmlRegister += "</label>";
                html += htmlRegister;
            }
            result.put("ok", html);

        } catch (Exception ex) {
            // A failure is only logged; result stays an empty JSON object and is still written
            // below.
            LoggerManager.logException(ex);
        } finally {
            manager.close();
        }

        PrintWriter writer = response.getWriter();
        writer.print(result);
        writer.flush();
        writer.close();
        // Returning null tells Struts the response is already complete, so no forward is
        // processed.
        return null;
    }

    /**
     * Replaces &, <, >, " and ' with entities so the name renders as text. For example, "Tom &
     * Jerry" becomes "Tom &amp; Jerry".
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
