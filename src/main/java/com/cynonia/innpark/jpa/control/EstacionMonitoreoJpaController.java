/*
 * Looks up monitor screens by IP address through a named query, in an EntityManager that is opened
 * and closed per call.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.EstacionMonitoreo;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class EstacionMonitoreoJpaController implements Serializable {

    public EstacionMonitoreoJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The monitor screen at this IP, or null when none.
    public EstacionMonitoreo findByIp(String ip) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("EstacionMonitoreo.findByIp");
            query.setParameter("ip", ip);
            List<EstacionMonitoreo> list = query.getResultList();
            // A list is read so that no match gives null instead of an exception; with duplicates,
            // the first row is returned.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
