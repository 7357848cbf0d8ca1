/*
 * Maps one row of the anpr table to a device configuration entity. The entity holds a network
 * address and port, login credentials, an actuator address with on and off values, optional
 * restriction bounds, an enabled flag, and the latest plate reading with its time. A device
 * optionally belongs to a station and may point to one entry zone and one exit zone. The three
 * named queries find devices by enabled flag, by IP or by entry zone, and equality rests on the
 * id.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * Instances are kept out of EclipseLink's shared cache, so a reading stored through one
 * persistence context is loaded from the database by the others.
 */
@Entity
@Table(name = "anpr")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // findEnabled returns only rows set to true, leaving out NULL as well as false. findByIp
    // expects an ip parameter matched exactly. findZonIn expects a zona parameter compared with
    // the entry zone's id, so a device with only an exit zone never matches it.
    @NamedQuery(name = "HkAnpr.findEnabled", query = "SELECT h FROM HkAnpr h WHERE h.enabled = True"),
    @NamedQuery(name = "HkAnpr.findByIp", query = "SELECT h FROM HkAnpr h WHERE h.ip=:ip"),
    @NamedQuery(name = "HkAnpr.findZonIn", query = "SELECT h FROM HkAnpr h WHERE h.zonaIngreso.id=:zona")}
)
public class HkAnpr implements Serializable {

    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "anpr_id")
    private Integer id;
    @Column(name = "anpr_name")
    private String nombre;
    @Column(name = "anpr_ip")
    @Basic(optional = false)
    private String ip;
    @Column(name = "anpr_port")
    private Integer port;
    @Column(name = "anpr_user")
    @Basic(optional = false)

    private String user;
    @Column(name = "anpr_pass")
    @Basic(optional = false)
    private String password;
    @Column(name = "anpr_tipo")
    private Byte tipo;
    @Column(name = "anpr_act_ip")
    private String ipActuador;
    @Column(name = "anpr_act_port")
    private Integer portActuador;
    @Column(name = "anpr_act_on")
    private String actuadorOn;
    @Column(name = "anpr_act_off")
    private String actuadorOff;
    @Column(name = "anpr_has_restrict")
    private Boolean hasRestrict;
    // The start and end of the restriction window are stored as floats in columns h0 and h1.
    // Nothing in this class checks that the start lies below the end or that hasRestrict is set.
    @Column(name = "anpr_h0")
    private Float inicioRestrict;
    @Column(name = "anpr_h1")
    private Float finRestrict;
    // This is held as a plain integer column rather than a mapped relation, so no join or
    // existence check applies to it.
    @Column(name = "ant_id")
    private Integer idAntena;
    @Column(name = "anpr_en")
    private Boolean enabled;
    @Column(name = "auth_digest")
    private Boolean digiest;
    @JoinColumn(name = "est_id", referencedColumnName = "est_id")
    @ManyToOne
    private Estacion estacion;
    // The latest plate read and its timestamp live on the device row itself, so each new reading
    // overwrites the previous one.
    @Column(name = "anpr_reading")
    private String plate;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "anpr_lastreading")
    private Date lastReading;
    // The entry and exit zones are two separate nullable links to the same Zona key column, and
    // only the entry one is used by findZonIn.
    @JoinColumn(name = "zon_id_in", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zonaIngreso;
    @JoinColumn(name = "zon_id_out", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zonaSalida;

    @Override
    public String toString() {
        // This prints only the id, e.g. HkAnpr{id=3}, so credentials and related entities never
        // appear in the text.
        return "HkAnpr{" + "id=" + id + '}';
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant. That keeps the hash consistent with equals
        // even while the id is null or changes on insert, but all instances share one hash bucket.
        int hash = 7;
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
        // The classes must match exactly, so an instance of a subclass never equals an HkAnpr.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final HkAnpr other = (HkAnpr) obj;
        // Ids are compared with null allowed on both sides. Two unsaved devices with null ids are
        // equal, ids 3 and 3 match, and 3 against null does not.
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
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

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Byte getTipo() {
        return tipo;
    }

    public void setTipo(Byte tipo) {
        this.tipo = tipo;
    }

    public String getIpActuador() {
        return ipActuador;
    }

    public void setIpActuador(String ipActuador) {
        this.ipActuador = ipActuador;
    }

    public Integer getPortActuador() {
        return portActuador;
    }

    public void setPortActuador(Integer portActuador) {
        this.portActuador = portActuador;
    }

    public String getActuadorOn() {
        return actuadorOn;
    }

    public void setActuadorOn(String actuadorOn) {
        this.actuadorOn = actuadorOn;
    }

    public String getActuadorOff() {
        return actuadorOff;
    }

    public void setActuadorOff(String actuadorOff) {
        this.actuadorOff = actuadorOff;
    }

    public Boolean getHasRestrict() {
        return hasRestrict;
    }

    public void setHasRestrict(Boolean hasRestrict) {
        this.hasRestrict = hasRestrict;
    }

    public Float getInicioRestrict() {
        return inicioRestrict;
    }

    public void setInicioRestrict(Float inicioRestrict) {
        this.inicioRestrict = inicioRestrict;
    }

    public Float getFinRestrict() {
        return finRestrict;
    }

    public void setFinRestrict(Float finRestrict) {
        this.finRestrict = finRestrict;
    }

    public Integer getIdAntena() {
        return idAntena;
    }

    public void setIdAntena(Integer idAntena) {
        this.idAntena = idAntena;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getDigiest() {
        return digiest;
    }

    public void setDigiest(Boolean digiest) {
        this.digiest = digiest;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Date getLastReading() {
        return lastReading;
    }

    public void setLastReading(Date lastReading) {
        this.lastReading = lastReading;
    }

    public Zona getZonaIngreso() {
        return zonaIngreso;
    }

    public void setZonaIngreso(Zona zonaIngreso) {
        this.zonaIngreso = zonaIngreso;
    }

    public Zona getZonaSalida() {
        return zonaSalida;
    }

    public void setZonaSalida(Zona zonaSalida) {
        this.zonaSalida = zonaSalida;
    }

}
