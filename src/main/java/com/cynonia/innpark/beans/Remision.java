/*
 * Maps one row of remisiones, tied to a required cashier Session. Apart from the date, every
 * printed field (number, concept, plate, period, charged time, rate, tax, value, responsible) is
 * stored as text, so the values are kept exactly as formatted and are not recomputed on read.
 * cliente and nit have getters only, so this class never sets them. The class declares no named
 * queries.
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

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// Delivery note printed instead of an invoice when remisiones are enabled.
@Entity
@Table(name = "remisiones")
@Cache(isolation = CacheIsolationType.ISOLATED)
public class Remision implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "rem_id")
    private Integer id;
    @JoinColumn(name = "ses_id", referencedColumnName = "ses_id")
    @ManyToOne(optional = false)
    private Session session;
    @Column(name = "rem_nro")
    private String nroRemision;
    @Column(name = "rem_fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    @Column(name = "rem_concepto")
    private String concepto;
    @Column(name = "rem_placa")
    private String placa;
    @Column(name = "rem_fecha_desde")
    private String fechaDesde;
    @Column(name = "rem_fecha_hasta")
    private String fechaHasta;
    @Column(name = "rem_time_cobro")
    private String tiempoCobro;
    @Column(name = "rem_tarifa")
    private String tarifa;
    @Column(name = "rem_cliente")
    private String cliente;
    @Column(name = "rem_nit")
    private String nit;
    @Column(name = "rem_iva")
    private String iva;
    @Column(name = "rem_valor")
    private String valor;
    @Column(name = "rem_responsable")
    private String responsable;

    public Remision() {
    }

    public Integer getId() {
        return id;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public String getNroRemision() {
        return nroRemision;
    }

    public void setNroRemision(String nroRemision) {
        this.nroRemision = nroRemision;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public void setFechaDesde(String fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public void setFechaHasta(String fechaHasta) {
        this.fechaHasta = fechaHasta;
    }

    public String getTiempoCobro() {
        return tiempoCobro;
    }

    public void setTiempoCobro(String tiempoCobro) {
        this.tiempoCobro = tiempoCobro;
    }

    public String getTarifa() {
        return tarifa;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    public String getCliente() {
        return cliente;
    }

    public String getNit() {
        return nit;
    }

    public String getIva() {
        return iva;
    }

    public void setIva(String iva) {
        this.iva = iva;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getResponsable() {
        return responsable;
    }

    public void setResponsable(String responsable) {
        this.responsable = responsable;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        // An unsaved remision has a null id and hashes to 0.
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Remision)) {
            return false;
        }
        Remision other = (Remision) object;
        // Two unsaved instances, both with a null id, compare equal.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Remision[" + getId() + "]";
    }
}
