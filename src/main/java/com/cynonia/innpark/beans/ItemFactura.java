/*
 * JPA entity for one invoice line: name, quantity, amount and tax, the last two kept as text.
 * Callers fill the fields, set the owning Factura and persist; because this side owns the fac_id
 * column, the link is written from setFactura. The id comes from an identity column and is null
 * until insert.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// Line of an invoice; owns the fac_id link that Factura.itemCollection maps.
@Entity
@Table(name = "items_factura")
@Cache(isolation = CacheIsolationType.ISOLATED)
public class ItemFactura implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "itf_id")
    private Integer id;
    /**
     * optional=false, so a line cannot be persisted without its Factura.
     */
    @JoinColumn(name = "fac_id", referencedColumnName = "fac_id")
    @ManyToOne(optional = false)
    private Factura factura;
    @Column(name = "itf_nombre")
    private String nombre;
    @Column(name = "itf_cantidad")
    private int cantidad;
    /**
     * Amounts are strings, so any arithmetic needs the caller to parse them first.
     */
    @Column(name = "itf_valor")
    private String valor;
    @Column(name = "itf_impuesto")
    private String impuesto;

    public ItemFactura() {
    }

    public Integer getId() {
        return id;
    }

    public void setFactura(Factura factura) {
        this.factura = factura;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    /**
     * Write-only here; no getter returns the tax.
     */
    public void setImpuesto(String impuesto) {
        this.impuesto = impuesto;
    }

    @Override
    public int hashCode() {
        // All unsaved lines hash to 0 and compare equal, so a set of several new lines collapses
        // to one element until ids are assigned.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ItemFactura)) {
            return false;
        }
        ItemFactura other = (ItemFactura) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.ItemFactura[" + getId() + "]";
    }
}
