/*
 * Reads one named parameter through a named query, with a fresh EntityManager that is closed
 * before returning.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Parametro;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class ParametroJpaController implements Serializable {

    public ParametroJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The parameter with this name, or null when it is not set.
    public Parametro findParametroByNombre(String nombre) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Parametro.findByNombre");
            query.setParameter("nombre", nombre);
            List<Parametro> list = query.getResultList();
            // When names repeat, the first row the query returns is used. No row gives null rather
            // than an exception, so callers must check for null.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
