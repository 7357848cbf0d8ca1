/*
 * Updates and looks up user accounts. edit merges changes in its own transaction and reports a
 * vanished user as NonexistentEntityException. The finders return a user by id, login name or the
 * owning person's document. Each method uses a fresh EntityManager that is closed before
 * returning, so results are detached.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class UsuarioJpaController implements Serializable {

    public UsuarioJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void edit(Usuario usuario) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.merge(usuario);
            em.getTransaction().commit();
        } catch (Exception ex) {
            // The check reloads the user by id in a new EntityManager. A null result means the row
            // is gone, so the cause is wrapped; otherwise the original exception propagates.
            if (findUsuario(usuario.getId()) == null) {
                throw new NonexistentEntityException("The usuario with id " + usuario.getId() + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Usuario findUsuario(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Usuario.class, id);
        } finally {
            em.close();
        }
    }

    // The user with this login name, or null.
    public Usuario findUsuarioByUsuario(String usuario) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Usuario.findByUsuario");
            query.setParameter("usuario", usuario);
            List<Usuario> list = query.getResultList();
            // With duplicate login names, the first row is returned; no row yields null.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }

    // The user whose person has this document type and number, or null.
    public Usuario findUsuarioByDcto(Integer tipo, String nro) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Usuario.findByDcto");
            // tipo is the document-type id and nro is the number. Both must match, and the first
            // of several hits is used.
            query.setParameter("tipo", tipo);
            query.setParameter("nro", nro);
            List<Usuario> list = query.getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
