/*
 * Maps one row of the parkits table to an entity holding columns for an address, a snapshot
 * directory and count, relay on and off values, GPIO names and read parameters, the last capture
 * time and a stored plate. Each row links to one Estacion and to up to two Zona rows, one through
 * zona_id_in and one through zona_id_out. The named query lists every Parkit of one Estacion by
 * that station's id. The class only stores and returns values, and identity rests solely on id,
 * which equals, hashCode and toString all use.
 */
package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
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
 * ISOLATED cache isolation keeps these instances out of EclipseLink's shared cache, so each new
 * EntityManager loads them from the database instead of from a copy shared across sessions.
 */
@Entity
@Table(name = "parkits")
@Cache(isolation = CacheIsolationType.ISOLATED)
@NamedQueries({
    // The :id parameter is compared with the id of the joined Estacion, so the result is every
    // Parkit of that station, or an empty list when none match; rows with no Estacion never match.
    @NamedQuery(name = "Parkit.findByEstacion", query = "SELECT p FROM Parkit p WHERE p.estacion.id=:id")
})
public class Parkit implements Serializable {

    private static final long serialVersionUID = 1L;
    // There is no @GeneratedValue here, so the caller must set id before persisting; the database
    // will not supply one.
    @Id
    @Basic(optional = false)
    @Column(name = "cam_id")
    private Integer id;
    @Column(name = "cam_ip")
    @Basic(optional = false)
    private String ip;
    @Column(name = "cam_take_snapshot")
    @Basic(optional = false)
    private String dirShoter;
    @Column(name = "cam_dir_gpio")
    @Basic(optional = false)
    private String gpioTrigger;
    @Column(name = "cam_set_rele_val_on")
    @Basic(optional = false)
    private String releOnValue;
    @Column(name = "cam_set_rele_val_off")
    @Basic(optional = false)
    private String releOffValue;
    @Column(name = "cam_dir_snapshots")
    @Basic(optional = false)
    private String fotoLocation;
    @Column(name = "cam_snapshots_quantity")
    @Basic(optional = false)
    private Integer cantidadFotos;
    @Column(name = "cam_name")
    private String nombre;
    // TIMESTAMP keeps both the date and the time of day of the last capture.
    @Column(name = "cam_latest_modified")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaCaptura;
    @Column(name = "cam_placa_leida")
    private String placa;
    // Two separate many-to-one links to Zona use the zona_id_in and zona_id_out columns; neither
    // is marked optional=false, so either may be null, and both may point at the same Zona.
    @JoinColumn(name = "zona_id_in", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zonaIngreso;
    @JoinColumn(name = "zona_id_out", referencedColumnName = "zona_id")
    @ManyToOne
    private Zona zonaSalida;
    @Column(name = "cam_read_parameters")
    private String lecturaParametros;
    @Column(name = "cam_gpio_in")
    private String gpioParameterName;
    // This is a primitive boolean, so a new instance starts as false rather than null; the same
    // holds for the three flags below.
    @Column(name = "cam_pendiente_to_open")
    @Basic(optional = false)
    private boolean pendienteApertura;
    @Column(name = "cam_type_in")
    private boolean tipoEntrada;
    @Column(name = "cam_type_out")
    private boolean tipoSalida;
    @Column(name = "cam_has_manual")
    private boolean manual;
    @JoinColumn(name = "est_id", referencedColumnName = "est_id")
    @ManyToOne
    private Estacion estacion;

    public Parkit() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDirShoter() {
        return dirShoter;
    }

    public void setDirShoter(String dirShoter) {
        this.dirShoter = dirShoter;
    }

    public String getGpioTrigger() {
        return gpioTrigger;
    }

    public void setGpioTrigger(String gpioTrigger) {
        this.gpioTrigger = gpioTrigger;
    }

    public String getReleOnValue() {
        return releOnValue;
    }

    public void setReleOnValue(String releOnValue) {
        this.releOnValue = releOnValue;
    }

    public String getReleOffValue() {
        return releOffValue;
    }

    public void setReleOffValue(String releOffValue) {
        this.releOffValue = releOffValue;
    }

    public String getFotoLocation() {
        return fotoLocation;
    }

    public void setFotoLocation(String fotoLocation) {
        this.fotoLocation = fotoLocation;
    }

    public Integer getCantidadFotos() {
        return cantidadFotos;
    }

    public void setCantidadFotos(Integer cantidadFotos) {
        this.cantidadFotos = cantidadFotos;
    }

    @Override
    public int hashCode() {
        // The hash is the id's hash, or 0 while id is null, which keeps it consistent with equals
        // below.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Because instanceof also accepts subclasses and rejects null, equals(null) returns false.
        if (!(object instanceof Parkit)) {
            return false;
        }
        Parkit other = (Parkit) object;
        // Two objects are equal when both ids are null or both ids hold equal values: ids 5 and 5
        // give true, 5 and null give false, and null and null give true.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        // Only the id is printed, for example com.cynonia.innpark.beans.Parkit[7], or Parkit[null]
        // before an id is set.
        return "com.cynonia.innpark.beans.Parkit[" + getId() + "]";
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Date getUltimaCaptura() {
        return ultimaCaptura;
    }

    public void setUltimaCaptura(Date ultimaCaptura) {
        this.ultimaCaptura = ultimaCaptura;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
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

    public String getLecturaParametros() {
        return lecturaParametros;
    }

    public void setLecturaParametros(String lecturaParametros) {
        this.lecturaParametros = lecturaParametros;
    }

    public String getGpioParameterName() {
        return gpioParameterName;
    }

    public void setGpioParameterName(String gpioParameterName) {
        this.gpioParameterName = gpioParameterName;
    }

    public boolean isPendienteApertura() {
        return pendienteApertura;
    }

    public void setPendienteApertura(boolean pendienteApertura) {
        this.pendienteApertura = pendienteApertura;
    }

    public boolean isTipoEntrada() {
        return tipoEntrada;
    }

    public void setTipoEntrada(boolean tipoEntrada) {
        this.tipoEntrada = tipoEntrada;
    }

    public boolean isTipoSalida() {
        return tipoSalida;
    }

    public void setTipoSalida(boolean tipoSalida) {
        this.tipoSalida = tipoSalida;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

}
