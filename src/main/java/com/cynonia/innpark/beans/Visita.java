/*
 * JPA entity for the "visitas" table: one row per stay of a vehicle, with entry and exit times,
 * the stations and people involved at each end, validation, agreement, billing and tag/card data.
 * The named queries mostly find open stays (no exit time yet) by plate, card or UHF tag, or stays
 * whose entry, exit or validation falls in a time range for reports. appliesConvenio checks
 * whether the vehicle's agreement covers this stay. For the zone rule it calls getCurrentZona,
 * which loads the zone movements made during the stay and keeps the zone with the longest total
 * time in a transient field. Once that field holds a zone, later calls on the same instance return
 * it without querying again.
 */
package com.cynonia.innpark.beans;

import com.cynonia.innpark.jpa.control.MovimientoZonaJpaController;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManagerFactory;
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
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.annotations.Cache;

@Entity
@Cache(shared = false)
@Table(name = "visitas")
@XmlRootElement
@NamedQueries({
    // Every range query uses a half-open window (>= :f1 or :fecha1, < :f2 or :fecha2), so a visit
    // stamped exactly at the upper bound falls in the next window. "Open" queries require
    // fechaSalida IS NULL and sort newest entry first, so the first result is the most recent stay
    // still inside. findIntoTimeForTetris only returns open visits with no posicionTetris yet. The
    // three outTetris queries select exited visits that were never validated, validated visits of
    // vehicles with an agreement, and validated visits whose agreement company has hasTetris set.
    @NamedQuery(name = "Visita.findLastByPlaca", query = "SELECT v FROM Visita v WHERE v.vehiculo.placa = :placa ORDER BY v.fechaEntrada DESC"),
    @NamedQuery(name = "Visita.findByPlaca", query = "SELECT v FROM Visita v WHERE v.vehiculo.placa = :placa AND v.fechaSalida IS NULL ORDER BY v.fechaEntrada DESC"),
    @NamedQuery(name = "Visita.findByPlacaOut", query = "SELECT v FROM Visita v WHERE v.vehiculo.placa = :placa AND v.fechaSalida IS NOT NULL ORDER BY v.fechaSalida DESC"),
    @NamedQuery(name = "Visita.findIntoTimeForTetris", query = "SELECT v FROM Visita v WHERE v.empresaTetris.hasTetris = True AND v.fechaEntrada >= :f1 AND v.fechaEntrada < :f2 AND v.posicionTetris IS NULL AND v.fechaSalida IS NULL ORDER BY v.fechaEntrada"),
    @NamedQuery(name = "Visita.findUltimaVisitaByPlaca", query = "SELECT v FROM Visita v WHERE v.vehiculo.placa = :placa ORDER BY v.ultimaModificacion DESC"),
    @NamedQuery(name="Visita.findSinSalidaByPersona", query="SELECT v FROM Visita V WHERE v.fechaSalida IS NULL AND v.vehiculo.persona.id=:id ORDER BY v.ultimaModificacion"),
    @NamedQuery(name="Visita.findSinSalidaByPersonaAndPlaca", query="SELECT v FROM Visita V WHERE v.fechaSalida IS NULL AND v.vehiculo.persona.id=:id AND v.vehiculo.placa <> :placa ORDER BY v.ultimaModificacion"),
    @NamedQuery(name = "Visita.findByConvenioSession", query = "SELECT v FROM Visita v WHERE v.estacionSalida.id=:estacion AND v.fechaSalida >= :fecha1 AND v.fechaSalida < :fecha2 AND v.convenio.id=:convenio"),
    @NamedQuery(name = "Visita.findByMensualidadSession", query = "SELECT v FROM Visita v WHERE v.estacionSalida.id=:estacion AND v.fechaSalida >= :fecha1 AND v.fechaSalida < :fecha2 AND v.aplicaMensualidad=True"),
    @NamedQuery(name = "Visita.findByConvenioZonaOut", query = "SELECT v FROM Visita v WHERE v.nombreZona=:zona AND v.fechaSalida >= :fecha1 AND v.fechaSalida < :fecha2 AND v.convenio.id=:convenio"),
    @NamedQuery(name = "Visita.findByMensualidadZonaOut", query = "SELECT v FROM Visita v WHERE v.nombreZona=:zona AND v.fechaSalida >= :fecha1 AND v.fechaSalida < :fecha2 AND v.aplicaMensualidad=True"),
    @NamedQuery(name = "Visita.findByConvenioZonaIn", query = "SELECT v FROM Visita v WHERE v.nombreZona=:zona AND v.fechaEntrada >= :fecha1 AND v.fechaEntrada < :fecha2 AND v.convenio.id=:convenio"),
    @NamedQuery(name = "Visita.findByMensualidadZonaIn", query = "SELECT v FROM Visita v WHERE v.nombreZona=:zona AND v.fechaEntrada >= :fecha1 AND v.fechaEntrada < :fecha2 AND v.aplicaMensualidad=True"),
    @NamedQuery(name = "Visita.findTiempoGracia", query = "SELECT v FROM Visita v WHERE v.salidaEnGracia = True AND v.estacionSalida.id = :id AND v.fechaSalida>=:f1 AND v.fechaSalida<:f2"),
    @NamedQuery(name = "Visita.outTetris1", query = "SELECT v FROM Visita v WHERE v.empresaTetris IS NOT NULL AND v.posicionTetris IS NOT NULL AND v.fechaSalida IS NOT NULL AND v.puntoValidacion IS NULL AND v.fechaValidacion IS NULL AND v.fechaSalida>=:f1 AND v.fechaSalida<:f2"),
    @NamedQuery(name = "Visita.outTetris2", query = "SELECT v FROM Visita v WHERE v.empresaTetris IS NOT NULL AND v.posicionTetris IS NOT NULL AND v.puntoValidacion IS NOT NULL AND v.fechaValidacion IS NOT NULL AND v.vehiculo.convenio IS NOT NULL AND v.fechaValidacion>=:f1 AND v.fechaValidacion<:f2"),
    @NamedQuery(name = "Visita.outTetris3", query = "SELECT v FROM Visita v WHERE v.empresaTetris IS NULL AND v.posicionTetris IS NULL AND v.vehiculo.convenio IS NOT NULL AND v.vehiculo.convenio.empresa.hasTetris=True AND v.puntoValidacion IS NOT NULL AND v.fechaValidacion IS NOT NULL AND v.fechaValidacion>=:f1 AND v.fechaValidacion<:f2"),
    @NamedQuery(name = "Visita.findByTarjeta", query = "SELECT v FROM Visita v WHERE v.tarjeta = :tarjeta AND v.fechaSalida IS NULL ORDER BY v.fechaEntrada DESC"),
    @NamedQuery(name = "Visita.findByTagUHF", query = "SELECT v FROM Visita v WHERE v.tid = :tid AND v.epc = :epc AND v.fechaSalida IS NULL ORDER BY v.fechaEntrada DESC"),
    @NamedQuery(name="Visita.findSinSalidaByFecha", query="SELECT v FROM Visita v WHERE v.fechaSalida IS NULL and v.fechaEntrada < :fecha")    
})
public class Visita implements Serializable {

