package com.cynonia.innpark.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * Entity for one row of zonas_config, keyed by zone id. The isolated cache keeps these rows out of
 * the shared cache, so each session reads its own copy.
 */
@Entity
@Table(name = "zonas_config")
/*
 * Se usa el cache aislado para esta configuracion por cada zona.
 */
@Cache(isolation = CacheIsolationType.ISOLATED)
public class ZonaConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "zon_id")
    private Integer id;

    // true si la zona siempre se cobra 24h ese dia.
    @Basic(optional = false)
    @Column(name = "zon_24")
    private boolean e24h;
    // true si la zona se corta a media noche y se re inicia.
    @Basic(optional = false)
    @Column(name = "zon_24h_corte")
    private boolean corte24h;
    // Valor unico por dia que aplica para la zona
    @Basic(optional = false)
    @Column(name = "zon_val_dia")
    private String valorDia;
    // Aplica para zonas de 24, minimo de horas para cobrar el valor del dia.
    @Basic(optional = false)
    @Column(name = "zon_min_horas_d")
    private Integer minHorasDia;
    /*
     * Horas 1 y 2 para determinar el cobro por minutos y por hora. Son obligatorias.
     */
    @Basic(optional = false)
    @Column(name = "zon_h1")
    private Byte h1;
    @Basic(optional = false)
    @Column(name = "zon_h2")
    private Byte h2;
    // Valor por hora de la zona.
    @Column(name = "zon_v_hora")
    private String valorHora;
    // Tspv en minuto
    @Column(name = "zon_gra_t")
    private String tiempoGratitud;
    // Valor del tiempo de tspv
    @Column(name = "zon_gra_v")
    private String valorGratitud;
    /*
     * Condiciona el valor del dia si es calculado exclusivamente por minutos.
     */
    @Column(name = "zon_val_dia_min")
    private Boolean valDiaForMinutes;

    public ZonaConfig() {
    }

    /**
     * The hash uses only id, to match equals. Id 7 gives 79*5+7 = 402, and a null id gives 395.
     * Changing id while the instance sits in a hash set makes it unreachable there.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * Equality needs the exact same class and an equal id. Two unsaved instances with null id
     * therefore compare equal, and subclass instances never equal this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ZonaConfig other = (ZonaConfig) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.innpark.beans.ZonaConfig[id=" + id + "]";
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isE24h() {
        return e24h;
    }

    public void setE24h(boolean e24h) {
        this.e24h = e24h;
    }

    public boolean isCorte24h() {
        return corte24h;
    }

    public void setCorte24h(boolean corte24h) {
        this.corte24h = corte24h;
    }

    public String getValorDia() {
        return valorDia;
    }

    public void setValorDia(String valorDia) {
        this.valorDia = valorDia;
    }

    public Integer getMinHorasDia() {
        return minHorasDia;
    }

    public void setMinHorasDia(Integer minHorasDia) {
        this.minHorasDia = minHorasDia;
    }

    public Byte getH1() {
        return h1;
    }

    public void setH1(Byte h1) {
        this.h1 = h1;
    }

    public Byte getH2() {
        return h2;
    }

    public void setH2(Byte h2) {
        this.h2 = h2;
    }

    public String getValorHora() {
        return valorHora;
    }

    public void setValorHora(String valorHora) {
        this.valorHora = valorHora;
    }

    public String getTiempoGratitud() {
        return tiempoGratitud;
    }

    public void setTiempoGratitud(String tiempoGratitud) {
        this.tiempoGratitud = tiempoGratitud;
    }

    public String getValorGratitud() {
        return valorGratitud;
    }

    public void setValorGratitud(String valorGratitud) {
        this.valorGratitud = valorGratitud;
    }

    /**
     * The column is not marked mandatory, so this may return null, and unboxing it directly would
     * throw.
     */
    public Boolean getValDiaForMinutes() {
        return valDiaForMinutes;
    }

    public void setValDiaForMinutes(Boolean valDiaForMinutes) {
        this.valDiaForMinutes = valDiaForMinutes;
    }

}
