/*
 * Composite key that is embedded in a JPA entity and built from a zone id and a minute count,
 * mapped to the columns zon_id and zon_min. Two keys are equal only when both fields match, and
 * the hash uses the same two fields, so they agree when the key is used in collections or by the
 * persistence layer.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ZonaFraccionId implements Serializable {

    @Column(name = "zon_id")
    private Integer zonaId;
    @Column(name = "zon_min")
    private Integer minutes;

    public ZonaFraccionId() {
    }

    @Override
    public int hashCode() {
        // Nulls hash as 0. For example, zonaId 1 and minutes 15 give 67*3+1 = 202, then 67*202+15
        // = 13549.
        int hash = 3;
        hash = 67 * hash + Objects.hashCode(this.zonaId);
        hash = 67 * hash + Objects.hashCode(this.minutes);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ZonaFraccionId other = (ZonaFraccionId) obj;
        if (!Objects.equals(this.zonaId, other.zonaId)) {
            return false;
        }
        if (!Objects.equals(this.minutes, other.minutes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ZonaFraccionId{" + "zonaId=" + zonaId + ", minutes=" + minutes + '}';
    }

    public Integer getZonaId() {
        return zonaId;
    }

    public void setZonaId(Integer zonaId) {
        this.zonaId = zonaId;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

}
