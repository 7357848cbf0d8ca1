/*
 * Records vehicle movements in and out of zones and reads occupancy from them. create and edit
 * each write one movement in their own transaction, and findByVehiculoAndFechas lists a vehicle's
 * movements over a period. The two native counts treat a movement with no exit time as a vehicle
 * still inside. Each call opens and closes its own EntityManager.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.MovimientoZona;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class MovimientoZonaJpaController implements Serializable {

    public MovimientoZonaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(MovimientoZona movimientoZona) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(movimientoZona);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void edit(MovimientoZona movimientoZona) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // Once a merged movement has movi_fecha_out set, it no longer counts in
            // findOcupacionForPanel or findDisponibilidad.
            em.merge(movimientoZona);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    // The vehicle's movements that started within [f1, f2], by entry.
    public List<MovimientoZona> findByVehiculoAndFechas(int idVehiculo, Date f1, Date f2) {
        EntityManager em = getEntityManager();
        try {
            return em.createNamedQuery("MovimientoZona.findByVehiculoAndFechas")
                    .setParameter("id", idVehiculo)
                    .setParameter("f1", f1)
                    .setParameter("f2", f2)
                    .getResultList();
        } finally {
            em.close();
        }
    }

    // [Integer zona_id, Integer open movements] per zone.
    public List findOcupacionForPanel() {
        EntityManager em = getEntityManager();
        try {
            // Zones with no open movement get no row at all rather than a 0, so callers must
            // default the missing zones.
            return em.createNativeQuery("select m.zona_id, cast(count(*) as int) from movimientos_zonas m where m.movi_fecha_out is null and m.zona_id is not null group by m.zona_id").getResultList();
        } finally {
            em.close();
        }
    }

    // Open movements in the zone for capacity tipo 0; no column tells vehicle classes 1 and 2 apart, so those count 0.
    public int findDisponibilidad(Integer idZona, int tipo) {
        // Any tipo other than 0, such as 1 or 2, returns 0 without touching the database.
        if (tipo != 0) {
            return 0;
        }
        EntityManager em = getEntityManager();
        try {
            Object count = em.createNativeQuery("select count(*) from movimientos_zonas m where m.movi_fecha_out is null and m.zona_id = ?1")
                    .setParameter(1, idZona)
                    .getSingleResult();
            // count(*) can come back as different Number subtypes depending on the driver, so it
            // is read through Number.intValue rather than cast to Integer.
            return ((Number) count).intValue();
        } finally {
            em.close();
        }
    }
}
