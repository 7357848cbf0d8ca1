/*
 * Runs a background loop that keeps a live panel fed with JSON snapshots built from database
 * queries. run first blocks until an EntityManager can be opened. It then loads the panel zone ids
 * and ANPR camera ids once, as keys of two maps whose lists of visits and readings persist and
 * roll over between passes. Each unpaused pass builds seven sections (lecturas, barcodes, views,
 * sessions, visitas, messages, lprhik) and hands each to PanelServlet.proccessData, then makes
 * sure a DispoThread is running. Other threads steer the loop through the en, pause and monitor
 * flags.
 */
package com.cynonia.util.servlet;

import com.cynonia.innpark.jpa.control.AsuraJpaController;
import com.cynonia.innpark.jpa.control.EmpresaJpaController;
import com.cynonia.innpark.jpa.control.HkAnprReadingJpaController;
import com.cynonia.innpark.jpa.control.LecturaCamaraJpaController;
import com.cynonia.innpark.jpa.control.MensajeJpaController;
import com.cynonia.innpark.jpa.control.MovimientoZonaJpaController;
import com.cynonia.innpark.jpa.control.ObjetoVisitaJpaController;
import com.cynonia.innpark.jpa.control.ParkitJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.innpark.jpa.control.ZonaJpaController;
import com.cynonia.util.log.LoggerManager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONObject;

public class PanelThread extends Thread {

    /**
     * The main loop keeps running while this is true; clearing it ends run after the current pass
     * and its sleep. The startup connectivity loop does not read it.
     */
    public volatile boolean en;
    /**
     * Read when DispoThread instances are created and on every pass for console timing and
     * exception output, so changing it later affects only logging and later restarts.
     */
    public boolean debug;
    /**
     * Starts true in the constructor, so nothing is published until another thread clears it;
     * while true each pass only sleeps 500 ms.
     */
    public volatile boolean pause;
    /**
     * When false the readings query is skipped, but an empty "lecturas" object is still published
     * each pass.
     */
    public volatile boolean monitor;
    /**
     * Caps the readings kept per camera and is passed as the row limit to the visit and message
     * queries; visits per zone are capped separately at 6.
     */
    public int cantidad = 10;

    private final LecturaCamaraJpaController lecturasController;
    private final ParkitJpaController parkitController;
    private final AsuraJpaController asuraController;
    private final SessionJpaController sessionController;
    private final ZonaJpaController zonaController;
    private final VisitaJpaController visitaController;
    private final MensajeJpaController mensajeController;
    private final ObjetoVisitaJpaController objetoController;
    private final MovimientoZonaJpaController movimientoController;
    private final HkAnprReadingJpaController anpJpaController;
    private final EmpresaJpaController empresaController;

    /**
     * Created lazily in run, started on the first unpaused pass and replaced by a fresh instance
     * whenever it has terminated.
     */
    private DispoThread thread = null;

    /**
     * Shared by every controller below and also used directly by run to test that the database is
     * reachable.
     */
    private final EntityManagerFactory manager;

    /**
     * Builds every controller on the same factory; the thread starts paused, enabled and with
     * camera monitoring off.
     */
    public PanelThread(EntityManagerFactory manager) {
        this.manager = manager;
        this.lecturasController = new LecturaCamaraJpaController(manager);
        this.parkitController = new ParkitJpaController(manager);
        this.asuraController = new AsuraJpaController(manager);
        this.sessionController = new SessionJpaController(manager);
        this.zonaController = new ZonaJpaController(manager);
        this.visitaController = new VisitaJpaController(manager);
        this.mensajeController = new MensajeJpaController(manager);
        this.objetoController = new ObjetoVisitaJpaController(manager);
        this.movimientoController = new MovimientoZonaJpaController(manager);
        this.anpJpaController = new HkAnprReadingJpaController(manager);
        this.empresaController = new EmpresaJpaController(manager);
        this.en = true;
        this.pause = true;
        this.monitor = false;
    }

