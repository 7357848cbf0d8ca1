/*
 * Saves invoice line items, one per call, each in a transaction of its own that is rolled back
 * before any failure is rethrown.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.ItemFactura;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class ItemFacturaJpaController implements Serializable {

    public ItemFacturaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * Saved with merge so that the detached Factura is taken as the stored row.
     */
    public void create(ItemFactura itemFactura) throws Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // The managed copy that merge returns is discarded, so the caller's item stays
            // detached and state set during the save does not reach it.
            em.merge(itemFactura);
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
}
