/*
 * Tests the tariff rules of GenerateRegularReceipt.getValor: hourly and day rates, 24-hour zones,
 * fractions, grace minutes, monthly plans and agreements. Each case uses a ZonaConfig built in
 * memory and a zone loaded once from the INNCPU persistence unit. start must run before any test,
 * because it fills the shared factory and zone that every getValor call receives. The helpers
 * build on one another: at parses a time, visita builds an unsaved visit, valor calls getValor and
 * total keeps only its total. The tests read the returned list by index: 0 is the description, 1
 * the duration, 2 the total as a Long, 3 a message and 4 the company share.
 */
package com.cynonia.util.commons.facturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.beans.ZonaConfig;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.ZonaJpaController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.BeforeClass;
import org.junit.Test;

// Tariff rules of getValor (MINUTO_GRACIA 10; zone 1 fractions: under 15 min 500, under 45 min 1000).
public class GenerateRegularReceiptTest {

    /**
     * Built once in start and shared by every test; getValor receives it for its own lookups.
     */
    static EntityManagerFactory emf;
    /**
     * Zone id 1 from the database, passed to every getValor call whatever the id of the ZonaConfig
     * in use.
     */
    static Zona zona;

    @BeforeClass
    public static void start() throws Exception {
        App.port();
        emf = Persistence.createEntityManagerFactory("INNCPU");
        zona = new ZonaJpaController(emf).findZona(1);
    }

    // h1 6, h2 18, hour 2000, day 15000, day after 8 h; zone id 1 has fractions, 0 none.
    static ZonaConfig config(int id, boolean e24, boolean corte, int h1, int h2) {
        ZonaConfig c = new ZonaConfig();
        c.setId(id);
        c.setE24h(e24);
        c.setCorte24h(corte);
        c.setH1((byte) h1);
        c.setH2((byte) h2);
        c.setValorHora("2000");
        c.setValorDia("15000");
        c.setMinHorasDia(8);
        c.setTiempoGratitud("0");
        c.setValorGratitud("0");
        c.setValDiaForMinutes(false);
        return c;
    }

    static Date at(String s) throws Exception {
        // Parses in the JVM's default time zone; text not in yyyy-MM-dd HH:mm throws
        // ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
    }

    static Visita visita(Vehiculo v, String in) throws Exception {
        Visita visita = new Visita();
        // A null vehicle becomes an empty Vehiculo, so a test can still call
        // getVehiculo().setConvenio on the visit.
        visita.setVehiculo(v == null ? new Vehiculo() : v);
        visita.setFechaEntrada(at(in));
        return visita;
    }

    static ArrayList valor(Visita v, String out, ZonaConfig c, boolean enTarDia) throws Exception {
        // Builds a new GenerateRegularReceipt on each call, so no receipt state carries from one
        // assertion to the next; the null and false arguments are the same for every test.
        return new GenerateRegularReceipt().getValor(v, at(out), emf, c, null, enTarDia, zona, false);
    }

    static long total(String in, String out, ZonaConfig c) throws Exception {
        // The cast throws ClassCastException if getValor puts anything other than a Long at index
        // 2.
        return (Long) valor(visita(null, in), out, c, false).get(2);
    }

    @Test
    public void dayWindowAndDayRate() throws Exception {
        ZonaConfig day = config(0, false, false, 6, 18);
        Visita v = visita(null, "2024-03-04 08:00");
        ArrayList r = valor(v, "2024-03-04 10:30", day, false);
        // 2 h 30 min is billed as 3 full hours: 3 × 2000 = 6000.
        assertEquals(6000L, r.get(2));
        assertEquals("02:30:00", r.get(1));
        assertEquals("T Zona A", v.getTarifa());
        assertEquals(4000L, total("2024-03-04 05:30", "2024-03-04 06:30", day)); // two hours: one each side of h1
        // 17:00 to 18:00 at 2000, the night at 15000, then 06:00 to 07:00 at 2000: 19000 in all.
        assertEquals(19000L, total("2024-03-04 17:00", "2024-03-05 07:00", day)); // hour + night day rate + hour
        // 7 h 30 min rounds up to 8 hours, or 16000, which is held down to the 15000 day rate.
        assertEquals(15000L, total("2024-03-04 08:00", "2024-03-04 15:30", day)); // 8 h capped at the day rate
        v = visita(null, "2024-03-04 08:00");
        assertEquals(15000L, valor(v, "2024-03-04 17:00", day, false).get(2)); // over 8 h: day rate
        assertEquals("TD Zona A", v.getTarifa());
        // With enTarDia true, even a 2 h 30 min stay costs the full day rate.
        assertEquals(15000L, valor(visita(null, "2024-03-04 08:00"), "2024-03-04 10:30", day, true).get(2)); // enTarDia
        ZonaConfig h24 = config(0, true, true, 0, 24);
        // 15000 for the first 24 hours plus 6 × 2000 for the rest.
        assertEquals(27000L, total("2024-03-04 08:00", "2024-03-05 14:00", h24)); // 30 h: day + 6 h
        v = visita(null, "2024-03-04 08:00");
        assertEquals(15000L, valor(v, "2024-03-04 17:00", h24, false).get(2));
        assertEquals("TD Zona A", v.getTarifa());
    }

