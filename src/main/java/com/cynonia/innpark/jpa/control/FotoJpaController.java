/*
 * Finds a person's photo through a named query, opening and closing an EntityManager per call.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Foto;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class FotoJpaController implements Serializable {

    public FotoJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The photo of this person, or null when none.
    public Foto findByPersona(Integer id) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Foto.findByPersona");
            query.setParameter("id", id);
            List<Foto> list = query.getResultList();
            // Reading a list avoids an exception when the person has no photo; if several rows
            // match, the first row of the named query is returned.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
