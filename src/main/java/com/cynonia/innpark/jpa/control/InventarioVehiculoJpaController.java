/*
 * Saves vehicle inventories and finds the one recorded for a vehicle at a given date, each call in
 * its own EntityManager.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.InventarioVehiculo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class InventarioVehiculoJpaController implements Serializable {

    public InventarioVehiculoJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(InventarioVehiculo inventarioVehiculo) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // Persist makes the caller's object managed. Any exception from persist or commit
            // propagates unchanged, and finally still closes the EntityManager.
            em.persist(inventarioVehiculo);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    // The vehicle's inventory taken at fecha (the visit's entry), or null.
    public InventarioVehiculo findByFecha(Integer idVehiculo, Date fecha) {
        EntityManager em = getEntityManager();
        try {
            // Both values are bound by name to the named query; with several matches, the first
            // row is taken.
            List<InventarioVehiculo> list = em.createNamedQuery("InventarioVehiculo.findByFecha")
                    .setParameter("id", idVehiculo)
                    .setParameter("fecha", fecha)
                    .getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
