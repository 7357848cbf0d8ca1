/*
 * Answers an AJAX poll with a JSON array of parking occupancy per zone. execute checks access and
 * then picks zones in one of three ways: the idZona parameter, the monitoring station registered
 * for the client IP, or all zones. It calls getInfoZona once per chosen zone. getInfoZona asks
 * MovimientoZonaJpaController for occupied counts at indexes 0, 1 and 2 and turns them into free
 * counts and percentages. All controllers share one EntityManagerFactory that lives only for this
 * request.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.EstacionMonitoreo;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.jpa.control.EstacionMonitoreoJpaController;
import com.cynonia.innpark.jpa.control.MovimientoZonaJpaController;
import com.cynonia.innpark.jpa.control.ZonaJpaController;
import com.cynonia.util.Formatter;
import com.cynonia.util.StringOperations;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateZonasAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // getSession(false) avoids creating a session for an anonymous poll. With no session at
        // all, the request goes to the noSession forward instead of getting JSON.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return mapping.findForward("noSession");
        }

        Usuario usuario = (Usuario) session.getAttribute("usuario");
        JSONArray arrayZonas = new JSONArray();

        // The factory is built per request and closed in the finally block, so the controllers
        // made from it are used only inside this try.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        EstacionMonitoreoJpaController monitoreoJC = new EstacionMonitoreoJpaController(emf);

        try {

            EstacionMonitoreo estacionMonitoreo = monitoreoJC.findByIp(StringOperations.getIp(request));
            // Access is granted by a session user holding the DASHBOARD permission, or by a client
            // IP registered as a monitoring station. Otherwise arrayZonas stays empty and [] is
            // written.
            if ((usuario != null && usuario.hasPermiso("DASHBOARD")) || estacionMonitoreo != null) {

                ZonaJpaController zonaJC = new ZonaJpaController(emf);
                MovimientoZonaJpaController movimientoJC = new MovimientoZonaJpaController(emf);
                Zona zona;
                int id;

                String zonaIdStr = request.getParameter("idZona");
                // An idZona of 0 is treated the same as leaving the parameter out. Any other value
                // must parse as an integer.
                if (zonaIdStr != null && !zonaIdStr.equals("0")) {
                    zona = zonaJC.findZona(Integer.valueOf(zonaIdStr));
                    arrayZonas.put(getInfoZona(zona, movimientoJC));
                } else if (estacionMonitoreo != null) {

                    // getZona holds either one id or a comma-separated list: "3,5" yields zones 3
                    // and 5, and "7" yields only zone 7.
                    String idsZonas = estacionMonitoreo.getZona();
                    if (idsZonas.contains(",")) {
                        String[] zIds = idsZonas.split(",");
                        for (String zId : zIds) {
                            id = Integer.valueOf(zId);
                            zona = zonaJC.findZona(id);
                            arrayZonas.put(getInfoZona(zona, movimientoJC));
                        }
                    } else {
                        id = Integer.valueOf(idsZonas);
                        zona = zonaJC.findZona(id);
                        arrayZonas.put(getInfoZona(zona, movimientoJC));
                    }

                } else {
                    ArrayList<Zona> zonas = new ArrayList<>(zonaJC.findZonaEntities());
                    for (Zona z : zonas) {
                        arrayZonas.put(getInfoZona(z, movimientoJC));
                    }
                }

            }
        } catch (Exception ex) {
            // A failure is only logged, and any zones added before it are still written below.
            LoggerManager.logException(ex);
        } finally {
            emf.close();
        }

        // Returning null tells Struts not to forward, because the JSON has been written straight
        // to the response.
        PrintWriter out = response.getWriter();
        out.print(arrayZonas);
        out.flush();
        out.close();
        return null;
    }

    /**
     * Builds one zone's object. NZ carries getNombre. D0, D1 and D2 each take their total from
     * getDis0, getDis1 or getDis2 and their occupied count from findDisponibilidad with the same
     * index.
     */
    private JSONObject getInfoZona(Zona zona, MovimientoZonaJpaController movimientoJC) throws JSONException {

        JSONObject jsonZona = new JSONObject();
        JSONObject jsonInfoD0 = new JSONObject();
        JSONObject jsonInfoD1 = new JSONObject();
        JSONObject jsonInfoD2 = new JSONObject();

        int total = zona.getDis0();
        int ocup, libre;
        float pLibre, pOcup;

        // A total of zero or less skips the query and reports 100 percent free, which also avoids
        // dividing by zero.
        if (total > 0) {
            ocup = movimientoJC.findDisponibilidad(zona.getId(), 0);
            // Free spaces are clamped at zero when occupancy exceeds the total. Total 8 with 2
            // occupied gives libre 6, p0 75 and p1 25. Total 10 with 12 occupied gives libre 0, p0
            // 0 and p1 100.
            libre = ((total - ocup) > 0) ? (total - ocup) : 0;
            pLibre = (libre / (float) total) * 100f;
            pOcup = 100 - pLibre;
        } else {
            ocup = 0;
            libre = 0;
            pLibre = 100f;
            pOcup = 0f;
        }
        // All values are stored as strings. p0 is the free percentage and p1 the occupied one.
        jsonInfoD0.put("total", Integer.toString(total));
        jsonInfoD0.put("ocupadas", Integer.toString(ocup));
        jsonInfoD0.put("libres", Integer.toString(libre));
        jsonInfoD0.put("p0", Formatter.doubleToSring(pLibre, 2));
        jsonInfoD0.put("p1", Formatter.doubleToSring(pOcup, 2));

        total = zona.getDis1();
        if (total > 0) {
            ocup = movimientoJC.findDisponibilidad(zona.getId(), 1);
            libre = ((total - ocup) > 0) ? (total - ocup) : 0;
            pLibre = (libre / (float) total) * 100f;
            pOcup = 100 - pLibre;
        } else {
            ocup = 0;
            libre = 0;
            pLibre = 100f;
            pOcup = 0f;
        }
        jsonInfoD1.put("total", Integer.toString(total));
        jsonInfoD1.put("ocupadas", Integer.toString(ocup));
        jsonInfoD1.put("libres", Integer.toString(libre));
        jsonInfoD1.put("p0", Formatter.doubleToSring(pLibre, 2));
        jsonInfoD1.put("p1", Formatter.doubleToSring(pOcup, 2));

        total = zona.getDis2();
        if (total > 0) {
            ocup = movimientoJC.findDisponibilidad(zona.getId(), 2);
            libre = ((total - ocup) > 0) ? (total - ocup) : 0;
            pLibre = (libre / (float) total) * 100f;
            pOcup = 100 - pLibre;
        } else {
            ocup = 0;
            libre = 0;
            pLibre = 100f;
            pOcup = 0f;
        }
        jsonInfoD2.put("total", Integer.toString(total));
        jsonInfoD2.put("ocupadas", Integer.toString(ocup));
        jsonInfoD2.put("libres", Integer.toString(libre));
        jsonInfoD2.put("p0", Formatter.doubleToSring(pLibre, 2));
        jsonInfoD2.put("p1", Formatter.doubleToSring(pOcup, 2));

        jsonZona.put("NZ", zona.getNombre());
        jsonZona.put("D0", jsonInfoD0);
        jsonZona.put("D1", jsonInfoD1);
        jsonZona.put("D2", jsonInfoD2);

        return jsonZona;
    }

}
