/*
 * Serves an autocomplete lookup. For a logged-in session user it passes the term parameter to
 * EmpresaJpaController and writes a JSON array of value/label objects. With no session user the
 * array written is empty. A lookup error is only logged, so whatever was built before it is still
 * written.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.EmpresaJpaController;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class FindEmpresasAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();

		Usuario usuario = (Usuario) session.getAttribute("usuario");

		JSONArray result = new JSONArray();
		if (usuario != null) {
			// A new factory is built for each request and closed in finally, so the controller
			// made from it is valid only inside this block.
			EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
			EmpresaJpaController empresaController = new EmpresaJpaController(emf);

			try {
				String term = request.getParameter("term");
				List<Empresa> empresas = empresaController.findForAutoComplete(term);
				for (Empresa empresa : empresas) {
					JSONObject object = new JSONObject();
					object.put("value", empresa.getId());
					// The label starts with the name and adds each non-empty NIT and email after a
					// comma. For example, name Norte, NIT 123 and an empty email give "Norte,
					// 123".
					String label = empresa.getNombre();
					if (empresa.getNit() != null && !"".equals(empresa.getNit())) {
						label = label + ", " + empresa.getNit();
					}
					if (empresa.getEmail() != null && !"".equals(empresa.getEmail())) {
						label = label + ", " + empresa.getEmail();
					}
					object.put("label", label);
					result.put(object);
				}
			} catch (Exception ex) {
				LoggerManager.logException(ex);
			} finally {
				emf.close();
			}
		}

		// This is written even when usuario is null, which gives the caller [].
		PrintWriter out = response.getWriter();
		out.print(result);
		out.flush();
		out.close();

		return null;
	}
}
