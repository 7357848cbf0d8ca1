/*
 * Prepares the dashboard's first form by loading every zone and copying its id, name, image and
 * matching expression into ZonaDao objects. These are stored in the request attribute "zonas"
 * before the "success" forward. The user must be logged in and hold the DASHBOARD permission; a
 * failure while loading is logged and sent to the "error" forward.
 */
package com.cynonia.innpark.struts.dashboard;

import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.jpa.control.ZonaJpaController;
import com.cynonia.util.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FirtFormAction extends Action 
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
        ZonaJpaController zonaJpaController = new ZonaJpaController(emf);
        try 
        {
            ArrayList<ZonaDao> zonasDao = new ArrayList<>();
            List<Zona> zonas = zonaJpaController.findZonaEntities();
            for(Zona zona : zonas)
            {
                ZonaDao z = new ZonaDao();
                z.setId(zona.getId());
                z.setName(zona.getNombre());
                z.setImg(zona.getImage());
                // A zone with no regular expression gets "" so the view always receives a string.
                z.setExpression((zona.getRegularExpression() != null)?zona.getRegularExpression():"");
                zonasDao.add(z);
            }
            request.setAttribute("zonas", zonasDao);
        } 
        catch(Exception ex)
        {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        }
        finally
        {
            // The factory is closed on both the success and error paths before the method returns.
            emf.close();
        }
        return mapping.findForward("success");
    }
}
