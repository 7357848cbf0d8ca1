/*
 * Maps one row of convenios to an entity whose key is generated by the database. It holds
 * discount, hour-count, fixed-value and date/time-window settings, and is linked optionally to an
 * Empresa, a Zona, a PuntoValidacion and the Persona who last edited it. Two named queries select
 * rows by the privado and autoOut flags. Start and end hours are stored as four-digit HHMM strings
 * that getHoraInicioF and getHoraFinF turn into fractional hours, and getInfo builds a short text
 * label from the name, company and hours.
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
 * ISOLATED keeps Convenio instances out of EclipseLink's shared cache.
 */
@Entity
@Table(name = "convenios")
@Cache(isolation=CacheIsolationType.ISOLATED)
@NamedQueries(
    {
            // JPQL selecting every row whose privado flag is true; the sibling query does the same
            // for autoOut.
            @NamedQuery(name = "Convenio.findPrivados", query = "SELECT c FROM Convenio c WHERE c.privado = True"),
            @NamedQuery(name = "Convenio.findAutoOpenOut", query = "SELECT c FROM Convenio c WHERE c.autoOut = True")
    }
)
public class Convenio implements Serializable {

    private static final long serialVersionUID = 1L;
    // IDENTITY lets the database assign the id on insert, so it stays null on a new instance until
    // the row is written.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "con_id")
    private Integer id;
    @Column(name = "con_nombre")
    @Basic(optional = false)
    private String nombre;
    @Column(name = "con_poff")
    private Double descuento;
    @Column(name = "con_can_horas")
    private Integer totalHoras;
    // Start and end dates are kept as raw strings; nothing in this class parses them.
    @Column(name = "con_f1")
    private String fechaInicio;
    @Column(name = "con_f2")
    private String fechaFin;
    // Expected as HHMM text, since the float getters read hours from characters 0-1 and minutes
    // from characters 2-3.
    @Column(name = "con_h1")
    private String horaInicio;
    @Column(name = "con_h2")
    private String horaFin;
    @Column(name = "con_poff_empr")
    private Double descuentoEmpresa;
    // None of the four references below sets optional=false, so each may be null.
    @JoinColumn(name = "empr_id", referencedColumnName = "empr_id")
    @ManyToOne
    private Empresa empresa;
    @JoinColumn(name = "zona_id", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zona;
    @JoinColumn(name = "pun_id",referencedColumnName = "pun_id")
    @ManyToOne
    private PuntoValidacion puntoValidacion;
    @JoinColumn(name = "per_id",referencedColumnName = "per_id")
    @ManyToOne
    private Persona responsableModificacion;
    @Column(name = "latest_edit")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaModificacion;
    @Column(name = "con_privado")
    private boolean privado;
    @Column(name = "con_auto_in")
    private boolean autoIn;
    @Column(name = "con_auto_out")
    private boolean autoOut;
    // The field name differs from its column, con_auto_f1; JPQL queries must use the field name
    // toPorteria.
    @Column(name = "con_auto_f1")
    private boolean toPorteria;
    // hasValor, valorFijo and valorFijoEmpresa together hold a fixed value as text; this class
    // does not read the flag itself.
    @Column(name = "con_has_val")
    private boolean hasValor;
    @Column(name = "con_val")
    private String valorFijo;
    @Column(name = "con_val_emp")
    private String valorFijoEmpresa;
    public Convenio() {
    }

    // Sets only the key; every other field keeps its default.
    public Convenio(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getTotalHoras() {
        return totalHoras;
    }

    public void setTotalHoras(Integer totalHoras) {
        this.totalHoras = totalHoras;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getHoraFin() {
        return horaFin;
    }

    public void setHoraFin(String horaFin) {
        this.horaFin = horaFin;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Convenio[" + getId() + "]";
    }

    // Returns the id's value, or 0 when the id is null, matching equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    // Equal when both ids match or both are null; other fields are ignored, and instanceof lets
    // subclasses match.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Convenio)) {
            return false;
        }
        Convenio other = (Convenio) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    public Double getDescuentoEmpresa() {
        return descuentoEmpresa;
    }

    public void setDescuentoEmpresa(Double descuentoEmpresa) {
        this.descuentoEmpresa = descuentoEmpresa;
    }

    public Zona getZona() {
        return zona;
    }

    public void setZona(Zona zona) {
        this.zona = zona;
    }

    // Converts HHMM to hours as a float: hours plus minutes divided by 60.0f, where the float
    // literal keeps the fraction; for example, "0830" gives 8 + 30/60 = 8.5. A null string gives
    // null, a string shorter than four characters throws StringIndexOutOfBoundsException, and
    // non-digits throw NumberFormatException.
    public Float getHoraInicioF() {
        if (getHoraInicio() == null) {
            return null;
        }
        int hh = Integer.valueOf(getHoraInicio().substring(0,2));
        int mm = Integer.valueOf(getHoraInicio().substring(2,4));
        
        return hh + (mm / 60.0f);
    }

    // Same conversion for the end hour; for example, "1745" gives 17 + 45/60 = 17.75.
    public Float getHoraFinF() {
        if (getHoraFin() == null) {
            return null;
        }
        int hh = Integer.valueOf(getHoraFin().substring(0,2));
        int mm = Integer.valueOf(getHoraFin().substring(2,4));
        
        return hh + (mm / 60.0f);
    }

    public PuntoValidacion getPuntoValidacion() {
        return puntoValidacion;
    }

    public void setPuntoValidacion(PuntoValidacion puntoValidacion) {
        this.puntoValidacion = puntoValidacion;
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
    
    // Appends the company name and hour count only when they are set; for example, name "Norte",
    // no company and 3 hours gives "C: Norte, 3 Horas". A null name prints as "C: null".
    public String getInfo() {
        String c = "C: " + getNombre();
        if (getEmpresa() != null) {
            c += ", Empresa: " + getEmpresa().getNombre();
        }
        if (getTotalHoras() != null) {
            c += ", " + Integer.toString(getTotalHoras()) + " Horas";
        }
        return c;
    }

    public boolean isPrivado() {
        return privado;
    }

    public void setPrivado(boolean privado) {
        this.privado = privado;
    }

    public boolean isAutoIn() {
        return autoIn;
    }

    public void setAutoIn(boolean autoIn) {
        this.autoIn = autoIn;
    }

    public boolean isAutoOut() {
        return autoOut;
    }

    public void setAutoOut(boolean autoOut) {
        this.autoOut = autoOut;
    }

    public boolean isToPorteria() {
        return toPorteria;
    }

    public void setToPorteria(boolean toPorteria) {
        this.toPorteria = toPorteria;
    }

    public boolean isHasValor() {
        return hasValor;
    }

    public void setHasValor(boolean hasValor) {
        this.hasValor = hasValor;
    }

    public String getValorFijo() {
        return valorFijo;
    }

    public void setValorFijo(String valorFijo) {
        this.valorFijo = valorFijo;
    }

    public String getValorFijoEmpresa() {
        return valorFijoEmpresa;
    }

    public void setValorFijoEmpresa(String valorFijoEmpresa) {
        this.valorFijoEmpresa = valorFijoEmpresa;
    }
    
}
