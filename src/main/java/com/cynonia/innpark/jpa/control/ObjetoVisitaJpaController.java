/*
 * Stores objects registered with a visit and lists them by visit, either as entities or as bare
 * type numbers for a panel. Each method runs in its own EntityManager, closed in finally.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.ObjetoVisita;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class ObjetoVisitaJpaController implements Serializable {

    public ObjetoVisitaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(ObjetoVisita objetoVisita) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(objetoVisita);
            // The insert is committed before close. If persist or commit throws, the commit does
            // not happen and the EntityManager is still closed.
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public List<ObjetoVisita> findByVisita(Integer idVisita) {
        EntityManager em = getEntityManager();
        try {
            return em.createNamedQuery("ObjetoVisita.findByVisita").setParameter("id", idVisita).getResultList();
        } finally {
            em.close();
        }
    }

    // The visit's object types (Integer 0..7).
    public List findForPanel(Integer idVisita) {
        EntityManager em = getEntityManager();
        try {
            // Returns raw values rather than ObjetoVisita entities, so no detached entity is
            // handed to the panel.
            return em.createNamedQuery("ObjetoVisita.findTiposByVisita").setParameter("id", idVisita).getResultList();
        } finally {
            em.close();
        }
    }
}
