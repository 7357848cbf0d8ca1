/*
 * Tests Visita.getCurrentZona on a fixed list of zone movements. An anonymous subclass overrides
 * getMovimientoZonaCollection so that it returns that list instead of querying. Zone A is loaded
 * from the database and zone B is a new, unsaved Zona.
 */
package com.cynonia.innpark.beans;

import static org.junit.Assert.assertEquals;

import com.cynonia.innpark.App;
import com.cynonia.innpark.jpa.control.ZonaJpaController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;

public class VisitaTest {

    /**
     * Builds an unsaved movement. Both times are parsed as yyyy-MM-dd HH:mm in the default time
     * zone, and a malformed string throws ParseException.
     */
    static MovimientoZona movimiento(Zona zona, String in, String out) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        MovimientoZona m = new MovimientoZona();
        m.setZona(zona);
        m.setFechaEntrada(format.parse(in));
        m.setFechaSalida(format.parse(out));
        return m;
    }

    /** A 30 min, B 30 min, then A 15 min: A holds the car longest even though B tied with it. */
    @Test
    public void currentZonaKeepsTiedTotals() throws Exception {
        App.port();
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        Zona a = new ZonaJpaController(emf).findZona(1);
        Zona b = new Zona();
        // Totals: after the second movement, A and B both stand at 30 minutes. The third movement
        // brings A to 30 + 15 = 45.
        final Collection<MovimientoZona> movimientos = Arrays.asList(
                movimiento(a, "2024-03-04 08:00", "2024-03-04 08:30"),
                movimiento(b, "2024-03-04 08:30", "2024-03-04 09:00"),
                movimiento(a, "2024-03-04 09:00", "2024-03-04 09:15"));
        // The override ignores the factory it is given, so getCurrentZona sees exactly these three
        // movements whatever the database holds.
        Visita visita = new Visita() {
            @Override
            public Collection<MovimientoZona> getMovimientoZonaCollection(EntityManagerFactory manager) {
                return movimientos;
            }
        };
        assertEquals(a, visita.getCurrentZona(emf));
    }
}
