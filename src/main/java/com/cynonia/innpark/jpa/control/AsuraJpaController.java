/*
 * Stores and deletes Asura entities through JPA and keeps their links to an Estacion and a Usuario
 * consistent on both sides. It also reads and writes the estaciones_asura table directly with
 * native SQL to track pending barcode readings and pending display text. Writers store new data
 * and set a pending flag to 1. The readers return rows whose flag is 1 and whose latest update is
 * set. The flag setters put it back to 0 once the row has been handled. Each operation gets a
 * fresh EntityManager from the shared factory, so no persistence context is kept between calls.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Asura;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.exceptions.IllegalOrphanException;
import com.cynonia.innpark.jpa.control.exceptions.NonexistentEntityException;
import com.cynonia.innpark.jpa.control.exceptions.PreexistingEntityException;
import com.cynonia.innpark.jpa.control.exceptions.RollbackFailureException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

public class AsuraJpaController implements Serializable {

    public AsuraJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    /**
     * The only state the controller holds; every EntityManager used by the methods below comes
     * from this factory.
     */
    private EntityManagerFactory emf = null;

    /**
     * Returns a new EntityManager on every call, so the caller owns it and must close it.
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * Checks for orphans before any transaction opens: if the chosen Estacion already points to
     * another Asura, the method stops with IllegalOrphanException. Otherwise it swaps the related
     * objects for managed references by id, persists the Asura, and then sets the back-references
     * on both related entities.
     */
    public void create(Asura asura) throws IllegalOrphanException, PreexistingEntityException, RollbackFailureException, Exception {
        List<String> illegalOrphanMessages = null;
        Estacion estacionOrphanCheck = asura.getEstacion();
        if (estacionOrphanCheck != null) {
            Asura oldAsuraOfEstacion = estacionOrphanCheck.getAsura();
            if (oldAsuraOfEstacion != null) {
                if (illegalOrphanMessages == null) {
                    illegalOrphanMessages = new ArrayList<String>();
                }
                illegalOrphanMessages.add("The Estacion " + estacionOrphanCheck + " already has an item of type Asura whose estacion column cannot be null. Please make another selection for the estacion field.");
            }
        }
        if (illegalOrphanMessages != null) {
            throw new IllegalOrphanException(illegalOrphanMessages);
        }
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Estacion estacion = asura.getEstacion();
            if (estacion != null) {
                // Swapping in a managed reference by id means the back-reference set after persist
                // goes to the instance this context will flush, not to a detached copy.
                estacion = em.getReference(estacion.getClass(), estacion.getId());
                asura.setEstacion(estacion);
            }
            Usuario usuario = asura.getUsuario();
            if (usuario != null) {
                usuario = em.getReference(usuario.getClass(), usuario.getId());
                asura.setUsuario(usuario);
            }
            em.persist(asura);
            // Back-references are written only after persist, so the Estacion and Usuario point to
            // an Asura that is already managed in this transaction.
            if (estacion != null) {
                estacion.setAsura(asura);
                estacion = em.merge(estacion);
            }
            if (usuario != null) {
                usuario.getAsuraCollection().add(asura);
                usuario = em.merge(usuario);
            }
            em.getTransaction().commit();
        } catch (Exception ex) {
            try {
                em.getTransaction().rollback();
            } catch (Exception re) {
                throw new RollbackFailureException("An error occurred attempting to roll back the transaction.", re);
            }
            if (findAsura(asura.getId()) != null) {
                throw new PreexistingEntityException("Asura " + asura + " already exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Removes an Asura by id after unlinking it from its Estacion and Usuario. A missing id
     * surfaces as NonexistentEntityException, and other failures roll back the transaction.
     */
    public void destroy(Integer id) throws NonexistentEntityException, RollbackFailureException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Asura asura;
            // EntityNotFoundException, raised by getReference or by the first access to the
            // reference, becomes NonexistentEntityException.
            try {
                asura = em.getReference(Asura.class, id);
                asura.getId();
            } catch (EntityNotFoundException enfe) {
                throw new NonexistentEntityException("The asura with id " + id + " no longer exists.", enfe);
            }
            // Both links are cleared and merged before remove, so neither related entity keeps a
            // reference to the deleted row.
            Estacion estacion = asura.getEstacion();
            if (estacion != null) {
                estacion.setAsura(null);
                estacion = em.merge(estacion);
            }
            Usuario usuario = asura.getUsuario();
            if (usuario != null) {
                usuario.getAsuraCollection().remove(asura);
                usuario = em.merge(usuario);
            }
            em.remove(asura);
            em.getTransaction().commit();
        } catch (Exception ex) {
            try {
                em.getTransaction().rollback();
            } catch (Exception re) {
                throw new RollbackFailureException("An error occurred attempting to roll back the transaction.", re);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public List<Asura> findAsuraEntities() {
        return findAsuraEntities(true, -1, -1);
    }

    public List<Asura> findAsuraEntities(int maxResults, int firstResult) {
        return findAsuraEntities(false, maxResults, firstResult);
    }

    /**
     * When all is true, the paging arguments are ignored. Otherwise, maxResults 10 with
     * firstResult 20 returns the 21st to the 30th row.
     */
    private List<Asura> findAsuraEntities(boolean all, int maxResults, int firstResult) {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(Asura.class));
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

    public Asura findAsura(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Asura.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * The count query yields a Long, which is narrowed to int.
     */
    public int getAsuraCount() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            Root<Asura> rt = cq.from(Asura.class);
            cq.select(em.getCriteriaBuilder().count(rt));
            Query q = em.createQuery(cq);
            return ((Long) q.getSingleResult()).intValue();
        } finally {
            em.close();
        }
    }
    
    /**
     * Each element is an Object[] in the order est_ip, asu_latest_update, asu_barcode, est_id.
     * Because of the left join, est_ip is null when no station's asu_barcode_reader matches the
     * row's est_id.
     */
    public List lecturasPendientes(){
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNativeQuery("select e.est_ip, ea.asu_latest_update, ea.asu_barcode, ea.est_id from estaciones_asura as ea left join estaciones as e on ea.est_id=e.asu_barcode_reader where ea.asu_pendiente_barcode=1 and ea.asu_latest_update is not null");
            return query.getResultList();
        } finally {
            em.close();
        }
    }
    
    /**
     * Each element is an Object[] in the order asu_latest_update, asu_show_out, est_id, for rows
     * with pending info and a set update time.
     */
    public List pendienteToShow(){
        EntityManager em = getEntityManager();
        try {
            Query query = em.createNativeQuery("select ea.asu_latest_update, ea.asu_show_out, ea.est_id from estaciones_asura as ea where ea.asu_pending_info=1 and ea.asu_latest_update is not null");
            return query.getResultList();
        } finally {
            em.close();
        }
    }
    
    /**
     * The asura argument is matched against est_id, and true or false becomes 1 or 0. The update
     * runs and commits in its own transaction.
     */
    public void updateBarcodePending(int asura, boolean pendiente){
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update estaciones_asura set asu_pendiente_barcode="+(pendiente?"1":"0")+" where est_id="+asura).executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
    
    public void updateInfoPending(int asura, boolean pendiente){
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update estaciones_asura set asu_pending_info="+(pendiente?"1":"0")+" where est_id="+asura).executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
    
    /**
     * Writes the barcode and timestamp as bound parameters and sets asu_pendiente_barcode to 1.
     * The row then shows up in lecturasPendientes until updateBarcodePending(id, false) clears it.
     */
    public void updateBarcode(int asura, String barcode, String fecha){
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update estaciones_asura set asu_barcode=?1, asu_pendiente_barcode=1, asu_latest_update=?2 where est_id="+asura)
                .setParameter(1, barcode)
                .setParameter(2, fecha)
                .executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
    
    /**
     * Stores the text to show together with its timestamp and raises asu_pending_info. This is the
     * counterpart of pendienteToShow and updateInfoPending.
     */
    public void updateInfoToShow(int asura, String info, String fecha){
        EntityManager em = getEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update estaciones_asura set asu_show_out=?1, asu_latest_update=?2, asu_pending_info=1 where est_id="+asura)
                .setParameter(1, info)
                .setParameter(2, fecha)
                .executeUpdate();
        em.getTransaction().commit();
        em.close();
    }
}
