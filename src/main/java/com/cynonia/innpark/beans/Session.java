/*
 * Maps one row of sesiones: a person's shift at an Estacion under an application name, with start
 * and end times, cash totals, counters and a display colour. findOpenByEstacion returns a
 * station's open shifts for one app, newest first, so the first result has the latest start and an
 * empty list means no open shift. Setting horaSalida closes a shift, after which the query no
 * longer returns it. appName has a setter but no getter and is read only through the query.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * Cashier shift at a station; open while horaSalida is null. Money fields are whole-peso strings.
 */
@Entity
@Table(name = "sesiones")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // Both :id and :app must be bound; a session stored with a null appName never matches, because
    // an equality test against NULL is never true in SQL.
    @NamedQuery(name = "Session.findOpenByEstacion", query = "SELECT s FROM Session s WHERE s.estacion.id = :id AND s.appName = :app AND s.horaSalida IS NULL ORDER BY s.horaInicio DESC")
})
public class Session implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ses_id")
    private Integer id;
    @JoinColumn(name = "est_id", referencedColumnName = "est_id")
    @ManyToOne(optional = false)
    private Estacion estacion;
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(optional = false)
    private Persona persona;
    @Basic(optional = false)
    @Column(name = "ses_hora_inicio")
    @Temporal(TemporalType.TIMESTAMP)
    private Date horaInicio;
    @Column(name = "ses_hora_salida")
    @Temporal(TemporalType.TIMESTAMP)
    private Date horaSalida;
    @Column(name = "ses_base")
    private String base;
    @Column(name = "ses_caja")
    private String caja;
    @Column(name = "ses_banco")
    private String banco;
    @Column(name = "ses_iva")
    private String iva;
    @Column(name = "ses_other_imp")
    private String otherImp;
    @Column(name = "ses_other_imp_val")
    private Double otherImpVal;
    @Column(name = "ses_id_java")
    private String idJava;
    @Column(name = "ses_app")
    private String appName;
    @Column(name = "ses_transacciones")
    private int transacciones;
    @Column(name = "ses_cancelaciones")
    private int cancelaciones;
    // Colour 1..11 of the cashier in the panel (message key user.color<N>).
    @Column(name = "ses_color")
    private Integer color;

    public Session() {
    }

    public Integer getId() {
        return id;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public Date getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(Date horaInicio) {
        this.horaInicio = horaInicio;
    }

    public Date getHoraSalida() {
        return horaSalida;
    }

    public void setHoraSalida(Date horaSalida) {
        this.horaSalida = horaSalida;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getCaja() {
        return caja;
    }

    public void setCaja(String caja) {
        this.caja = caja;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getIva() {
        return iva;
    }

    public void setIva(String iva) {
        this.iva = iva;
    }

    public String getOtherImp() {
        return otherImp;
    }

    public void setOtherImp(String otherImp) {
        this.otherImp = otherImp;
    }

    public Double getOtherImpVal() {
        return otherImpVal;
    }

    public void setOtherImpVal(Double otherImpVal) {
        this.otherImpVal = otherImpVal;
    }

    public String getIdJava() {
        return idJava;
    }

    public void setIdJava(String idJava) {
        this.idJava = idJava;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getTransacciones() {
        return transacciones;
    }

    public void setTransacciones(int transacciones) {
        this.transacciones = transacciones;
    }

    public int getCancelaciones() {
        return cancelaciones;
    }

    public void setCancelaciones(int cancelaciones) {
        this.cancelaciones = cancelaciones;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Session)) {
            return false;
        }
        Session other = (Session) object;
        // Two unsaved sessions, both with a null id, compare equal.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Session[" + getId() + "]";
    }
}
