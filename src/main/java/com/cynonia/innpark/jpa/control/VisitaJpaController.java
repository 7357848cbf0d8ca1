/*
 * Reads and writes parking visits. create and edit each run in their own transaction, and the
 * lookups mix named queries, JPQL and native SQL over the visitas, vehiculos, movimientos_zonas
 * and zonas tables. Each method opens its own EntityManager from the shared factory and closes it
 * before returning, so entities come back detached and native rows come back as Object[] in the
 * select's column order. Several queries tie a visit to its zone movement by matching the vehicle
 * id and the entry time, so each visit is paired with the movement that started at the same
 * instant.
 */
package com.cynonia.innpark.jpa.control;

import com.cynonia.innpark.beans.Visita;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class VisitaJpaController implements Serializable {

    public VisitaJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Visita visita) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(visita);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void edit(Visita visita) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.merge(visita);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public Visita findVisita(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Visita.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * Shared by findByPlaca and findLastByPlaca. Both named queries take a placa parameter, and
     * setMaxResults(1) keeps only the first row of the query's own ordering, giving null when
     * nothing matches.
     */
    private Visita first(String namedQuery, String placa) {
        EntityManager em = getEntityManager();
        try {
            List<Visita> list = em.createNamedQuery(namedQuery).setParameter("placa", placa).setMaxResults(1).getResultList();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            em.close();
        }
    }

    // The vehicle's visit still inside (no exit), or null.
    public Visita findByPlaca(String placa) {
        return first("Visita.findByPlaca", placa);
    }

    // The vehicle's latest visit by entry, or null.
    public Visita findLastByPlaca(String placa) {
        return first("Visita.findLastByPlaca", placa);
    }

    public List<Visita> findSinSalidaByPersona(int idPersona) {
        EntityManager em = getEntityManager();
        try {
            return em.createNamedQuery("Visita.findSinSalidaByPersona").setParameter("id", idPersona).getResultList();
        } finally {
            em.close();
        }
    }

    // [Timestamp vis_tdia_hasta, vis_zona] of the vehicle's latest day rate paid on a visit that left by fecha, or null.
    public Object[] findPagoDia(Integer idVehiculo, Date fecha) {
        EntityManager em = getEntityManager();
        try {
            // top 1 limits the result to one row, and the descending order on vis_tdia_hasta makes
            // that row the latest paid-until time. A visit counts only if it has both a paid-until
            // time and an exit at or before fecha.
            List list = em.createNativeQuery("select top 1 v.vis_tdia_hasta, v.vis_zona from visitas v where v.vehi_id = ?1 and v.vis_tdia_hasta is not null and v.vis_fecha_out is not null and v.vis_fecha_out <= ?2 order by v.vis_tdia_hasta desc")
                    .setParameter(1, idVehiculo)
                    .setParameter(2, fecha)
                    .getResultList();
            // A native select of two columns yields each row as Object[].
            return list.isEmpty() ? null : (Object[]) list.get(0);
        } finally {
            em.close();
        }
    }

    // Plates of the vehicles inside.
    public List<String> platesInto() {
        EntityManager em = getEntityManager();
        try {
            // JPQL through the vehiculo relation with no DISTINCT, so each open visit adds its
            // plate and a vehicle with two open visits appears twice.
            return em.createQuery("SELECT v.vehiculo.placa FROM Visita v WHERE v.fechaSalida IS NULL").getResultList();
        } finally {
            em.close();
        }
    }

    // Latest n entries/exits in the zones idsZonas ("3,7,12"), oldest first: [vis_id, zona_image, tipo 0 in/1 out,
    // fecha in, fecha out, estacion, placa, fecha final, zona_id, vis_epc].
    public List findForPanel(int n, String idsZonas) {
        // No query is run for an empty zone list, because an empty IN list is not valid SQL.
        if (idsZonas == null || idsZonas.isEmpty()) {
            return new ArrayList();
        }
        String[] ids = idsZonas.split(",");
        String marks = "";
        // Markers start at ?2 because ?1 holds the row limit; for "3,7,12" marks becomes
        // "?2,?3,?4".
        for (int i = 0; i < ids.length; i++) {
            marks += (i == 0 ? "?" : ",?") + (i + 2);
        }
        EntityManager em = getEntityManager();
        try {
            // The inner query keeps the n rows with the latest final_date, which is the exit time
            // or, while the vehicle is still inside, the entry time. The outer select then sorts
            // those rows ascending. A visit still inside gets tipo 0 and the entry station; one
            // that has left gets tipo 1 and the exit station.
            Query query = em.createNativeQuery("select * from (select top (?1) v.vis_id, z.zona_image, case when v.vis_fecha_out is null then 0 else 1 end as tipo, "
                    + "v.vis_fecha_in, v.vis_fecha_out, case when v.vis_fecha_out is null then v.est_id_in else v.est_id_out end as est, vh.vehi_placa, "
                    + "coalesce(v.vis_fecha_out, v.vis_fecha_in) as final_date, m.zona_id, v.vis_epc from visitas v "
                    + "inner join vehiculos vh on vh.vehi_id = v.vehi_id "
                    + "inner join movimientos_zonas m on m.vehi_id = v.vehi_id and m.movi_fecha_in = v.vis_fecha_in "
                    + "inner join zonas z on z.zona_id = m.zona_id "
                    + "where m.zona_id in (" + marks + ") order by coalesce(v.vis_fecha_out, v.vis_fecha_in) desc) x order by x.final_date");
            query.setParameter(1, n);
            for (int i = 0; i < ids.length; i++) {
                // Each id is trimmed, so "3, 7" works. A non-numeric id throws
                // NumberFormatException before the query runs.
                query.setParameter(i + 2, Integer.valueOf(ids[i].trim()));
            }
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    // Latest n visits by last change; sql is the caller's joins and where clause over alias v.
    public List<Visita> findFinalRegisters(int n, String sql) {
        EntityManager em = getEntityManager();
        try {
            // sql is appended right after the alias, so it must begin with a space, for example "
            // inner join ... where ...". The limit n is applied through setMaxResults, not in the
            // SQL text.
            return em.createNativeQuery("select v.* from visitas as v" + sql + " order by v.vis_latest_modification desc", Visita.class)
                    .setMaxResults(n)
                    .getResultList();
        } finally {
            em.close();
        }
    }

    // [placa, fecha in, fecha out, zona_nombre] of visits matching where (aliases v, vh, z; may end in order by).
    public List findVisitasCalendar(String where) {
        EntityManager em = getEntityManager();
        try {
            // where is appended after the where keyword exactly as given, so it must be a complete
            // condition; an order by at its end sets the row order.
            return em.createNativeQuery("select vh.vehi_placa, v.vis_fecha_in, v.vis_fecha_out, z.zona_nombre from visitas v "
                    + "inner join vehiculos vh on vh.vehi_id = v.vehi_id "
                    + "inner join movimientos_zonas m on m.vehi_id = v.vehi_id and m.movi_fecha_in = v.vis_fecha_in "
                    + "inner join zonas z on z.zona_id = m.zona_id where " + where).getResultList();
        } finally {
            em.close();
        }
    }

    // Visits that left through the station within the grace time in [f1, f2).
    public int findVisitasInGracia(Integer idEstacion, Date f1, Date f2) {
        EntityManager em = getEntityManager();
        try {
            // Counts by fetching every matching row and taking the list size.
            return em.createNamedQuery("Visita.findTiempoGracia")
                    .setParameter("id", idEstacion)
                    .setParameter("f1", f1)
                    .setParameter("f2", f2)
                    .getResultList().size();
        } finally {
            em.close();
        }
    }

    // Visits that left through the station in [f1, f2) ("yyyy-MM-dd HH:mm") with no invoice and not in grace time.
    public int findByEstacionSinCobro(Integer idEstacion, String f1, String f2) {
        EntityManager em = getEntityManager();
        try {
            // The dates arrive as strings and the database converts them with convert(datetime,
            // ...). vis_out_gracia = 0 leaves out exits made within the grace time.
            Object count = em.createNativeQuery("select count(*) from visitas v where v.est_id_out = ?1 and v.vis_fecha_out >= convert(datetime, ?2) "
                    + "and v.vis_fecha_out < convert(datetime, ?3) and v.fac_id is null and v.vis_out_gracia = 0")
                    .setParameter(1, idEstacion)
                    .setParameter(2, f1)
                    .setParameter(3, f2)
                    .getSingleResult();
            // count(*) is read through Number, because its exact boxed type depends on the driver.
            return ((Number) count).intValue();
        } finally {
            em.close();
        }
    }
}
