/*
 * Serves, as JSON, sections of a static in-memory store `PARKITS_INFO` that background code fills
 * through `proccessData`. `init` resets the store and starts a `PanelThread` when none is alive.
 * Each request checks a fixed set of parameters in order. For each parameter present, the matching
 * section, or selected entries of it, is copied into one result object, which is always written
 * back. `proccessData` is the single synchronized entry point for both writing and reading the
 * store.
 */
package com.cynonia.util.servlet;

import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelServlet extends HttpServlet {

    /**
     * The thread is static and shared across servlet instances, so repeated `init` calls start at
     * most one live thread.
     */
    public static PanelThread THREAD = null;
    /**
     * Each `init` replaces the store with an empty object, discarding previously published
     * sections.
     */
    public static JSONObject PARKITS_INFO;
    static boolean debug = false,
            started = false;

    @Override
    public void doDelete(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        started = true;
    }

    @Override
    public void init() throws ServletException {
        started = false;
        ServletConfig config = getServletConfig();

        // `Boolean.valueOf` returns false for a null or non-"true" parameter, so debug is off
        // unless it is configured.
        debug = Boolean.valueOf(config.getInitParameter("debug"));
        PARKITS_INFO = new JSONObject();
        // Starts a new thread when none exists or the previous one has ended.
        if (THREAD == null || THREAD != null && !THREAD.isAlive()) {
            EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
            THREAD = new PanelThread(manager);
            THREAD.debug = debug;
            THREAD.start();
        }
    }

    /**
     * Acts as a write when `value` is non-null: only exact `JSONObject` or `JSONArray` instances
     * are stored, other types are ignored, and it returns null. A null `value` makes it a read of
     * `key`, and `JSONObject.get` throws if the key is absent. The method is synchronized on the
     * class, so reads and writes never interleave.
     */
    public static synchronized Object proccessData(String key, Object value) throws JSONException {
        if (value != null) {
            try {
                if (value.getClass() == JSONObject.class) {
                    PARKITS_INFO.put(key, (JSONObject) value);
                } else if (value.getClass() == JSONArray.class) {
                    PARKITS_INFO.put(key, (JSONArray) value);
                }
            } catch (JSONException ex) {
                if (debug) {
                    System.out.println(ex);
                }
            }
            return null;
        }
        return PARKITS_INFO.get(key);
    }

    /**
     * A null value copies every entry of the section to the top level of `result`. A value such as
     * "3,7" builds {"3":...,"7":...} under `argument`. A single id puts that entry directly under
     * `argument`. An unknown id makes `get` throw, which aborts the rest of the request.
     */
    private void proccessArgument(String argument, String value, JSONObject result) throws JSONException {
        JSONObject data = (JSONObject) proccessData(argument, null);
        if (value == null) {
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                result.put(key, data.get(key));
            }
        } else if (value.contains(",")) {
            JSONObject regs = new JSONObject();
            String[] ids = value.split(",");
            for (String id : ids) {
                Object obj = data.get(id);
                if (obj.getClass() == JSONArray.class) {
                    regs.put(id, (JSONArray) obj);
                } else if (obj.getClass() == JSONObject.class) {
                    regs.put(id, (JSONObject) obj);
                }
            }
            result.put(argument, regs);
        } else {
            Object obj = data.get(value);
            if (obj.getClass() == JSONArray.class) {
                result.put(argument, (JSONArray) obj);
            } else if (obj.getClass() == JSONObject.class) {
                result.put(argument, (JSONObject) obj);
            }
        }
    }

    public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json");

        JSONObject result = new JSONObject();
        try {
            String lecturas = request.getParameter("lecturas");
            if (lecturas != null) {
                // "-1" asks for the whole section, which is merged at the top level.
                this.proccessArgument("lecturas", "-1".equals(lecturas) ? null : lecturas, result);
            }

            String barcode = request.getParameter("barcode");
            if (barcode != null) {
                JSONArray data = (JSONArray) proccessData("barcodes", null);
                JSONObject obj;
                String ip = StringOperations.getIp(request);
                for (int i = 0; i < data.length(); i++) {
                    obj = data.getJSONObject(i);
                    // An empty barcode parameter matches the entry whose "ip" equals the client
                    // address. Otherwise the value is parsed as an integer id, and a non-numeric
                    // value throws.
                    if (!barcode.equals("")) {
                        if (Integer.valueOf(barcode).equals(obj.getInt("id"))) {
                            result.put("barcode", obj.getString("barcode"));
                            break;
                        }
                    } else if (ip.equals(obj.getString("ip"))) {
                        result.put("barcode", obj.getString("barcode"));
                        break;
                    }
                }
            }

            String view = request.getParameter("view");
            if (view != null) {
                JSONObject data = (JSONObject) proccessData("views", null);
                if (data.has(view)) {
                    result.put("view", data.getString(view));
                }
            }

            String session = request.getParameter("session");
            if (session != null) {
                JSONObject data = (JSONObject) proccessData("sessions", null);
                // Unlike "view", there is no `has` check here, so an unknown session key throws.
                result.put("session", data.getString(session));
            }

            String visitas = request.getParameter("visitas");
            if (visitas != null) {
                this.proccessArgument("visitas", visitas, result);
            }

            String messages = request.getParameter("messages");
            if (messages != null) {
                JSONArray data = (JSONArray) proccessData("messages", null);
                result.put("messages", data);
            }

            String ocupation = request.getParameter("ocupation");
            if (ocupation != null) {
                this.proccessArgument("ocupation", ocupation, result);
            }

            String lecturasHik = request.getParameter("lprhik");
            if (lecturasHik != null) {
                JSONArray data = (JSONArray) proccessData("lprhik", null);
                result.put("lprhik", data);
            }

            String lotesParam = request.getParameter("lotes");
            if (lotesParam != null) {
                JSONObject lotes = (JSONObject) proccessData("lotes", null);
                result.put("lotes", lotes);
            }

        } catch (Exception ex) {
            if (debug) {
                LoggerManager.logException(ex);
            }
        }

        // The result is always written, as {} when nothing matched or the first lookup failed.
        PrintWriter writer = response.getWriter();
        writer.print(result);
        writer.flush();
        writer.close();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "";
    }

}
