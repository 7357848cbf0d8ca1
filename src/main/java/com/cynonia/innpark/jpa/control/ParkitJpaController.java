/*
 * Stores, deletes, counts and lists Parkit entities through JPA, with no relationship bookkeeping.
 * It also updates the parkits table directly with native SQL: the last plate read, the manual flag
 * and the pending-to-open flag, each keyed by cam_id. The id listings for parkits and for the anpr
 * table return bare column values. A named query lists the Parkit entities of one station. Every
 * method gets its own EntityManager from the shared factory.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Parkit;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;
import com.cynonia.innpark.jpa.control.exceptions.PreexistingEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

public class ParkitJpaController implements Serializable {

    public ParkitJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * On any failure, findParkit looks for the id with a separate EntityManager. An existing row
     * gives PreexistingEntityException; otherwise the original exception is rethrown.
     */
    public void create(Parkit parkit) throws PreexistingEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(parkit);
            em.getTransaction().commit();
        } catch (Exception ex) {
            if (findParkit(parkit.getId()) != null) {
                throw new PreexistingEntityException("Parkit " + parkit + " already exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * EntityNotFoundException from the reference is reported as NonexistentEntityException. The
     * entity is then removed and committed.
     */
    public void destroy(Integer id) throws NonexistentEntityException {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Parkit parkit;
            try {
                parkit = em.getReference(Parkit.class, id);
                parkit.getId();
            } catch (EntityNotFoundException enfe) {
                throw new NonexistentEntityException("The parkit with id " + id + " no longer exists.", enfe);
            }
            em.remove(parkit);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public List<Parkit> findParkitEntities() {
        return findParkitEntities(true, -1, -1);
    }

    public List<Parkit> findParkitEntities(int maxResults, int firstResult) {
        return findParkitEntities(false, maxResults, firstResult);
    }

    /**
     * If all is true, paging is skipped. Otherwise maxResults and firstResult limit the result;
     * for example, 5 and 0 return the first five rows.
     */
    private List<Parkit> findParkitEntities(boolean all, int maxResults, int firstResult) {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(Parkit.class));
            Query q = em.createQuery(cq);
            if (!all) {
                q.setMaxResults(maxResults);
                q.setFirstResult(firstResult);
            }
            return q.getResultList();
        } finally {
            em.close();
        }
    }

    public Parkit findParkit(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Parkit.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * The count comes back as a Long and is narrowed to int.
     */
    public int getParkitCount() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            Root<Parkit> rt = cq.from(Parkit.class);
            cq.select(em.getCriteriaBuilder().count(rt));
            Query q = em.createQuery(cq);
            return ((Long) q.getSingleResult()).intValue();
        } finally {
            em.close();
        }
    }
    
    /**
     * Each element is a bare cam_id value, not an Object[] array.
     */
    public List getIds(){
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNativeQuery("select cam_id from parkits");
            return query.getResultList();
        } finally {
            em.close();
        }
    }
    
    /**
     * Reads ids from the anpr table; each element is a bare anpr_id value.
     */
    public List getIdsAnpr(){
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNativeQuery("select anpr_id from anpr");
            return query.getResultList();
        } finally {
            em.close();
        }
    }
    
    /**
     * Binds the timestamp and plate as parameters and sets cam_has_manual to 1 or 0 in the same
     * statement, then commits.
     */
    public void updateLatestPlate(int parkit, String placa, String fecha, boolean manual){
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update parkits set cam_latest_modified=?1, cam_placa_leida=?2, cam_has_manual="+(manual?"1":"0")+" where cam_id="+parkit)
                .setParameter(1, fecha)
                .setParameter(2, placa)
                .executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
    
    public void updateManual(int parkit, boolean manual){
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update parkits set cam_has_manual="+(manual?"1":"0")+" where cam_id="+parkit).executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
    
    /**
     * Sets cam_pendiente_to_open to 1 or 0 for the row whose cam_id equals parkit.
     */
    public void updateOpen(int parkit, boolean pendiente){
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update parkits set cam_pendiente_to_open="+(pendiente?"1":"0")+" where cam_id="+parkit).executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
    
    /**
     * Runs the named query Parkit.findByEstacion, binding estId to its parameter named id.
     */
    public List<Parkit> findByEstacion(int estId){
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNamedQuery("Parkit.findByEstacion");
            query.setParameter("id", estId);
            return query.getResultList();
        } finally {
            em.close();
        }
    }
}
