/*
 * Embeddable composite key pairing an empresa id and a zona id, written to the empr_id and zona_id
 * columns of whichever entity embeds it. It is Serializable and defines value-based equals and
 * hashCode over both fields.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class EmpresaZonaId implements Serializable {
    @Column(name = "empr_id")
    private Integer empresaId;
    @Column(name = "zona_id")
    private Integer zonaId;

    /**
     * Mixes both ids with multiplier 41 from seed 5, with null counting as 0; for example, (1, 2)
     * gives 5*41+1 = 206, then 206*41+2 = 8448.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 41 * hash + Objects.hashCode(this.empresaId);
        hash = 41 * hash + Objects.hashCode(this.zonaId);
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
        // The getClass comparison means an instance of a subclass never equals this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EmpresaZonaId other = (EmpresaZonaId) obj;
        if (!Objects.equals(this.empresaId, other.empresaId)) {
            return false;
        }
        if (!Objects.equals(this.zonaId, other.zonaId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "EmpresaZonaId{" + "empresaId=" + empresaId + ", zonaId=" + zonaId + '}';
    }

    public Integer getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(Integer empresaId) {
        this.empresaId = empresaId;
    }

    public Integer getZonaId() {
        return zonaId;
    }

    public void setZonaId(Integer zonaId) {
        this.zonaId = zonaId;
    }
    
}
