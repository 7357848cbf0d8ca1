/*
 * Maps referencias rows: an assigned id, a display name, an alternate code and the required parent
 * Maestro. Rows are looked up by the parent's code plus the alternate code. The class also acts as
 * a Comparator that sorts by nombre, and any instance can serve since compare uses only its two
 * arguments.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Comparator;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

// Entry of a Maestro list (colours, document types, payment means); as a Comparator it orders by nombre.
@Entity
@Table(name = "referencias")
@NamedQueries({
    // Both keys are needed: the parent Maestro's codigo and this row's codigoAlterno, each matched
    // as exact text.
    @NamedQuery(name = "Referencia.findByMaestroAndCodigo", query = "SELECT r FROM Referencia r WHERE r.maestro.codigo = :maestro AND r.codigoAlterno = :codigo")
})
public class Referencia implements Serializable, Comparator<Referencia> {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "ref_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "ref_nombre")
    private String nombre;
    @Column(name = "ref_codigo_alterno")
    private String codigoAlterno;
    @JoinColumn(name = "mae_id", referencedColumnName = "mae_id")
    @ManyToOne(optional = false)
    private Maestro maestro;

    public Referencia() {
    }

    // Builds a reference that carries only an id, enough to assign as a foreign key on another
    // entity; nombre stays null.
    public Referencia(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCodigoAlterno() {
        return codigoAlterno;
    }

    @Override
    public int compare(Referencia r1, Referencia r2) {
        // String.compareTo is case-sensitive and orders by UTF-16 code unit, so "Zeta" sorts
        // before "azul"; both arguments need a non-null nombre or this throws
        // NullPointerException.
        return r1.getNombre().compareTo(r2.getNombre());
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Referencia)) {
            return false;
        }
        Referencia other = (Referencia) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Referencia[" + getId() + "]";
    }
}
