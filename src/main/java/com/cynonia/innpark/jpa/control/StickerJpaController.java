/*
 * Updates stickers and loads them by id. edit runs in its own transaction and classifies failures,
 * and each call uses a fresh EntityManager.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Sticker;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class StickerJpaController implements Serializable {

    public StickerJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void edit(Sticker sticker) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.merge(sticker);
            em.getTransaction().commit();
        } catch (Exception ex) {
            // The transaction is rolled back first, while still active, so the EntityManager
            // closes with no pending work. The lookup below then runs on a separate EntityManager.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            // A missing sticker becomes NonexistentEntityException carrying the cause; any other
            // failure is rethrown as is.
            if (findSticker(sticker.getId()) == null) {
                throw new NonexistentEntityException("The sticker with id " + sticker.getId() + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Sticker findSticker(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Sticker.class, id);
        } finally {
            em.close();
        }
    }
}
