/*
 * Reads camera plate readings for a monitoring view through one native SQL query. Each call opens
 * its own EntityManager from the shared factory and closes it before returning, so no persistence
 * context outlives a call.
 */
package com.cynonia.innpark.jpa.control;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class LecturaCamaraJpaController implements Serializable {

    public LecturaCamaraJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    // Latest n readings of each camera, oldest first: [Integer lec_id, Timestamp, placa, tipo|null, Integer anpr_id,
    // owner's name|null, info].
    public List getInfoToMonitor2(int n) {
        EntityManager em = getEntityManager();
        try {
            // row_number restarts for each anpr_id and counts newest first, so rn <= n keeps each
            // camera's n latest rows. For n = 2, a camera with readings at 8:00, 9:00 and 10:00
            // keeps 9:00 and 10:00. The outer order then sorts all kept rows ascending by time and
            // id. top 1 picks a single owner when the plate matches several vehicles.
            return em.createNativeQuery("select x.lec_id, x.lec_fecha, x.lec_placa, x.lec_tipo, x.anpr_id, x.persona, x.lec_info from ("
                    + "select l.lec_id, l.lec_fecha, l.lec_placa, l.lec_tipo, l.anpr_id, l.lec_info, "
                    + "(select top 1 p.per_nombres + ' ' + p.per_apellidos from vehiculos vh inner join personas p on p.per_id = vh.per_id where vh.vehi_placa = l.lec_placa) as persona, "
                    + "row_number() over (partition by l.anpr_id order by l.lec_fecha desc, l.lec_id desc) as rn from lecturas_camaras l) x "
                    + "where x.rn <= ?1 order by x.lec_fecha, x.lec_id")
                    .setParameter(1, n)
                    .getResultList();
        } finally {
            em.close();
        }
    }
}
