/*
 * Loads the reference lists of the MEDIOSPAGO and TIPOSDCTO masters, sorts each using a Referencia
 * instance as the comparator, and stores them as the request attributes mediospago and tiposdcto.
 * It then forwards to success for the view to render. A new EntityManagerFactory is created per
 * request and closed in finally.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Maestro;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.jpa.control.MaestroJpaController;
import com.cynonia.util.log.LoggerManager;

import java.util.ArrayList;
import java.util.Collections;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFormMastersAction extends Action {
    
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
            throws Exception {
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        MaestroJpaController controller = new MaestroJpaController(manager);
        try {
            Maestro maestro = controller.findMaestroByCodigo("MEDIOSPAGO");
            // Copied into an ArrayList so Collections.sort can reorder it.
            ArrayList<Referencia>referencias = new ArrayList<Referencia>(maestro.getReferenciaCollection());
            Collections.sort(referencias, new Referencia());
            request.setAttribute("mediospago", referencias);
            maestro = controller.findMaestroByCodigo("TIPOSDCTO");
            referencias = new ArrayList<Referencia>(maestro.getReferenciaCollection());
            Collections.sort(referencias, new Referencia());
            request.setAttribute("tiposdcto", referencias);            
        } catch (Exception ex) {
            LoggerManager.logException(ex);
        } finally {
            manager.close();
        }
    
        return mapping.findForward("success");
    }
    
}
