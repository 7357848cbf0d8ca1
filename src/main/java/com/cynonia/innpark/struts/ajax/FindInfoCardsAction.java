/*
 * Returns as JSON the identity and plate fields parsed from the last 2D barcode read by the device
 * of the requesting station, which is found by client IP. A read is used only when the device has
 * 2D codes enabled, a barcode pending and a reading no older than 30 seconds. Whenever those flags
 * and a reading time are present, the pending flag is then cleared whatever the outcome.
 * cleanCadena tidies the fixed-width padded fields.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Asura;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.AsuraJpaController;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.util.Base64;
import java.util.Calendar;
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
import org.apache.struts.util.MessageResources;
import org.json.JSONObject;

public class FindInfoCardsAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();

		Usuario usuario = (Usuario) session.getAttribute("usuario");

		JSONObject result = new JSONObject();

		MessageResources msg = getResources(request);
		if (usuario != null) {
			EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
			EstacionJpaController estacionController = new EstacionJpaController(emf);
			AsuraJpaController asuraController = new AsuraJpaController(emf);

			try {

				// If no station matches the IP, the getAsura call throws. The catch below then
				// puts an error message in the result.
				Estacion estacion = estacionController.findByIp(StringOperations.getIp(request));
				Asura asura = estacion.getAsura();

				if (asura != null && asura.isEn2Dcodes() && asura.isBarcodePendiente()
				  && asura.getUltimaLectura() != null) {
					Date now = new Date();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(now);
					long millisNow = calendar.getTimeInMillis();
					calendar.setTime(asura.getUltimaLectura());
					long millisLectura = calendar.getTimeInMillis();

					// The window is 30000 ms, so a reading taken at 12:00:00 is accepted up to
					// 12:00:30 inclusive.
					if (millisNow - millisLectura <= 30000 && asura.getBarcode() != null) {
						String encode = asura.getBarcode();
						byte[] valueDecoded = Base64.getDecoder().decode(encode);
						String decode = new String(valueDecoded, "UTF-8");
						
						// Only a decoded string of exactly 289 characters is parsed. Any other
						// length leaves the result empty but still clears the pending flag.
						if (decode.length() == 289) {
							// The fields sit at fixed positions: documento at indexes 17 to 29,
							// apellidos 30 to 75, nombres 76 to 121 and placa 204 to 209. Each is
							// cleaned and trimmed.
							String documento = cleanCadena(decode.substring(17, 30)).trim();
							String apellidos = cleanCadena(decode.substring(30, 76)).trim();
							String nombres = cleanCadena(decode.substring(76, 122)).trim();
	
							String placa = cleanCadena(decode.substring(204, 210)).trim();
	
							result.put("documento", documento);
							result.put("apellidos", apellidos);
							result.put("nombres", nombres);
							result.put("placa", placa);
						}						
					}
					
					asuraController.updateBarcodePending(asura.getId(), false);
				}

			} catch (Exception ex) {
				LoggerManager.logException(ex);
				result.put("error", msg.getMessage("errors.message"));
			} finally {
				emf.close();
			}
		}

		PrintWriter out = response.getWriter();
		out.print(result);
		out.flush();
		out.close();

		return null;
	}

	/**
	 * Replaces each run of NUL and space characters with a single space and keeps every other
	 * character. For example, AB followed by two NULs, a space and C becomes "AB C". Trimming is
	 * left to the caller.
	 */
	public String cleanCadena(String data) throws Exception {
		boolean en = false;
		String result = "";
		for (int i = 0; i < data.length(); i++) {
			char x = data.charAt(i);
			if (x == '\0' || x == ' ') {
				if (!en) {
					result += " ";
					en = true;
				}
			} else {
				result += Character.toString(x);
				en = false;
			}
		}

		return result;
	}
}
