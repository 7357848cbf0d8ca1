/*
 * Maps one row of the zonas table to a JPA entity that code only reads: JPA fills the fields from
 * the columns, and the class exposes them only through getters. Identity rests solely on the
 * zona_id key, which both equals and hashCode use, so instances loaded by different EntityManagers
 * for the same row compare equal.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "zonas")
public class Zona implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * No generator is declared, so the key comes from the stored row rather than from JPA.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "zona_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "zona_nombre")
    private String nombre;
    // Receipt text; may hold literal \n and \t, turned into breaks when printed.
    @Column(name = "zona_info")
    private String info;
    // Places per vehicle class 0, 1, 2.
    @Column(name = "zona_dis0")
    private int dis0;
    @Column(name = "zona_dis1")
    private int dis1;
    @Column(name = "zona_dis2")
    private int dis2;
    @Column(name = "zona_image")
    private String image;
    // Plate pattern checked by the entry form.
    @Column(name = "zona_regex")
    private String regularExpression;

    public Zona() {
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getInfo() {
        return info;
    }

    public int getDis0() {
        return dis0;
    }

    public int getDis1() {
        return dis1;
    }

    public int getDis2() {
        return dis2;
    }

    public String getImage() {
        return image;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Zona)) {
            return false;
        }
        Zona other = (Zona) object;
        // Two zones with null ids count as equal, since the result is false only when one id is
        // null and the other is not, or when both are set and differ; e.g. ids 3 and 3 give true,
        // 3 and null give false.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Zona[" + getId() + "]";
    }
}
