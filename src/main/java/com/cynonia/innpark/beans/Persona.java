/*
 * Maps personas rows: names, document type and number, email, an optional Empresa, and the inverse
 * side of the Usuario login. Two named queries find a person by email or by document type id plus
 * number. Here the id starts at 0 rather than null, and equality and hash use it, so two new
 * persons compare equal until each is inserted.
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
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "personas")
@NamedQueries({
    @NamedQuery(name = "Persona.findByEmail", query = "SELECT p FROM Persona p WHERE p.email = :email"),
    @NamedQuery(name = "Persona.findByDcto", query = "SELECT p FROM Persona p WHERE p.tipoDcto.id = :tipo AND p.nroDcto = :nro")
})
public class Persona implements Serializable {

    private static final long serialVersionUID = 1L;
    // Starts at 0 like Vehiculo: callers test getId() == 0 to tell a new person.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "per_id")
    private Integer id = 0;
    @Column(name = "per_nombres")
    private String nombres;
    @Column(name = "per_apellidos")
    private String apellidos;
    @Column(name = "per_nro_dcto")
    private String nroDcto;
    @JoinColumn(name = "per_tipo_dcto", referencedColumnName = "ref_id")
    @ManyToOne
    private Referencia tipoDcto;
    @Column(name = "per_email")
    private String email;
    @JoinColumn(name = "empr_id", referencedColumnName = "empr_id")
    @ManyToOne
    private Empresa empresa;
    // Inverse side: the persona field of Usuario owns the join, so getUsuario returns null for a
    // person with no usuarios row.
    @OneToOne(mappedBy = "persona")
    private Usuario usuario;

    public Persona() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    // Same text as the native SQL p.per_nombres+' '+p.per_apellidos.
    public String getNombresApellidos() {
        // Null parts are printed as the text null: with nombres "A" and apellidos null the result
        // is "A null".
        return nombres + " " + apellidos;
    }

    public String getNroDcto() {
        return nroDcto;
    }

    public void setNroDcto(String nroDcto) {
        this.nroDcto = nroDcto;
    }

    public Referencia getTipoDcto() {
        return tipoDcto;
    }

    public void setTipoDcto(Referencia tipoDcto) {
        this.tipoDcto = tipoDcto;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    @Override
    public int hashCode() {
        // With the initial id 0, every unsaved person hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Persona)) {
            return false;
        }
        Persona other = (Persona) object;
        // Compares the ids, so two persons that both still hold the initial 0 are equal.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Persona[" + getId() + "]";
    }
}
