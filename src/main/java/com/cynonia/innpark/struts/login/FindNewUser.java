/*
 * Answers a request with a JSON object whose "find" key says whether the posted user and password
 * may proceed. On a "true" answer the object also carries the user's id. It opens a persistence
 * factory and looks up the user by name and the system setting named "UPDATE_KEY". It then checks
 * the user's authentication type, compares the decrypted stored password and reads the logging
 * flag. The JSON is written straight to the response and null is returned, so Struts performs no
 * forward.
 */
package com.cynonia.innpark.struts.login;

import com.cynonia.innpark.beans.SystemConf;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.SystemConfJpaController;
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
import org.json.JSONObject;

public class FindNewUser extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        //Controllers
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        UsuarioJpaController usuarioController = new UsuarioJpaController(manager);
        SystemConfJpaController systemController = new SystemConfJpaController(manager);
        //Variables Generales
        JSONObject object = new JSONObject();
        try {
            String usuario = request.getParameter("usuario");
            String pass = request.getParameter("pass");

            Usuario user = usuarioController.findUsuarioByUsuario(usuario);
            SystemConf enableUpdate = systemController.getSystemConfByName("UPDATE_KEY");//Habilitar la actualización
            // With no "UPDATE_KEY" row, enable stays false and every request answers "find" false.
            boolean enable = false;
            if (enableUpdate != null) {
                enable = enableUpdate.isEnable();
            }

            if (enable) {
                if (user != null && user.getTipoAutenticacion().equals("A")) {
                    String userPass = Encrypter.decrypt(user.getClave());
                    // Once SaveCambioClave sets the logging flag, this check fails for that user
                    // even with the right password.
                    if (userPass.equals(pass) && !user.isLogging()) {
                        object.put("find", "true");
                        // The id is sent as a string, for example "7" rather than the number 7.
                        object.put("id", user.getId().toString());
                    } else {
                        object.put("find", "false");
                    }
                } else {
                    object.put("find", "false");
                }
            } else {
                object.put("find", "false");
            }
        } catch (Exception ex) {
            // Any exception, including a null authentication type or a failed decrypt, yields the
            // same "false" answer as a wrong password.
            object.put("find", "false");
            LoggerManager.logException(ex);
        } finally {
            // The factory is closed before the response is written; the JSON object needs no open
            // factory.
            manager.close();
        }
        //Respuesta a petición
        PrintWriter writer = response.getWriter();
        writer.print(object);
        writer.flush();
        writer.close();
        //Retornar respuesta al servlet.
        return null;
    }
}
