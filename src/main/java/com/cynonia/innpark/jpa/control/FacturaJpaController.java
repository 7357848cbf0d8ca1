/*
 * Stores invoices and answers the per-session queries behind a cash closing: the number range, the
 * latest invoice, the electronic count, and totals by payment method, concept and tariff. create
 * and edit first swap the invoice's session and payment method for references owned by the same
 * EntityManager. They then persist or merge in one transaction, which is rolled back on failure.
 * Every method opens and closes its own EntityManager, so its results are detached.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class FacturaJpaController implements Serializable {

    public FacturaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Factura factura) throws Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            setReferences(em, factura);
            // Persist makes the caller's own object managed, so state assigned during the save,
            // such as a generated key, lands on that object.
            em.persist(factura);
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

    public void edit(Factura factura) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            setReferences(em, factura);
            em.merge(factura);
            em.getTransaction().commit();
        } catch (Exception ex) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            // Existence is checked in a fresh EntityManager after the rollback, which tells a
            // deleted invoice apart from other failures.
            if (findFactura(factura.getId()) == null) {
                throw new NonexistentEntityException("The factura with id " + factura.getId() + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    // Session and payment method (possibly a bare new Referencia(id)) are swapped for stored rows.
    private void setReferences(EntityManager em, Factura factura) {
        // Only the ids of the caller's objects are used. getReference needs no select, so an id
        // with no row only shows up when the invoice is written. The caller's Factura is changed
        // in place to point at these references.
        Session session = factura.getSession();
        if (session != null) {
            factura.setSession(em.getReference(Session.class, session.getId()));
        }
        Referencia medioPago = factura.getMedioPago();
        if (medioPago != null) {
            factura.setMedioPago(em.getReference(Referencia.class, medioPago.getId()));
        }
    }

    public Factura findFactura(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Factura.class, id);
        } finally {
            em.close();
        }
    }

    public List<Factura> findBySession(Integer sesId) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Factura.findBySession");
            query.setParameter("id", sesId);
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * The session's latest invoice (highest id), or null.
     */
    public Factura findLastBySession(Integer sesId) {
        EntityManager em = getEntityManager();
        try {
            // Sorting by id in descending order and capping the result at one row picks the
            // highest id without loading the rest.
            Query query = em.createQuery("SELECT f FROM Factura f WHERE f.session.id = :id ORDER BY f.id DESC");
            query.setParameter("id", sesId);
            query.setMaxResults(1);
            List<Factura> list = query.getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }

    /**
     * [first invoice number, last invoice number, count] of the session; numbers null when none.
     */
    public Object[] findCierreBySession(Integer sesId) {
        EntityManager em = getEntityManager();
        try {
            // fac_nro is converted to bigint so that min and max compare as numbers: as text, "98"
            // would rank above "100". An aggregate without group by always yields exactly one row,
            // so count is 0 and both numbers are null when the session has no invoices.
            Query query = em.createNativeQuery("select min(convert(bigint, f.fac_nro)), max(convert(bigint, f.fac_nro)), count(*) from facturas f where f.ses_id = ?1");
            query.setParameter(1, sesId);
            return (Object[]) query.getSingleResult();
        } finally {
            em.close();
        }
    }

    public int countFacturasElectronicas(Integer sesId) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createQuery("SELECT COUNT(f) FROM Factura f WHERE f.session.id = :id AND f.electronica = TRUE");
            query.setParameter("id", sesId);
            // JPQL COUNT returns a Long, which is narrowed here to int.
            return ((Long) query.getSingleResult()).intValue();
        } finally {
            em.close();
        }
    }

    /**
     * Rows [payment method name, Long total] of the session's invoices.
     */
    public List findByMedios(Integer sesId) {
        EntityManager em = getEntityManager();
        try {
            // Each value is converted to bigint before summing so the total cannot overflow int,
            // and the outer convert keeps the result bigint. The inner join leaves out invoices
            // without a payment method, and payment methods that share a name fall into one group.
            Query query = em.createNativeQuery("select r.ref_nombre, convert(bigint, sum(convert(bigint, f.fac_valor))) from facturas f inner join referencias r on r.ref_id = f.ref_id_medio where f.ses_id = ?1 group by r.ref_nombre order by r.ref_nombre");
            query.setParameter(1, sesId);
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Rows [concepto, count, Long total] of the session's invoices.
     */
    public List findRecaudoPorConcepto(Integer sesId) {
        EntityManager em = getEntityManager();
        try {
            // Invoices with a null concept form a single group of their own, since GROUP BY puts
            // nulls together.
            Query query = em.createNativeQuery("select f.fac_concepto, count(*), convert(bigint, sum(convert(bigint, f.fac_valor))) from facturas f where f.ses_id = ?1 group by f.fac_concepto order by f.fac_concepto");
            query.setParameter(1, sesId);
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Rows [tarifa, count, Long total] of the session's invoices that have a tarifa.
     */
    public List findByTarifa(Integer sesId) {
        EntityManager em = getEntityManager();
        try {
            // This uses the same bigint summing as the payment-method totals; invoices without a
            // tariff are filtered out before grouping.
            Query query = em.createNativeQuery("select f.fac_tarifa, count(*), convert(bigint, sum(convert(bigint, f.fac_valor))) from facturas f where f.ses_id = ?1 and f.fac_tarifa is not null group by f.fac_tarifa order by f.fac_tarifa");
            query.setParameter(1, sesId);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
