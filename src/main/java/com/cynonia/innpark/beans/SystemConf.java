/*
 * Maps system_conf rows: an assigned id, a name and a boolean enable, read through findByName and
 * isEnable. There are no setters, so switches change in the database rather than through this
 * class.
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
 * On/off feature switch of the installation (AUTO_CLOSE, TICKET_LESS, FIND_LPR, ...).
 */
@Entity
@Table(name = "system_conf")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // Exact-name match; with no matching row, getResultList gives an empty list and
    // getSingleResult throws NoResultException, so the caller picks the default.
    @NamedQuery(name = "SystemConf.findByName", query = "SELECT s FROM SystemConf s WHERE s.name = :name")
})
public class SystemConf implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "sys_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "sys_name")
    private String name;
    @Column(name = "sys_enable")
    private boolean enable;

    public SystemConf() {
    }

    public Integer getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SystemConf)) {
            return false;
        }
        SystemConf other = (SystemConf) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.SystemConf[" + getId() + "]";
    }
}
