/*
 * Maps one row of the mensualidades table to a monthly-fee record. The record holds a covered date
 * range, an optional payment time and amounts, the person it belongs to, and the person who last
 * edited it with the edit time. It also has optional links to a station and an invoice. The JPQL
 * query lists the paid records of one station inside a payment-time range. The native query lists
 * records that still lack a settled invoice.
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
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * findByEstacionFecha takes id, f1 and f2, and both bounds are inclusive. Because fechaPago holds
 * a full timestamp, an f2 set to the start of a day leaves out payments made later that day. The
 * native query returns a record when its fac_id is null or matches no invoice. It also returns a
 * record when the invoice is on credit (fac_is_credit = 1), has no credit payment time, and has no
 * nota_credito row referring to it. The invoice join yields at most one row by primary key, and
 * the note join survives only when it finds nothing, so each record comes back at most once.
 */
@Entity
@Table(name = "mensualidades")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries(
        @NamedQuery(
                name = "Mensualidad.findByEstacionFecha",
                query = "SELECT m FROM Mensualidad m WHERE m.estacion.id=:id AND m.fechaPago IS NOT NULL AND m.fechaPago>=:f1 AND m.fechaPago<=:f2"
        )
)
@NamedNativeQueries(
        @NamedNativeQuery(
                name = "Mensualidad.findByRenovacion",
                query = "SELECT m.* FROM mensualidades m left join facturas f on m.fac_id = f.fac_id left join nota_credito n on n.fac_id = f.fac_id where f.fac_id IS NULL OR (f.fac_is_credit=1 AND f.fac_credit_paytime IS NULL and n.fac_id is null)",
                resultClass = Mensualidad.class
        )
)
public class Mensualidad implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "men_id")
    private Integer id;
    /**
     * The start and end of the covered period are stored as dates only, while fechaPago keeps the
     * time of payment.
     */
    @Column(name = "men_fecha_inicio")
    @Basic(optional = false)
    @Temporal(TemporalType.DATE)
    private Date fechaInicio;
    @Column(name = "men_fecha_fin")
    @Basic(optional = false)
    @Temporal(TemporalType.DATE)
    private Date fechaFin;
    @Column(name = "men_fecha_pago")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaPago;
    /**
     * There are two separate Persona links: per_id_responsable for whoever last modified the
     * record, and the required per_id for its owner.
     */
    @JoinColumn(name = "per_id_responsable", referencedColumnName = "per_id")
    @ManyToOne
    private Persona responsableModificacion;
    @Column(name = "latest_edit")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaModificacion;
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(optional = false)
    private Persona persona;
    @Column(name = "men_efectivo")
    private String efectivo;
    @Column(name = "men_valor")
    private String valor;
    @JoinColumn(name = "est_id", referencedColumnName = "est_id")
    @ManyToOne
    private Estacion estacion;
    /**
     * This link is nullable, and a record with no invoice is one of the cases findByRenovacion
     * returns.
     */
    @JoinColumn(name = "fac_id", referencedColumnName = "fac_id")
    @ManyToOne
    private Factura factura;

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Mensualidad[" + getId() + "]";
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Mensualidad)) {
            return false;
        }
        Mensualidad other = (Mensualidad) object;
        // Identity works the same way as in Factura. A null id hashes to 0 and two records with
        // null ids count as equal, while ids 4 and 4 match and 4 against null does not.
        return (this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id));
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public Date getFechaPago() {
        return fechaPago;
    }

    public void setFechaPago(Date fechaPago) {
        this.fechaPago = fechaPago;
    }

    public Persona getResponsableModificacion() {
        return responsableModificacion;
    }

    public void setResponsableModificacion(Persona responsableModificacion) {
        this.responsableModificacion = responsableModificacion;
    }

    public Date getUltimaModificacion() {
        return ultimaModificacion;
    }

    public void setUltimaModificacion(Date ultimaModificacion) {
        this.ultimaModificacion = ultimaModificacion;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(String efectivo) {
        this.efectivo = efectivo;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

    public Factura getFactura() {
        return factura;
    }

    public void setFactura(Factura factura) {
        this.factura = factura;
    }

}
