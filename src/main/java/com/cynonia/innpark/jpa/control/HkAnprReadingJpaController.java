/*
 * Builds the short log of the newest plate readings with one native query that joins each reading
 * to its camera. It then normalises one column type before returning the rows.
 */
package com.cynonia.innpark.jpa.control;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class HkAnprReadingJpaController implements Serializable {

    public HkAnprReadingJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // Latest 10 readings, newest first: [est_id|null, camera name, Timestamp, placa, Short tipoLista, copiloto,
    // open, tipo, zon_id_in|null].
    public List findForLog() {
        EntityManager em = getEntityManager();
        try {
            // The camera name falls back to its IP when null. Readings with equal timestamps are
            // ordered by their id, and the inner join drops any reading whose camera row is gone.
            List<Object[]> rows = em.createNativeQuery("select a.est_id, coalesce(a.anpr_name, a.anpr_ip), l.lec_fecha, l.lec_placa, l.lec_tipo_lista, "
                    + "l.lec_copiloto, l.lec_open, l.lec_tipo, a.zon_id_in from anpr_lecturas l inner join anpr a on a.anpr_id = l.anpr_id "
                    + "order by l.lec_fecha desc, l.lec_id desc")
                    .setMaxResults(10)
                    .getResultList();
            // smallint may come back as Integer (H2); the panel reads a Short.
            for (Object[] row : rows) {
                // Null values fail the instanceof test and stay null; only column 4 is converted.
                if (row[4] instanceof Number) {
                    row[4] = ((Number) row[4]).shortValue();
                }
            }
            return rows;
        } finally {
            em.close();
        }
    }
}
