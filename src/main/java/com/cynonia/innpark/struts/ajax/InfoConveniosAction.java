/*
 * Returns as JSON, under the convenios key, the agreements that are not marked private and are
 * marked toPorteria, each as an object with its id as a string and its info text. Only a session
 * user with the DASHBOARD permission gets the list; others get an empty object. A failure yields
 * an error key holding the localized errors.message text.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.ConvenioJpaController;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.util.ArrayList;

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
import org.json.JSONArray;
import org.json.JSONObject;

 public class InfoConveniosAction extends Action {
     
    @Override
     public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
             throws Exception {
        
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario)session.getAttribute("usuario");
        JSONObject object = new JSONObject();
        // Resources are fetched before the permission check so the catch block can build the error
        // message.
        MessageResources resources = getResources(request);
        
        if (usuario!=null && usuario.hasPermiso("DASHBOARD")) {
            EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
            ConvenioJpaController convenioController = new ConvenioJpaController(manager);
            
            try {
                JSONArray aConvenios = new JSONArray();
                // All agreements are loaded and filtered in memory, keeping the order the
                // controller returns them in.
                ArrayList<Convenio> convenios = new ArrayList<Convenio>(convenioController.findConvenioEntities());
                for (Convenio convenio : convenios) {
                    if (!convenio.isPrivado() && convenio.isToPorteria()) {
                        JSONObject oConvenio = new JSONObject();
                        oConvenio.put("id", Integer.toString(convenio.getId()));
                        oConvenio.put("info", convenio.getInfo());
                        aConvenios.put(oConvenio);
                    }
                }
                object.put("convenios", aConvenios);
            } catch (Exception ex) {
                LoggerManager.logException(ex);
                object.put("error", resources.getMessage("errors.message"));
            } finally {
                manager.close();
            }
        }
        
        // Written on every path, including the no-permission case where it prints {}; the null
        // return means no Struts forward follows.
        PrintWriter writer = response.getWriter();
        writer.print(object);
        writer.flush();
        writer.close();
        
        return null;
    }
}
