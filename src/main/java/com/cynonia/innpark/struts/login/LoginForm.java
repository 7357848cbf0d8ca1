/*
 * Holds the user name, password and android flag that Struts binds from the login request, and
 * validates them before LoginAction runs. LoginAction casts its form to this type and copies the
 * android value into the session attribute "isAndroid".
 */
package com.cynonia.innpark.struts.login;

import com.cynonia.util.Validator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.MessageResources;

public class LoginForm extends ActionForm {

    private String usuario;
    private String clave;
    private String android;
    //<editor-fold defaultstate="collapsed" desc="Initializate">

    public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
        super.reset(actionMapping, httpServletRequest);
        // Only the password is cleared here; usuario and android keep any earlier value until the
        // request populates them.
        this.clave = "";
    }
    //</editor-fold>

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        // Messages come from a bundle loaded by this fixed path, not from the action's module
        // resources.
        MessageResources messageResources = MessageResources.getMessageResources("com/innt3gra/innpark/struts/Resources");
        // The then-branch is empty, so an error is added only when the field is blank or null.
        if (!Validator.isBlankOrNull(this.getUsuario())) {
        } else {
            errors.add("usr", new ActionMessage("errors.requerid", messageResources.getMessage("general.label.usuario")));
        }
        if (!Validator.isBlankOrNull(this.getClave())) {
        } else {
            errors.add("clv", new ActionMessage("errors.requerid", messageResources.getMessage("general.label.clave")));
        }
        // getSession() creates a session if none exists, so a failed validation always ends with
        // an invalidated session.
        if (errors.size() > 0) {
            HttpSession session = request.getSession();
            session.invalidate();
        }
        // An empty collection lets Struts go on to the action; otherwise Struts returns to the
        // input page with these errors.
        return errors;
    }

    //<editor-fold defaultstate="collapsed" desc="Getters, Setters, Validators & Methods">
    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    /**
     * @return the android
     */
    public String getAndroid() {
        return android;
    }

    /**
     * @param android the android to set
     */
    public void setAndroid(String android) {
        this.android = android;
    }
    //</editor-fold>

}
