/*
 * Maps one row of objetos_visitas: an int type code tied to a required Visita. findByVisita loads
 * the full rows of one visit, while findTiposByVisita returns just the codes, so a caller can see
 * which slots are filled without loading entities. A visit can hold several rows, and nothing in
 * this class stops two rows of one visit from carrying the same tipo.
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

// Object left in a visiting vehicle; tipo is its slot 0..7 on the panel.
@Entity
@Table(name = "objetos_visitas")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    @NamedQuery(name = "ObjetoVisita.findByVisita", query = "SELECT o FROM ObjetoVisita o WHERE o.visita.id = :id"),
    @NamedQuery(name = "ObjetoVisita.findTiposByVisita", query = "SELECT o.tipo FROM ObjetoVisita o WHERE o.visita.id = :id")
})
public class ObjetoVisita implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "obj_id")
    private Integer id;
    @JoinColumn(name = "vis_id", referencedColumnName = "vis_id")
    @ManyToOne(optional = false)
    private Visita visita;
    @Column(name = "obj_tipo")
    private int tipo;

    public ObjetoVisita() {
    }

    public Integer getId() {
        return id;
    }

    // Must be set before persisting because the join is optional = false.
    public void setVisita(Visita visita) {
        this.visita = visita;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ObjetoVisita)) {
            return false;
        }
        ObjetoVisita other = (ObjetoVisita) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.ObjetoVisita[" + getId() + "]";
    }
}
