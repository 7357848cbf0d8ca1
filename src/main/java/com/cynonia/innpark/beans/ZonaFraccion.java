/*
 * Holds one fractional-hour price row per zone and minute limit, fetched per zone with the named
 * query and sorted by its own comparator.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Comparator;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

// Price (val) of a last partial hour of up to id.minutes in zone id.zonaId; sorts by minutes ascending.
@Entity
@Table(name = "zonas_fracciones")
@NamedQueries({
    // The :id parameter binds the zone id inside the embedded key and returns every fraction of
    // that zone, with no ORDER BY in the query.
    @NamedQuery(name = "ZonaFraccion.findByZona", query = "SELECT z FROM ZonaFraccion z WHERE z.id.zonaId = :id")
})
public class ZonaFraccion implements Serializable, Comparator<ZonaFraccion> {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private ZonaFraccionId id;
    @Column(name = "zon_val")
    private Integer val;

    public ZonaFraccion() {
    }

    public ZonaFraccionId getId() {
        return id;
    }

    public Integer getVal() {
        return val;
    }

    @Override
    public int compare(ZonaFraccion f1, ZonaFraccion f2) {
        return f1.getId().getMinutes().compareTo(f2.getId().getMinutes());
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ZonaFraccion)) {
            return false;
        }
        ZonaFraccion other = (ZonaFraccion) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.ZonaFraccion[" + getId() + "]";
    }
}
