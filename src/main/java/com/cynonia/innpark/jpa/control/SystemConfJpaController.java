/*
 * Reads one named system setting through a named query, opening and closing an EntityManager for
 * each call.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.SystemConf;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class SystemConfJpaController implements Serializable {

    public SystemConfJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // The switch with this name, or null when it is not set.
    public SystemConf getSystemConfByName(String name) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("SystemConf.findByName");
            query.setParameter("name", name);
            List<SystemConf> list = query.getResultList();
            // When names repeat, the first row is taken. An absent name yields null, so callers
            // decide the default.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
