/*
 * Maps one row of no_deseados, linking a required Persona to a free-text observation and an on/off
 * flag. The named query lists a person's rows newest first, so the first result carries the
 * current flag and an empty result means the person has no mark. The class has no setters, so it
 * only reads these rows. Equality and hash use the generated id only.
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

// Unwanted-person mark; the newest row (highest id) of a person holds the current state.
@Entity
@Table(name = "no_deseados")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // DESC on the generated id puts the latest insert first; a caller reading only the first row
    // depends on this order.
    @NamedQuery(name = "Nodeseado.findByPersona", query = "SELECT n FROM Nodeseado n WHERE n.persona.id = :id ORDER BY n.id DESC")
})
public class Nodeseado implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "nod_id")
    private Integer id;
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(optional = false)
    private Persona persona;
    @Column(name = "nod_observacion")
    private String observacion;
    // Primitive boolean, so a new instance starts at false.
    @Column(name = "nod_estado")
    private boolean estado;

    public Nodeseado() {
    }

    public Integer getId() {
        return id;
    }

    public String getObservacion() {
        return observacion;
    }

    public boolean isEstado() {
        return estado;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Nodeseado)) {
            return false;
        }
        Nodeseado other = (Nodeseado) object;
        // Two unsaved instances, both with a null id, compare equal here.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Nodeseado[" + getId() + "]";
    }
}
