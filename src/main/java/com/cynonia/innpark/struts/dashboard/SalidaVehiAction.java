/*
 * Handles a vehicle exit from the dashboard. It checks the session user and computes the visit
 * charge through SalidaVehiculo.generarSalida. A positive charge produces an electronic factura
 * with one tax-split item; a zero charge produces a remision when CREATE_REMISSION is enabled.
 * Each document takes its number from a per-station counter that is incremented and stored back,
 * and the factura also adds the charge to the open cash session. Optional printing builds a JSON
 * ticket for Android sessions or a PDF string for other clients, which may be pushed to the
 * station's MPOP socket in pieces. Finally the visit is saved, the vehicle is deleted or loses its
 * convenio, and the station's exit devices are opened.
 */
package com.cynonia.innpark.struts.dashboard;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.ItemFactura;
import com.cynonia.innpark.beans.ItemRemision;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Parkit;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.Remision;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.SystemConf;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.FacturaJpaController;
import com.cynonia.innpark.jpa.control.ItemFacturaJpaController;
import com.cynonia.innpark.jpa.control.ItemRemisionJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.ParkitJpaController;
import com.cynonia.innpark.jpa.control.PersonaJpaController;
import com.cynonia.innpark.jpa.control.ReferenciaJpaController;
import com.cynonia.innpark.jpa.control.RemisionJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.innpark.jpa.control.SystemConfJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.MathOperations;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.SalidaVehiculo;
import com.cynonia.util.commons.TiposDcto;
import com.cynonia.util.commons.facturas.FacturaFile;
import com.cynonia.util.log.LoggerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.json.JSONObject;

/**
 * Struts action run once per exit request; every controller it uses shares the one
 * EntityManagerFactory built inside execute.
 */
