/*
 * JPA entity for the amount a company agreement owes for one visit, tied to that Visita and found
 * by exit station, agreement and exit-time window. Amounts and the company are stored as text. The
 * id comes from an identity column, so it stays null until the row is inserted. The isolated cache
 * keeps these rows out of the shared EclipseLink cache, so instances live only in the persistence
 * context that read them.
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

// Amount a company convenio owes for one visit; empresa holds the company name.
@Entity
@Table(name = "facturas_empresas")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // The window is half-open. With f1 at midnight of one day and f2 at midnight of the next, a
    // visit that left exactly at the second midnight falls into the next day, not this one.
    @NamedQuery(name = "FacturaEmpresa.findByEstacionAndConvenio", query = "SELECT f FROM FacturaEmpresa f WHERE f.visita.estacionSalida.id = :estacion AND f.visita.convenio.id = :convenio AND f.visita.fechaSalida >= :f1 AND f.visita.fechaSalida < :f2")
})
public class FacturaEmpresa implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "fe_id")
    private Integer id;
    @Column(name = "fe_empresa")
    private String empresa;
    // setVisita must be called before persisting, since vis_id may not be null.
    @JoinColumn(name = "vis_id", referencedColumnName = "vis_id")
    @ManyToOne(optional = false)
    private Visita visita;
    @Column(name = "fe_valor")
    private String valor;

    public FacturaEmpresa() {
    }

    public Integer getId() {
        return id;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setVisita(Visita visita) {
        this.visita = visita;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FacturaEmpresa)) {
            return false;
        }
        FacturaEmpresa other = (FacturaEmpresa) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.FacturaEmpresa[" + getId() + "]";
    }
}
