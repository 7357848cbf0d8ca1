/*
 * Stores a barcode value read at an operator station. The Asura linked to the Estacion registered
 * for the client IP receives the value parameter and the current time. Nothing is written to the
 * response, so the caller gets an empty body whether the update succeeded or not.
 */
package com.cynonia.innpark.struts.asura;

import com.cynonia.innpark.beans.Asura;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.AsuraJpaController;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProcessBarcodeAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

            HttpSession sesion = request.getSession();
            Usuario usuario = (Usuario) sesion.getAttribute("usuario");
            // Without a usuario in session, the request is ignored.
            if (usuario != null) {

                EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
                EstacionJpaController estacionJC = new EstacionJpaController(emf);
                AsuraJpaController asuraJC = new AsuraJpaController(emf);

                try {

                    String value = request.getParameter("value");
                    String ip = StringOperations.getIp(request);

                    Estacion estacion = estacionJC.findByIp(ip);
                    Asura asura = estacion.getAsura();

                    // Once the space is replaced with T, the timestamp has the shape
                    // yyyy-MM-ddTHH:mm:ss.SSS in the server's default time zone.
                    SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    asuraJC.updateBarcode(asura.getId(), value, formatOut.format(new Date()).replace(" ", "T"));

                } catch (Exception e) {
                    // Failures are only logged, so the caller cannot tell them apart from success.
                    LoggerManager.logException(e);

                } finally {
                    emf.close();
                }
            }

            return null;
	}
}
