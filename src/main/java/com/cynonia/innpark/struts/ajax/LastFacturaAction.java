/*
 * Reprints the most recent invoice of the cashier session held in the HTTP session. For Android
 * clients the invoice is built as JSON and set as the toPrint request attribute. Otherwise
 * FacturaFile renders it with the configured paper width, and if the station at the caller's IP
 * uses an MPOP device the result is sent there over a socket. A missing user, a missing permission
 * and any failure lead to the noSession, noAccess and error forwards; success returns null.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.FacturaJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.facturas.FacturaFile;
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
import org.json.JSONObject;

public class LastFacturaAction extends Action{
    
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
            throws Exception {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario)session.getAttribute("usuario");
               
        if (usuario == null)
            return mapping.findForward("noSession");
        
        if (!usuario.hasPermiso("DASHBOARD"))
            return mapping.findForward("noAccess");
        
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        EstacionJpaController estacionController = new EstacionJpaController(manager);
        SessionJpaController controller = new SessionJpaController(manager);
        FacturaJpaController facturaController = new FacturaJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        
        try {
            // The cashier session id is read from the currentSession attribute; if no session is
            // found, sess.getId() throws and the request ends at the error forward.
            Session sess = controller.findSession((Integer)session.getAttribute("currentSession"));
            String datampop = null;
            Factura factura = facturaController.findLastBySession(sess.getId());
            // With no invoice in this session nothing is printed or sent, and the action returns
            // null.
            if (factura!=null) {
                String ipAddress = StringOperations.getIp(request);
                Estacion estacion = estacionController.findByIp(ipAddress);
                String code = null;
                        
                Parametro papperW = parametroController.findParametroByNombre("PAPPERW");
                // Paper width defaults to 8 unless PAPPERW holds a float value.
                float w = 8;
                if (papperW!=null) {
                    w = Float.parseFloat(papperW.getValor());
                }
                
                String isAndroid = (String)session.getAttribute("isAndroid");
                // Android clients never set datampop, so the MPOP block below is skipped for them.
                if ("true".equals(isAndroid)) {
                    JSONObject fac = FacturaFile.getFacturaJSON(parametroController, factura, code);
                    request.setAttribute("toPrint", fac);
                } else {
                    datampop = FacturaFile.facturaPdf(parametroController, factura, ipAddress, code, w);
                }

                if (estacion.isUseMPOP() && datampop != null) {
                    //Send to MPOP
                    Parametro puertoMPOP = parametroController.findParametroByNombre("SOCKET_PORT");
                    
                    //Data longer than 1024 bytes is sent in chunks of at most 1024 bytes
                    if (datampop.length() > 1024) {
                        // Only chunked data is wrapped in brackets. Example: 2500 characters
                        // become 2502, f = ceil(2502/1024) = 3, and the substrings are 0–1024,
                        // 1024–2048 and 2048–2502, with the last end index clamped to the length.
                        String toMPOP = "[" + datampop + "]";
                        int f = (int)Math.ceil(toMPOP.length()/1024f);
                        for (int i=0;i<f; i++) {
                            int m = (i+1)*1024;
                            if (m>toMPOP.length()) {
                                m = toMPOP.length();
                            }
                            String data0 = toMPOP.substring(i*1024,m);
                            // SOCKET_PORT is parsed for every chunk, and each chunk goes, in
                            // order, to the station's stored IP.
                            FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), data0);
                        }
                    } else {
                        FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), datampop);
                    }
                }
            }
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
        return null;
    }
}
