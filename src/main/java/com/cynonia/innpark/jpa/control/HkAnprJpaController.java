/*
 * Lists the ANPR camera records of a zone through a named query, in an EntityManager that is
 * opened and closed per call.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.HkAnpr;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class HkAnprJpaController implements Serializable {

    public HkAnprJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The ANPR cameras whose entry zone is idZona.
    public List<HkAnpr> findByZona(int idZona) {
        EntityManager em = getEntityManager();
        try {
            // idZona binds the named query's zona parameter, and the result list is returned after
            // the EntityManager closes, so its entities are detached.
            return em.createNamedQuery("HkAnpr.findZonIn").setParameter("zona", idZona).getResultList();
        } finally {
            em.close();
        }
    }
}
