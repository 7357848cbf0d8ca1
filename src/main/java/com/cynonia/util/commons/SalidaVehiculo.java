/*
 * Closes a parking visit when the vehicle leaves. If a plate typed at the exit belongs to an
 * existing vehicle record, that record replaces the visit's vehicle. The method then computes the
 * charge through GenerateRegularReceipt and fills the visit's exit fields. After that it closes
 * the open zone movements, updates the company's lot counter, records a company invoice and clears
 * a temporary company assignment. The vehicle swap must run first, because every later step reads
 * the chosen vehicle and its convenio.
 */
package com.cynonia.util.commons;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.EmpresaZona;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.FacturaEmpresa;
import com.cynonia.innpark.beans.MovimientoZona;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.beans.ZonaConfig;
import com.cynonia.innpark.jpa.control.EmpresaJpaController;
import com.cynonia.innpark.jpa.control.FacturaEmpresaJpaController;
import com.cynonia.innpark.jpa.control.MovimientoZonaJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.innpark.jpa.control.ZonaConfigJpaController;
import com.cynonia.util.commons.facturas.GenerateRegularReceipt;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;

public class SalidaVehiculo {

    /**
     * Returns a two-element list: the visit value taken from index 2 of getValor's result, boxed
     * as Long, then toDelete as an Integer. toDelete is 0 when no vehicle record was replaced;
     * otherwise it is the replaced record's id. enTarDia and force24 are passed unchanged to
     * getValor.
     */
    public static ArrayList generarSalida(EntityManagerFactory manager,Visita visita, Date fechaS, String placa, Estacion estacion, Persona responsable, boolean enTarDia, String tarifa, boolean force24) throws Exception {
        VisitaJpaController controller = new VisitaJpaController(manager);
        MovimientoZonaJpaController movimientoController = new MovimientoZonaJpaController(manager);
        EmpresaJpaController empresaController = new EmpresaJpaController(manager);
        VehiculoJpaController vehiculoController = new VehiculoJpaController(manager);
        ZonaConfigJpaController zConfigController = new ZonaConfigJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        Zona zona = visita.getCurrentZona(manager);
        Vehiculo vehiculo = visita.getVehiculo();
        // Holds the id of the vehicle record replaced by an existing one with the same plate. It
        // stays 0 when no replacement happens, and later selects which vehicle id the movements
        // are fetched by.
        int toDelete = 0;
        if (vehiculo.getPlaca().equals("") && !"".equals(placa)) {
            Vehiculo auxVehiculo = vehiculoController.findByPlaca(placa);
            // No vehicle has this plate yet, so the visit's own vehicle simply takes it.
            if (auxVehiculo == null) {
                vehiculo.setPlaca(placa);
                vehiculoController.edit(vehiculo);
            }
            else
            {
                Convenio convenioAsignado = auxVehiculo.getConvenio();
                Parametro daysMens = parametroController.findParametroByNombre("BP_MENS");
                // The day count comes from parameter BP_MENS and defaults to 5 when that parameter
                // is missing; a non-numeric value makes Integer.valueOf throw, aborting the exit.
                int days = 5;
                if (daysMens != null)
                {
                    days = Integer.valueOf(daysMens.getValor());
                }
                // The existing vehicle keeps its own convenio if that convenio is private, or if
                // it has an active mensualidad for the given days; otherwise it takes the convenio
                // of the visit's vehicle.
                if (convenioAsignado == null || (!convenioAsignado.isPrivado() && !auxVehiculo.hasMensualidadActiva(manager, days))) {
                    auxVehiculo.setConvenio(vehiculo.getConvenio());
                }
                toDelete = vehiculo.getId();
                vehiculo = auxVehiculo;
                vehiculoController.edit(vehiculo);
                visita.setVehiculo(vehiculo);
            }
        }

        ZonaConfig zonaConfig = zConfigController.findZonaConfig(zona.getId());
        GenerateRegularReceipt facturador = new GenerateRegularReceipt();
        Date fechaCovertura = null;
        // Coverage comes from a day payment (index 0 timestamp, index 1 zone) only when the paid
        // zone matches the current zone name; a payment made in another zone leaves fechaCovertura
        // null.
        Object[] datosPago = controller.findPagoDia(vehiculo.getId(), fechaS);
        if (datosPago != null) {
            Timestamp timestamp = (Timestamp) datosPago[0];
            if (timestamp != null) {
                String zon = datosPago[1].toString();
                if (zon.equals(zona.getNombre()))
                {
                    fechaCovertura = new Date(timestamp.getTime());
                }
            }
        }
        
        visita.setTarifa(tarifa);
        ArrayList result = facturador.getValor(visita, fechaS, manager, zonaConfig, fechaCovertura, enTarDia, zona, force24);
        
        // tarifaDiaHasta becomes the later of the coverage date and the receipt's calendarIn. For
        // example, coverage 18:00 and calendarIn 20:00 give 20:00. Without a calendarIn it is the
        // coverage date, possibly null.
        if (facturador.getCalendarIn() != null) {
            Date tarifaHasta = facturador.getCalendarIn().getTime();
            if (fechaCovertura != null && fechaCovertura.compareTo(tarifaHasta) > 0) {
                visita.setTarifaDiaHasta(fechaCovertura);
            } else {
                visita.setTarifaDiaHasta(tarifaHasta);
            }
        } else {
            visita.setTarifaDiaHasta(fechaCovertura);
        }
        visita.setEstacionSalida(estacion);
        visita.setFechaSalida(fechaS);
        visita.setHorasCalculas((String)result.get(0));
        visita.setUltimaModificacion(fechaS);
        visita.setResponsableSalida(responsable);
        visita.setTotalHoras((String)result.get(1));
        visita.setNombreZona(zona.getNombre());
        long valorVisita = (long)result.get(2);
        // After a vehicle replacement, movements are looked up by the replaced id, so the ones
        // recorded under it are still found. Each open movement is moved to the current vehicle
        // and closed with the exit time and station IP.
        ArrayList<MovimientoZona> movimientos = new ArrayList<>(visita.
                getMovimientoZonaCollection(manager, toDelete != 0 ? toDelete : vehiculo.getId()));
        for (MovimientoZona movimiento : movimientos) {
            if (movimiento.getFechaSalida() == null) {

                movimiento.setVehiculo(vehiculo);
                movimiento.setFechaSalida(fechaS);
                movimiento.setIpSalida(estacion.getIp());
                movimientoController.edit(movimiento);
            }
        }

        Convenio convenio = vehiculo.getConvenio();
        Persona propietario = vehiculo.getPersona();
        Empresa empresa = null;
        if (propietario != null)
        {
            empresa = propietario.getEmpresa();
        }
        // Frees one lot slot of the owner's company in this zone, but only when the counter is
        // positive and the visit's position lies within cantidadLote. For example, counter 3,
        // cantidad 10 and position 7 give 2; position 12 leaves it at 3.
        if (vehiculo.isHasLote() && visita.getPosicionLote() != null && empresa != null) {
            EmpresaZona ez = null;
            List<EmpresaZona> empresasZona = empresa.getZonasConfigs();
            for(EmpresaZona empresaZona : empresasZona) {
                if (empresaZona.getZona().equals(zona)) {
                    ez = empresaZona;
                    break;
                }
            }
            if (ez != null) {
                int contLote = ez.getContadorLote();
                if (contLote > 0 && (visita.getPosicionLote() <= ez.getCantidadLote())) {
                    empresasZona.remove(ez);
                    ez.setContadorLote(contLote - 1);
                    empresasZona.add(ez);
                    empresa.setZonasConfigs(empresasZona);
                    empresaController.edit(empresa);
                }
            }
        }
        // A company invoice is created only for a company-backed convenio on a visit with a
        // convenio and no sticker; its amount is index 4 of getValor's result.
        if (convenio != null && convenio.getEmpresa()!= null && visita.getConvenio() != null && visita.getSticker() == null) {
            FacturaEmpresaJpaController facturaEmpresaController = new FacturaEmpresaJpaController(manager);
            FacturaEmpresa factura = new FacturaEmpresa();
            factura.setEmpresa(convenio.getEmpresa()!= null? convenio.getEmpresa().getNombre() : "");
            factura.setVisita(visita);
            long valor = (long)result.get(4);
            factura.setValor(Long.toString(valor));
            facturaEmpresaController.create(factura);
        }
        // A temporary company assignment lasts one visit: convenio, owner and lot flag are cleared
        // so the next entry starts without them.
        if (vehiculo.isEmpresaTemporal())
        {
            vehiculo.setConvenio(null);
            vehiculo.setPersona(null);
            vehiculo.setHasLote(false);
            vehiculo.setEmpresaTemporal(false);
            vehiculoController.edit(vehiculo);
        }
        ArrayList r = new ArrayList();
        r.add(valorVisita);
        r.add(toDelete);
        return r;
    }
}
