/*
 * Updates stations and finds them by id or by IP address. Each method uses a fresh EntityManager
 * that is closed before it returns.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class EstacionJpaController implements Serializable {

    public EstacionJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void edit(Estacion estacion) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // Merge writes the detached station's state onto the stored row inside this
            // transaction.
            em.merge(estacion);
            em.getTransaction().commit();
        } catch (Exception ex) {
            // On failure the id is looked up through another EntityManager: a missing row becomes
            // NonexistentEntityException, otherwise the original exception is rethrown.
            if (findEstacion(estacion.getId()) == null) {
                throw new NonexistentEntityException("The estacion with id " + estacion.getId() + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Estacion findEstacion(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Estacion.class, id);
        } finally {
            em.close();
        }
    }

    // The station at this IP, or null when none.
    public Estacion findByIp(String ip) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Estacion.findByIp");
            query.setParameter("ip", ip);
            List<Estacion> list = query.getResultList();
            // Reading a list instead of a single result avoids an exception on zero rows; when
            // several stations share the IP, the first row of the named query wins.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
