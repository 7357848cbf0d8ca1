/*
 * JPA entity for a log-book note: text, date and time as strings, the writing Persona, a type
 * number and the station IP. Callers set the fields and persist. The id comes from an identity
 * column and is null until insert. Two queries read one day's notes, either for a person or for a
 * station, ordered by id, and the isolated cache keeps the rows out of the shared EclipseLink
 * cache.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;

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

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

// Log-book note; fecha (yyyyMMdd) and hora are kept as strings, ip is the writing station's.
@Entity
@Table(name = "minutas")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // fecha is compared as a string, so the caller must pass exactly the stored form. Ordering by
    // id lists the notes in the order their ids were assigned.
    @NamedQuery(name = "Minuta.findByPersonaAndFecha", query = "SELECT m FROM Minuta m WHERE m.persona.id = :id AND m.fecha = :fecha ORDER BY m.id"),
    @NamedQuery(name = "Minuta.findByIpAndFecha", query = "SELECT m FROM Minuta m WHERE m.ip = :ip AND m.fecha = :fecha ORDER BY m.id")
})
public class Minuta implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "min_id")
    private Integer id;
    @Column(name = "min_anotacion")
    private String anotacion;
    @Column(name = "min_fecha")
    private String fecha;
    @Column(name = "min_hora")
    private String hora;
    // Not optional: setPersona must run before persist.
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(optional = false)
    private Persona persona;
    // A primitive int, so a note whose type was never set is stored as 0.
    @Column(name = "min_tipo")
    private int tipo;
    @Column(name = "min_ip")
    private String ip;

    public Minuta() {
    }

    public Integer getId() {
        return id;
    }

    public String getAnotacion() {
        return anotacion;
    }

    public void setAnotacion(String anotacion) {
        this.anotacion = anotacion;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    // Write-only here; the IP is read back through findByIpAndFecha rather than through a getter.
    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public int hashCode() {
        // All unsaved notes hash to 0 and equal one another until ids are assigned.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Minuta)) {
            return false;
        }
        Minuta other = (Minuta) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Minuta[" + getId() + "]";
    }
}
