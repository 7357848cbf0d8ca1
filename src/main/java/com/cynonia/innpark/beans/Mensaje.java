/*
 * JPA entity for one chat message: its time, text, writing Persona and color index. Callers set
 * those fields and persist. The id comes from an identity column and is null until insert.
 * findByDay reads a window of messages oldest first, and the isolated cache keeps the rows out of
 * the shared EclipseLink cache.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// Chat message between stations; userColor is the writer's Session color index (null without a session).
@Entity
@Table(name = "mensajes")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // The window is half-open, [f1, f2). With f1 at midnight of a day and f2 at the next midnight,
    // a message at exactly that next midnight belongs to the next day; sorting by fecha lists
    // messages oldest first.
    @NamedQuery(name = "Mensaje.findByDay", query = "SELECT m FROM Mensaje m WHERE m.fecha >= :f1 AND m.fecha < :f2 ORDER BY m.fecha")
})
public class Mensaje implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "msn_id")
    private Integer id;
    @Column(name = "msn_fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    @Column(name = "msn_contenido")
    private String contenido;
    // Not optional: setPersona must be called before persist.
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(optional = false)
    private Persona persona;
    // An Integer, so a null color can be stored.
    @Column(name = "msn_color")
    private Integer userColor;

    public Mensaje() {
    }

    public Integer getId() {
        return id;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public Integer getUserColor() {
        return userColor;
    }

    public void setUserColor(Integer userColor) {
        this.userColor = userColor;
    }

    @Override
    public int hashCode() {
        // Unsaved messages all hash to 0 and compare equal until their ids exist.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Mensaje)) {
            return false;
        }
        Mensaje other = (Mensaje) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Mensaje[" + getId() + "]";
    }
}
