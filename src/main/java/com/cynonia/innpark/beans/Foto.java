/*
 * JPA entity holding one stored image for a person, read through the findByPersona query and
 * returned as raw bytes by getImagen. Rows are read-only here: the id is assigned outside the
 * class, there are no setters, and equality rests on the id.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Photo of a person (image bytes, e.g. JPEG), served by GetUserPhoto.
 */
@Entity
@Table(name = "fotos")
@NamedQueries({
    // Filters by the person's id, so a person with several photos yields several rows.
    @NamedQuery(name = "Foto.findByPersona", query = "SELECT f FROM Foto f WHERE f.persona.id = :id")
})
public class Foto implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "fot_id")
    private Integer id;
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(optional = false)
    private Persona persona;
    @Lob
    @Column(name = "fot_imagen")
    private byte[] imagen;

    public Foto() {
    }

    public Integer getId() {
        return id;
    }

    // Returns the held array itself, so writing into it changes the entity's bytes.
    public byte[] getImagen() {
        return imagen;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Foto)) {
            return false;
        }
        Foto other = (Foto) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Foto[" + getId() + "]";
    }
}
