/*
 * Creates notes and lists them per person or per station IP for a given day through named queries.
 * Each call runs in a fresh EntityManager that is closed before returning.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Minuta;
import com.cynonia.innpark.beans.Persona;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class MinutaJpaController implements Serializable {

    public MinutaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Minuta minuta) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Persona persona = minuta.getPersona();
            if (persona != null) {
                // The writer is replaced by a reference owned by this EntityManager. Persisting
                // the note then stores only the link by id and does not try to insert the person.
                minuta.setPersona(em.getReference(Persona.class, persona.getId()));
            }
            em.persist(minuta);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    // Notes written by this person on fecha (yyyyMMdd), in id order.
    public List<Minuta> findByPersonaAndFecha(Integer id, String fecha) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Minuta.findByPersonaAndFecha");
            query.setParameter("id", id);
            // fecha is bound as a String in the yyyyMMdd form, not as a Date.
            query.setParameter("fecha", fecha);
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    // Notes written at the station ip on fecha (yyyyMMdd), in id order; ListMinutasAction passes fecha first.
    public List<Minuta> findByIpAndFecha(String fecha, String ip) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Minuta.findByIpAndFecha");
            // Parameters are bound by name, so the order of these setParameter calls does not
            // matter.
            query.setParameter("ip", ip);
            query.setParameter("fecha", fecha);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
