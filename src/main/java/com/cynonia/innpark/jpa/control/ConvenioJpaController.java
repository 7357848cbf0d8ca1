/*
 * Reads convenios and lists a company's vehicles parked in lot places. Each method opens its own
 * EntityManager and closes it in finally, so every returned entity is detached.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Convenio;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;

public class ConvenioJpaController implements Serializable {

    public ConvenioJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    /**
     * Field initializers run before the constructor body, so this null does not undo the
     * assignment above.
     */
    private EntityManagerFactory emf = null;

    /**
     * Each call yields a new EntityManager, which the caller must close.
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public List<Convenio> findConvenioEntities() {
        EntityManager em = getEntityManager();
        try {
            // This untyped criteria query covers all Convenio rows, with no filter, order or
            // paging.
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(Convenio.class));
            Query q = em.createQuery(cq);
            return q.getResultList();
        } finally {
            em.close();
        }
    }

    public Convenio findConvenio(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Convenio.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * Vehicles of the company now inside on a lot place: rows [placa, persona, Timestamp entrada].
     */
    public List findVehiculosLote(int emprId) {
        EntityManager em = getEntityManager();
        try {
            // A visit counts only while its exit time is null and it holds a lot position. The
            // name is joined with a space using the database's own concatenation, and the oldest
            // entry comes first.
            Query query = em.createNativeQuery("select vh.vehi_placa, p.per_nombres+' '+p.per_apellidos, v.vis_fecha_in from visitas v inner join vehiculos vh on vh.vehi_id = v.vehi_id inner join personas p on p.per_id = vh.per_id where v.vis_fecha_out is null and v.vis_pos_lote is not null and p.empr_id = ?1 order by v.vis_fecha_in");
            query.setParameter(1, emprId);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
