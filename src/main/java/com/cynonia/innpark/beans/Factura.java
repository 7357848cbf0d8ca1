/*
 * Maps one row of the facturas table to an invoice entity holding amounts, customer and vehicle
 * data, an optional payment reference, its line items, and flags for electronic transmission and
 * credit. The persistence provider fills the fields through the annotations. The two named queries
 * select the invoices of a session and the invoices still pending transmission. The class also
 * acts as its own Comparator, ordering invoices by the numeric value of their number. Identity for
 * equals and hashCode rests only on the database-generated id.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * The isolated cache setting keeps these instances out of EclipseLink's shared cache, so each
 * persistence context loads its own copies from the database instead of seeing ones held by
 * another.
 */
@Entity
@Table(name = "facturas")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // Both queries need a named parameter bound by the caller: id is matched against the owning
    // session's key, and fecha bounds the attention date in findToTransmit. A row whose
    // transmitted flag is NULL does not satisfy transmitted = False under SQL comparison rules, so
    // only rows explicitly marked false qualify. Of those, rows with no atteDate or with one
    // strictly earlier than fecha are returned.
    @NamedQuery(name = "Factura.findBySession", query = "SELECT f FROM Factura f WHERE f.session.id = :id"),
    @NamedQuery(name = "Factura.findToTransmit", query = "SELECT f FROM Factura f WHERE f.transmitted = False AND (f.atteDate IS NULL OR f.atteDate<:fecha)")
})
public class Factura implements Serializable, Comparator<Factura> {

