/*
 * Maps one row of copiloto_vehiculo: a plate with its tid and epc codes, a category, state and
 * balance fields, and a mandatory link to the ListaCopiloto the row belongs to. The named queries
 * look rows up by plate or by codes, and the code lookups return rows from the most recent list
 * first. equals compares ids only, while hashCode returns a constant, so the hash does not change
 * when the database assigns the id.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Objects;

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

@Entity
@Table(name = "copiloto_vehiculo")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // Both code queries reach fecha through lista and sort on it in descending order, so the first
    // result comes from the newest list; findByCodigos needs both epc and tid to match, while
    // findByTID matches on tid alone.
    @NamedQuery(name = "PlacaCopiloto.findByPlaca", query = "SELECT p FROM PlacaCopiloto p WHERE p.placa = :placa"),
    @NamedQuery(name = "PlacaCopiloto.findByCodigos", query = "SELECT p FROM PlacaCopiloto p WHERE p.epc=:epc AND p.tid=:tid ORDER BY p.lista.fecha DESC"),
    @NamedQuery(name = "PlacaCopiloto.findByTID", query = "SELECT p FROM PlacaCopiloto p WHERE p.tid=:tid ORDER BY p.lista.fecha DESC")
})
public class PlacaCopiloto implements Serializable {

    private static final long serialVersionUID = 1L;
    // IDENTITY generation leaves id null on a new instance until the row is inserted and the
    // database supplies the value.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "vh_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "vh_placa")
    private String placa;
    @Basic(optional = false)
    @Column(name = "vh_tid")
    private String tid;
    @Basic(optional = false)
    @Column(name = "vh_epc")
    private String epc;
    @Basic(optional = false)
    @Column(name = "vh_categoria")
    private String categoria;
    @Basic(optional = false)
    @Column(name = "vh_estado")
    private Byte estado;
    @Basic(optional = false)
    @Column(name = "vh_est_saldo")
    private Byte estadoSaldo;
    @Basic(optional = false)
    @Column(name = "vh_saldo")
    private Integer saldo;
    @Basic(optional = false)
    @Column(name = "vh_sal_bajo")
    private Boolean saldoBajo;
    @Basic(optional = false)
    @Column(name = "vh_cuenta_v")
    private Integer cuentaVehiculo;
    // optional=false makes this link mandatory, so a ListaCopiloto must be set before the instance
    // is persisted; the join uses the lisId column on both sides.
    @JoinColumn(name = "lisId", referencedColumnName = "lisId")
    @ManyToOne(optional = false)
    private ListaCopiloto lista;

    public PlacaCopiloto() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public Byte getEstado() {
        return estado;
    }

    public void setEstado(Byte estado) {
        this.estado = estado;
    }

    public Byte getEstadoSaldo() {
        return estadoSaldo;
    }

    public void setEstadoSaldo(Byte estadoSaldo) {
        this.estadoSaldo = estadoSaldo;
    }

    public Integer getSaldo() {
        return saldo;
    }

    public void setSaldo(Integer saldo) {
        this.saldo = saldo;
    }

    public Boolean getSaldoBajo() {
        return saldoBajo;
    }

    public void setSaldoBajo(Boolean saldoBajo) {
        this.saldoBajo = saldoBajo;
    }

    public Integer getCuentaVehiculo() {
        return cuentaVehiculo;
    }

    public void setCuentaVehiculo(Integer cuentaVehiculo) {
        this.cuentaVehiculo = cuentaVehiculo;
    }

    public ListaCopiloto getLista() {
        return lista;
    }

    public void setLista(ListaCopiloto lista) {
        this.lista = lista;
    }

    @Override
    public int hashCode() {
        // The constant hash keeps an instance findable in a hash set or map across the insert that
        // assigns its id, but it puts every instance in the same bucket.
        int hash = 3;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass, unlike instanceof, treats an instance of a subclass as unequal even
        // when it has the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PlacaCopiloto other = (PlacaCopiloto) obj;
        // Objects.equals treats two null ids as equal, so two instances that have not yet been
        // inserted compare equal.
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.PlacaCopiloto[id=" + id + ']';
    }

}
