/*
 * JPA entity for a company, looked up by name or NIT through the autocomplete query, that holds
 * its per-zone lot settings as EmpresaZona rows. The id is assigned outside the class and only the
 * zone list can be replaced, so the other values are read-only here. Equality and hash code rest
 * on the id alone.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "empresas")
@NamedQueries({
    // The same :term is compared with the upper-cased name and with the NIT as stored. A pattern
    // such as %900% can match either column, but letters in the term match names only if the
    // caller upper-cases them. Results are sorted by name.
    @NamedQuery(name = "Empresa.findForAutoComplete", query = "SELECT e FROM Empresa e WHERE UPPER(e.nombre) LIKE :term OR e.nit LIKE :term ORDER BY e.nombre")
})
public class Empresa implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "empr_id")
    private Integer id;
    @Column(name = "empr_nit")
    private String nit;
    @Column(name = "empr_nombre")
    private String nombre;
    @Column(name = "empr_email")
    private String email;
    @Column(name = "empr_tetris")
    private boolean hasTetris;
    // Lot per zone; cascade so that edit(empresa), a merge, saves the counters.
    @OneToMany(mappedBy = "empresa", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private List<EmpresaZona> zonasConfigs = new ArrayList<>();

    public Empresa() {
    }

    public Integer getId() {
        return id;
    }

    public String getNit() {
        return nit;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEmail() {
        return email;
    }

    // Returns the held list itself, not a copy, so callers edit the counters in place.
    public List<EmpresaZona> getZonasConfigs() {
        return zonasConfigs;
    }

    public void setZonasConfigs(List<EmpresaZona> zonasConfigs) {
        this.zonasConfigs = zonasConfigs;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Empresa)) {
            return false;
        }
        Empresa other = (Empresa) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Empresa[" + getId() + "]";
    }
}
