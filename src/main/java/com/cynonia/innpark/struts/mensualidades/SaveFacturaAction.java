/*
 * Issues and prints the invoice for the monthly subscription chosen by the request's "id", using
 * the payment method "medio" and the external "referencia". If the subscription has no invoice
 * yet, it builds a new electronic one from the subscription, its owner or the owner's company, the
 * tax parameters and the calling station found by client IP. That path takes the station's next
 * invoice number, adds one line item and credits the amount to the current cash session. If an
 * invoice already exists, the code records the payment on it and credits that invoice's value
 * instead. Either way, the invoice then goes to FacturaFile for Android JSON printing or for the
 * station printer, ending at "success", or at "error" on any exception.
 */
package com.cynonia.innpark.struts.mensualidades;

import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.ItemFactura;
import com.cynonia.innpark.beans.Mensualidad;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.FacturaJpaController;
import com.cynonia.innpark.jpa.control.ItemFacturaJpaController;
import com.cynonia.innpark.jpa.control.MensualidadJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.util.MathOperations;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.TiposDcto;
import com.cynonia.util.commons.facturas.FacturaFile;
import com.cynonia.util.log.LoggerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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

public class SaveFacturaAction extends Action {

    @Override
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // getSession() creates a session if needed; a fresh session has no "usuario" and goes to
        // "noSession".
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");

        if (usuario == null) {
            return mapping.findForward("noSession");
        }

        if (!usuario.hasPermiso("DASHBOARD")) {
            return mapping.findForward("noAccess");
        }

        // All seven controllers share this one factory, which the finally block closes on every
        // path.
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        EstacionJpaController estacionController = new EstacionJpaController(manager);
        MensualidadJpaController mensualidadController = new MensualidadJpaController(manager);
        VehiculoJpaController vehiculoController = new VehiculoJpaController(manager);
        SessionJpaController sessionController = new SessionJpaController(manager);
        FacturaJpaController facturaController = new FacturaJpaController(manager);
        ItemFacturaJpaController itemController = new ItemFacturaJpaController(manager);

