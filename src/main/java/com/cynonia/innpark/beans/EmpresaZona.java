/*
 * JPA entity linking one company to one zone under a composite key, carrying the lot size and how
 * many places are in use. Only the in-use counter has a setter, so it is the one value application
 * code changes here. Equality and hash code defer to the embedded key.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Lot of a company in a zone: cantidadLote places, contadorLote of them in use.
 */
@Entity
@Table(name = "empresas_zonas")
public class EmpresaZona implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private EmpresaZonaId id;
    /**
     * Neither insertable nor updatable, so JPA never writes empr_id from this field; setting
     * empresa alone does not change the stored company.
     */
    @JoinColumn(name = "empr_id", referencedColumnName = "empr_id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Empresa empresa;
    /**
     * Same as empresa: zona_id is read through this relation but never written from it.
     */
    @JoinColumn(name = "zona_id", referencedColumnName = "zona_id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Zona zona;
    @Column(name = "quant_l")
    private int cantidadLote;
    @Column(name = "cont_l")
    private int contadorLote;

    public EmpresaZona() {
    }

    public EmpresaZonaId getId() {
        return id;
    }

    public Zona getZona() {
        return zona;
    }

    public int getCantidadLote() {
        return cantidadLote;
    }

    public int getContadorLote() {
        return contadorLote;
    }

    public void setContadorLote(int contadorLote) {
        this.contadorLote = contadorLote;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof EmpresaZona)) {
            return false;
        }
        EmpresaZona other = (EmpresaZona) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.EmpresaZona[" + getId() + "]";
    }
}
