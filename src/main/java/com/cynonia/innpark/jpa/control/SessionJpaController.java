/*
 * Manages work shifts. create opens a shift linked to its station and person, and edit merges
 * changes and reports a vanished shift as NonexistentEntityException. The finders return a shift
 * by id, the open shift of a station, or all open shifts of an application. A shift counts as open
 * while horaSalida is null. Every call gets its own EntityManager and closes it in finally.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class SessionJpaController implements Serializable {

    public SessionJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Session session) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Estacion estacion = session.getEstacion();
            if (estacion != null) {
                // Station and person are replaced by references bound to this EntityManager, built
                // from their ids, so persist links the shift to existing rows.
                session.setEstacion(em.getReference(Estacion.class, estacion.getId()));
            }
            Persona persona = session.getPersona();
            if (persona != null) {
                session.setPersona(em.getReference(Persona.class, persona.getId()));
            }
            em.persist(session);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void edit(Session session) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.merge(session);
            em.getTransaction().commit();
        } catch (Exception ex) {
            // findSession uses a new EntityManager, so it sees the database state after the failed
            // commit. A null result means the shift was removed and the cause is wrapped; anything
            // else rethrows the original exception.
            if (findSession(session.getId()) == null) {
                throw new NonexistentEntityException("The session with id " + session.getId() + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Session findSession(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Session.class, id);
        } finally {
            em.close();
        }
    }

    // The open shift (horaSalida null) of this station for this app, latest first; null when none.
    public Session findSessionOpenByEstacion(Integer estId, String appName) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Session.findOpenByEstacion");
            query.setParameter("id", estId);
            query.setParameter("app", appName);
            // Only the first row is kept. If a station has two open shifts for the app, the one
            // the named query sorts first is returned.
            query.setMaxResults(1);
            List<Session> list = query.getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }

    // Open shifts of this app; rows [Integer id, String caja].
    public List currentSessions(String appName) {
        EntityManager em = getEntityManager();
        try {
            // COALESCE turns a missing caja into '0', so the second value of every row is a
            // non-null String. Rows come back oldest shift first.
            Query query = em.createQuery("SELECT s.id, COALESCE(s.caja, '0') FROM Session s WHERE s.appName = :app AND s.horaSalida IS NULL ORDER BY s.horaInicio");
            query.setParameter("app", appName);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
