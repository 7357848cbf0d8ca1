/*
 * Looks up a person by the posted email and finds that person's user by document type and number.
 * If the user exists and has authentication type "A", it emails the user name and decrypted
 * password. The body comes from a text template filled with resource messages and user data. It
 * reads the SMTP host, port, sender and encrypted sender password from stored parameters and sends
 * through Correos. The answer is a JSON object that always has "respuesta"; "ok" is present only
 * after a send that did not throw.
 */
package com.cynonia.innpark.struts.login;

import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.PersonaJpaController;
import com.cynonia.innpark.jpa.control.UsuarioJpaController;
import com.cynonia.security.Encrypter;
import com.cynonia.util.commons.Correos;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONObject;

public class SendEmail extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        //Controllers
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        PersonaJpaController personaController = new PersonaJpaController(manager);
        UsuarioJpaController usuarioController = new UsuarioJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        Correos mailcontroller = new Correos();

        //Variables generales.
        String respuesta;
        MessageResources messageResources = getResources(request);
        JSONObject json = new JSONObject();
        // Each path through the try and the catch assigns respuesta, so it is set by the time it
        // is put into the JSON.
        try {
            //Información del usuario
            String email = request.getParameter("email");

            //Verifica que el correo exista
            Persona persona = personaController.findByEmail(email);
            // A null person gives the "not registered" text without touching the user table.
            if (persona != null) {
                //Consulta persona 
                Usuario usuario = usuarioController.findUsuarioByDcto(persona.getTipoDcto().getId(), persona.getNroDcto());
                // A user found by document but with another authentication type gets the same
                // answer as no user at all.
                if (usuario != null && usuario.getTipoAutenticacion().equals("A")) {
                    //Envía la clave
                    String asunto = messageResources.getMessage("login.mail.asuto");

                    // The placeholders <a>, <u>, <p> and <e> are replaced in that order, and each
                    // replace changes every occurrence. If an earlier value contains a later
                    // placeholder, such as a user name with "<p>", that text is replaced too. A
                    // null value makes replace throw, which ends in the catch.
                    String contenido = "Cordial saludo,\n"
                            + "Hemos recibido su solicitud y procedemos a recordarle sus datos de ingreso a la aplicación <a>:\n"
                            + "\tUsuario: <u>\n"
                            + "\tContraseña: <p>\n"
                            + "Recuerde que este correo es de carácter informativo y no necesita ser respondido.\n\n"
                            + "<e>";
                    contenido = contenido.replace("<a>", messageResources.getMessage("general.label.sigla"));
                    contenido = contenido.replace("<u>", usuario.getUsuario());
                    contenido = contenido.replace("<p>", Encrypter.decrypt(usuario.getClave()));
                    contenido = contenido.replace("<e>", messageResources.getMessage("message.company"));

                    //Información del mail
                    Parametro host = parametroController.findParametroByNombre("SMTP_HOST");
                    Parametro hostPort = parametroController.findParametroByNombre("SMTP_PORT");
                    Parametro sender = parametroController.findParametroByNombre("SMTP_SENDER");
                    // If any of these four parameters is missing, the getValor call in the send
                    // step throws NullPointerException and the client gets the generic error
                    // message.
                    Parametro senderpass = parametroController.findParametroByNombre("SMTP_SENDER_PASS");
                    //Envía el mail
                    mailcontroller.SendEmail(host.getValor(), hostPort.getValor(), sender.getValor(), Encrypter.decrypt(senderpass.getValor()), email, asunto, contenido);
                    // This text is set only when SendEmail returns normally; a send failure goes
                    // to the catch.
                    respuesta = "Se le ha enviado un correo electrónico con la información solicitada.";
                    // Clients tell success from failure by whether "ok" is present; failure
                    // answers carry only "respuesta".
                    json.put("ok", "true");
                } else {
                    respuesta = "EL correo electrónico no pertenece a un Usuario.";
                }

            } else {
                respuesta = "Correo electrónico no registrado.";
            }
        } catch (Exception ex) {
            // The exception is logged while the client sees only the generic resource message.
            respuesta = messageResources.getMessage("errors.message");
            LoggerManager.logException(ex);
        } finally {
            // Closing the factory in finally releases it whether the mail was sent, refused or
            // failed.
            manager.close();
        }
        //Respuesta a petición
        json.put("respuesta", respuesta);
        PrintWriter writer = response.getWriter();
        // The printed object holds "respuesta" in every case, for example
        // {"ok":"true","respuesta":"..."} after a send.
        writer.print(json.toString());
        writer.flush();
        writer.close();
        //Retornar respuesta al servlet.
        return null;
    }
}
