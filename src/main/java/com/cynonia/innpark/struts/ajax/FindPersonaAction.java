/*
 * Looks up a person by document type and number and writes JSON with id, rsocial and email. A
 * local Persona with a non-empty email is answered at once. Otherwise, when remote lookup is
 * enabled in system configuration, the client is fetched through ApiClient, the local Persona is
 * created or updated, and the remote data is returned. Other paths answer id 0 with empty strings,
 * and an unexpected error leaves the object empty.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.SystemConf;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.PersonaJpaController;
import com.cynonia.innpark.jpa.control.ReferenciaJpaController;
import com.cynonia.innpark.jpa.control.SystemConfJpaController;
import com.cynonia.util.commons.ApiClient;
import com.cynonia.util.log.LoggerManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPersonaAction extends Action {

	/**
	 * One value is shared by every request and thread. It holds the last token object from the
	 * remote service and is reused while its dateTill is still in the future.
	 */
	public static JSONObject token = null;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing or non-numeric tipoDcto throws here, before the factory exists, so the
		// exception leaves execute.
		int tipoDcto = Integer.parseInt(request.getParameter("tipoDcto"));
		String nroDcto = request.getParameter("nroDcto");

		EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
		PersonaJpaController personaController = new PersonaJpaController(emf);
		ParametroJpaController parametroController = new ParametroJpaController(emf);
		ReferenciaJpaController referenciaController = new ReferenciaJpaController(emf);
		SystemConfJpaController sysController = new SystemConfJpaController(emf);

		JSONObject jSONObject = new JSONObject();
		try {
			Referencia ref = referenciaController.findReferencia(tipoDcto);

			Persona persona = personaController.findPersonaByDcto(tipoDcto, nroDcto);
			if (persona != null && (persona.getEmail() != null && !"".equals(persona.getEmail()))) {
				String rsocial;
				// For NIT references the name is joined from nombres and apellidos with no
				// separator, which undoes the halving used when a remote razonSocial is stored.
				if ("NIT".equals(ref.getCodigoAlterno())) {
					rsocial = persona.getNombres() + persona.getApellidos();
				} else {
					rsocial = persona.getNombresApellidos();
				}

				jSONObject.put("id", persona.getId());
				jSONObject.put("rsocial", rsocial);
				jSONObject.put("email", ((persona.getEmail() == null) ? "" : persona.getEmail()));
			} else {
				boolean has = false;
				boolean enSmileasy = false;
				// Remote lookup stays off when this configuration row is absent.
				SystemConf systemConf = sysController.getSystemConfByName("SMILEASY");
				if (systemConf != null) {
					enSmileasy = systemConf.isEnable();
				}

				ApiClient apiClient = new ApiClient();
				if (enSmileasy) {
					Parametro endp = parametroController.findParametroByNombre("smileasy_endp");
					Parametro facility = parametroController.findParametroByNombre("smileasy_facility");
					Parametro passwd = parametroController.findParametroByNombre("smileasy_pass");

					if (token != null) {
						// dateTill must match this pattern. A parse failure falls to the outer
						// catch and leaves the response empty.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
						Date now = new Date();
						Date until = format.parse(token.getString("dateTill"));

						if (until.compareTo(now) > 0) {
							has = true;
						}
					}

					if (!has) {
						try {
							// If the token request fails, has stays false and the response is id
							// 0.
							JSONObject resp = apiClient.getToken(endp.getValor(), facility.getValor(), passwd.getValor());

							token = resp.getJSONObject("token");
							has = true;
						} catch (IOException | KeyManagementException | NoSuchAlgorithmException | JSONException ex) {
							LoggerManager.logException(ex);
							System.out.println(ex.getMessage());
						}
					}

					if (has) {
						try {
							JSONObject result = apiClient.findClient(endp.getValor(), token.getString("key"), ref.getCodigoAlterno(), nroDcto);
							// A JSON null id from the service means the client was not found.
							if (result.get("id") != JSONObject.NULL) {
								if (persona == null) {
									persona = new Persona();
									persona.setTipoDcto(ref);
									persona.setNroDcto(nroDcto);
								}

								persona.setEmail(result.getString("email"));
								if ("NIT".equals(ref.getCodigoAlterno())) {
									String name = result.getString("razonSocial");
									// razonSocial is split at half its length, so 11 characters
									// give 5 to nombres and 6 to apellidos.
									int middle = name.length() / 2;
									persona.setNombres(name.substring(0, middle));
									persona.setApellidos(name.substring(middle));
								} else {
									persona.setNombres(result.getString("nombre"));
									persona.setApellidos(result.getString("apellido"));
								}

								// A zero id marks a Persona not yet stored, which is created. Any
								// other is edited.
								if (persona.getId() == 0) {
									personaController.create(persona);
								} else {
									personaController.edit(persona);
								}

								jSONObject.put("id", persona.getId().toString());
								// Here rsocial is always the service's razonSocial, for NIT and
								// for other document types alike.
								jSONObject.put("rsocial", result.getString("razonSocial"));
								jSONObject.put("email", persona.getEmail());
							} else {
								jSONObject.put("id", "0");
								jSONObject.put("rsocial", "");
								jSONObject.put("email", "");
							}
						} catch (IOException | KeyManagementException | NoSuchAlgorithmException | JSONException ex) {
							LoggerManager.logException(ex);
							System.out.println(ex.getMessage());
							
							jSONObject.put("id", "0");
							jSONObject.put("rsocial", "");
							jSONObject.put("email", "");
						}
					} else {
						jSONObject.put("id", "0");
						jSONObject.put("rsocial", "");
						jSONObject.put("email", "");
					}
				} else {
					jSONObject.put("id", "0");
					jSONObject.put("rsocial", "");
					jSONObject.put("email", "");
				}
			}
		} catch (Exception e) {
			LoggerManager.logException(e);
		} finally {
			emf.close();
		}

		PrintWriter out = response.getWriter();
		out.print(jSONObject.toString());
		out.flush();
		out.close();

		return null;
	}
}
