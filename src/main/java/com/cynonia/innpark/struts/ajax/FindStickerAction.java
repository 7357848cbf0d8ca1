/*
 * Looks up a scanned sticker for users who hold the DASHBOARD permission and writes JSON with its
 * id and agreement. A sticker in use reports convenio 0, a free one reports its Convenio id and
 * info, and an unknown one reports id 0 and convenio 0. A missing session or user forwards to
 * noSession, a missing permission to noAccess, and any error to error.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Sticker;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.StickerJpaController;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;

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

public class FindStickerAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Passing false means a request without a session is not given a new one.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return mapping.findForward("noSession");
		} else {
			Usuario usuario = (Usuario) session.getAttribute("usuario");
			if (usuario == null) {
				return mapping.findForward("noSession");
			} else {
				if (!usuario.hasPermiso("DASHBOARD")) {
					return mapping.findForward("noAccess");
				} else {
					EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
					StickerJpaController stController = new StickerJpaController(emf);
					try {						
						JSONObject result = new JSONObject();
						String dataBarcode = request.getParameter("barcode");
						// The barcode is read as hexadecimal, so 1A gives sticker id 26. A value
						// that is not hex throws and forwards to error.
						int idSticker = Integer.valueOf(dataBarcode, 16);
						Sticker st = stController.findSticker(idSticker);						
						if(st!=null){
							Convenio convenio = st.getConvenio();
							if(st.isEnUso()==true){
								result.put("id", st.getId().toString());
								result.put("convenio", "0");	
							}else{
								result.put("id", st.getId().toString());
								result.put("convenio", convenio.getId().toString());
								result.put("info", convenio.getInfo());
							}															
						}else{
							result.put("id", "0");
							result.put("convenio", "0");
						}

						PrintWriter out = response.getWriter();
						out.print(result);
						out.flush();
						out.close();

						return null;
					} catch (Exception ex) {
						LoggerManager.logException(ex);
						return mapping.findForward("error");
					} finally {
						// The factory is closed on every exit from the try, including the normal
						// null return.
						emf.close();
					}
				}
			}
		}
	}
}
