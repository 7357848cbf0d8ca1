/*
 * Maps one row of movimientos_zonas: a vehicle's stay in a zone, with entry and exit timestamps
 * and the IP text recorded at each end. The named query returns one vehicle's movements whose
 * entry time falls in a range, oldest first, so callers bind :id, :f1 and :f2 before running it.
 * Hashing and equality rest only on the generated id, which stays null until the row is inserted.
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
 * Stay of a vehicle in a zone. movi_fecha_in equals the visit's vis_fecha_in (the lot SQL joins on it).
 */
@Entity
@Table(name = "movimientos_zonas")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // Both bounds are inclusive: with f1 and f2 both set to one visit's entry instant, only
    // movements that start at exactly that instant come back.
    @NamedQuery(name = "MovimientoZona.findByVehiculoAndFechas", query = "SELECT m FROM MovimientoZona m WHERE m.vehiculo.id = :id AND m.fechaEntrada >= :f1 AND m.fechaEntrada <= :f2 ORDER BY m.fechaEntrada")
})
public class MovimientoZona implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "movi_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "movi_fecha_in")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaEntrada;
    @Column(name = "movi_fecha_out")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaSalida;
    @Column(name = "movi_ip_in")
    private String ipEntrada;
    @Column(name = "movi_ip_out")
    private String ipSalida;
    @JoinColumn(name = "vehi_id", referencedColumnName = "vehi_id")
    @ManyToOne(optional = false)
    private Vehiculo vehiculo;
    @JoinColumn(name = "zona_id", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zona;

    public MovimientoZona() {
    }

    public Integer getId() {
        return id;
    }

    public Date getFechaEntrada() {
        return fechaEntrada;
    }

    public void setFechaEntrada(Date fechaEntrada) {
        this.fechaEntrada = fechaEntrada;
    }

    public Date getFechaSalida() {
        return fechaSalida;
    }

    public void setFechaSalida(Date fechaSalida) {
        this.fechaSalida = fechaSalida;
    }

    public void setIpEntrada(String ipEntrada) {
        this.ipEntrada = ipEntrada;
    }

    public void setIpSalida(String ipSalida) {
        this.ipSalida = ipSalida;
    }

    public void setVehiculo(Vehiculo vehiculo) {
        this.vehiculo = vehiculo;
    }

    public Zona getZona() {
        return zona;
    }

    public void setZona(Zona zona) {
        this.zona = zona;
    }

    @Override
    public int hashCode() {
        // The hash is 0 before insertion and the id's hash afterwards, so it differs across the
        // persist of one instance.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MovimientoZona)) {
            return false;
        }
        MovimientoZona other = (MovimientoZona) object;
        // Equal when both ids are null or both are equal; a saved and an unsaved instance are
        // never equal.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.MovimientoZona[" + getId() + "]";
    }
}
