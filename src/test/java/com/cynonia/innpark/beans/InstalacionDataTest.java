/*
 * Checks the stations that ship with the database by looking them up with
 * EstacionJpaController.findByIp, then checks user permissions through hasPermiso. App.port() runs
 * before the "INNCPU" persistence unit is opened, and both controllers share that one factory.
 */
package com.cynonia.innpark.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.UsuarioJpaController;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;

// The shipped stations read by IP, and their users' permissions.
public class InstalacionDataTest {

    @Test
    public void stationByIpAndUserPermissions() throws Exception {
        App.port();
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        EstacionJpaController estaciones = new EstacionJpaController(emf);
        Estacion booth = estaciones.findByIp("127.0.0.1");
        assertTrue(booth.isPorteria());
        assertFalse(booth.isMonitoreo());
        assertEquals(Integer.valueOf(1), booth.getZona().getId());
        assertTrue(estaciones.findByIp("127.0.0.3").isMonitoreo());
        Usuario cajero = new UsuarioJpaController(emf).findUsuarioByUsuario("cajero");
        assertTrue(cajero.hasPermiso("DASHBOARD"));
        assertFalse(cajero.hasPermiso("MIN_REPORTES"));
        // The kiosk user is reached through the station's Asura link rather than by name, and it
        // lacks the DASHBOARD permission that the cashier has.
        Usuario kiosco = estaciones.findByIp("127.0.0.2").getAsura().getUsuario();
        assertEquals("asura", kiosco.getUsuario());
        assertFalse(kiosco.hasPermiso("DASHBOARD"));
    }
}
