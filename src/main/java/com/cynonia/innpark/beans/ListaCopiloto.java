/*
 * JPA entity for a copiloto list, holding an id assigned outside the class and a timestamp. Only
 * the id is readable here, since fecha has no accessor. Equality and hash code rest on the id, so
 * two lists with the same id are equal whatever their dates.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// List of copiloto tags that PlacaCopiloto rows belong to (loaded from outside, id assigned).
@Entity
@Table(name = "copiloto_lista")
@Cache(isolation = CacheIsolationType.ISOLATED)
public class ListaCopiloto implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * No generator: whatever inserts the row must supply the id, since this class has no setter.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "lisId")
    private Integer id;
    @Column(name = "lisFecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    public ListaCopiloto() {
    }

    public Integer getId() {
        return id;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ListaCopiloto)) {
            return false;
        }
        ListaCopiloto other = (ListaCopiloto) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.ListaCopiloto[" + getId() + "]";
    }
}
