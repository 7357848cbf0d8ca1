/*
 * Maps stickers rows: an assigned id, an optional Convenio, an in-use flag and a type text. Only
 * enUso has a setter, so marking a sticker as taken or free is the one change this class offers.
 * Equality and hash use the id.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// Pre-printed sticker; its id is the hex number on the barcode, so ids are assigned, not generated.
@Entity
@Table(name = "stickers")
@Cache(isolation = CacheIsolationType.ISOLATED)
public class Sticker implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "st_id")
    private Integer id;
    @JoinColumn(name = "con_id", referencedColumnName = "con_id")
    @ManyToOne
    private Convenio convenio;
    @Column(name = "st_en_uso")
    private boolean enUso;
    @Column(name = "st_tipo")
    private String tipo;

    public Sticker() {
    }

    public Integer getId() {
        return id;
    }

    public Convenio getConvenio() {
        return convenio;
    }

    public boolean isEnUso() {
        return enUso;
    }

    public void setEnUso(boolean enUso) {
        this.enUso = enUso;
    }

    public String getTipo() {
        return tipo;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Sticker)) {
            return false;
        }
        Sticker other = (Sticker) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Sticker[" + getId() + "]";
    }
}
