/*
 * Adds one to the cancellation counter of the session record whose id is stored in the HTTP
 * session under "currentSession". It first checks that a user is logged in and has the DASHBOARD
 * permission. It then loads the record through SessionJpaController, increments the counter and
 * saves it with edit. It forwards to "success", and any failure is logged and forwarded to
 * "error".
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

public class UpdateCancelacionesAction extends Action 
{    
    /* **************************************************************************** */
    /*                              Execute                                         */
    /* **************************************************************************** */    
    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession();
        Usuario usuario=(Usuario) session.getAttribute("usuario");
        
        
        // The user check comes before the permission check so that hasPermiso is never called on a
        // null user.
        if (usuario==null) return mapping.findForward("noSession");        
        if (!usuario.hasPermiso("DASHBOARD")) return mapping.findForward("noAccess");
        
        // A new factory is built on every request and closed in the finally block, so nothing
        // persistent is shared between calls.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        SessionJpaController sc=new SessionJpaController(emf);
        
        try 
        {
            // Unboxing throws NullPointerException if "currentSession" is missing; the catch below
            // turns that into the "error" forward.
            int idSession=(Integer)session.getAttribute("currentSession");
            
            Session sess=sc.findSession(idSession);
            
            int cancelaciones=sess.getCancelaciones();            
            // The counter is read and then written back one higher, so a stored 3 is saved as 4 by
            // the edit call.
            sess.setCancelaciones(cancelaciones+1);  
                                    
            sc.edit(sess);                      
            
            return mapping.findForward("success");
        } 
        catch (Exception ex) 
        {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        }
        finally
        {
            // This runs on both the success and the error path, after the forward has already been
            // chosen.
            emf.close();
        }
    }
}
