/*
 * JPA entity for one line of a Remision: a name, a quantity and an amount stored as text, linked
 * to its Remision through rem_id. Callers set the fields and the Remision, then persist, and
 * findByRemision lists every line of one remision by its id. The id comes from an identity column
 * and is null until insert. The isolated cache keeps these rows out of the shared EclipseLink
 * cache.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// Line of a Remision.
@Entity
@Table(name = "items_remision")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // There is no ORDER BY, so the lines come back in whatever order the database returns them.
    @NamedQuery(name = "ItemRemision.findByRemision", query = "SELECT i FROM ItemRemision i WHERE i.remision.id = :id")
})
public class ItemRemision implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "itr_id")
    private Integer id;
    // Not optional: setRemision must run before persist.
    @JoinColumn(name = "rem_id", referencedColumnName = "rem_id")
    @ManyToOne(optional = false)
    private Remision remision;
    @Column(name = "itr_nombre")
    private String nombre;
    @Column(name = "itr_cantidad")
    private int cantidad;
    @Column(name = "itr_valor")
    private String valor;

    public ItemRemision() {
    }

    public Integer getId() {
        return id;
    }

    public void setRemision(Remision remision) {
        this.remision = remision;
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

    @Override
    public int hashCode() {
        int hash = 0;
        // Every unsaved line hashes to 0 and equals any other unsaved one, so a set of new lines
        // collapses to one element.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ItemRemision)) {
            return false;
        }
        ItemRemision other = (ItemRemision) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.ItemRemision[" + getId() + "]";
    }
}
