/*
 * JPA entity for one plate reading from a camera: when it happened, the plate, the list match and
 * whether the barrier opened. The class declares no accessors, no explicit constructor and no
 * equality, so JPA fills the fields directly and instances compare by identity.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

// Log of Hikvision ANPR readings (plate, copiloto list match, barrier opened); rows come from the camera service.
@Entity
@Table(name = "anpr_lecturas")
public class HkAnprReading implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "lec_id")
    private Integer id;
    /**
     * Each reading must reference an existing HkAnpr row through anpr_id.
     */
    @JoinColumn(name = "anpr_id", referencedColumnName = "anpr_id")
    @ManyToOne(optional = false)
    private HkAnpr camara;
    /**
     * fecha and placa are both declared not optional.
     */
    @Column(name = "lec_fecha")
    @Temporal(TemporalType.TIMESTAMP)
    @Basic(optional = false)
    private Date fecha;
    @Column(name = "lec_placa")
    @Basic(optional = false)
    private String placa;
    // 0 = plate found in the copiloto list.
    @Column(name = "lec_tipo_lista")
    private Short tipoLista;
    @Column(name = "lec_copiloto")
    private String copiloto;
    @Column(name = "lec_open")
    private boolean open;
    @Column(name = "lec_tipo")
    private int tipo;
}
