/*
 * Changes the password of the user whose id is posted, and answers with JSON holding either "ok"
 * or "error". The user must exist and have authentication type "A", and the posted old password
 * must equal the decrypted stored one. The new password is then stored encrypted and the logging
 * flag is set. After that, FindNewUser answers "find" false for this user.
 */
package com.cynonia.innpark.struts.login;

import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.UsuarioJpaController;
import com.cynonia.security.Encrypter;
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

public class SaveCambioClave extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        //Controllers
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        UsuarioJpaController usuarioController = new UsuarioJpaController(manager);
        //Variables generales.
        JSONObject json = new JSONObject();
        MessageResources messageResources = getResources(request);
        try {
            // A missing or non-numeric id throws NumberFormatException, which the catch turns into
            // the generic error message.
            int id = Integer.valueOf(request.getParameter("id"));
            Usuario usuario = usuarioController.findUsuario(id);
            if (usuario != null && usuario.getTipoAutenticacion().equals("A")) {
                String passOld = request.getParameter("old");
                String passNew = request.getParameter("new");

                String actualPass = Encrypter.decrypt(usuario.getClave());
                if (actualPass.equals(passOld)) {
                    // The new password is encrypted exactly as received.
                    usuario.setClave(Encrypter.encrypt(passNew));
                    usuario.setLogging(true);//Se marca que el usuario ya cambió su clave
                    // The edit runs only after the old password matched, so a mismatch leaves the
                    // stored row untouched.
                    usuarioController.edit(usuario);
                    json.put("ok", messageResources.getMessage("message.update"));
                } else {
                    // These error texts are fixed Spanish strings, while the success and generic
                    // error texts come from the message resources.
                    json.put("error", "La contraseña digitada no coincide con la contraseña actual del Usuario.");
                }
            } else {
                json.put("error", "Usuario no encontrado.");
            }
        } catch (Exception ex) {
            json.put("error", messageResources.getMessage("errors.message"));
            LoggerManager.logException(ex);
        } finally {
            // The factory closes in every case before the JSON is printed.
            manager.close();
        }
        //Respuesta a petición
        PrintWriter writer = response.getWriter();
        writer.print(json.toString());
        writer.flush();
        writer.close();
        //Retornar respuesta al servlet.
        return null;
    }
}
