/*
 * Sends a bare CR LF to the MPOP device at the requesting client's IP, on the port stored in the
 * SOCKET_PORT parameter, and returns the device's reply as JSON under the ok key. Any failure,
 * including a missing parameter, is logged and reported under error with the localized
 * errors.message text.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.facturas.FacturaFile;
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

public class OpenMPOPAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject result = new JSONObject();
        MessageResources resources = getResources(request);
        
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        ParametroJpaController controller = new ParametroJpaController(manager);
        
        try {
            Parametro puertoMPOP = controller.findParametroByNombre("SOCKET_PORT");
            int puerto = Integer.valueOf(puertoMPOP.getValor());
            // The device contacted is the one at the address of the machine making the request, as
            // resolved by StringOperations.getIp.
            String ip = StringOperations.getIp(request);
            // CR LF
            String crlf = new String(new byte[]{0x0D, 0x0A}, "ISO-8859-1");
            String respuesta = FacturaFile.sendToMpop(ip, puerto, crlf);
            result.put("ok",respuesta);
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            result.put("error", resources.getMessage("errors.message"));
        } finally {
            manager.close();
        }
        
        // The JSON is written in both outcomes, and null is returned so no Struts forward follows.
        PrintWriter writer = response.getWriter();
        writer.print(result);
        writer.flush();
        writer.close();
        return null;
    }
    
}
