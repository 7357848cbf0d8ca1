/*
 * Creates, updates and looks up people. create persists a new person with its document type and
 * company linked by id. edit merges changes and reports a vanished person as
 * NonexistentEntityException. The finders load one person by id, email or document. Every method
 * opens its own EntityManager and closes it in finally, so returned objects are detached.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class PersonaJpaController implements Serializable {

    public PersonaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Persona persona) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Referencia tipoDcto = persona.getTipoDcto();
            if (tipoDcto != null) {
                // Both links are swapped for references bound to this EntityManager, which need
                // only the ids. persist then sees managed targets instead of detached objects.
                persona.setTipoDcto(em.getReference(Referencia.class, tipoDcto.getId()));
            }
            Empresa empresa = persona.getEmpresa();
            if (empresa != null) {
                persona.setEmpresa(em.getReference(Empresa.class, empresa.getId()));
            }
            em.persist(persona);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void edit(Persona persona) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.merge(persona);
            em.getTransaction().commit();
        } catch (Exception ex) {
            // After a failure, the person is looked up again in a separate EntityManager. If it is
            // gone, the cause is wrapped in NonexistentEntityException; otherwise the original
            // exception is rethrown unchanged.
            if (findPersona(persona.getId()) == null) {
                throw new NonexistentEntityException("The persona with id " + persona.getId() + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Persona findPersona(Integer id) {
        EntityManager em = getEntityManager();
        try {
            // em.find returns null for an unknown id. edit relies on this to tell a missing person
            // apart from other failures.
            return em.find(Persona.class, id);
        } finally {
            em.close();
        }
    }

    // The person with this email, or null.
    public Persona findByEmail(String email) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Persona.findByEmail");
            query.setParameter("email", email);
            List<Persona> list = query.getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }

    // The person with this document type (Referencia id) and number, or null.
    public Persona findPersonaByDcto(Integer tipo, String nro) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Persona.findByDcto");
            // The pair of tipo and nro picks the person; if several match, the first row wins.
            query.setParameter("tipo", tipo);
            query.setParameter("nro", nro);
            List<Persona> list = query.getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
