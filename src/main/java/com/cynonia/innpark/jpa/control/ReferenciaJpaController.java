/*
 * Looks up reference entries, either by id or by master-list code plus alternate code. Each lookup
 * runs in its own EntityManager, closed before returning.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Referencia;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class ReferenciaJpaController implements Serializable {

    public ReferenciaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public Referencia findReferencia(Integer id) {
        EntityManager em = getEntityManager();
        try {
            // find returns null for an unknown id.
            return em.find(Referencia.class, id);
        } finally {
            em.close();
        }
    }

    // The entry of the master list with this code whose codigoAlterno is codigo, or null.
    public Referencia findReferenciaByMaestroAndCodigo(String maestro, String codigo) {
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Referencia.findByMaestroAndCodigo");
            // Both values are bound by name. With several matches the first row returned is used;
            // with none, the method yields null.
            query.setParameter("maestro", maestro);
            query.setParameter("codigo", codigo);
            List<Referencia> list = query.getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }
}
