/*
 * Stores and reads short messages. create persists one in its own transaction, findByDay fetches a
 * date range through a named query, and findForPanel returns raw rows for display. Every method
 * takes a new EntityManager from the factory and closes it in finally.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Mensaje;
import com.cynonia.innpark.beans.Persona;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class MensajeJpaController implements Serializable {

    public MensajeJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Mensaje mensaje) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Persona persona = mensaje.getPersona();
            if (persona != null) {
                // Swaps the caller's Persona for a reference bound to this EntityManager. Only its
                // id is read, so persist links the message by id and does not treat the detached
                // person as new.
                mensaje.setPersona(em.getReference(Persona.class, persona.getId()));
            }
            em.persist(mensaje);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    // Messages with f1 <= fecha < f2, oldest first.
    public List<Mensaje> findByDay(Date f1, Date f2) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Mensaje.findByDay");
            query.setParameter("f1", f1);
            query.setParameter("f2", f2);
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    // The latest n messages, newest first; rows [Timestamp fecha, contenido, color index (0 when none), writer's name].
    public List findForPanel(int n) {
        EntityManager em = getEntityManager();
        try {
            // The inner join drops messages that have no writer. msn_id breaks ties between equal
            // timestamps, so the order stays stable.
            Query query = em.createNativeQuery("select m.msn_fecha, m.msn_contenido, coalesce(m.msn_color, 0), p.per_nombres+' '+p.per_apellidos from mensajes m inner join personas p on p.per_id = m.per_id order by m.msn_fecha desc, m.msn_id desc");
            // setMaxResults applies after sorting, so n = 5 gives the five newest messages.
            query.setMaxResults(n);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