    @Test
    public void fractionsAndGraceMinutes() throws Exception {
        ZonaConfig frac = config(1, false, false, 6, 18);
        // Two whole hours at 2000 plus the 30-minute part: 4000 + 1000.
        assertEquals(5000L, total("2024-03-04 08:00", "2024-03-04 10:30", frac)); // 30 min part: 1000 for an hour
        assertEquals(4500L, total("2024-03-04 08:00", "2024-03-04 10:10", frac)); // 10 min part: 500
        assertEquals(6000L, total("2024-03-04 08:00", "2024-03-04 10:50", frac)); // 50 min part: full hour
        Visita v = visita(null, "2024-03-04 08:00");
        assertEquals(0L, valor(v, "2024-03-04 08:08", frac, false).get(2)); // inside the 10 grace minutes
        assertTrue(v.isSalidaEnGracia());
        // Twelve minutes, just past the grace period, is billed as the first fraction, 500.
        assertEquals(500L, total("2024-03-04 08:00", "2024-03-04 08:12", frac));
    }

    @Test
    public void monthlyPlan() throws Exception {
        VehiculoJpaController vehiculos = new VehiculoJpaController(emf);
        ZonaConfig day = config(0, false, false, 6, 18);
        Visita v = visita(vehiculos.findByPlaca("MEN123"), "2024-03-04 08:00"); // paid plan
        v.setAplicaMensualidad(true);
        // A ten-hour stay costs nothing while the plan applies.
        assertEquals(0L, valor(v, "2024-03-04 18:00", day, false).get(2));
        assertEquals("Mensualidad", v.getTarifa());
        v = visita(vehiculos.findByPlaca("PEN123"), "2024-03-04 08:00"); // unpaid, within BP_MENS days
        v.setAplicaMensualidad(true);
        assertEquals(0L, valor(v, "2024-03-04 18:00", day, false).get(2));
        v = visita(vehiculos.findByPlaca("MEN123"), "2024-03-04 08:00"); // plan not applied (lot full)
        // Without setAplicaMensualidad the plan is ignored, and the 2 h 30 min stay pays the
        // normal 6000.
        assertEquals(6000L, valor(v, "2024-03-04 10:30", day, false).get(2));
    }

    @Test
    public void agreement() throws Exception {
        ZonaConfig day = config(0, false, false, 6, 18);
        Convenio c = new Convenio();
        c.setNombre("Convenio Tarifas");
        c.setDescuento(100d);
        c.setDescuentoEmpresa(50d);
        c.setTotalHoras(2);
        Visita v = visita(null, "2024-03-04 08:00");
        v.getVehiculo().setConvenio(c);
        ArrayList r = valor(v, "2024-03-04 12:30", day, false);
        assertEquals("02:00C 02:30:00", r.get(0)); // 2 h free, the rest at the normal rate
        // 4 h 30 min rounds up to 5 hours, or 10000; the agreement's 2 hours, worth 4000, are
        // taken off, leaving 6000.
        assertEquals(6000L, r.get(2));
        assertEquals(2000L, r.get(4)); // company pays half of the 4000 covered
        assertEquals(c, v.getConvenio());
        assertEquals("Convenio Tarifas", v.getTarifa()); // the tariff is the convenio's
        v = visita(null, "2024-03-04 08:00");
        v.getVehiculo().setConvenio(c);
        v.setFechaValidacion(at("2024-03-04 09:00")); // validated after 1 h: covers only that hour
        r = valor(v, "2024-03-04 12:30", day, false);
        // Only the one validated hour, 2000, comes off the 10000; the company pays half of that
        // hour, 1000.
        assertEquals(8000L, r.get(2));
        assertEquals(1000L, r.get(4));
        c.setHasValor(true);
        c.setValorFijo("3000");
        c.setValorFijoEmpresa("1000");
        v = visita(null, "2024-03-04 08:00");
        v.getVehiculo().setConvenio(c);
        r = valor(v, "2024-03-04 12:30", day, false);
        // With a fixed value the test expects 6000 + 3000, and the company share becomes
        // valorFijoEmpresa.
        assertEquals(9000L, r.get(2));
        assertEquals(1000L, r.get(4));
        // The end date is earlier than the visit day, so the agreement no longer applies: the full
        // 10000 is charged and index 3 holds the message.
        c.setFechaFin("20240301");
        v = visita(null, "2024-03-04 08:00");
        v.getVehiculo().setConvenio(c);
        r = valor(v, "2024-03-04 12:30", day, false);
        assertEquals(10000L, r.get(2));
        assertEquals("Fuera de la fecha del Convenio.", r.get(3));
    }
}
