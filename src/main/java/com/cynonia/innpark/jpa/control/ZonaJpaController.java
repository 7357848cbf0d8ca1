/*
 * Read-only access to zones: the full entity list, one zone by id, raw native rows for the
 * dashboard and one zone's tariff fractions. Each call opens and closes its own EntityManager from
 * the caller's factory, so entities come back detached and native results come back as plain rows.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.beans.ZonaFraccion;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;

public class ZonaJpaController implements Serializable {

    public ZonaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public List<Zona> findZonaEntities() {
        EntityManager em = getEntityManager();
        try {
            // An untyped criteria query that selects the Zona root with no predicate, so it
            // returns every zone with no defined order.
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(Zona.class));
            Query q = em.createQuery(cq);
            return q.getResultList();
        } finally {
            em.close();
        }
    }

    public Zona findZona(Integer id) {
        EntityManager em = getEntityManager();
        try {
            // Null when no zone has that id.
            return em.find(Zona.class, id);
        } finally {
            em.close();
        }
    }

    // [Integer zona_id, zona_nombre, Integer zona_dis0, String zona_image] of every zone.
    public List findCantidadesZonas() {
        EntityManager em = getEntityManager();
        try {
            return em.createNativeQuery("select z.zona_id, z.zona_nombre, z.zona_dis0, z.zona_image from zonas z order by z.zona_id").getResultList();
        } finally {
            em.close();
        }
    }

    // Integer ids of every zone.
    public List getZonasForPanel() {
        EntityManager em = getEntityManager();
        try {
            // A single-column native select returns each row as the bare value, not as Object[].
            return em.createNativeQuery("select z.zona_id from zonas z order by z.zona_id").getResultList();
        } finally {
            em.close();
        }
    }

    // The zone's tariff fractions.
    public List<ZonaFraccion> listFracciones(Integer idZona) {
        EntityManager em = getEntityManager();
        try {
            // The query parameter is named id; a zone with no fractions gives an empty list.
            return em.createNamedQuery("ZonaFraccion.findByZona").setParameter("id", idZona).getResultList();
        } finally {
            em.close();
        }
    }
}