public class SalidaVehiAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A missing usuario attribute sends the user to noSession, and a user without the
        // DASHBOARD permission gets noAccess, both before any database work.
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        if (usuario == null) {
            return mapping.findForward("noSession");
        } else if (!usuario.hasPermiso("DASHBOARD")) {
            return mapping.findForward("noAccess");
        }

        // A fresh factory for the INNCPU unit is created per request; the finally block closes it
        // on every path after this point, including the error forward.
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        EstacionJpaController estacionController = new EstacionJpaController(manager);
        VisitaJpaController controller = new VisitaJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        VehiculoJpaController vehiculoController = new VehiculoJpaController(manager);
        FacturaJpaController facturaController = new FacturaJpaController(manager);
        ItemFacturaJpaController itemController = new ItemFacturaJpaController(manager);
        ItemRemisionJpaController itemRController = new ItemRemisionJpaController(manager);
        SessionJpaController sessionController = new SessionJpaController(manager);
        RemisionJpaController remisionController = new RemisionJpaController(manager);
        SystemConfJpaController systemContrller = new SystemConfJpaController(manager);
        PersonaJpaController personaController = new PersonaJpaController(manager);
        ReferenciaJpaController referenciaController = new ReferenciaJpaController(manager);

        try {

            String print = request.getParameter("print");
            // Printing is requested only when print is exactly "on"; any other value or an absent
            // parameter skips all ticket generation.
            boolean enPrint = "on".equals(print);

            String placa = request.getParameter("placa");
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // fechaS must match dd/MM/yyyy HH:mm:ss; a parse failure is caught below and yields
            // the error forward.
            Date fechaS = format.parse(request.getParameter("fechaS"));
            String ipAddress = StringOperations.getIp(request);
            // The station is found from the client IP, so the numbering counters, MPOP socket and
            // exit devices used later all belong to the machine that sent the request.
            Estacion estacion = estacionController.findByIp(ipAddress);
            int medio = Integer.valueOf(request.getParameter("medio"));
            String referenciaExterna = request.getParameter("referencia");

            // perId stays 0 when the parameter is absent, which later sends the invoice to the
            // generic buyer.
            int perId = 0;
            String strPerId = request.getParameter("perId");
            if (strPerId != null) {
                perId = Integer.valueOf(strPerId);
            }

            // Both flags are true only for the exact text "true" and are passed on to the charge
            // calculation.
            boolean enTarDia = "true".equals(request.getParameter("enTarDia"));
            boolean force24 = "true".equals(request.getParameter("force24"));
            String tarifa = request.getParameter("tarifa");

            int idVisita = Integer.valueOf(request.getParameter("idVisita"));
            Visita visita = controller.findVisita(idVisita);

            // generarSalida returns a raw list: index 0 is read as the long charge, and index 1 as
            // an int that, when not 0, is given to the vehicle controller's destroy after the
            // visit is saved.
            ArrayList dt = SalidaVehiculo.generarSalida(manager, visita, fechaS, placa, estacion, usuario.getPersona(), enTarDia, tarifa, force24);
            long valorVisita = (long) dt.get(0);
            int toDelete = (int) dt.get(1);

            Vehiculo vehiculo = visita.getVehiculo();
            Convenio convenio = vehiculo.getConvenio();
            // The cleared ocrOut flag is persisted with the other visit changes by controller.edit
            // further down.
            visita.setOcrOut(false);

            boolean enRemision = false;
            boolean enCodes = false;
            // Missing settings leave both flags false, so remisions and printed plates happen only
            // when the setting row exists and is enabled.
            SystemConf conf = systemContrller.getSystemConfByName("CREATE_REMISSION");
            if (conf != null) {
                enRemision = conf.isEnable();
            }
            conf = systemContrller.getSystemConfByName("PRINT_OUTCODES");
            if (conf != null) {
                enCodes = conf.isEnable();
            }
            String datampop = null;
            // A positive charge always produces an invoice; a zero or negative charge goes to the
            // remision branch, which does nothing unless CREATE_REMISSION is enabled.
            if (valorVisita > 0) {

                Persona persona = null;
                if (perId != 0) {
                    persona = personaController.findPersona(perId);
                }

                // currentSession must hold the id of the cash session; the invoice is tied to it
                // and its caja total grows by the charge.
                Integer idSession = (Integer) session.getAttribute("currentSession");
                Parametro iva = parametroController.findParametroByNombre("IVA");
                Parametro otherImp = parametroController.findParametroByNombre("OTHER_IMP");
                Parametro otherImpVal = parametroController.findParametroByNombre("OTHER_IMP_VAL");
                // The next number is the station's stored counter plus one, e.g. "41" gives 42;
                // the counter is written back only after the factura is created.
                long nroFactura = Long.valueOf(estacion.getNroFactura()) + 1;
                Session sess = sessionController.findSession(idSession);

                Factura fact = new Factura();
                fact.setConcepto("PARQUEO");
                // efect is required; dots are stripped, so "12.500" is stored as "12500".
                fact.setEfectivo(request.getParameter("efect").replace(".", ""));
                fact.setSession(sess);
                fact.setFecha(fechaS);
                fact.setNroFactura(Long.toString(nroFactura));
                fact.setResDian(estacion.getResolucionDian());
                fact.setResponsable(usuario.getPersona().getNombresApellidos());
                fact.setValor(Long.toString(valorVisita));
                fact.setIva(iva.getValor());

                if (otherImp != null) {
                    fact.setOtherImp(otherImp.getValor());
                }
                if (otherImpVal != null) {
                    // The extra rate is rounded to two decimals before storing and is later added
                    // to IVA when the base is split out.
                    double val = MathOperations.round(Double.valueOf(otherImpVal.getValor()), 2);
                    fact.setOtherImpVal(val);
                }

                fact.setFechaDesde(format.format(visita.getFechaEntrada()));
                fact.setFechaHasta(format.format(visita.getFechaSalida()));
                fact.setTiempoCobro(visita.getTotalHoras());
                fact.setPlaca(vehiculo.getPlaca());
                fact.setTarifa(visita.getTarifa());

                fact.setPrefijo(estacion.getPrefijo());
                fact.setElectronica(true);
                // With a chosen person, their document type code selects the TiposDcto entry; an
                // unknown code throws and ends in the error forward.
                if (persona != null) {
                    Referencia tipoDcto = persona.getTipoDcto();
                    fact.setTipoDcto(TiposDcto.valueOf(tipoDcto.getCodigoAlterno()).getCode());
                    fact.setNit(persona.getNroDcto());
                    // For NIT holders the name is nombres and apellidos joined with no separator;
                    // other document types use getNombresApellidos.
                    if ("NIT".equals(tipoDcto.getCodigoAlterno())) {
                        fact.setCliente(persona.getNombres() + persona.getApellidos());
                    } else {
                        fact.setCliente(persona.getNombresApellidos());
                    }
                    fact.setEmail(persona.getEmail());
                } else {
                    fact.setTipoDcto(TiposDcto.CC.getCode());
                    fact.setNit("222222222222");
                    fact.setCliente("CONSUMIDOR FINAL");
                    fact.setEmail(null);
                }

                Referencia medioPago = referenciaController.findReferencia(medio);
                fact.setMedioPago(medioPago);
                fact.setReferenciaExterna(referenciaExterna);

                // techKey is copied only when the station holds a non-empty value; otherwise it is
                // not set here.
                if (estacion.getTechKey() != null && !"".equals(estacion.getTechKey())) {
                    fact.setTechKey(estacion.getTechKey());
                }
                fact.setTransmitted(false);
                fact.setHasCredid(false);

                // The expiry is set to the issue date itself.
                fact.setExpires(fact.getFecha());
                facturaController.create(fact);

                visita.setFactura(fact);

                // caja is kept as text: it is parsed, increased by the charge and saved, e.g.
                // "50000" plus 11900 becomes "61900".
                sess.setCaja(Long.toString(Long.valueOf(sess.getCaja()) + valorVisita));
                sessionController.edit(sess);

                estacion.setNroFactura(Long.toString(nroFactura));
                estacionController.edit(estacion);

                // The combined rate is IVA plus the optional extra rate, and the base is the
                // charge with that rate removed: with IVA 19, extra 8 and a charge of 12700, iv is
                // 27, base is 10000.0 and the tax below is 2700.0.
                double iv = Double.valueOf(iva.getValor()) + ((fact.getOtherImpVal() != null) ? fact.getOtherImpVal() : 0);
                double base = valorVisita / (1 + (iv / 100));
                base = MathOperations.round(base, 2);

                ItemFactura item = new ItemFactura();
                item.setCantidad(1);
                item.setFactura(fact);
                item.setNombre("Parqueo");
                item.setValor(Double.toString(base));

                double imp = MathOperations.round(valorVisita - base, 2);
                item.setImpuesto(Double.toString(imp));

                itemController.create(item);

                // The saved item is also attached to the in-memory factura, so the printing calls
                // below, which receive this object, see its single line.
                ArrayList<ItemFactura> itemCollection = new ArrayList<>();
                itemCollection.add(item);
                fact.setItemCollection(itemCollection);

                if (enPrint) {
                    String code = null;
                    // With PRINT_OUTCODES enabled the plate is passed as the code to print;
                    // otherwise null is passed.
                    if (enCodes) {
                        code = vehiculo.getPlaca();
                    }

                    Parametro papperW = parametroController.findParametroByNombre("PAPPERW");
                    // Paper width defaults to 8 unless a PAPPERW parameter exists, whose value
                    // must parse as a float.
                    float w = 8;
                    if (papperW != null) {
                        w = Float.parseFloat(papperW.getValor());
                    }

                    String isAndroid = (String) session.getAttribute("isAndroid");
                    // Android sessions get a JSON ticket in toPrint and leave datampop null, so
                    // nothing goes to MPOP and no mpop attribute is set; other clients get the PDF
                    // string.
                    if ("true".equals(isAndroid)) {
                        JSONObject fac = FacturaFile.getFacturaJSON(parametroController, fact, code);
                        request.setAttribute("toPrint", fac);
                    } else {
                        datampop = FacturaFile.facturaPdf(parametroController, fact, ipAddress, code, w);
                    }
                    // Sending happens only for stations flagged for MPOP, to the station IP on the
                    // port stored in SOCKET_PORT.
                    if (estacion.isUseMPOP() && datampop != null) {
                        Parametro puertoMPOP = parametroController.findParametroByNombre("SOCKET_PORT");
                        // Payloads over 1024 characters are wrapped in brackets and sent in
                        // 1024-character pieces: 2500 characters become 2502, f is ceil(2502/1024)
                        // = 3, and the pieces cover 0-1024, 1024-2048 and 2048-2502. Shorter
                        // payloads go in one send without brackets.
                        if (datampop.length() > 1024) {
                            String toMPOP = "[" + datampop + "]";
                            int f = (int) Math.ceil(toMPOP.length() / 1024F);
                            for (int i = 0; i < f; i++) {
                                int m = (i + 1) * 1024;
                                // The last piece is clipped to the string end so substring never
                                // runs past it.
                                if (m > toMPOP.length()) {
                                    m = toMPOP.length();
                                }
                                String data0 = toMPOP.substring((i * 1024), m);
                                FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), data0);
                            }
                        } else {
                            FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), datampop);
                        }
                    }
                }
            } else {
                // The remision branch follows the invoice steps but uses the station's remision
                // counter, adds nothing to the cash session and sets no payment method, customer
                // or extra tax.
                if (enRemision) {
                    Integer idSession = (Integer) session.getAttribute("currentSession");
                    Parametro iva = parametroController.findParametroByNombre("IVA");
                    long nroRemision = Long.valueOf(estacion.getNroRemision()) + 1;
                    Session sess = sessionController.findSession(idSession);

                    Remision rem = new Remision();
                    rem.setConcepto("PARQUEO");
                    rem.setSession(sess);
                    rem.setFecha(fechaS);
                    rem.setNroRemision(Long.toString(nroRemision));
                    rem.setResponsable(usuario.getPersona().getNombresApellidos());
                    rem.setValor(Long.toString(valorVisita));
                    rem.setIva(iva.getValor());
                    rem.setFechaDesde(format.format(visita.getFechaEntrada()));
                    rem.setFechaHasta(format.format(visita.getFechaSalida()));
                    rem.setTiempoCobro(visita.getTotalHoras());
                    rem.setPlaca(vehiculo.getPlaca());
                    rem.setTarifa(visita.getTarifa());

                    remisionController.create(rem);

                    estacion.setNroRemision(Long.toString(nroRemision));
                    estacionController.edit(estacion);

                    // IVA must be integer text here because it is parsed with Integer.valueOf;
                    // with IVA 19 and a charge of 11900 the base is 11900 / 1.19, which gives
                    // 10000.0 after rounding.
                    int iv = Integer.valueOf(iva.getValor());
                    double base = (double) valorVisita / (1 + ((float) iv / 100));
                    base = MathOperations.round(base, 2);

                    ItemRemision item = new ItemRemision();
                    item.setCantidad(1);
                    item.setRemision(rem);
                    item.setNombre("Parqueo");
                    item.setValor(Double.toString(base));

                    itemRController.create(item);

                    String code = null;
                    if (enCodes) {
                        code = vehiculo.getPlaca();
                    }

                    // Remision tickets are printed only when the vehicle has no convenio or a
                    // non-private one, and the visit's aplicaMensualidad flag is off.
                    if (convenio == null || !convenio.isPrivado()) {
                        if (!visita.isAplicaMensualidad()) {

                            Parametro papperW = parametroController.findParametroByNombre("PAPPERW");
                            float w = 8;
                            if (papperW != null) {
                                w = Float.parseFloat(papperW.getValor());
                            }

                            if (enPrint) {
                                datampop = FacturaFile.remisionPdf(parametroController, rem, ipAddress, code, itemRController, w);
                            }
                            // MPOP sending needs both the station flag and a print request, and it
                            // uses the same 1024-character chunking as the invoice branch.
                            if (estacion.isUseMPOP() && enPrint) {
                                Parametro puertoMPOP = parametroController.findParametroByNombre("SOCKET_PORT");
                                if (datampop.length() > 1024) {
                                    String toMPOP = "[" + datampop + "]";
                                    int f = (int) Math.ceil(toMPOP.length() / 1024F);
                                    for (int i = 0; i < f; i++) {
                                        int m = (i + 1) * 1024;
                                        if (m > toMPOP.length()) {
                                            m = toMPOP.length();
                                        }
                                        String data0 = toMPOP.substring((i * 1024), m);
                                        FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), data0);
                                    }
                                } else {
                                    FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), datampop);
                                }
                            }
                        }
                    }
                }
            }
            // The visit is saved after both branches, so the ocrOut flag and any factura link are
            // stored even when no document was made.
            controller.edit(visita);

            // A non-zero id from generarSalida removes that vehicle. Otherwise a non-private
            // convenio is detached and saved, while a private convenio stays with the vehicle.
            if (toDelete != 0) {
                vehiculoController.destroy(toDelete);
            } else {
                if (convenio != null && !convenio.isPrivado()) {
                    vehiculo.setConvenio(null);
                    vehiculoController.edit(vehiculo);
                }
            }

            ParkitJpaController parkitController = new ParkitJpaController(manager);
            List<Parkit> parkits = parkitController.findByEstacion(estacion.getId());
            // Every parkit of this station flagged as an exit device gets updateOpen(id, true).
            for (Parkit parkit : parkits) {
                if (parkit.isTipoSalida()) {
                    parkitController.updateOpen(parkit.getId(), true);
                }
            }

            // The PDF string is exposed to the success view only when one was built.
            if (datampop != null) {
                request.setAttribute("mpop", datampop);
            }

            return mapping.findForward("success");
        } catch (Exception ex) {
            // Any exception from parsing, lookups or persistence is logged and mapped to the error
            // forward.
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }

    }
}
