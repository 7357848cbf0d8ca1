/*
 * JPA entity for one plate read: camera, time, plate, and an optional type with free-text info. It
 * has no accessors, no explicit constructor and no equality of its own, so JPA fills the fields
 * directly and instances compare by identity.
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

// Plate read by an ANPR camera, shown on the monitor panel; rows come from the camera service.
@Entity
@Table(name = "lecturas_camaras")
public class LecturaCamara implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "lec_id")
    private Integer id;
    /**
     * Each read must point to an existing HkAnpr row.
     */
    @JoinColumn(name = "anpr_id", referencedColumnName = "anpr_id")
    @ManyToOne(optional = false)
    private HkAnpr camara;
    @Column(name = "lec_fecha")
    @Temporal(TemporalType.TIMESTAMP)
    @Basic(optional = false)
    private Date fecha;
    @Column(name = "lec_placa")
    @Basic(optional = false)
    private String placa;
    // 5 and 6 carry info.
    @Column(name = "lec_tipo")
    private Integer tipo;
    /**
     * info may be null; tipo above is an Integer, so a missing type also stays null.
     */
    @Column(name = "lec_info")
    private String info;
}
