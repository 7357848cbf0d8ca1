/*
 * Checks the user name and key from a LoginForm against a stored user who must hold the
 * "MIN_REPORTES" permission. An unknown user and a user lacking the permission get the same
 * "noLogging" message; a wrong key gets a separate one. On success the user is put in the request
 * as "usuaRondero", the attribute SaveMinutaAction later clears, and the request forwards to
 * "success".
 */
package com.cynonia.innpark.struts.minuta;

import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.UsuarioJpaController;
import com.cynonia.innpark.struts.login.LoginForm;
import com.cynonia.security.Encrypter;
import com.cynonia.util.log.LoggerManager;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class ValidateRondeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        UsuarioJpaController usuarioJpaController = new UsuarioJpaController(emf);
        MessageResources resources = getResources(request);

        try {
            LoginForm formulario = (LoginForm) form;

            // Users are looked up by login name only; the key is checked afterwards.
            Usuario usuRondero = usuarioJpaController.findUsuarioByUsuario(formulario.getUsuario());
            if (usuRondero == null || !usuRondero.hasPermiso("MIN_REPORTES")) {
                request.setAttribute("noLogging", resources.getMessage("errors.noidentify"));
                return mapping.findForward("noLogging");
            }
            // The stored key is decrypted and compared as text with the submitted key, so the
            // match is exact and case-sensitive.
            if (!formulario.getClave().equals(Encrypter.decrypt(usuRondero.getClave()))) {
                request.setAttribute("noLogging", resources.getMessage("errors.badpass"));
                return mapping.findForward("noLogging");
            }
            // Stored as a request attribute, not in the session, so it lasts only for this request
            // and its forward.
            request.setAttribute("usuaRondero", usuRondero);
            return mapping.findForward("success");
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            emf.close();
        }

    }

}
