/*
 * Fetches a person's most recent no-deseado record through a named query, using a fresh
 * EntityManager for each call.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Nodeseado;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class NodeseadoJpaController implements Serializable {

    public NodeseadoJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The person's latest no-deseado record, or null.
    public Nodeseado findNodeseadoUltimoEstado(Integer idPersona) {
        EntityManager em = getEntityManager();
        try {
            // setMaxResults(1) keeps only the first row, so "latest" depends on the ordering
            // inside Nodeseado.findByPersona. An empty list gives null.
            List<Nodeseado> list = em.createNamedQuery("Nodeseado.findByPersona").setParameter("id", idPersona).setMaxResults(1).getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
