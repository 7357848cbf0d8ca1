/*
 * Maps one row of parametros, a name and a text value looked up through findByNombre. The id is
 * assigned rather than generated, and nombre and valor have no setters, so this class only reads
 * these rows. Callers convert valor from text themselves, and it may be null because its column is
 * not marked required.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * Named setting of the installation (OUT_FILES, SOCKET_PORT, IVA, ...), value as text.
 */
@Entity
@Table(name = "parametros")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // Matches the name exactly; no uniqueness is declared here, so getSingleResult throws
    // NonUniqueResultException when two rows share a name and NoResultException when none has it.
    @NamedQuery(name = "Parametro.findByNombre", query = "SELECT p FROM Parametro p WHERE p.nombre = :nombre")
})
public class Parametro implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "par_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "par_nombre")
    private String nombre;
    @Column(name = "par_valor")
    private String valor;

    public Parametro() {
    }

    public Integer getId() {
        return id;
    }

    public String getValor() {
        return valor;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Parametro)) {
            return false;
        }
        Parametro other = (Parametro) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Parametro[" + getId() + "]";
    }
}