    @Override
    public void run() {

        // wait until the database can be reached
        while (true) {
            // Opening and closing an EntityManager serves as the connectivity probe; on any
            // failure it waits 5 s and retries with no limit, so nothing below runs until the
            // database answers.
            try {
                EntityManager em = this.manager.createEntityManager();
                em.close();
            }
            catch (Exception ex) {
                if (debug) {
                    System.out.println(ex.getMessage());
                }
                try {
                    Thread.sleep(5000);
                }
                catch (InterruptedException e) {
                }
                continue;
            }
            break;
        }
        
        // Only constructed here; starting is deferred to the first unpaused pass so the helper
        // does not run while the panel is paused.
        if (thread == null) {
            thread = new DispoThread(movimientoController, zonaController, empresaController, debug);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatHora = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatMsn = new SimpleDateFormat("hh:mm a");
        // These resources supply the application name used to filter sessions and the user colours
        // looked up for messages.
        MessageResources resources = MessageResources.getMessageResources("com/innt3gra/innpark/struts/Resources");
        String appName = resources.getMessage("general.label.sigla");

        long t0 = 0;
        // Comma-joined zone ids passed to the visit query, e.g. zones 3 and 7 give "3,7"; it stays
        // empty if loading the zones fails.
        String idsZonas = "";

        // Keys are fixed here and never reloaded. A visit row whose zone id is not a key gets a
        // null list, and the resulting exception aborts the rest of that pass.
        Map<Integer, ArrayList<Visita>> zonas = new TreeMap<>();
        try {
            List regs = this.zonaController.getZonasForPanel();
            for (Object reg : regs) {
                Integer data = (Integer) reg;
                if (!"".equals(idsZonas)) {
                    idsZonas += ",";
                }
                idsZonas += data.toString();
                zonas.put(data, new ArrayList<>());
            }
        }
        catch (Exception ex) {
            LoggerManager.logException(ex);
        }

        // Per-camera reading lists, keyed by ANPR id and filled only at startup; a reading for an
        // unknown camera fails the same way as an unknown zone.
        Map<Integer, ArrayList<LecturaCamara>> parkits = new TreeMap<>();
        try {
            List regs = this.parkitController.getIdsAnpr();
            for (Object reg : regs) {
                Integer data = (Integer) reg;
                parkits.put(data, new ArrayList<>());
            }
        }
        catch (Exception ex) {
            LoggerManager.logException(ex);
        }

        while (en) {
            try {
                if (!pause) {
                    if (debug) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        t0 = calendar.getTimeInMillis();
                    }
                    JSONObject lecturas = new JSONObject();
                    if (this.monitor) {
                        // Column layout used below: 0 id, 1 time, 2 plate, 3 type, 4 camera id, 5
                        // person, 6 extra info.
                        List regs = lecturasController.getInfoToMonitor2(cantidad);
                        for (Object reg : regs) {
                            Object[] cols = (Object[]) reg;
                            Integer id = (Integer) cols[0];
                            Timestamp timestamp = (Timestamp) cols[1];
                            Date fecha = new Date(timestamp.getTime());
                            String placa = cols[2].toString();
                            String persona = (String) cols[5];
                            String info = (String) cols[6];

                            // A null type column becomes 0.
                            Byte tipo = cols[3] != null ? Byte.valueOf(cols[3].toString()) : 0;
                            LecturaCamara lectura = new LecturaCamara(id, fecha, placa, tipo);
                            // Extra info is kept only for types 5 and 6 and only when it is
                            // non-empty.
                            if (tipo == 5 || tipo == 6) {
                                if (info != null && !"".equals(info)) {
                                    lectura.setInfo(info);
                                }
                            }
                            if (persona != null) {
                                lectura.setPersona(persona);
                            }
                            Integer idCam = (Integer) cols[4];
                            ArrayList<LecturaCamara> lecturasCamara = parkits.get(idCam);
                            // LecturaCamara equality is by id alone, so a reading already listed
                            // is neither re-added nor updated. New ones go to the front and the
                            // tail is trimmed; with cantidad 10, the 11th insert removes index 10,
                            // the oldest entry. Only one element goes per insert, so lowering
                            // cantidad shrinks a list gradually.
                            if (!lecturasCamara.contains(lectura)) {
                                lecturasCamara.add(0, lectura);
                                if (lecturasCamara.size() > cantidad) {
                                    lecturasCamara.remove(cantidad);
                                }
                            }
                            parkits.replace(idCam, lecturasCamara);
                        }

                        // Every camera loaded at startup appears in the output, with an empty
                        // array when it has no readings.
                        for (Map.Entry<Integer, ArrayList<LecturaCamara>> entry : parkits.entrySet()) {
                            ArrayList<LecturaCamara> array = entry.getValue();
                            JSONArray rows = new JSONArray();
                            for (LecturaCamara lectura : array) {
                                JSONObject row = new JSONObject();
                                row.put("id", lectura.getId().toString());
                                row.put("placa", lectura.getPlaca());
                                row.put("fecha", format.format(lectura.getFecha()));
                                row.put("tipo", lectura.getTipo());
                                if (lectura.getInfo() != null) {
                                    row.put("info", lectura.getInfo());
                                }
                                if (lectura.getPersona() != null) {
                                    row.put("persona", lectura.getPersona());
                                }
                                rows.put(row);
                            }
                            lecturas.put(entry.getKey().toString(), rows);
                        }
                    }
                    PanelServlet.proccessData("lecturas", lecturas);

                    JSONObject views = new JSONObject();
                    JSONArray barcodes = new JSONArray();
                    List pendientes = this.asuraController.lecturasPendientes();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // Taken once per pass and shared by both the barcode and the view checks, so
                    // both measure age against the same instant.
                    final long millisNow = cal.getTimeInMillis();
                    for (Object object : pendientes) {
                        Object[] reg = (Object[]) object;
                        String ip = (String) reg[0];
                        Integer estId = Integer.valueOf(reg[3].toString());
                        
                        Timestamp timestamp = (Timestamp) reg[1];
                        Date fecha = new Date(timestamp.getTime());
                        String barcode = reg[2].toString();

                        cal.setTime(fecha);
                        long millis = cal.getTimeInMillis();
                        // Only entries under 2000 ms old are published; older ones have their
                        // pending flag cleared in the database so they stop being returned.
                        if ((millisNow - millis) < 2000 && (barcode != null)) {
                            //collect barcode data
                            barcode = new String(Base64.getDecoder().decode(barcode));
                            // A recent barcode that is neither 5 nor 6 characters long nor starts
                            // with "*" is neither published nor cleared, so it remains pending
                            // until it ages past 2 s.
                            if((barcode.length() == 6 || barcode.length() == 5 || barcode.startsWith("*"))){
                                JSONObject data = new JSONObject();
                                data.put("id", estId);
                                data.put("ip", ip);
                                data.put("barcode", barcode);
                                barcodes.put(data);
                            }
                        }
                        else {
                            //clear the pending barcode flag
                            this.asuraController.updateBarcodePending(estId, false);
                        }
                    }
                    PanelServlet.proccessData("barcodes", barcodes);

                    pendientes = this.asuraController.pendienteToShow();
                    for (Object object : pendientes) {
                        Object[] reg = (Object[]) object;
                        Integer estId = Integer.valueOf(reg[2].toString());
                        
                        Timestamp timestamp = (Timestamp) reg[0];
                        Date fecha = new Date(timestamp.getTime());
                        String info = reg[1].toString();

                        cal.setTime(fecha);
                        long millis = cal.getTimeInMillis();
                        // Same 2-second window as barcodes; stale view info has its pending flag
                        // cleared instead of being shown.
                        if ((millisNow - millis) < 2000 && (info != null)) {
                            //collect view data

                            views.put(estId.toString(), info);
                        }
                        else {
                            //clear the pending info flag
                            this.asuraController.updateInfoPending(estId, false);
                        }
                    }
                    PanelServlet.proccessData("views", views);

                    JSONObject sessions = new JSONObject();
                    // Only sessions for this application's name; a repeated session id overwrites
                    // the earlier entry.
                    List regs = sessionController.currentSessions(appName);
                    for (Object reg : regs) {
                        Object[] data = (Object[]) reg;
                        String id = data[0].toString();
                        String caja = data[1].toString();
                        sessions.put(id, caja);
                    }
                    PanelServlet.proccessData("sessions", sessions);

                    JSONObject visitasObject = new JSONObject();
                    List infoVisitas = this.visitaController.findForPanel(cantidad, idsZonas);
                    for (Object reg : infoVisitas) {
                        // Column layout: 0 id, 1 image, 2 type, 3 entry time, 4 exit time
                        // (nullable), 5 station, 6 plate, 7 final date, 8 zone id, 9 pass code.
                        Object[] data = (Object[]) reg;

                        Visita visita = new Visita();
                        visita.setId((Integer) data[0]);
                        visita.setTipo(Byte.valueOf(data[2].toString()));

                        Timestamp timestamp = (Timestamp) data[3];
                        Date fechaI = new Date(timestamp.getTime());
                        visita.setFechaI(fechaI);

                        timestamp = (Timestamp) data[4];
                        if (timestamp != null) {
                            Date fechaS = new Date(timestamp.getTime());
                            visita.setFechaS(fechaS);
                        }
                        else {
                            visita.setFechaS(null);
                        }
                        visita.setEstacion(Byte.valueOf(data[5].toString()));
                        visita.setPlaca(data[6].toString());

                        timestamp = (Timestamp) data[7];

                        Date finalDate = new Date(timestamp.getTime());
                        visita.setFinalDate(finalDate);

                        visita.setCodigoPaso((String) data[9]);

                        visita.setImg((String) data[1]);

                        Integer idZona = (Integer) data[8];
                        ArrayList<Visita> visitas = zonas.get(idZona);
                        // A visit not yet listed (by id) goes to the front and the list is capped
                        // at 6. A known visit is replaced in place and the list is re-sorted
                        // newest finalDate first, using the visit itself as the comparator.
                        if (!visitas.contains(visita)) {
                            visitas.add(0, visita);
                            if (visitas.size() > 6) {
                                visitas.remove(6);
                            }
                        }
                        else {
                            int i = visitas.indexOf(visita);
                            visitas.set(i, visita);
                            Collections.sort(visitas, visita);
                        }
                        zonas.replace(idZona, visitas);
                    }
                    for (Map.Entry<Integer, ArrayList<Visita>> entry : zonas.entrySet()) {
                        ArrayList<Visita> array = entry.getValue();
                        JSONArray rows = new JSONArray();
                        for (Visita visita : array) {
                            JSONObject row = new JSONObject();
                            row.put("id", visita.getId().toString());
                            row.put("img", visita.getImg());
                            row.put("placa", visita.getPlaca());
                            row.put("h1", formatHora.format(visita.getFechaI()));
                            // Type 0 is shown as "in"; every other value is shown as "out".
                            row.put("tipo", visita.getTipo() == 0 ? "in" : "out");
                            row.put("acceso", visita.getEstacion().toString());
                            row.put("h2", visita.getFechaS() != null ? formatHora.format(visita.getFechaS()) : "");
                            // Exit time when the visit has one, otherwise the entry time.
                            row.put("fecha", visita.getFechaS() != null ? format.format(visita.getFechaS()) : format.format(visita.getFechaI()));
                            row.put("copiloto", visita.getCodigoPaso() != null ? visita.getCodigoPaso() : "");
                            // One object query per listed visit per pass, so cost grows with the
                            // number of zones times up to 6 visits.
                            List objectos = objetoController.findForPanel(visita.getId());
                            // one flag per object slot, set to 1 when the visit has that object
                            JSONArray objects = new JSONArray("[0,0,0,0,0,0,0,0]");
                            for (Object ob : objectos) {
                                int index = (int) ob;
                                objects.put(index, 1);
                            }
                            row.put("object", objects);
                            rows.put(row);
                        }
                        visitasObject.put(entry.getKey().toString(), rows);
                    }
                    PanelServlet.proccessData("visitas", visitasObject);

                    JSONArray messages = new JSONArray();
                    List messajeList = this.mensajeController.findForPanel(cantidad);
                    for (int i = 0; i < messajeList.size(); i++) {
                        JSONObject row = new JSONObject();
                        Object[] data = (Object[]) messajeList.get(i);
                        Timestamp timestamp = (Timestamp) data[0];
                        Date fecha = new Date(timestamp.getTime());
                        // Both the raw epoch millis and a 12-hour display time are sent.
                        row.put("date", fecha.getTime());
                        row.put("fecha", formatMsn.format(fecha));
                        row.put("contenido", data[1].toString());
                        String indexColor = data[2].toString();
                        // The colour key is built from the index, e.g. index 2 looks up
                        // "user.color2".
                        String color = resources.getMessage(("user.color" + indexColor));
                        row.put("color", color);
                        String usuario = data[3].toString();
                        // Names longer than 15 characters are cut to their first 15.
                        if (usuario.length() > 15) {
                            usuario = usuario.substring(0, 15);
                        }
                        row.put("usuario", usuario);
                        messages.put(row);
                    }
                    PanelServlet.proccessData("messages", messages);

                    JSONArray lecturasHikvision = new JSONArray();
                    List lecturasHik = anpJpaController.findForLog();
                    for (int i = 0; i < lecturasHik.size(); i++) {
                        JSONObject row = new JSONObject();
                        Object[] data = (Object[]) lecturasHik.get(i);
                        // A missing station id is sent as "0".
                        row.put("estId", data[0] != null ? data[0].toString() : "0");
                        row.put("camera", data[1].toString());
                        Timestamp timestamp = (Timestamp) data[2];
                        Date fecha = new Date(timestamp.getTime());
                        row.put("fecha", format.format(fecha));

                        row.put("placa", data[3].toString());
                        Short tipoLista = (Short) data[4];
                        // The pass-code column is sent only when the list type is exactly 0.
                        if (tipoLista != null && tipoLista == 0) {
                            row.put("copiloto", data[5].toString());
                        }
                        row.put("open", data[6].toString());
                        row.put("tipo", data[7].toString());
                        row.put("zonaIn", data[8] != null ? data[8].toString() : "0");
                        lecturasHikvision.put(row);
                    }
                    PanelServlet.proccessData("lprhik", lecturasHikvision);

                    // A Java thread cannot be started twice, so a NEW helper is started and a
                    // TERMINATED one is replaced by a new instance built with the current debug
                    // flag.
                    if (!thread.isAlive()) {
                        if (thread.getState() == Thread.State.NEW) {
                            thread.start();
                        }
                        else if (thread.getState() == Thread.State.TERMINATED) {
                            thread = new DispoThread(movimientoController, zonaController, empresaController, debug);
                            thread.start();
                        }
                    }

                    if (debug) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        // Elapsed milliseconds for the whole pass, measured from t0.
                        System.out.println("Time Log Operation: " + Long.toString(calendar.getTimeInMillis() - t0));
                    }
                }
                else {
                    if (debug) {
                        System.out.println("*********** SERVLET PARKITS INFO PAUSED *****************");
                    }
                }
            }
            catch (Exception ex) {
                if (debug) {
                    System.out.println(ex);
                    LoggerManager.logException(ex);
                }
            }
            try {
                // Runs after every pass, paused or not, giving at least 500 ms between passes.
                sleep(500);
            }
            catch (InterruptedException e) {
            }
        }

    }

    /**
     * Inner (non-static) holder for one camera reading; identity is the reading id only, which is
     * what the per-camera de-duplication relies on.
     */
    public class LecturaCamara {

        private final Integer id;
        private final Date fecha;
        private final String placa;
        private final Byte tipo;
        private String info;
        private String persona;

        public LecturaCamara(Integer id, Date fecha, String placa, Byte tipo) {
            this.id = id;
            this.fecha = fecha;
            this.placa = placa;
            this.tipo = tipo;
        }

        /**
         * Hashes only the id, to stay consistent with equals.
         */
        @Override
        public int hashCode() {
            int hash = 3;
            hash = 67 * hash + Objects.hashCode(this.id);
            return hash;
        }

        /**
         * Type, plate, time, info and person are ignored, so two readings with the same id are
         * equal even if the other fields differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final LecturaCamara other = (LecturaCamara) obj;
            if (!Objects.equals(this.id, other.id)) {
                return false;
            }
            return true;
        }

        public Integer getId() {
            return id;
        }

        public Date getFecha() {
            return fecha;
        }

        public String getPlaca() {
            return placa;
        }

        public Byte getTipo() {
            return tipo;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getPersona() {
            return persona;
        }

        public void setPersona(String persona) {
            this.persona = persona;
        }

    }

    /**
     * Inner holder for one visit row. It is also its own Comparator, so any instance can sort a
     * list. Equality is by id only, matching the per-zone de-duplication.
     */
    public class Visita implements Comparator<Visita> {

        private Integer id;
        private Byte tipo;
        private Date fechaI;
        private Date fechaS;
        private Byte estacion;
        private String placa;
        private Date finalDate;
        private String codigoPaso;
        private String img;

        /**
         * Hashes only the id, consistent with equals.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 43 * hash + Objects.hashCode(this.id);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Visita other = (Visita) obj;
            if (!Objects.equals(this.id, other.id)) {
                return false;
            }
            return true;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Byte getTipo() {
            return tipo;
        }

        public void setTipo(Byte tipo) {
            this.tipo = tipo;
        }

        public Date getFechaI() {
            return fechaI;
        }

        public void setFechaI(Date fechaI) {
            this.fechaI = fechaI;
        }

        public Date getFechaS() {
            return fechaS;
        }

        public void setFechaS(Date fechaS) {
            this.fechaS = fechaS;
        }

        public Byte getEstacion() {
            return estacion;
        }

        public void setEstacion(Byte estacion) {
            this.estacion = estacion;
        }

        public String getPlaca() {
            return placa;
        }

        public void setPlaca(String placa) {
            this.placa = placa;
        }

        public Date getFinalDate() {
            return finalDate;
        }

        public void setFinalDate(Date finalDate) {
            this.finalDate = finalDate;
        }

        /**
         * Descending by finalDate, e.g. a visit ending 11:00 sorts before one ending 10:00. The
         * receiver is ignored, and a null finalDate throws during sorting.
         */
        @Override
        public int compare(Visita o1, Visita o2) {
            return o2.getFinalDate().compareTo(o1.getFinalDate());
        }

        public String getCodigoPaso() {
            return codigoPaso;
        }

        public void setCodigoPaso(String codigoPaso) {
            this.codigoPaso = codigoPaso;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

    }
}