        try {
            // The cash session id comes from the HTTP session; sess is credited in both branches
            // below.
            Integer idSession = (Integer) session.getAttribute("currentSession");
            Session sess = sessionController.findSession(idSession);
            // Integer.valueOf throws on a missing or non-numeric "id" or "medio", which ends in
            // the "error" forward.
            int id = Integer.valueOf(request.getParameter("id"));
            int idMedio = Integer.valueOf(request.getParameter("medio"));
            String referencia = request.getParameter("referencia");
            String ipAddress = StringOperations.getIp(request);
            // The station found by client IP supplies the invoice number, prefix and resolution,
            // and is also the print target.
            Estacion estacion = estacionController.findByIp(ipAddress);

            Mensualidad mensualidad = mensualidadController.findMensualidad(id);
            Factura factura = mensualidad.getFactura();
            // A subscription without an invoice gets a new one; otherwise the existing invoice is
            // paid as a credit.
            if (factura == null) {
                Persona persona = mensualidad.getPersona();
                Parametro iva = parametroController.findParametroByNombre("IVA");
                Parametro otherImp = parametroController.findParametroByNombre("OTHER_IMP");
                Parametro otherImpVal = parametroController.findParametroByNombre("OTHER_IMP_VAL");

                // Dots are removed before parsing, so a stored value "119.000" becomes 119000.0.
                double totalPagar = Double.valueOf(mensualidad.getValor().replace(".", ""));
                double efectivo = Double.valueOf(mensualidad.getEfectivo().replace(".", ""));

                String placas = "";
                ArrayList<Vehiculo> vehiculos = new ArrayList<Vehiculo>(vehiculoController.findByPersona(persona.getId()));
                // Plates are joined with " - ", so vehicles ABC123 and XYZ789 give "ABC123 -
                // XYZ789"; with no vehicles the string stays empty.
                for (int i = 0; i < vehiculos.size(); i++) {
                    if (i != 0) {
                        placas += " - ";
                    }
                    placas += vehiculos.get(i).getPlaca();
                }
                // The station stores the last number used, so "1041" gives invoice 1042; that
                // number is written back to the station only after the invoice is created.
                long nroFactura = Long.valueOf(estacion.getNroFactura()) + 1;

                factura = new Factura();
                factura.setConcepto("MENSUALIDAD");
                // The cast to long drops any fraction, so 5000.75 is stored as "5000".
                factura.setEfectivo(Long.toString((long) efectivo));
                factura.setSession(sess);
                factura.setFecha(new Date());
                factura.setResDian(estacion.getResolucionDian());
                factura.setNroFactura(Long.toString(nroFactura));
                factura.setValor(Long.toString((long) totalPagar));
                factura.setIva(iva.getValor());
                // The other-tax parameters are optional; OTHER_IMP_VAL, when present, is rounded
                // to two decimals and later added to the IVA rate.
                if (otherImp != null) {
                    factura.setOtherImp(otherImp.getValor());
                }
                if (otherImpVal != null) {
                    double val = MathOperations.round(Double.valueOf(otherImpVal.getValor()), 2);
                    factura.setOtherImpVal(val);
                }
                factura.setPrefijo(estacion.getPrefijo());
                factura.setResponsable(usuario.getPersona().getNombresApellidos());
                factura.setPlaca(placas);

                Empresa empresa = persona.getEmpresa();
                // For a person, the document type's alternate code must name a TiposDcto constant,
                // or valueOf throws; a company uses its name, NIT and email with the NIT type.
                if (empresa == null) {
                    factura.setCliente(persona.getNombresApellidos());
                    factura.setNit(persona.getNroDcto());
                    Referencia tipoDcto = persona.getTipoDcto();
                    factura.setTipoDcto(TiposDcto.valueOf(tipoDcto.getCodigoAlterno()).getCode());
                    factura.setEmail(persona.getEmail());
                } else {
                    factura.setCliente(empresa.getNombre());
                    factura.setNit(empresa.getNit());
                    factura.setEmail(empresa.getEmail());
                    factura.setTipoDcto(TiposDcto.NIT.getCode());
                }
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                factura.setFechaDesde(formatDate.format(mensualidad.getFechaInicio()));
                factura.setFechaHasta(formatDate.format(mensualidad.getFechaFin()));
                Referencia medioPago = new Referencia(idMedio);
                factura.setMedioPago(medioPago);
                // trim() throws on a missing "referencia" parameter, which ends in the "error"
                // forward.
                factura.setReferenciaExterna(referencia.trim());

                factura.setElectronica(true);
                // A null or blank station key leaves the invoice's techKey unset.
                if (estacion.getTechKey() != null && !"".equals(estacion.getTechKey())) {
                    factura.setTechKey(estacion.getTechKey());
                }
                factura.setTransmitted(false);
                factura.setHasCredid(false);
                // The expiry equals the issue time, and the invoice starts as not transmitted and
                // without credit.
                factura.setExpires(factura.getFecha());
                // The invoice is saved before the station counter, the cash session and the
                // subscription are updated to point at it.
                facturaController.create(factura);
                estacion.setNroFactura(Long.toString(nroFactura));
                estacionController.edit(estacion);
                // The cash total grows by the subscription value with dots removed, so caja
                // "250000" plus "119.000" gives "369000".
                long valActual = Long.valueOf(sess.getCaja());
                valActual += (Long.valueOf(mensualidad.getValor().replace(".", "")));
                sess.setCaja(Long.toString(valActual));
                sessionController.edit(sess);
                mensualidad.setEstacion(estacion);
                mensualidad.setFechaPago(factura.getFecha());
                mensualidad.setFactura(factura);
                mensualidadController.edit(mensualidad);
                ItemFactura item = new ItemFactura();
                item.setFactura(factura);
                item.setNombre("Mensualidad");
                // The rate is IVA plus the optional extra rate, and the base is taken out of the
                // tax-inclusive total. With a total of 119000 and a rate of 19, base = 119000 /
                // 1.19 = 100000.0 and the tax is 19000.0, each rounded to two decimals.
                double iv = Double.valueOf(iva.getValor()) + (factura.getOtherImpVal() != null ? factura.getOtherImpVal() : 0);
                double base = totalPagar / (1 + (iv / 100));
                base = MathOperations.round(base, 2);
                item.setValor(Double.toString(base));
                item.setImpuesto(Double.toString(MathOperations.round(totalPagar - base, 2)));
                item.setCantidad(1);
                itemController.create(item);
                // The item is attached in memory, so the factura passed to FacturaFile below
                // carries its single line.
                ArrayList<ItemFactura> itemCollection = new ArrayList<ItemFactura>();
                itemCollection.add(item);
                factura.setItemCollection(itemCollection);
            } else {
                // For an existing invoice, only the payment method, reference, credit-payment time
                // and cash session change; its number and amounts stay as issued.
                Referencia medioPago = new Referencia(idMedio);
                factura.setMedioPago(medioPago);
                factura.setReferenciaExterna(referencia.trim());
                factura.setCreditPayment(new Date());
                factura.setSession(sess);
                facturaController.edit(factura);
                long valActual = Long.valueOf(sess.getCaja());
                // Here the credited amount comes from the invoice value, not from the
                // subscription.
                valActual += (Long.valueOf(factura.getValor().replace(".", "")));
                sess.setCaja(Long.toString(valActual));
                sessionController.edit(sess);
            }

            Parametro papperW = parametroController.findParametroByNombre("PAPPERW");
            // Paper width defaults to 8 without a PAPPERW parameter and is used only by the
            // non-Android print path.
            float w = 8;
            if (papperW != null) {
                w = Float.parseFloat(papperW.getValor());
            }

            String isAndroid = (String) session.getAttribute("isAndroid");
            // Android clients get the invoice as JSON in the "toPrint" request attribute; the
            // others get the printable string built for the station.
            if ("true".equals(isAndroid)) {
                org.json.JSONObject fac = FacturaFile.getFacturaJSON(parametroController, factura, null);
                request.setAttribute("toPrint", fac);
            } else {
                String toMPOP = FacturaFile.facturaPdf(parametroController, factura, ipAddress, null, w);
                // Only stations flagged useMPOP receive the string, sent to the station IP on the
                // port held in SOCKET_PORT.
                if (estacion.isUseMPOP()) {
                    Parametro puertoMPOP = parametroController.findParametroByNombre("SOCKET_PORT");
                    // Large payloads are sent as two bracketed chunks
                    if (toMPOP.length() > 1024) {
                        // A string over 1024 characters is split after its 1023rd character. For
                        // 1500 characters, data0 is "[" plus 1023 characters and data1 is the
                        // other 477 plus "]"; a string of exactly 1024 is sent whole.
                        String data0 = "[" + toMPOP.substring(0, 1023);
                        String data1 = toMPOP.substring(1023, toMPOP.length()) + "]";
                        FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), data0);
                        FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), data1);
                    } else {
                        FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), toMPOP);
                    }
                }
            }
            request.setAttribute("message", "Factura emitida con éxito.");
            // An exception up to this point, printing included, leads to "error" after the saves
            // above have already run.
            return mapping.findForward("success");
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
    }
}
