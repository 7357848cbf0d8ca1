/*
 * Looks up a master list by its code through a named query, opening and closing an EntityManager
 * for the call.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Maestro;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class MaestroJpaController implements Serializable {

    public MaestroJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The master list with this code (its Referencias loaded), or null.
    public Maestro findMaestroByCodigo(String codigo) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Maestro.findByCodigo");
            query.setParameter("codigo", codigo);
            List<Maestro> list = query.getResultList();
            // When the code matches more than one list, the first row wins. An empty result yields
            // null instead of the NoResultException that getSingleResult would throw.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
