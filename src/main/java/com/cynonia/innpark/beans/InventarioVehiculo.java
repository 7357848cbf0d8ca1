/*
 * JPA entity holding up to three camera images of a vehicle, linked to the Vehiculo and stamped
 * with a date so that findByFecha can find the set for a given entry. Callers set the vehicle,
 * date and images, then persist. The id comes from an identity column and is null until then. The
 * isolated cache keeps these image rows out of the shared EclipseLink cache.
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
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// Camera snapshots of a vehicle taken at entry (fecha = the visit's vis_fecha_in).
@Entity
@Table(name = "inventarios_vehiculos")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // Compares fecha by exact equality, so the caller must pass the same Date that was stored; a
    // value one second off returns no rows.
    @NamedQuery(name = "InventarioVehiculo.findByFecha", query = "SELECT i FROM InventarioVehiculo i WHERE i.vehiculo.id = :id AND i.fecha = :fecha")
})
public class InventarioVehiculo implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "inv_id")
    private Integer id;
    @JoinColumn(name = "vehi_id", referencedColumnName = "vehi_id")
    @ManyToOne(optional = false)
    private Vehiculo vehiculo;
    @Column(name = "inv_fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    @Column(name = "inv_derecha_trasera")
    @Lob
    private byte[] derechaTrasera;
    @Column(name = "inv_izquierda_delantera")
    @Lob
    private byte[] izquierdaDelantera;
    @Column(name = "inv_pedestal")
    @Lob
    private byte[] pedestal;

    public InventarioVehiculo() {
    }

    public Integer getId() {
        return id;
    }

    // Required, since the vehi_id join is not optional.
    public void setVehiculo(Vehiculo vehiculo) {
        this.vehiculo = vehiculo;
    }

    // Write-only here; the date exists so that findByFecha can match on it.
    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public byte[] getDerechaTrasera() {
        return derechaTrasera;
    }

    // Stores the given array reference, so later changes to that array reach the entity; the other
    // two image setters behave the same way.
    public void setDerechaTrasera(byte[] derechaTrasera) {
        this.derechaTrasera = derechaTrasera;
    }

    public byte[] getIzquierdaDelantera() {
        return izquierdaDelantera;
    }

    public void setIzquierdaDelantera(byte[] izquierdaDelantera) {
        this.izquierdaDelantera = izquierdaDelantera;
    }

    public byte[] getPedestal() {
        return pedestal;
    }

    public void setPedestal(byte[] pedestal) {
        this.pedestal = pedestal;
    }

    @Override
    public int hashCode() {
        // Before the insert assigns an id, every instance hashes to 0 and equals any other unsaved
        // one.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof InventarioVehiculo)) {
            return false;
        }
        InventarioVehiculo other = (InventarioVehiculo) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.InventarioVehiculo[" + getId() + "]";
    }
}
