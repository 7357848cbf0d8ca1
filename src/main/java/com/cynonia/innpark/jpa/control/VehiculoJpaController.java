/*
 * Stores, updates, removes and looks up vehicles through JPA. Each method opens a fresh
 * EntityManager from the shared factory and closes it in a finally block, so no persistence
 * context outlives a call and every returned entity is detached. Each write runs in its own
 * transaction, and lookups go through named queries.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;

public class VehiculoJpaController implements Serializable {

    public VehiculoJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    /**
     * Supplied by the caller, which also closes it; this class only creates EntityManagers from
     * it.
     */
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Vehiculo vehiculo) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(vehiculo);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void edit(Vehiculo vehiculo) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // merge copies the detached vehicle's state into a managed instance; the argument
            // itself stays detached.
            em.merge(vehiculo);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void destroy(Integer id) throws NonexistentEntityException {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Vehiculo vehiculo;
            try {
                // getReference may return an uninitialised reference and throw
                // EntityNotFoundException only when its state is first touched. Both this call and
                // getId sit inside the try, so a missing row at either point becomes the checked
                // NonexistentEntityException.
                vehiculo = em.getReference(Vehiculo.class, id);
                vehiculo.getId();
            } catch (EntityNotFoundException enfe) {
                throw new NonexistentEntityException("The vehiculo with id " + id + " no longer exists.", enfe);
            }
            em.remove(vehiculo);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    // The vehicle with this plate, or null.
    public Vehiculo findByPlaca(String placa) {
        EntityManager em = getEntityManager();
        try {
            List<Vehiculo> list = em.createNamedQuery("Vehiculo.findByPlaca").setParameter("placa", placa).getResultList();
            // If several rows share a plate, the first one in query order is returned.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }

    public List<Vehiculo> findByPersona(Integer idPersona) {
        EntityManager em = getEntityManager();
        try {
            // The query parameter is named id; a person with no vehicles gives an empty list.
            return em.createNamedQuery("Vehiculo.findByPersona").setParameter("id", idPersona).getResultList();
        } finally {
            em.close();
        }
    }
}
