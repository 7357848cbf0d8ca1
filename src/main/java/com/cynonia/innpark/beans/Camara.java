/*
 * JPA entity that maps one row of the camaras table and exposes it read-only. The id is assigned
 * outside this class (there is no generator), and the only constructor is the no-argument one JPA
 * needs, so every value arrives from the database and leaves through getters. Equality and hash
 * code rest on the id alone, which lets loaded instances serve as keys in sets and maps.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

// IP camera: snapshot at http://ip/capturaJPEG; umbral, lenX/lenY and x1,y1-x2,y2 cut out the plate.
@Entity
@Table(name = "camaras")
public class Camara implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cam_id")
    private Integer id;
    @Column(name = "cam_ip")
    private String ip;
    @Column(name = "cam_captura_jpeg")
    private String capturaJPEG;
    @Column(name = "cam_umbral")
    private int umbral;
    @Column(name = "cam_len_x")
    private int lenX;
    @Column(name = "cam_len_y")
    private int lenY;
    @Column(name = "cam_x1")
    private int x1;
    @Column(name = "cam_y1")
    private int y1;
    @Column(name = "cam_x2")
    private int x2;
    @Column(name = "cam_y2")
    private int y2;

    public Camara() {
    }

    public Integer getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getCapturaJPEG() {
        return capturaJPEG;
    }

    public int getUmbral() {
        return umbral;
    }

    public int getLenX() {
        return lenX;
    }

    public int getLenY() {
        return lenY;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    @Override
    public int hashCode() {
        // An unsaved camera with a null id hashes to 0, which matches equals, since equals treats
        // two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Camara)) {
            return false;
        }
        Camara other = (Camara) object;
        // True when both ids are null or both are equal; an id of 7 never equals a null id, in
        // either direction.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Camara[" + getId() + "]";
    }
}
