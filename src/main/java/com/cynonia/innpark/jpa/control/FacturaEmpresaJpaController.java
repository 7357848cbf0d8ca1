/*
 * Saves company invoices and lists those of a station and convenio within a date range, each call
 * in its own EntityManager. create wraps the save in a transaction and rolls it back before
 * rethrowing any failure.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.FacturaEmpresa;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class FacturaEmpresaJpaController implements Serializable {

    public FacturaEmpresaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * Saved with merge so that the detached Visita is taken as the stored row.
     */
    public void create(FacturaEmpresa facturaEmpresa) throws Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // The managed copy that merge returns is discarded, so state set during the save, such
            // as a generated key, does not reach the caller's object.
            em.merge(facturaEmpresa);
            em.getTransaction().commit();
        } catch (Exception ex) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Company invoices of visits of the convenio that left by the station in [f1, f2).
     */
    public List<FacturaEmpresa> findByEstacionAndConvenio(int estId, int conId, Date f1, Date f2) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("FacturaEmpresa.findByEstacionAndConvenio");
            // Both ids and both dates are bound by name. Because f2 is exclusive, one whole day is
            // covered by f1 at that day's midnight and f2 at the next day's midnight.
            query.setParameter("estacion", estId);
            query.setParameter("convenio", conId);
            query.setParameter("f1", f1);
            query.setParameter("f2", f2);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
