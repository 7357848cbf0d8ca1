/*
 * JPA entity for a master list found by its code, with its Referencia entries loaded together with
 * it. findByCodigo fetches the list, and getReferenciaCollection hands back its entries. It is
 * read-only here: the id is assigned outside the class and there are no setters.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A named list of Referencia (codigo COLORES, TIPOSDCTO, MEDIOSPAGO, ...).
 */
@Entity
@Table(name = "maestros")
@NamedQueries({
    // Exact match on codigo; the query does not limit the result to one row.
    @NamedQuery(name = "Maestro.findByCodigo", query = "SELECT m FROM Maestro m WHERE m.codigo = :codigo")
})
public class Maestro implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "mae_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "mae_codigo")
    private String codigo;
    // Read after the EntityManager is closed, so loaded eagerly.
    @OneToMany(mappedBy = "maestro", fetch = FetchType.EAGER)
    private Collection<Referencia> referenciaCollection;

    public Maestro() {
    }

    public Integer getId() {
        return id;
    }

    // Returns the held collection, not a copy. mappedBy makes this the inverse side, so adding to
    // it does not set any Referencia's maestro link.
    public Collection<Referencia> getReferenciaCollection() {
        return referenciaCollection;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Maestro)) {
            return false;
        }
        Maestro other = (Maestro) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Maestro[" + getId() + "]";
    }
}
