/*
 * Maps one row of vehiculos: a plate, colour and brand references, an optional Convenio, the
 * owning Persona, the Persona who last edited it, several flags, a note and a byte-array code.
 * Named queries find vehicles by plate, by owner id or by that code. hasMensualidadActiva asks
 * MensualidadJpaController for the vehicle's latest Mensualidad and decides from its dates and
 * payment whether it is active today. When today falls outside that period, it sets the transient
 * oldMensual flag.
 */
package com.cynonia.innpark.beans;

import com.cynonia.innpark.jpa.control.MensualidadJpaController;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManagerFactory;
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
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

@Entity
@Table(name = "vehiculos")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // findByPersona compares the id of the owning persona, not of responsableModificacion;
    // findBySubEpc binds :subepc against the byte-array column veh_sub_epc.
    @NamedQuery(name = "Vehiculo.findByPlaca", query = "SELECT v FROM Vehiculo v WHERE v.placa = :placa"),
    @NamedQuery(name = "Vehiculo.findByPersona", query = "SELECT v FROM Vehiculo v WHERE v.persona.id = :id"),
    @NamedQuery(name = "Vehiculo.findBySubEpc", query = "SELECT v FROM Vehiculo v WHERE v.subEpc = :subepc")
})
public class Vehiculo implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "vehi_id")
    private Integer id = 0;
    @Column(name = "vehi_placa")
    private String placa;
    // color and marca both join to ref_id of Referencia; they differ only in which column,
    // vehi_color or vehi_marca, holds the reference.
    @JoinColumn(name = "vehi_color", referencedColumnName = "ref_id")
    @ManyToOne
    private Referencia color;
    @JoinColumn(name = "vehi_marca", referencedColumnName = "ref_id")
    @ManyToOne
    private Referencia marca;
    @JoinColumn(name = "con_id", referencedColumnName = "con_id")
    @ManyToOne
    private Convenio convenio;
    @JoinColumn(name = "per_id_responsable", referencedColumnName = "per_id")
    @ManyToOne
    private Persona responsableModificacion;
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne
    private Persona persona;
    @Column(name = "latest_edit")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaModificacion;
    @Column(name = "vehi_has_lote")
    private boolean hasLote;
    @Column(name = "vehi_observ")
    private String observacion;
    @Column(name = "empr_temp")
    private boolean empresaTemporal;
    // The getter and setter pass the array itself, so changing the array's contents after
    // setSubEpc or getSubEpc also changes this entity's value.
    @Column(name = "veh_sub_epc")
    private byte[] subEpc;
    // This field is @Transient, so it is not stored in the table. Inside this class only
    // hasMensualidadActiva sets it, always to true, and it stays true on later calls until
    // setOldMensual resets it.
    @Transient
    private boolean oldMensual;

    public Vehiculo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public Referencia getColor() {
        return color;
    }

    public void setColor(Referencia color) {
        this.color = color;
    }

    public Referencia getMarca() {
        return marca;
    }

    public void setMarca(Referencia marca) {
        this.marca = marca;
    }

    @Override
    public int hashCode() {
        // Since id starts at 0 and Integer 0 hashes to 0, a new instance and a null-id instance
        // both hash to 0.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Vehiculo)) {
            return false;
        }
        Vehiculo other = (Vehiculo) object;
        // Two objects are equal when both ids are null or both ids hold equal values; two new
        // instances both carry id 0 and therefore compare equal.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    public Convenio getConvenio() {
        return convenio;
    }

    public void setConvenio(Convenio convenio) {
        this.convenio = convenio;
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

    // Returns true when the latest Mensualidad covers today and is paid, or when it is unpaid but
    // today is no later than its start plus the given number of days.
    public boolean hasMensualidadActiva(EntityManagerFactory manager, int days) throws ParseException {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // drop the time of day, keeping only the date
        now = format.parse(format.format(now));
        // A new controller is built from the given factory on every call, so nothing is kept
        // between calls.
        MensualidadJpaController controller = new MensualidadJpaController(manager);
        try {
            // The lookup uses this vehicle's id, so an unsaved vehicle searches with id 0; a null
            // result means the vehicle has no Mensualidad and yields false.
            Mensualidad mensualidad = controller.findLatestMensualidadByVehiculo(id);
            if (mensualidad == null) {
                return false;
            }
            // The range check is inclusive, so today equal to fechaInicio or fechaFin still
            // passes. Outside the range, the vehicle is marked oldMensual and false is returned
            // before payment is checked.
            if (now.compareTo(mensualidad.getFechaInicio()) < 0 || now.compareTo(mensualidad.getFechaFin()) > 0) {
                oldMensual = true;
                return false;
            }
            // A Mensualidad counts as paid only when both fechaPago and factura are set; either
            // one alone falls through to the grace check.
            if (mensualidad.getFechaPago() != null && mensualidad.getFactura() != null) {
                return true;
            }
            // unpaid: still active within the grace period of the given days
            Calendar aux = Calendar.getInstance();
            aux.setTime(mensualidad.getFechaInicio());
            aux.add(Calendar.DATE, days);
            // For a start date with no time of day, day 10 plus 5 days gives day 15, so an unpaid
            // period is active through day 15 and inactive from day 16; with 0 days it is active
            // only on the start day.
            if (aux.getTime().compareTo(now) >= 0) {
                return true;
            }
        } catch (Exception ex) {

        }
        // The method reaches this line when the grace period has passed, or when any exception
        // from the lookup or the date checks was caught above; in both cases oldMensual is left
        // unchanged.
        return false;

    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public boolean isHasLote() {
        return hasLote;
    }

    public void setHasLote(boolean hasLote) {
        this.hasLote = hasLote;
    }

    public boolean isOldMensual() {
        return oldMensual;
    }

    public void setOldMensual(boolean oldMensual) {
        this.oldMensual = oldMensual;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public boolean isEmpresaTemporal() {
        return empresaTemporal;
    }

    public void setEmpresaTemporal(boolean empresaTemporal) {
        this.empresaTemporal = empresaTemporal;
    }

    public byte[] getSubEpc() {
        return subEpc;
    }

    public void setSubEpc(byte[] subEpc) {
        this.subEpc = subEpc;
    }

}
