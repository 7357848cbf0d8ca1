/*
 * Maps one row of estaciones to an entity with a caller-assigned id, ip and mac text, porteria and
 * monitoring flags, several billing text fields and two streaming sources. It also references two
 * Zona rows and four Camara rows. Through cascade it carries the Asura row that shares its est_id.
 * Named queries look stations up by ip or select those flagged as porteria. It holds no logic
 * beyond accessors, and equality and hashing use only the id.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * ISOLATED keeps Estacion instances out of EclipseLink's shared cache, so every persistence
 * context loads its own copy.
 */
@Entity
@Table(name = "estaciones")
@Cache(isolation=CacheIsolationType.ISOLATED)
@NamedQueries(
        {
            // The caller must bind the named parameter ip before running this query; the sibling
            // query takes no parameters.
            @NamedQuery(name = "Estacion.findByIp", query = "SELECT e FROM Estacion e WHERE e.ip = :ip"),
            @NamedQuery(name = "Estacion.findPorterias", query = "SELECT e FROM Estacion e WHERE e.porteria = True")
        }
)
public class Estacion implements Serializable 
{
    
    private static final long serialVersionUID = 1L;
    // There is no @GeneratedValue, so the id must be set before persisting; Asura uses this same
    // value as its key.
    @Id
    @Column(name = "est_id")
    @Basic(optional = false)
    private Integer id;
    @Column(name = "est_nombre")
    @Basic(optional = false)
    private String nombre;
    @Column(name = "est_ip")
    @Basic(optional = false)
    private String ip;
    @Column(name = "est_descripcion")
    private String descripcion;
    // Primitive boolean, false on a new instance; Estacion.findPorterias selects rows where it is
    // true.
    @Column(name = "est_porteria")
    private boolean porteria;
    @Column(name = "est_mac")
    private String mac;
    // Both zone links join to zona_id on the Zona table through different columns here (zona_id
    // and zon_id_02), so a station may point to two different zones or to the same one.
    @JoinColumn(name = "zona_id", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zona;
    @JoinColumn(name = "zon_id_02", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zonaMoto;
    @Column(name = "est_dian")
    private String resolucionDian;
    @Column(name = "est_nro_factura")
    private String nroFactura;
    @Column(name = "est_info_por_recibo")
    private String infoPosRecibo;
    @Column(name = "est_streaming_src1")
    private String streaming1;
    @Column(name = "est_streaming_name1")
    private String streamName1;
    @Column(name = "est_streaming_src2")
    private String streaming2;
    @Column(name = "est_streaming_name2")
    private String streamName2;
    // Inverse side of the link owned by Asura.estacion, so setting this field alone writes
    // nothing; cascade ALL carries persist, merge, remove, refresh and detach from the station to
    // its Asura.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "estacion")
    private Asura asura;
    // Plain integer column on estaciones rather than a mapped relationship, so JPA loads it as a
    // number, not as an entity.
    @Column(name = "asu_barcode_reader")
    private Integer idAsuraReader;
    // One of four Camara links, each joined through its own column to cam_id; none sets
    // optional=false, so any of them may be null.
    @JoinColumn(name = "cam_id_dt",referencedColumnName = "cam_id")
    @ManyToOne
    private Camara camDerechaTrasera;
    @JoinColumn(name = "cam_id_id",referencedColumnName = "cam_id")
    @ManyToOne
    private Camara camIzquierdaDelantera;
    @JoinColumn(name = "cam_id_p",referencedColumnName = "cam_id")
    @ManyToOne
    private Camara camPedestal;
    @Column(name = "est_use_mpop")
    private boolean useMPOP;
    // Marked non-optional, like lecturaMpop below, so both should be set before the row is
    // written.
    @Column(name = "est_latest_modified")
    @Temporal(TemporalType.TIMESTAMP)
    @Basic(optional = false)
    private Date ultimaModificacion;
    @Column(name = "est_mpop_read")
    @Basic(optional = false)
    private String lecturaMpop;
    @JoinColumn(name = "cam_id_placa",referencedColumnName = "cam_id")
    @ManyToOne
    private Camara camaraPlaca;
    // nroRemision, base and prefijo, like nroFactura above, are kept as strings; the class does no
    // arithmetic on them.
    @Column(name = "rem_no")
    private String nroRemision;
    @Column(name = "est_base")
    private String base;
    @Column(name = "est_pref")
    private String prefijo;
    @Column(name = "est_monitoreo")
    private boolean monitoreo;
    @Column(name = "est_tech_key")
    private String techKey;

    public Estacion() {
    }

    // Takes a primitive int that is boxed into the Integer id; other fields keep their defaults.
    public Estacion(int id) {
        this.id = id;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public boolean isPorteria() {
        return porteria;
    }

    public void setPorteria(boolean porteria) {
        this.porteria = porteria;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Zona getZona() {
        return zona;
    }

    public void setZona(Zona zona) {
        this.zona = zona;
    }

    public String getResolucionDian() {
        return resolucionDian;
    }

    public void setResolucionDian(String resolucionDian) {
        this.resolucionDian = resolucionDian;
    }

    public String getNroFactura() {
        return nroFactura;
    }

    public void setNroFactura(String nroFactura) {
        this.nroFactura = nroFactura;
    }

    public String getInfoPosRecibo() {
        return infoPosRecibo;
    }

    public void setInfoPosRecibo(String infoPosRecibo) {
        this.infoPosRecibo = infoPosRecibo;
    }

    public String getStreaming1() {
        return streaming1;
    }

    public void setStreaming1(String streaming1) {
        this.streaming1 = streaming1;
    }

    public String getStreamName1() {
        return streamName1;
    }

    public void setStreamName1(String streamName1) {
        this.streamName1 = streamName1;
    }

    public String getStreaming2() {
        return streaming2;
    }

    public void setStreaming2(String streaming2) {
        this.streaming2 = streaming2;
    }

    public String getStreamName2() {
        return streamName2;
    }

    public void setStreamName2(String streamName2) {
        this.streamName2 = streamName2;
    }

    public Asura getAsura() {
        return asura;
    }

    public void setAsura(Asura asura) {
        this.asura = asura;
    }

    public Integer getIdAsuraReader() {
        return idAsuraReader;
    }

    public void setIdAsuraReader(Integer idAsuraReader) {
        this.idAsuraReader = idAsuraReader;
    }

    // The hash is the id value itself, or 0 for a null id, consistent with equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    // Only ids are compared; instanceof admits subclasses, and two instances with null ids are
    // equal.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Estacion)) {
            return false;
        }
        Estacion other = (Estacion) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.Estacion[" + getId() + "]";
    }

    public Camara getCamDerechaTrasera() {
        return camDerechaTrasera;
    }

    public void setCamDerechaTrasera(Camara camDerechaTrasera) {
        this.camDerechaTrasera = camDerechaTrasera;
    }

    public Camara getCamIzquierdaDelantera() {
        return camIzquierdaDelantera;
    }

    public void setCamIzquierdaDelantera(Camara camIzquierdaDelantera) {
        this.camIzquierdaDelantera = camIzquierdaDelantera;
    }

    public Camara getCamPedestal() {
        return camPedestal;
    }

    public void setCamPedestal(Camara camPedestal) {
        this.camPedestal = camPedestal;
    }

    public boolean isUseMPOP() {
        return useMPOP;
    }

    public void setUseMPOP(boolean useMPOP) {
        this.useMPOP = useMPOP;
    }

    public Date getUltimaModificacion() {
        return ultimaModificacion;
    }

    public void setUltimaModificacion(Date ultimaModificacion) {
        this.ultimaModificacion = ultimaModificacion;
    }

    public String getLecturaMpop() {
        return lecturaMpop;
    }

    public void setLecturaMpop(String lecturaMpop) {
        this.lecturaMpop = lecturaMpop;
    }

    public Camara getCamaraPlaca() {
        return camaraPlaca;
    }

    public void setCamaraPlaca(Camara camaraPlaca) {
        this.camaraPlaca = camaraPlaca;
    }

    public String getNroRemision() {
        return nroRemision;
    }

    public void setNroRemision(String nroRemision) {
        this.nroRemision = nroRemision;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    public boolean isMonitoreo() {
        return monitoreo;
    }

    public void setMonitoreo(boolean monitoreo) {
        this.monitoreo = monitoreo;
    }

    public Zona getZonaMoto() {
        return zonaMoto;
    }

    public void setZonaMoto(Zona zonaMoto) {
        this.zonaMoto = zonaMoto;
    }

    public String getTechKey() {
        return techKey;
    }

    public void setTechKey(String techKey) {
        this.techKey = techKey;
    }
    
}
