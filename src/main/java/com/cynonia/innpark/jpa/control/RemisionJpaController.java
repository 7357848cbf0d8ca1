/*
 * Persists a remision linked to its shift in a single transaction, rolling back and rethrowing on
 * any failure.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Remision;
import com.cynonia.innpark.beans.Session;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class RemisionJpaController implements Serializable {

    public RemisionJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Remision remision) throws Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Session session = remision.getSession();
            if (session != null) {
                // The reference is built from the Session object's runtime class and id. persist
                // then links the remision to the existing shift without reading or inserting it.
                session = em.getReference(session.getClass(), session.getId());
                remision.setSession(session);
            }
            em.persist(remision);
            em.getTransaction().commit();
        } catch (Exception ex) {
            // Rollback runs only while the transaction is still open. After that, the original
            // exception is rethrown to the caller.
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
}
