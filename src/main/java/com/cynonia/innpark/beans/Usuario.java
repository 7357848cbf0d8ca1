/*
 * Maps usuarios rows keyed by the same per_id as their Persona; the persona relation reuses that
 * column read-only, so the id field alone decides the stored key. findByUsuario looks a user up by
 * login name, and findByDcto goes through the persona's document type and number. hasPermiso
 * parses the permission list on every call. Only clave and logging can be changed through this
 * class.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

// Login of a Persona (same per_id); clave is Encrypter.encrypt text, permisos comma-separated codes.
@Entity
@Table(name = "usuarios")
@NamedQueries({
    @NamedQuery(name = "Usuario.findByUsuario", query = "SELECT u FROM Usuario u WHERE u.usuario = :usuario"),
    @NamedQuery(name = "Usuario.findByDcto", query = "SELECT u FROM Usuario u WHERE u.persona.tipoDcto.id = :tipo AND u.persona.nroDcto = :nro")
})
public class Usuario implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "per_id")
    private Integer id;
    // insertable and updatable are false, so the per_id column is written from id and changing
    // persona never changes the key.
    @JoinColumn(name = "per_id", referencedColumnName = "per_id", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private Persona persona;
    @Basic(optional = false)
    @Column(name = "usu_usuario")
    private String usuario;
    @Column(name = "usu_clave")
    private String clave;
    // "A" = password kept here (the only kind the login pages handle).
    @Column(name = "usu_tipo_autenticacion")
    private String tipoAutenticacion;
    // true once the user has changed the initial password.
    @Column(name = "usu_logging")
    private boolean logging;
    @Column(name = "usu_permisos")
    private String permisos;
    @OneToMany(mappedBy = "usuario")
    private Collection<Asura> asuraCollection = new ArrayList<>();

    public Usuario() {
    }

    public Integer getId() {
        return id;
    }

    public Persona getPersona() {
        return persona;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getTipoAutenticacion() {
        return tipoAutenticacion;
    }

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean hasPermiso(String codigo) {
        // Splits on commas along with any spaces around them and tests for an exact code: with
        // "ADM, CAJ ,REP", hasPermiso("CAJ") is true and hasPermiso("CA") false. A space before
        // the first code stays part of it. Null permisos gives false, and an empty string yields
        // one empty code.
        return permisos != null && Arrays.asList(permisos.split("\\s*,\\s*")).contains(codigo);
    }

    public Collection<Asura> getAsuraCollection() {
        // Starts as an empty list, so a new user iterates zero items rather than null; the usuario
        // field of Asura owns this relation (mappedBy).
        return asuraCollection;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Usuario)) {
            return false;
        }
        Usuario other = (Usuario) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Usuario[" + getId() + "]";
    }
}
