/*
 * Loads one zone configuration by primary key with a short-lived EntityManager from the caller's
 * factory and closes it before returning; em.find gives null when no row has that id.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.ZonaConfig;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class ZonaConfigJpaController implements Serializable {

    public ZonaConfigJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public ZonaConfig findZonaConfig(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(ZonaConfig.class, id);
        } finally {
            em.close();
        }
    }
}
