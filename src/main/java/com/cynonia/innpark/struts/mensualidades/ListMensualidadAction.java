/*
 * Prepares the page of monthly subscriptions to renew. After the session and DASHBOARD permission
 * checks, it runs the named query Mensualidad.findByRenovacion and turns each result into a JSON
 * row. It then loads the references under the master code "MEDIOSPAGO" as label/value pairs. Both
 * go into the request attributes "grid" and "medios" before the "success" forward; any exception
 * leads to "error".
 */
package com.cynonia.innpark.struts.mensualidades;

import com.cynonia.innpark.beans.Maestro;
import com.cynonia.innpark.beans.Mensualidad;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.util.log.LoggerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListMensualidadAction extends Action {

    @Override
    @SuppressWarnings("unchecked")
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");

        if (usuario == null) {
            return mapping.findForward("noSession");
        }

        if (!usuario.hasPermiso("DASHBOARD")) {
            return mapping.findForward("noAccess");
        }

        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        EntityManager em = null;

        try {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            em = manager.createEntityManager();
            // The named query is run without parameters, so its filter is whatever the entity
            // defines.
            Query query = em.createNamedQuery("Mensualidad.findByRenovacion");
            List<Mensualidad> mensualidades = query.getResultList();
            JSONArray rows = new JSONArray();
            for (Mensualidad mensualidad : mensualidades) {
                JSONObject row = new JSONObject();
                row.put("idM", Integer.toString(mensualidad.getId()));
                Persona persona = mensualidad.getPersona();
                // A null document number, email or value becomes an empty string, so every row has
                // the same keys.
                row.put("nroDcto", persona.getNroDcto() != null ? persona.getNroDcto() : "");
                row.put("nombres", persona.getNombres() + " " + persona.getApellidos());
                row.put("email", persona.getEmail() != null ? persona.getEmail() : "");
                // Dates are written as a four-digit year, month and day joined by dashes.
                row.put("fDesde", format.format(mensualidad.getFechaInicio()));
                row.put("fHasta", format.format(mensualidad.getFechaFin()));
                row.put("valor", mensualidad.getValor() != null ? mensualidad.getValor() : "");
                rows.put(row);
            }

            query = em.createNamedQuery("Maestro.findByCodigo");
            query.setParameter("codigo", "MEDIOSPAGO");
            // getSingleResult throws when no Maestro or more than one matches the code, which ends
            // in the catch and the "error" forward.
            Maestro maestro = (Maestro) query.getSingleResult();
            Collection<Referencia> referencias = maestro.getReferenciaCollection();

            ArrayList<LabelValueBean> medios = new ArrayList<LabelValueBean>();
            for (Referencia r : referencias) {
                // Each Referencia becomes a pair with its name as the label and its id, as text,
                // as the value.
                medios.add(new LabelValueBean(r.getNombre(), r.getId().toString()));
            }

            // The entity manager is closed before forwarding, and the catch closes it when it was
            // opened; the finally block closes the factory on both paths.
            em.close();
            request.setAttribute("grid", rows);
            request.setAttribute("medios", medios);

            // The finally block still runs after this return and closes the factory.
            return mapping.findForward("success");
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            if (em != null) {
                em.close();
            }
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
    }
}