    private static final long serialVersionUID = 1L;
    // Generated by the database on insert, so it is null until the entity is persisted and
    // flushed; equals and hashCode depend on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "vis_id")
    private Integer id;
    // Required column; appliesConvenio, getCurrentZona and both movement lookups read it without a
    // null check.
    @Column(name = "vis_fecha_in")
    @Temporal(TemporalType.TIMESTAMP)
    @Basic(optional = false)
    private Date fechaEntrada;
    // Null while the vehicle is still inside. The open-visit queries test it with IS NULL, and the
    // movement lookups use the current time in its place.
    @Column(name = "vis_fecha_out")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaSalida;
    // Sort key for findUltimaVisitaByPlaca and both findSinSalidaByPersona queries, not the entry
    // time.
    @Column(name = "vis_latest_modification")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaModificacion;
    // Stored as text, like tarifa and horasCalculas, so no arithmetic is done on it here.
    @Column(name = "vis_total_horas")
    private String totalHoras;    
    @Column(name = "vis_tarifa")
    private String tarifa;
    // Mandatory join. appliesConvenio dereferences getVehiculo() before any null test, so a visit
    // without a vehicle throws there.
    @JoinColumn(name = "vehi_id", referencedColumnName = "vehi_id")
    @ManyToOne(optional = false)
    private Vehiculo vehiculo;
    @Column(name = "vis_horas_calculadas")
    private String horasCalculas;
    // Station of entry; estacionSalida, not this one, is the station filtered by the session and
    // grace-period queries.
    @JoinColumn(name = "est_id_in", referencedColumnName = "est_id")
    @ManyToOne
    private Estacion estacionEntrada;
    @JoinColumn(name = "est_id_out", referencedColumnName = "est_id")
    @ManyToOne
    private Estacion estacionSalida;
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne
    private Persona persona;
    // Persons recorded for the entry (responsable1) and, below, the exit (responsable2); both
    // share the per_id key space with persona.
    @JoinColumn(name = "per_id_responsable1", referencedColumnName = "per_id")
    @ManyToOne
    private Persona responsableIngreso;
    @JoinColumn(name = "per_id_responsable2", referencedColumnName = "per_id")
    @ManyToOne
    private Persona responsableSalida;
    // Compared with the agreement's required point in appliesConvenio; outTetris1 selects exited
    // visits where it is still null.
    @JoinColumn(name = "pun_id", referencedColumnName = "pun_id")
    @ManyToOne
    private PuntoValidacion puntoValidacion;
    // Company whose hasTetris flag findIntoTimeForTetris checks; posicionTetris stays null until a
    // position is assigned.
    @JoinColumn(name = "empr_id_tetris", referencedColumnName = "empr_id")
    @ManyToOne
    private Empresa empresaTetris;
    @Column(name = "vis_tetris_in")
    private Integer posicionTetris;
    // Compared in appliesConvenio with the lot size the owner's company has for the current zone;
    // a null value skips that check.
    @Column(name = "vis_pos_lote")
    private Integer posicionLote;    
    // Primitive flag, so it defaults to false and the mensualidad queries match only rows
    // explicitly set to true.
    @Column(name = "vis_applies_mensualidad")
    private boolean aplicaMensualidad;
    @Column(name = "vis_fecha_validacion")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaValidacion;
    // Zone name saved as text and matched by the zone report queries; it is separate from the
    // transient zona computed from movements.
    @Column(name = "vis_zona")        
    private String nombreZona;
    // Agreement recorded on the visit. appliesConvenio checks the vehicle's agreement instead, not
    // this field.
    @JoinColumn(name = "con_id", referencedColumnName = "con_id")
    @ManyToOne
    private Convenio convenio;        
    @Column(name = "vis_valid_ocr_in")
    private boolean ocrIn;
    @Column(name = "vis_valid_ocr_out")
    private boolean ocrOut;
    @JoinColumn(name = "fac_id", referencedColumnName = "fac_id")
    @ManyToOne
    private Factura factura;
    @JoinColumn(name = "st_id", referencedColumnName = "st_id")
    @ManyToOne
    private Sticker sticker;
    // Matched by findTiempoGracia together with the exit station and exit time range.
    @Column(name = "vis_out_gracia")
    private boolean salidaEnGracia;    
    @Column(name = "vis_fecha_barrera")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaBarrera;
    // Not persisted. It caches the result of getCurrentZona for the life of this instance and is
    // null again after every load from the database.
    @Transient
    private Zona zona;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "vis_tdia_hasta")
    private Date tarifaDiaHasta;
    // findByTagUHF matches tid and epc together, so both must be stored for that lookup to find
    // the visit.
    @Column(name = "vis_tid")
    private String tid;
    @Column(name = "vis_epc")
    private String epc;
    // Card identifier matched by findByTarjeta among visits without an exit time.
    @Column(name = "vis_tarjeta")
    private String tarjeta;
    @Column(name = "vis_in_altered")
    private boolean inAltered;
    @Column(name = "vis_out_altered")
    private boolean outAltered;    
    @Column(name = "vis_obj")
    private String observation;
    

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Vehiculo getVehiculo() {
        return vehiculo;
    }

    public void setVehiculo(Vehiculo vehiculo) {
        this.vehiculo = vehiculo;
    }

    public String getHorasCalculas() {
        return horasCalculas;
    }

    public void setHorasCalculas(String horasCalculas) {
        this.horasCalculas = horasCalculas;
    }

    public Date getFechaEntrada() {
        return fechaEntrada;
    }

    public void setFechaEntrada(Date fechaEntrada) {
        this.fechaEntrada = fechaEntrada;
    }

    public Date getFechaSalida() {
        return fechaSalida;
    }

    public void setFechaSalida(Date fechaSalida) {
        this.fechaSalida = fechaSalida;
    }

    public Estacion getEstacionEntrada() {
        return estacionEntrada;
    }

    public void setEstacionEntrada(Estacion estacionEntrada) {
        this.estacionEntrada = estacionEntrada;
    }

    public Estacion getEstacionSalida() {
        return estacionSalida;
    }

    public void setEstacionSalida(Estacion estacionSalida) {
        this.estacionSalida = estacionSalida;
    }

    @Override
    public String toString() {
        // Uses only the id, so an unsaved visit prints as "[null]".
        return "com.cynonia.innpark.beans.Visita[" + getId() + "]";
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public Date getUltimaModificacion() {
        return ultimaModificacion;
    }

    public void setUltimaModificacion(Date ultimaModificacion) {
        this.ultimaModificacion = ultimaModificacion;
    }   

    @Override
    public int hashCode() {
        // Unsaved visits hash to 0, and the hash changes once the database assigns an id. A visit
        // placed in a hash-based collection before persisting will not be found by its new hash
        // afterwards.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Visita)) {
            return false;
        }
        Visita other = (Visita) object;
        // Two visits with null ids compare equal, and a saved visit never equals an unsaved one.
        // Example: ids null and null give (false or true) and true, which is true. Ids 5 and null
        // give true and 5.equals(null), which is false.
        return (this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id));
    }    

    public Persona getResponsableIngreso() {
        return responsableIngreso;
    }

    public void setResponsableIngreso(Persona responsableIngreso) {
        this.responsableIngreso = responsableIngreso;
    }

    public Persona getResponsableSalida() {
        return responsableSalida;
    }

    public void setResponsableSalida(Persona responsableSalida) {
        this.responsableSalida = responsableSalida;
    }
    
    // Returns a two-element list: a Boolean telling whether the vehicle's agreement applies, then
    // a message, which is empty on success or when there is no agreement. The checks run in a
    // fixed order and the first failure returns: dates, hours, zone, validation, lot. Because of
    // that order, the zone lookup only hits the database after the date and hour checks pass.
    // Agreement dates must be yyyyMMdd strings, or the ParseException is thrown to the caller.
    public ArrayList appliesConvenio(EntityManagerFactory manager) throws ParseException {        
        ArrayList resultado = new ArrayList();
        Date entrada = getFechaEntrada();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(entrada);        
        // Entry time as fractional hours, e.g. 14:30 gives 14 + 30/60 = 14.5, compared against the
        // agreement's hour bounds.
        float h = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60F);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Formatting and reparsing with yyyyMMdd drops the time of day, so the date checks compare
        // whole days. A stay entering at 23:50 on the agreement's last day still passes.
        entrada = format.parse(format.format(entrada));        
        Convenio convenio = getVehiculo().getConvenio();
        
        if (convenio == null) {
            resultado.add(false);
            resultado.add("");            
            return resultado;
        }
        // Both date bounds are inclusive: only a day strictly before fechaInicio or strictly after
        // fechaFin is rejected, and a null bound leaves that side open.
        if ((convenio.getFechaInicio() != null) && (entrada.compareTo(format.parse(convenio.getFechaInicio())) < 0)) {            
            resultado.add(false);
            resultado.add("Fuera de la fecha del Convenio.");            
            return resultado;
        } else if ((convenio.getFechaFin() != null) && (entrada.compareTo(format.parse(convenio.getFechaFin())) > 0)) {            
            resultado.add(false);
            resultado.add("Fuera de la fecha del Convenio.");            
            return resultado;
        } else if ((convenio.getHoraInicioF() != null) && (convenio.getHoraInicioF() > h)) {            
            resultado.add(false);
            resultado.add("Fuera de la hora del Convenio.");            
            return resultado;
        } else if ((convenio.getHoraFinF() != null) && (convenio.getHoraFinF() < h)) {            
            resultado.add(false);
            resultado.add("Fuera de la hora del Convenio.");            
            return resultado;
        } else if (convenio.getZona() != null) {
            if (getCurrentZona(manager) == null) {                
                resultado.add(false);
                resultado.add("Fuera de la Zona " + convenio.getZona().getNombre() + " del Convenio.");                
                return resultado;
            } else if (!getCurrentZona(manager).getId().equals(convenio.getZona().getId())) {                
                resultado.add(false);
                resultado.add("Fuera de la Zona " + convenio.getZona().getNombre() + " del Convenio.");                
                return resultado;
            }
        }
        // Rejected only when the agreement requires a validation point, the visit's point differs,
        // and the visit has neither a sticker nor a validation time; any one of those three is
        // enough to pass.
        if (convenio.getPuntoValidacion() != null && !convenio.getPuntoValidacion().equals(getPuntoValidacion()) && this.getSticker() == null && this.getFechaValidacion() == null) {            
            resultado.add(false);
            resultado.add("Sin validación.");            
            return resultado;
        } else if (getVehiculo() != null && getPosicionLote() != null) {  
            Persona propietario = getVehiculo().getPersona();
            if (propietario != null){
                Empresa empresa = propietario.getEmpresa();
                Zona z = getCurrentZona(manager);
                if (empresa != null && z != null){
                    int cantidadLote = 0;
                    List<EmpresaZona> empresasZona = empresa.getZonasConfigs();
                    // If the company has no config for the current zone, cantidadLote stays 0 and any
                    // positive lot position counts as a full lot.
                    for (EmpresaZona empresaZona : empresasZona){
                        // Matches by Zona.equals against the zone computed for this stay, taking
                        // the first config found.
                        if (empresaZona.getZona().equals(z)){
                            cantidadLote = empresaZona.getCantidadLote();
                            break;
                        }
                    }
                    // Position strictly greater than the capacity means full. With a lot of 10,
                    // position 10 passes and 11 fails.
                    if (getPosicionLote() > cantidadLote){
                        resultado.add(false);
                        resultado.add("Lote lleno.");
                        return resultado;
                    }
                }    
            }
        }
        resultado.add(true);
        resultado.add("");        
        return resultado;
    }

    // Loads the vehicle's zone movements between the entry time and the exit time, or now while
    // the stay is open. A missing vehicle is queried with id 0. Any exception yields an empty
    // list, which getCurrentZona then reports as no zone.
    public Collection<MovimientoZona> getMovimientoZonaCollection(EntityManagerFactory manager) {        
        MovimientoZonaJpaController controller= new MovimientoZonaJpaController(manager);
        try{
            Calendar calendar = Calendar.getInstance();            
            calendar.setTime(getFechaEntrada());
            // Starts the window one second before the entry time, so the window begins just ahead
            // of the recorded entry.
            calendar.add(Calendar.SECOND, -1);
            
            Date fechaIn = calendar.getTime();            
            return controller.findByVehiculoAndFechas(getVehiculo() != null? getVehiculo().getId() : 0, fechaIn, getFechaSalida() != null? getFechaSalida() : new Date());
        }
        catch(Exception ex)
        {
            return new ArrayList<MovimientoZona>();
        }
    }

    // Same lookup for an explicit vehicle id, but the window starts exactly at the entry time,
    // without the one-second shift.
    public Collection<MovimientoZona> getMovimientoZonaCollection(EntityManagerFactory manager, int idVehiculo) {        
        MovimientoZonaJpaController controller= new MovimientoZonaJpaController(manager);
        try{
            return controller.findByVehiculoAndFechas(idVehiculo, getFechaEntrada(), getFechaSalida() != null? getFechaSalida() : new Date());
        }
        catch(Exception ex)
        {
            return new ArrayList<MovimientoZona>();
        }
    }
    
    // Returns the zone where the stay accumulated the most time, summing repeated stays in the
    // same zone. The result is cached in the transient zona field. Open movements are measured up
    // to the moment of the first call, so later calls on the same instance do not reflect further
    // time spent.
    public Zona getCurrentZona(EntityManagerFactory manager) {
        if (this.zona != null) {
            return zona;
        }
        // Keys are zones and values their accumulated milliseconds. A zone seen again is removed
        // and re-inserted with its old total plus the new stay. Example: zone A for 30 min, B for
        // 20 min, then A for 15 min leaves A with 2,700,000 and B with 1,200,000, so A is
        // returned.
        Map<Zona, Long> map = new HashMap<Zona, Long>();
        Collection<MovimientoZona> movimientosZona = getMovimientoZonaCollection(manager);
        // No movements means no zone; nothing is cached, so the next call queries again.
        if (movimientosZona.isEmpty()) {
            return null;
        }        
        long mayor = 0;
        Zona zonaMayor = null;
        for (MovimientoZona movimiento : movimientosZona) {
            long aux = 0;
            for (Zona z : map.keySet()) {
                if (z.equals(movimiento.getZona())) {
                    aux = map.get(z);
                    map.remove(z);
                    break;
                }
            }
            Calendar calIn = Calendar.getInstance();
            Calendar calOut = Calendar.getInstance();
            calIn.setTime(movimiento.getFechaEntrada());
            // A movement without an exit time is counted up to now.
            calOut.setTime(movimiento.getFechaSalida()!= null ? movimiento.getFechaSalida() : new Date());
            long milisIn = calIn.getTimeInMillis();
            long milisOut = calOut.getTimeInMillis();
            long diff = milisOut - milisIn;
            map.put(movimiento.getZona(), diff + aux);
            // mayor tracks the largest total inserted so far, and zonaMayor the zone that reached
            // it last.
            if (mayor <= (diff + aux)) {
                mayor = (diff + aux);
                zonaMayor = movimiento.getZona();
            }
        }
        // Stored even when it is null, but a null value does not prevent the lookup from running
        // again on the next call.
        this.zona = zonaMayor;        
        return this.zona;
    }

    public PuntoValidacion getPuntoValidacion() {
        return puntoValidacion;
    }

    public void setPuntoValidacion(PuntoValidacion puntoValidacion) {
        this.puntoValidacion = puntoValidacion;
    }

    public String getTotalHoras() {
        return totalHoras;
    }

    public void setTotalHoras(String totalHoras) {
        this.totalHoras = totalHoras;
    }

    public Integer getPosicionTetris() {
        return posicionTetris;
    }

    public void setPosicionTetris(Integer posicionTetris) {
        this.posicionTetris = posicionTetris;
    }

    public String getTarifa() {
        return tarifa;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    public Integer getPosicionLote() {
        return posicionLote;
    }

    public void setPosicionLote(Integer posicionLote) {
        this.posicionLote = posicionLote;
    }            

    public boolean isAplicaMensualidad() {
        return aplicaMensualidad;
    }

    public void setAplicaMensualidad(boolean aplicaMensualidad) {
        this.aplicaMensualidad = aplicaMensualidad;
    }

    public Date getFechaValidacion() {
        return fechaValidacion;
    }

    public void setFechaValidacion(Date fechaValidacion) {
        this.fechaValidacion = fechaValidacion;
    }          

    public Convenio getConvenio() {
        return convenio;
    }

    public void setConvenio(Convenio convenio) {
        this.convenio = convenio;
    }            

    public boolean isOcrIn() {
        return ocrIn;
    }

    public void setOcrIn(boolean ocrIn) {
        this.ocrIn = ocrIn;
    }

    public boolean isOcrOut() {
        return ocrOut;
    }

    public void setOcrOut(boolean ocrOut) {
        this.ocrOut = ocrOut;
    }

    public Empresa getEmpresaTetris() {
        return empresaTetris;
    }

    public void setEmpresaTetris(Empresa empresaTetris) {
        this.empresaTetris = empresaTetris;
    }

    public Factura getFactura() {
        return factura;
    }

    public void setFactura(Factura factura) {
        this.factura = factura;
    }        

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public boolean isSalidaEnGracia() {
        return salidaEnGracia;
    }

    public void setSalidaEnGracia(boolean salidaEnGracia) {
        this.salidaEnGracia = salidaEnGracia;
    }

    public Date getFechaBarrera() {
        return fechaBarrera;
    }

    public void setFechaBarrera(Date fechaBarrera) {
        this.fechaBarrera = fechaBarrera;
    }    

    public String getNombreZona() {
        return nombreZona;
    }

    public void setNombreZona(String nombreZona) {
        this.nombreZona = nombreZona;
    }  

    public Date getTarifaDiaHasta() {
        return tarifaDiaHasta;
    }

    public void setTarifaDiaHasta(Date tarifaDiaHasta) {
        this.tarifaDiaHasta = tarifaDiaHasta;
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

    public String getTarjeta() {
        return tarjeta;
    }

    public void setTarjeta(String tarjeta) {
        this.tarjeta = tarjeta;
    }

    public boolean isInAltered() {
        return inAltered;
    }

    public void setInAltered(boolean inAltered) {
        this.inAltered = inAltered;
    }

    public boolean isOutAltered() {
        return outAltered;
    }

    public void setOutAltered(boolean outAltered) {
        this.outAltered = outAltered;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }      
}
