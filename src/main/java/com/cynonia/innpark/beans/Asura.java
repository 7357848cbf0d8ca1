/*
 * Maps one row of estaciones_asura to an entity tied one-to-one to an Estacion by sharing its
 * est_id key, and also linked to a required Usuario. Besides those links it holds barcode text
 * with a pending flag, agreement strings, a last-read timestamp and several flags. It has no logic
 * beyond accessors and id-based identity. The Estacion side maps this link with mappedBy and
 * cascades every operation, so an Asura is normally persisted or removed through its Estacion.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * ISOLATED cache isolation keeps these instances out of EclipseLink's shared cache, so each
 * persistence context reads its own copy from the database.
 */
@Entity
@Table(name = "estaciones_asura")
@Cache(isolation=CacheIsolationType.ISOLATED)
public class Asura implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The primary key is assigned by the caller, not generated, and must equal the owning
     * Estacion's id, because the same est_id column is the join column below.
     */
    @Id
    @Column(name = "est_id")
    @Basic(optional = false)
    private Integer id;
    /**
     * Marked insertable and updatable false so only the id field writes est_id; changing this
     * reference alone does not change the stored key.
     */
    @JoinColumn(name = "est_id", referencedColumnName = "est_id", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private Estacion estacion;
    @Column(name = "asu_type")
    @Basic(optional = false)
    private Integer tipo;
    @Column(name = "asu_convenios")
    private String convenios;
    @Column(name = "asu_subconvenios")
    private String subConvenios;
    /**
     * Joins usu_id to the Usuario's per_id column; optional=false means the relationship must be
     * set.
     */
    @JoinColumn(name = "usu_id", referencedColumnName = "per_id")
    @ManyToOne(optional = false)
    private Usuario usuario;

    @Column(name = "asu_barcode", length = 1000)
    private String barcode;
    @Column(name = "asu_pendiente_barcode")
    private boolean barcodePendiente;
    @Column(name = "asu_latest_update")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaLectura;
    @Column(name = "asu_show_out")
    private String showInAsura;
    @Column(name = "asu_en_2dCodes")
    private boolean en2Dcodes;
    @Column(name = "asu_pending_info")
    private boolean infoPendiente;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public String getConvenios() {
        return convenios;
    }

    public void setConvenios(String convenios) {
        this.convenios = convenios;
    }

    public String getSubConvenios() {
        return subConvenios;
    }

    public void setSubConvenios(String subConvenios) {
        this.subConvenios = subConvenios;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Asura[" + getId() + "]";
    }

    /**
     * The hash is the id's own value, or 0 for a null id, so it stays consistent with equals; for
     * example, id 42 gives 42.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Compares only ids: instanceof admits subclasses, different ids give false, and two instances
     * whose ids are both null compare equal.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Asura)) {
            return false;
        }
        Asura other = (Asura) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isBarcodePendiente() {
        return barcodePendiente;
    }

    public void setBarcodePendiente(boolean barcodePendiente) {
        this.barcodePendiente = barcodePendiente;
    }

    public Date getUltimaLectura() {
        return ultimaLectura;
    }

    public void setUltimaLectura(Date ultimaLectura) {
        this.ultimaLectura = ultimaLectura;
    }

    public String getShowInAsura() {
        return showInAsura;
    }

    public void setShowInAsura(String showInAsura) {
        this.showInAsura = showInAsura;
    }

    public boolean isEn2Dcodes() {
        return en2Dcodes;
    }

    public void setEn2Dcodes(boolean en2Dcodes) {
        this.en2Dcodes = en2Dcodes;
    }

    public boolean isInfoPendiente() {
        return infoPendiente;
    }

    public void setInfoPendiente(boolean infoPendiente) {
        this.infoPendiente = infoPendiente;
    }

}
