/*
 * Saves the bank amount a dashboard user enters on the current work session, after checking that
 * the user is logged in and holds the DASHBOARD permission. The Session row is found through the
 * id kept in the HTTP session attribute "currentSession". Any exception is logged and sent to the
 * "error" forward.
 */
package com.cynonia.innpark.struts.dashboard;

import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.SessionJpaController;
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

public class CloseSessionAction extends Action 
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario)session.getAttribute("usuario");
        if(usuario == null)
            return mapping.findForward("noSession");
        if(!usuario.hasPermiso("DASHBOARD"))
            return mapping.findForward("noAccess");
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        SessionJpaController sessionJpaController = new SessionJpaController(emf);
        try
        {
            // Dots are thousands separators to drop, so "1.250.000" is stored as "1250000"; a
            // missing parameter throws here and ends in the "error" forward.
            String banco = request.getParameter("banco").replace(".", "");
            // An empty entry is stored as "0" rather than as an empty string.
            if(banco.equals(""))
                banco = "0";
            
            // If no Session row matches, nothing is written but "success" is still returned.
            Session sess = sessionJpaController.findSession((Integer)session.getAttribute("currentSession"));
            if(sess != null)
            {
                sess.setBanco(banco);
                sessionJpaController.edit(sess);
            }
            return mapping.findForward("success");
        }
        catch(Exception ex)
        {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        }
        finally
        {
            // Runs on every exit from the try, including the "error" return.
            emf.close();
        }
    }
}
