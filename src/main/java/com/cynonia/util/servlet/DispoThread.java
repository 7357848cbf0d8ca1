/*
 * Computes parking availability once per start and publishes it into `PanelServlet`'s shared JSON
 * store. After a one-second pause, `run` loads zone capacities, merges in occupancy counts and
 * stores per-zone totals and percentages under "ocupation". It then groups lot usage by company
 * and stores that under "lotes". `getDispoData` turns one zone's numbers into the JSON that `run`
 * nests under "D0". The inner `Zona` compares by id alone, which lets `run` look up a zone with a
 * probe object that carries only an id.
 */
package com.cynonia.util.servlet;

import com.cynonia.innpark.jpa.control.EmpresaJpaController;
import com.cynonia.innpark.jpa.control.MovimientoZonaJpaController;
import com.cynonia.innpark.jpa.control.ZonaJpaController;
import com.cynonia.util.Formatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispoThread extends Thread {

    private final MovimientoZonaJpaController movimientoController;
    private final ZonaJpaController zonaController;
    private final EmpresaJpaController empresaController;
    public boolean debug;

    public DispoThread(MovimientoZonaJpaController movimientoController, ZonaJpaController zonaController, EmpresaJpaController empresaController, boolean debug) {
        this.movimientoController = movimientoController;
        this.zonaController = zonaController;
        this.empresaController = empresaController;
        this.debug = debug;
    }

    @Override
    public void run() {
        try {
            // An interrupt during the pause ends the thread before any query runs.
            sleep(1000);
        } catch (InterruptedException ex) {
            return;
        }
        try {
            List<Zona> listZonas = new ArrayList();
            // Each row is an `Object[]` of id, name, capacity and image.
            List regs = zonaController.findCantidadesZonas();
            Iterator it = regs.iterator();
            Object[] data;
            while (it.hasNext()) {
                data = (Object[]) it.next();
                Zona zona = new Zona();
                zona.setId((int) data[0]);
                zona.setNombre(data[1].toString());
                zona.setDis0((int) data[2]);
                zona.setImg((String) data[3]);
                listZonas.add(zona);
            }

            JSONObject ocupacion = new JSONObject(),
                    dispoData;
            regs = movimientoController.findOcupacionForPanel();
            it = regs.iterator();
            while (it.hasNext()) {
                data = (Object[]) it.next();
                int id = (int) data[0],
                        ocupadas = (int) data[1];
                Zona zona = new Zona();
                zona.setId(id);
                // `indexOf` uses `Zona.equals`, which compares only ids. An occupancy id missing
                // from the zone list gives -1, and `get(-1)` throws. The catch then ends the run
                // with nothing published.
                int index = listZonas.indexOf(zona);
                listZonas.get(index).setOcu0(ocupadas);
            }
            it = listZonas.iterator();
            while (it.hasNext()) {
                Zona zona = (Zona) it.next();
                JSONObject json = new JSONObject();
                // Zones with no occupancy row keep a null `ocu0` and are treated as 0 occupied.
                dispoData = getDispoData(zona.getDis0(), zona.getOcu0() != null ? zona.getOcu0() : 0);
                json.put("NZ", zona.getNombre());
                json.put("D0", dispoData);
                json.put("img", zona.getImg());
                // Keyed by zone id as a string, e.g. {"5":{"NZ":name,"D0":{...},"img":...}}.
                ocupacion.put(zona.getId().toString(), json);
            }
            // "ocupation" is published before the lot query runs, so a later failure still leaves
            // the zone data updated.
            PanelServlet.proccessData("ocupation", ocupacion);

            //LOTES
            JSONObject lotes = new JSONObject();
            List infoLotes = empresaController.getInfoLotes();
            Iterator itt = infoLotes.iterator();
            while (itt.hasNext()) {
                Object[] reg = (Object[]) itt.next();
                JSONObject row = new JSONObject();
                Integer id = (Integer) reg[0];
                String emprName = (String) reg[1],
                        zonaName = (String) reg[2];
                // Index 3 of the row is not read. Capacity and used count are at indexes 4 and 5.
                int capacidadLote = (int) reg[4],
                        usadosLote = (int) reg[5];
                int disponibles = capacidadLote - usadosLote;
                // Over-use is clamped to zero available. Capacity 40 with 10 used gives 30
                // available, p0 75 and p1 25. Capacity 20 with 25 used gives 0 available, p0 0 and
                // p1 100. Capacity 0 gives 0/0 = NaN, which `Math.round` turns into 0.
                if (disponibles < 0) {
                    disponibles = 0;
                }
                float percentFloat = ((float) (disponibles) / (float) (capacidadLote)) * 100;
                int percentRounded = Math.round(percentFloat);
                row.put("name", zonaName);
                row.put("c0", disponibles);
                row.put("c1", usadosLote);
                row.put("p0", percentRounded);
                row.put("p1", (100 - percentRounded));

                JSONObject loteEmpresa;
                // Rows sharing a company id are appended to that company's "zonas" array, so each
                // company key holds one name and all its zones.
                if (lotes.has(id.toString())) {
                    loteEmpresa = lotes.getJSONObject(id.toString());
                    JSONArray zonas = loteEmpresa.getJSONArray("zonas");
                    zonas.put(row);
                    loteEmpresa.put("zonas", zonas);
                } else {
                    loteEmpresa = new JSONObject();
                    loteEmpresa.put("name", emprName);
                    JSONArray zonas = new JSONArray();
                    zonas.put(row);
                    loteEmpresa.put("zonas", zonas);
                }
                lotes.put(id.toString(), loteEmpresa);
            }
            PanelServlet.proccessData("lotes", lotes);

        } catch (Exception ex) {
            if (debug) {
                System.out.println(ex);
            }
        }
    }

    /**
     * Builds counts as strings and percentages to two decimals. For example, total 50 with 20
     * occupied gives libres 30, p0 60 and p1 40. When occupied exceeds total, libres is clamped to
     * 0 but "ocupadas" keeps the raw count.
     */
    private JSONObject getDispoData(int total, int ocupados) throws Exception {
        JSONObject object = new JSONObject();
        int libres = total - ocupados;
        if (libres < 0) {
            libres = 0;
        }
        object.put("total", Integer.toString(total));
        // "total" is recorded first. Only then is a zero total raised to 1 for the division, so an
        // empty zone reports "0" with p0 0 and p1 100.
        if (total == 0) {
            total = 1;
        }
        float libresPercent = (float) libres / (float) total * 100.0f;
        float ocupadosPercent = 100.0f - libresPercent;
        object.put("ocupadas", Integer.toString(ocupados));
        object.put("libres", Integer.toString(libres));
        object.put("p0", Formatter.doubleToSring(libresPercent, 2));
        object.put("p1", Formatter.doubleToSring(ocupadosPercent, 2));
        return object;
    }

    /**
     * Equality and hash use only `id`, so name, capacity and image do not affect list lookups.
     */
    public class Zona {

        private Integer id, dis0, ocu0;
        private String nombre;
        private String img;

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 59 * hash + Objects.hashCode(this.id);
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
            final Zona other = (Zona) obj;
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

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public Integer getDis0() {
            return dis0;
        }

        public void setDis0(Integer dis0) {
            this.dis0 = dis0;
        }

        public Integer getOcu0() {
            return ocu0;
        }

        public void setOcu0(Integer ocu0) {
            this.ocu0 = ocu0;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

}