    private static final long serialVersionUID = 1L;
    // The database assigns this value on insert through an identity column. It stays null on a new
    // instance until the insert is flushed, and hashCode changes at that point.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "fac_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "fac_nro")
    private String nroFactura;
    @Basic(optional = false)
    @Column(name = "fac_res_dian")
    private String resDian;
    @Basic(optional = false)
    @Column(name = "fac_concepto")
    private String concepto;
    // Value, cash and IVA amounts are kept as text, so any arithmetic or numeric ordering on them
    // needs parsing by the caller.
    @Basic(optional = false)
    @Column(name = "fac_valor")
    private String valor;
    @Basic(optional = false)
    @Column(name = "fac_efectivo")
    private String efectivo;
    @Basic(optional = false)
    @Column(name = "fac_fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    // This is a required link through ses_id, and findBySession filters on this association's id.
    @JoinColumn(name = "ses_id", referencedColumnName = "ses_id")
    @ManyToOne(optional = false)
    private Session session;
    @Column(name = "fac_responsable")
    private String responsable;
    @Column(name = "fac_fecha_desde")
    private String fechaDesde;
    @Column(name = "fac_fecha_hasta")
    private String fechaHasta;
    // The factura field of ItemFactura owns this relation, so only that side writes the join
    // column. Adding an item here without setting its factura stores no link. Cascade ALL carries
    // every entity operation, including persist, merge and remove, from the invoice to its items.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "factura")
    private Collection<ItemFactura> itemCollection;
    @Basic(optional = false)
    @Column(name = "fac_iva")
    private String iva;
    @Column(name = "fac_cliente")
    private String cliente;
    @Column(name = "fac_nit")
    private String nit;
    @Column(name = "fac_placa")
    private String placa;
    @Column(name = "fac_tarifa")
    private String tarifa;
    @Column(name = "fac_time_cobro")
    private String tiempoCobro;
    @Column(name = "fac_pref")
    @Basic(optional = false)
    private String prefijo;
    @Column(name = "fac_electronica")
    private boolean electronica;
    @JoinColumn(name = "ref_id_medio", referencedColumnName = "ref_id")
    @ManyToOne
    private Referencia medioPago;
    @Column(name = "fac_extern_ref")
    private String referenciaExterna;
    @Column(name = "fac_tipo_dcto")
    private Integer tipoDcto;
    @Column(name = "fac_email")
    private String email;
    @Column(name = "fac_tech_key")
    private String techKey;
    // This flag has three states. findToTransmit picks up only false, so a NULL value keeps the
    // invoice out of that query just as true does.
    @Column(name = "fac_transmetted")
    private Boolean transmitted;
    // This date is compared against the fecha parameter of findToTransmit. A null date lets the
    // invoice through whatever fecha is.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fac_atte_date")
    private Date atteDate;
    @Column(name = "fac_o_imp_val")
    private Double otherImpVal;
    @Column(name = "fac_o_imp")
    private String otherImp;
    @Column(name = "fac_cufe")
    private String cufe;
    // Its column fac_is_credit, together with fac_credit_paytime below, is read by name in the
    // native query Mensualidad.findByRenovacion, so renaming either column also requires changing
    // that SQL.
    @Column(name = "fac_is_credit")
    private Boolean hasCredid;

    @Temporal(TemporalType.DATE)
    @Column(name = "fac_expires")
    private Date expires;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fac_credit_paytime")
    private Date creditPayment;

    public Factura() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNroFactura() {
        return nroFactura;
    }

    public void setNroFactura(String nroFactura) {
        this.nroFactura = nroFactura;
    }

    public String getResDian() {
        return resDian;
    }

    public void setResDian(String resDian) {
        this.resDian = resDian;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(String efectivo) {
        this.efectivo = efectivo;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getResponsable() {
        return responsable;
    }

    public void setResponsable(String responsable) {
        this.responsable = responsable;
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Factura[" + getId() + "]";
    }

    @Override
    public int hashCode() {
        // The hash uses only the id, so an unsaved instance hashes to 0 and gets a different hash
        // once the id is generated. A hash set that holds it from before persisting may not find
        // it afterwards.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Factura)) {
            return false;
        }
        Factura other = (Factura) object;
        // Two instances are equal when both ids are null or both ids are equal. Example: ids 5 and
        // 5 pass both tests. A null id against 5 fails the first test, and 5 against a null id
        // fails the second. Two null ids pass both tests, so any two unsaved invoices count as
        // equal.
        return (this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id));
    }

    public Collection<ItemFactura> getItemCollection() {
        return itemCollection;
    }

    public void setItemCollection(Collection<ItemFactura> itemCollection) {
        this.itemCollection = itemCollection;
    }

    public String getIva() {
        return iva;
    }

    public void setIva(String iva) {
        this.iva = iva;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public void setFechaDesde(String fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public void setFechaHasta(String fechaHasta) {
        this.fechaHasta = fechaHasta;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getTarifa() {
        return tarifa;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    public String getTiempoCobro() {
        return tiempoCobro;
    }

    public void setTiempoCobro(String tiempoCobro) {
        this.tiempoCobro = tiempoCobro;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public int compare(Factura f1, Factura f2) {
        // This ignores the instance it is called on and parses each invoice number as a Long, so
        // the order is numeric: "9" sorts before "10", where string order would put "10" first. A
        // null or non-numeric number makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(f1.getNroFactura()).compareTo(Long.valueOf(f2.getNroFactura()));
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    public boolean isElectronica() {
        return electronica;
    }

    public void setElectronica(boolean electronica) {
        this.electronica = electronica;
    }

    public Referencia getMedioPago() {
        return medioPago;
    }

    public void setMedioPago(Referencia medioPago) {
        this.medioPago = medioPago;
    }

    public String getReferenciaExterna() {
        return referenciaExterna;
    }

    public void setReferenciaExterna(String referenciaExterna) {
        this.referenciaExterna = referenciaExterna;
    }

    public Integer getTipoDcto() {
        return tipoDcto;
    }

    public void setTipoDcto(Integer tipoDcto) {

        this.tipoDcto = tipoDcto;

    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTechKey() {
        return techKey;
    }

    public void setTechKey(String techKey) {
        this.techKey = techKey;
    }

    public Boolean getTransmitted() {
        return transmitted;
    }

    public void setTransmitted(Boolean transmitted) {
        this.transmitted = transmitted;
    }

    public Date getAtteDate() {
        return atteDate;
    }

    public void setAtteDate(Date atteDate) {
        this.atteDate = atteDate;
    }

    public String getOtherImp() {
        return otherImp;
    }

    public void setOtherImp(String otherImp) {
        this.otherImp = otherImp;
    }

    public Double getOtherImpVal() {
        return otherImpVal;
    }

    public void setOtherImpVal(Double otherImpVal) {
        this.otherImpVal = otherImpVal;
    }

    public String getCufe() {
        return cufe;
    }

    public void setCufe(String cufe) {
        this.cufe = cufe;
    }

    public Boolean getHasCredid() {
        return hasCredid;
    }

    public void setHasCredid(Boolean hasCredid) {
        this.hasCredid = hasCredid;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public Date getCreditPayment() {
        return creditPayment;
    }

    public void setCreditPayment(Date creditPayment) {
        this.creditPayment = creditPayment;
    }
}
