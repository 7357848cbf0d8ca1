/*
 * Saves, looks up and searches companies, and summarises their lot usage per zone. Each call works
 * in a fresh EntityManager that is closed before returning. edit runs in its own transaction, and
 * on failure it queries again to tell a row that no longer exists from other errors.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class EmpresaJpaController implements Serializable {

    public EmpresaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * The merge cascades to zonasConfigs, so the lot counters are saved with the company.
     */
    public void edit(Empresa empresa) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // Merge copies the detached company onto the stored row; the caller's object stays
            // detached.
            em.merge(empresa);
            em.getTransaction().commit();
        } catch (Exception ex) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            // This lookup runs in a new EntityManager after the rollback. A missing row turns the
            // failure into NonexistentEntityException; in any other case the original exception is
            // rethrown.
            if (findEmpresa(empresa.getId()) == null) {
                throw new NonexistentEntityException("The empresa with id " + empresa.getId() + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Empresa findEmpresa(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Empresa.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * Companies whose name (any case) or NIT contains term, by name.
     */
    public List<Empresa> findForAutoComplete(String term) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Empresa.findForAutoComplete");
            // The term must be non-null; e.g. "abc" becomes "%ABC%", which matches it anywhere in
            // the value.
            query.setParameter("term", "%" + term.toUpperCase() + "%");
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Company lots per zone: rows [Integer emprId, empresa, zona, Integer zonaId, Integer capacidad, Integer usados].
     */
    public List getInfoLotes() {
        EntityManager em = getEntityManager();
        try {
            // The inner joins keep only companies linked to at least one zone, one row per link,
            // sorted by company name and then by zone name.
            Query query = em.createQuery("SELECT e.id, e.nombre, z.nombre, z.id, ez.cantidadLote, ez.contadorLote FROM EmpresaZona ez JOIN ez.empresa e JOIN ez.zona z ORDER BY e.nombre, z.nombre");
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
