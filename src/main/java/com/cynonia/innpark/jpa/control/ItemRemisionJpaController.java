/*
 * Saves remision line items and lists those of a remision, each call in its own EntityManager.
 * create runs one transaction and rolls it back before rethrowing a failure.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.ItemRemision;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class ItemRemisionJpaController implements Serializable {

    public ItemRemisionJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * Saved with merge so that the detached Remision is taken as the stored row.
     */
    public void create(ItemRemision itemRemision) throws Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // The copy that merge returns is discarded, so the caller's item stays detached and
            // gets no state set during the save.
            em.merge(itemRemision);
            em.getTransaction().commit();
        } catch (Exception ex) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public List<ItemRemision> findByRemision(Integer remId) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("ItemRemision.findByRemision");
            // The :id parameter binds the remision id. Results come back detached, since the
            // EntityManager closes before the caller uses them.
            query.setParameter("id", remId);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
