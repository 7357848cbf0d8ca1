/*
 * JPA entity for a monitoring station, found through the findByIp query by the address it connects
 * from. Its zone and parkit selections stay raw text, so splitting them is left to callers. The id
 * is assigned outside the class, and equality rests on it.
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

// Occupation monitor screen found by IP; zona/parkit: ids shown, comma-separated text ("0" = all).
@Entity
@Table(name = "estaciones_monitoreo")
@NamedQueries({
    // Exact string match on ip; the query itself does not limit the result to one row.
    @NamedQuery(name = "EstacionMonitoreo.findByIp", query = "SELECT e FROM EstacionMonitoreo e WHERE e.ip = :ip")
})
public class EstacionMonitoreo implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "estm_id")
    private Integer id;
    // optional=false makes ip required whenever a row is written.
    @Basic(optional = false)
    @Column(name = "estm_ip")
    private String ip;
    @Column(name = "estm_zona")
    private String zona;
    @Column(name = "estm_parkit")
    private String parkit;

    public EstacionMonitoreo() {
    }

    public Integer getId() {
        return id;
    }

    public String getZona() {
        return zona;
    }

    public String getParkit() {
        return parkit;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof EstacionMonitoreo)) {
            return false;
        }
        EstacionMonitoreo other = (EstacionMonitoreo) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.EstacionMonitoreo[" + getId() + "]";
    }
}
