/*
 * Exercises the JPA controller queries against the live persistence unit. These are the open
 * session of a station and app, a vehicle's monthly plans, the open visit by plate, and a
 * session's closing totals grouped by payment method, concept and rate. Helpers persist sessions,
 * invoices, plans and visits through the controllers. Each test deletes its rows by SQL in a
 * finally block. The factory is static and is created once in deploy, before any test.
 */
package com.cynonia.innpark.jpa.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.Mensualidad;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.BeforeClass;
import org.junit.Test;

// The queries the jobs branch on, over rows of their own (station 3, app DB34, plates DB*341), removed at the end.
public class ControllerQueriesTest {

    /**
     * Shared by every test and helper, and set only in deploy.
     */
    static EntityManagerFactory emf;

    @BeforeClass
    public static void deploy() throws Exception {
        App.port();
        emf = Persistence.createEntityManagerFactory("INNCPU");
    }

    /**
     * Gives midnight today shifted by n calendar days in the default time zone. For example,
     * dias(26) is 00:00 twenty-six days ahead, so it equals the end date that plan(..., 26, ...)
     * stored on the same day.
     */
    static Date dias(int n) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, n);
        return c.getTime();
    }

    /**
     * Gives now plus n hours. The long literal makes the product long, so n = -3 gives three hours
     * ago without int overflow.
     */
    static Date horas(int n) {
        return new Date(System.currentTimeMillis() + n * 3600000L);
    }

    /**
     * Persists a session at station 3 for cashier id 1, started three hours ago. A null salida
     * leaves it open, which is the case findSessionOpenByEstacion looks for.
     */
    static Session sesion(String app, Date salida) {
        Persona cajero = new Persona();
        cajero.setId(1);
        Session s = new Session();
        s.setEstacion(new Estacion(3));
        s.setPersona(cajero);
        s.setHoraInicio(horas(-3));
        s.setHoraSalida(salida);
        s.setAppName(app);
        s.setBase("0");
        s.setCaja("0");
        s.setBanco("0");
        s.setIva("19");
        new SessionJpaController(emf).create(s);
        return s;
    }

    /**
     * A null tarifa makes an electronic MENSUALIDAD invoice, and any other value makes a
     * PARQUEADERO one. The whole value is paid in cash, and medio is the id of the payment-method
     * Referencia.
     */
    static Factura factura(Session s, String nro, String valor, String tarifa, int medio) throws Exception {
        Factura f = new Factura();
        f.setNroFactura(nro);
        f.setResDian("DB34");
        f.setConcepto(tarifa == null ? "MENSUALIDAD" : "PARQUEADERO");
        f.setValor(valor);
        f.setEfectivo(valor);
        f.setFecha(new Date());
        f.setSession(s);
        f.setIva("19");
        f.setPrefijo("FE");
        f.setTarifa(tarifa);
        f.setElectronica(tarifa == null);
        f.setMedioPago(new Referencia(medio));
        new FacturaJpaController(emf).create(f);
        return f;
    }

    /**
     * Table and column are joined into the statement text, and only the id is bound as ?1.
     */
    static void drop(String table, String column, Object id) throws Exception {
        App.sql("delete from " + table + " where " + column + " = ?1", id);
    }

    @Test
    public void openShiftOfAStation() throws Exception {
        SessionJpaController sesiones = new SessionJpaController(emf);
        try {
            // A session that ended an hour ago must not count as open.
            sesion("DB34", horas(-1));
            assertNull(sesiones.findSessionOpenByEstacion(3, "DB34"));
            Session abierta = sesion("DB34", null);
            assertEquals(abierta.getId(), sesiones.findSessionOpenByEstacion(3, "DB34").getId());
            // Both the app name and the station must match. Another app name, or station 2, finds
            // nothing.
            assertNull(sesiones.findSessionOpenByEstacion(3, "DB34X"));
            assertNull(sesiones.findSessionOpenByEstacion(2, "DB34"));
        } finally {
            // Deletes every DB34 session, both the closed one and the open one.
            drop("sesiones", "ses_app", "DB34");
        }
    }

    @Test
    public void latestMonthlyPlanOfAVehicle() throws Exception {
        Persona p = new Persona();
        p.setNombres("Db");
        p.setApellidos("Mensual");
        p.setNroDcto("3434341");
        new PersonaJpaController(emf).create(p);
        Vehiculo v = new Vehiculo();
        v.setPlaca("DBM341");
        v.setPersona(p);
        new VehiculoJpaController(emf).create(v);
        Session s = sesion("DB34M", horas(-1));
        MensualidadJpaController planes = new MensualidadJpaController(emf);
        try {
            // With no plan there is no active one. A plan that ended ten days ago is still not
            // active, but it makes isOldMensual true.
            assertFalse(v.hasMensualidadActiva(emf, 5));
            plan(planes, p, -40, -10, null);
            assertFalse(v.hasMensualidadActiva(emf, 5));
            assertTrue(v.isOldMensual());
            // A plan from five days ago to 25 days ahead, read back through w, is active for
            // argument 5 but not for 4, and it clears isOldMensual.
            plan(planes, p, -5, 25, null);
            Vehiculo w = new VehiculoJpaController(emf).findByPlaca("DBM341");
            assertTrue(w.hasMensualidadActiva(emf, 5));
            assertFalse(w.hasMensualidadActiva(emf, 4));
            assertFalse(w.isOldMensual());
            // A paid plan ending one day later, linked to a monthly invoice, also passes for
            // argument 4. It is the latest plan, so its end, dias(26), is returned.
            plan(planes, p, -5, 26, factura(s, "1", "120000", null, 21));
            assertTrue(w.hasMensualidadActiva(emf, 4));
            assertEquals(dias(26), planes.findLatestMensualidadByVehiculo(v.getId()).getFechaFin());
        } finally {
            // Dependent rows go first: plans and the vehicle before their person, and invoices
            // before their session.
            drop("mensualidades", "per_id", p.getId());
            drop("vehiculos", "vehi_id", v.getId());
            drop("personas", "per_id", p.getId());
            drop("facturas", "ses_id", s.getId());
            drop("sesiones", "ses_id", s.getId());
        }
    }

    /**
     * Saves through edit rather than create. With pagada null, the plan gets no payment date and
     * no invoice.
     */
    static void plan(MensualidadJpaController planes, Persona p, int inicio, int fin, Factura pagada) {
        Mensualidad m = new Mensualidad();
        m.setPersona(p);
        m.setFechaInicio(dias(inicio));
        m.setFechaFin(dias(fin));
        m.setValor("120000");
        m.setEfectivo("120000");
        if (pagada != null) {
            m.setFechaPago(new Date());
            m.setFactura(pagada);
        }
        planes.edit(m);
    }

    @Test
    public void visitOfAVehicleInside() throws Exception {
        Vehiculo v = new Vehiculo();
        v.setPlaca("DBV341");
        new VehiculoJpaController(emf).create(v);
        VisitaJpaController visitas = new VisitaJpaController(emf);
        try {
            // A visit that left four hours ago is not returned. findByPlaca finds only the visit
            // with a null exit.
            visita(visitas, v, horas(-5), horas(-4));
            assertNull(visitas.findByPlaca("DBV341"));
            Visita adentro = visita(visitas, v, horas(-1), null);
            assertEquals(adentro.getId(), visitas.findByPlaca("DBV341").getId());
        } finally {
            drop("visitas", "vehi_id", v.getId());
            drop("vehiculos", "vehi_id", v.getId());
        }
    }

    static Visita visita(VisitaJpaController visitas, Vehiculo v, Date entrada, Date salida) {
        Visita vis = new Visita();
        vis.setVehiculo(v);
        vis.setFechaEntrada(entrada);
        vis.setFechaSalida(salida);
        // The last-modified stamp is the exit time, or the entry time while the car is still
        // inside.
        vis.setUltimaModificacion(salida == null ? entrada : salida);
        visitas.create(vis);
        return vis;
    }

    @Test
    public void closingTotalsOfAShift() throws Exception {
        Session s = sesion("DB34C", horas(-1));
        FacturaJpaController facturas = new FacturaJpaController(emf);
        try {
            // With no invoices, the closing row is [null, null, 0]: no numbers and a count of
            // zero.
            assertEquals("[null, null, 0]", Arrays.toString(facturas.findCierreBySession(s.getId())));
            assertTrue(facturas.findByMedios(s.getId()).isEmpty());
            factura(s, "341", "3000", "Hora", 21);
            factura(s, "1000", "5000", "Hora", 22);
            factura(s, "342", "120000", null, 21);
            // 341 comes before 1000 although, compared as text, 1000 would sort first. All three
            // invoices are counted.
            assertEquals("[341, 1000, 3]", Arrays.toString(facturas.findCierreBySession(s.getId())));
            assertEquals(1, facturas.countFacturasElectronicas(s.getId()));
            // Medio 21 shows as Efectivo and sums 3000 + 120000 = 123000. Medio 22, Tarjeta, holds
            // the 5000 invoice.
            assertEquals("[Efectivo, 123000][Tarjeta, 5000]", rows(facturas.findByMedios(s.getId())));
            // The single monthly invoice is 120000, and the two parking invoices give 3000 + 5000
            // = 8000.
            assertEquals("[MENSUALIDAD, 1, 120000][PARQUEADERO, 2, 8000]", rows(facturas.findRecaudoPorConcepto(s.getId())));
            List tarifas = facturas.findByTarifa(s.getId());
            // The monthly invoice has a null rate and does not appear. Only the two Hora invoices
            // are grouped, totalling 8000.
            assertEquals("[Hora, 2, 8000]", rows(tarifas));
            // The summed value comes back as a Long.
            assertTrue(((Object[]) tarifas.get(0))[2] instanceof Long);
        } finally {
            drop("facturas", "ses_id", s.getId());
            drop("sesiones", "ses_id", s.getId());
        }
    }

    /**
     * Joins the Arrays.toString of each Object[] row with no separator, giving text such as [Hora,
     * 2, 8000].
     */
    static String rows(List list) {
        String out = "";
        for (Object row : list) {
            out += Arrays.toString((Object[]) row);
        }
        return out;
    }
}
