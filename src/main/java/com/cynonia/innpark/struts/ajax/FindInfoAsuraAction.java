/*
 * Polled for the session station's Asura device, it acts on data read through
 * PanelServlet.proccessData. For type 1 it returns the device's pending view text. For type 2 it
 * finds the scanned plate, stamps the barrier time on that plate's last visit and returns a code
 * of 1, 0 or 2. The device's pending flags are cleared through AsuraJpaController once data is
 * consumed. Nothing is done without usuario and estacion in the session, and errors are only
 * logged.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Asura;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.MovimientoZona;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Parkit;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.jpa.control.AsuraJpaController;
import com.cynonia.innpark.jpa.control.MovimientoZonaJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.ParkitJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlet.PanelServlet;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindInfoAsuraAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		
		Usuario usuario = (Usuario) session.getAttribute("usuario");

		// The answer stays an empty string when there is no user, station, device or matching
		// data, or when an error comes before a code is set.
		String result = "";
		if (usuario != null) {
			EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
			VisitaJpaController visitaController = new VisitaJpaController(emf);
			ParkitJpaController parkitController = new ParkitJpaController(emf);
			AsuraJpaController asuraController = new AsuraJpaController(emf);
			ParametroJpaController parametroController = new ParametroJpaController(emf);
			MovimientoZonaJpaController movimientoController = new MovimientoZonaJpaController(emf);
			try {
				
				Estacion estacion = (Estacion) session.getAttribute("estacion");
				if (estacion!=null){
					Asura asura = estacion.getAsura();
					if (asura!=null){
						if (asura.getTipo()==1){
							// Views data is a JSON object keyed by the device id as a string. The
							// pending flag is cleared only when a key for this device is present.
							JSONObject data = (JSONObject) PanelServlet.proccessData("views", null);
							String idAsuara = asura.getId().toString();
							if (data.has(idAsuara)){
								result = data.getString(idAsuara);
								asuraController.updateInfoPending(asura.getId(), false);
							}
						}else if (asura.getTipo()==2){
							String placa = null;
							// Barcodes data is an array of id/barcode objects. The first entry
							// whose id matches this device gives the plate.
							JSONArray data = (JSONArray) PanelServlet.proccessData("barcodes", null);
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = data.getJSONObject(i);
								if (asura.getId() == obj.getInt("id")) {
									placa = obj.getString("barcode");
									break;
								}
							}
							if (placa != null) {
								Visita visita = visitaController.findLastByPlaca(placa);
								// Only a visit with an exit time but no barrier time is stamped. A
								// visit with no exit time answers 1, and any other case, including
								// no visit, answers 2.
								if (visita != null && visita.getFechaSalida() != null && visita.getFechaBarrera() == null) {
									Date now = new Date();
									long millisNow = now.getTime();
									Parametro parametro = parametroController.findParametroByNombre("MINUTO_GRACIA");
									// Grace minutes default to 0 when MINUTO_GRACIA is absent. A
									// non-numeric value throws, and the exception is logged.
									int minutos = (parametro != null) ? Integer.valueOf(parametro.getValor()) : 0;

									Calendar calendar = Calendar.getInstance();
									calendar.setTime(visita.getFechaSalida());
									calendar.add(Calendar.MINUTE, minutos);
									long millis = calendar.getTimeInMillis();
									visita.setFechaBarrera(now);
									// The barrier time is saved on the existing visit before the
									// object is reused below, so the original row keeps it.
									visitaController.edit(visita);
									// With an exit at 10:00 and 15 grace minutes, the limit is
									// 10:15. A scan at 10:20 is past it and answers 1, while a
									// scan at 10:10 answers 0.
									if (millisNow - millis > 0) {
										// Past the grace limit, the same object becomes a new
										// visit. The id is nulled so create inserts a row, the
										// entry time becomes the old exit time, and the
										// exit-related fields are cleared.
										visita.setId(null);
										
										visita.setConvenio(null);
										visita.setEmpresaTetris(null);
										// The exit station is kept before it is cleared, because
										// its IP and zone fill the zone movement below.
										Estacion est = visita.getEstacionSalida();
										visita.setEstacionSalida(null);
										visita.setFactura(null);
										visita.setFechaEntrada(visita.getFechaSalida());
										visita.setFechaBarrera(null);
										visita.setUltimaModificacion(visita.getFechaSalida());
										visita.setFechaSalida(null);
										visita.setFechaValidacion(null);
										visita.setHorasCalculas(null);
										visita.setPosicionTetris(null);
										visita.setPuntoValidacion(null);
										visita.setResponsableSalida(null);
										visita.setSalidaEnGracia(false);
										visita.setSticker(null);
										visita.setTarifa(null);
										visita.setTotalHoras(null);
										visita.setNombreZona(null);
										visita.setAplicaMensualidad(false);
										visita.setTarifaDiaHasta(null);
										visitaController.create(visita);												
										
										MovimientoZona movimiento = new MovimientoZona();
										movimiento.setFechaEntrada(visita.getFechaEntrada());
										movimiento.setIpEntrada(est.getIp());
										Vehiculo vehiculo = visita.getVehiculo();
										movimiento.setVehiculo(vehiculo);
										movimiento.setZona(est.getZona());
										movimientoController.create(movimiento);
										
										result = "1";
									} else {
										result = "0";

										// Within the grace period, every exit-type Parkit of the
										// session station is marked open.
										List<Parkit> parkits = parkitController.findByEstacion(estacion.getId());
										for (Parkit parkit : parkits) {
											if (parkit.isTipoSalida()) {
												parkitController.updateOpen(parkit.getId(), true);
											}
										}
									}
								} else if (visita != null && visita.getFechaSalida() == null) {
									result = "1";
								} else {
									result = "2";
								}
								
								// Cleared whenever a plate was found, whichever code was chosen.
								asuraController.updateBarcodePending(asura.getId(), false);
							}							
						}
					}
					
				}else{
					System.out.println("ESTACIÓN ES NULA");
				}
			} catch (Exception ex) {
				LoggerManager.logException(ex);
			} finally {
				emf.close();
			}
		}

		PrintWriter out = response.getWriter();
		out.print(result);
		out.flush();
		out.close();

		return null;
	}
}
