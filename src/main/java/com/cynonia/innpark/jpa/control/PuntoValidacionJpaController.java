/*
 * Finds the validation point configured for an IP address through a named query, using a fresh
 * EntityManager for each call.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.PuntoValidacion;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class PuntoValidacionJpaController implements Serializable {

    public PuntoValidacionJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The validation point at this IP, or null when none.
    public PuntoValidacion findByIp(String ip) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("PuntoValidacion.findByIp");
            query.setParameter("ip", ip);
            List<PuntoValidacion> list = query.getResultList();
            // If several points share the IP, the first row wins. No match gives null, which
            // callers must handle instead of catching an exception.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
