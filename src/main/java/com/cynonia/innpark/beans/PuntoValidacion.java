/*
 * Maps puntos_validacion rows, each an assigned id and an IP string, found through findByIp. Only
 * the id is readable; ip has no getter and is used only by the query. Equality and hash follow the
 * id.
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

// Station where a convenio is validated, found by the client IP (id assigned).
@Entity
@Table(name = "puntos_validacion")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    @NamedQuery(name = "PuntoValidacion.findByIp", query = "SELECT p FROM PuntoValidacion p WHERE p.ip = :ip")
})
public class PuntoValidacion implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "pun_id")
    private Integer id;
    @Column(name = "pun_ip")
    private String ip;

    public PuntoValidacion() {
    }

    public Integer getId() {
        return id;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PuntoValidacion)) {
            return false;
        }
        PuntoValidacion other = (PuntoValidacion) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.PuntoValidacion[" + getId() + "]";
    }
}
