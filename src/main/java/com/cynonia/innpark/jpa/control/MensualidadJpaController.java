/*
 * Reads and updates monthly plans. edit merges a changed plan in its own transaction, and the find
 * methods load one plan by id or the latest plan of a vehicle's owner. Two native queries return
 * raw rows: the person's plan dates and the person's vehicles still inside. Each call uses a fresh
 * EntityManager that is closed in finally, so returned entities are detached.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Mensualidad;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class MensualidadJpaController implements Serializable {

    public MensualidadJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void edit(Mensualidad mensualidad) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // merge copies the detached object's state onto a managed instance; the caller's
            // object itself stays detached.
            em.merge(mensualidad);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Mensualidad findMensualidad(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Mensualidad.class, id);
        } finally {
            em.close();
        }
    }

    // The plan of the vehicle's owner with the latest end date, or null.
    public Mensualidad findLatestMensualidadByVehiculo(Integer idVehiculo) {
        EntityManager em = getEntityManager();
        try {
            // The plan is matched through the vehicle's owner, not through the vehicle. m.id DESC
            // decides between plans that end on the same day, and setMaxResults(1) keeps only the
            // top row.
            List<Mensualidad> list = em.createQuery("SELECT m FROM Mensualidad m, Vehiculo v WHERE v.id = :id AND m.persona = v.persona ORDER BY m.fechaFin DESC, m.id DESC")
                    .setParameter("id", idVehiculo)
                    .setMaxResults(1)
                    .getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }

    // [Timestamp inicio, Timestamp fin, Timestamp pago|null] of the person's plans, latest first.
    public List findUltimasFechasPersona(Integer idPersona) {
        EntityManager em = getEntityManager();
        try {
            // There is no row limit, so every plan of the person comes back.
            return em.createNativeQuery("select cast(m.men_fecha_inicio as datetime), cast(m.men_fecha_fin as datetime), m.men_fecha_pago from mensualidades m where m.per_id = ?1 order by m.men_fecha_fin desc")
                    .setParameter(1, idPersona)
                    .getResultList();
        } finally {
            em.close();
        }
    }

    // [placa, Integer tipo (1 moto: entered the entry station's moto zone, else 0), Timestamp entrada] of the person's vehicles inside.
    public List findMensualInto(Integer idPersona) {
        EntityManager em = getEntityManager();
        try {
            // A visit counts as inside while vis_fecha_out is null. The left joins keep visits
            // that have no entry station or no zone movement. A movement matches only when its
            // entry time equals the visit's exactly, and tipo is 1 only when that movement's zone
            // equals the station's zon_id_02.
            return em.createNativeQuery("select vh.vehi_placa, case when m.zona_id is not null and m.zona_id = e.zon_id_02 then 1 else 0 end, v.vis_fecha_in from visitas v "
                    + "inner join vehiculos vh on vh.vehi_id = v.vehi_id "
                    + "left join estaciones e on e.est_id = v.est_id_in "
                    + "left join movimientos_zonas m on m.vehi_id = v.vehi_id and m.movi_fecha_in = v.vis_fecha_in "
                    + "where vh.per_id = ?1 and v.vis_fecha_out is null order by v.vis_fecha_in")
                    .setParameter(1, idPersona)
                    .getResultList();
        } finally {
            em.close();
        }
    }
}
