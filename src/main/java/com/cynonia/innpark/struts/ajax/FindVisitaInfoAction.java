/*
 * Answers a dashboard request for one visit with a JSON object describing it: plate, entry and
 * exit times, invoice amount, the rate that applies and any inventory photos taken at entry. The
 * visit id comes from the visId parameter, and only a session user holding the DASHBOARD
 * permission gets data; anyone else receives an empty object. One EntityManagerFactory is built
 * per request, shared by the four JPA controllers and the billing helper, and closed in finally.
 * Any failure is logged, and whatever keys were already put are still sent.
 */
package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.InventarioVehiculo;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.beans.ZonaConfig;
import com.cynonia.innpark.jpa.control.InventarioVehiculoJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.innpark.jpa.control.ZonaConfigJpaController;
import com.cynonia.util.Formatter;
import com.cynonia.util.commons.facturas.GenerateRegularReceipt;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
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

public class FindVisitaInfoAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
            throws Exception {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario)session.getAttribute("usuario");
        JSONObject result = new JSONObject();
        
        // Without a user or this permission the whole block is skipped, and the writer below
        // prints {}.
        if (usuario!=null && usuario.hasPermiso("DASHBOARD")) {
            EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
            VisitaJpaController controller = new VisitaJpaController(manager);
            InventarioVehiculoJpaController inventarioController = new InventarioVehiculoJpaController(manager);
            ZonaConfigJpaController zConfigController = new ZonaConfigJpaController(manager);
            ParametroJpaController parametroController = new ParametroJpaController(manager);
            
            try {
                // A missing or non-numeric visId throws here, as does a null visit at the next
                // dereference; the catch logs it and the reply carries only the keys filled so
                // far.
                int id = Integer.valueOf(request.getParameter("visId"));
                Visita visita = controller.findVisita(id);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Vehiculo vehiculo = visita.getVehiculo();
                result.put("placa", vehiculo.getPlaca());
                result.put("fechaIngreso", format.format(visita.getFechaEntrada()));
                // An empty string marks a visit that has no exit time yet.
                result.put("fechaSalida", visita.getFechaSalida()!=null?format.format(visita.getFechaSalida()):"");
                
                // Visits without an invoice report an empty valor rather than zero.
                if (visita.getFactura()!=null) {
                    long valor = Long.valueOf(visita.getFactura().getValor());
                    result.put("valor", Formatter.doubleToSring(valor, 2));
                } else {
                    result.put("valor", "");
                }
                                
                // Rate text is chosen in this order: the visit's own tarifa if set, else a monthly
                // pass, else the vehicle's agreement with a computed charge, else an empty string.
                if (visita.getTarifa()==null) {                
                    //Verifica si tiene mensualidad:
                    Parametro daysMens = parametroController.findParametroByNombre("BP_MENS");
                    // Day count passed to hasMensualidadActiva; the BP_MENS parameter overrides
                    // this default of 5, and a non-numeric value throws.
                    int days = 5;
                    if (daysMens!=null) {
                        days = Integer.valueOf(daysMens.getValor());
                    }
                    if (vehiculo.hasMensualidadActiva(manager, days)) {
                        String aditional = "";
                        // An active monthly pass that the visit did not use is still reported,
                        // with a suffix appended.
                        if (!visita.isAplicaMensualidad())
                            aditional = " - No Aplica: Lote lleno.";
                        result.put("tarifa", "Mensualidad" + aditional);
                    } else if (vehiculo.getConvenio()!=null) {
                        //Tiene beneficio, se calcula con tarifa preferencial:
                        Zona zona = visita.getCurrentZona(manager);
                        ZonaConfig zonaConfig = zConfigController.findZonaConfig(zona.getId());
                        GenerateRegularReceipt facturador = new GenerateRegularReceipt();
                        Date fechaCovertura = null;
                        // Row returned for this vehicle and the current date; the code reads
                        // element 0 as a Timestamp and element 1 as a zone name.
                        Object[] datosPago = controller.findPagoDia(vehiculo.getId(), new Date());
                        if (datosPago!=null) {
                            java.sql.Timestamp t = (Timestamp)datosPago[0];
                            if (t!=null) {
                                String zon = datosPago[1].toString();
                                // Coverage only counts when that zone name matches the visit's
                                // current zone; otherwise fechaCovertura stays null when passed to
                                // getValor.
                                if (zon.equals(zona.getNombre())) {
                                    fechaCovertura = new Date(t.getTime());
                                }
                            }
                        }
                        ArrayList datos = facturador.getValor(visita, new Date(), manager, zonaConfig, fechaCovertura, zona);
                        Convenio co = vehiculo.getConvenio();
                        // Element 3 of getValor's result is read as a String: empty means the
                        // agreement applies, otherwise its text follows " - No Aplica: " after the
                        // agreement info.
                        String aditional = co.getInfo() + 
                                ((((String)datos.get(3)).equals("")) ? "" : " - No Aplica: " + datos.get(3));
                        result.put("tarifa", aditional);
                    } else {
                        result.put("tarifa", "");
                    }
                } else {
                    result.put("tarifa", visita.getTarifa());
                }
                
                //Get Inventario:
                InventarioVehiculo inventario = inventarioController.findByFecha(vehiculo.getId(), visita.getFechaEntrada());
                // The inventory is matched by vehicle and entry time; each photo key is present
                // only when its bytes exist, as a JPEG data URI the page can use directly as an
                // image source.
                if (inventario!=null) {
                    if (inventario.getDerechaTrasera()!=null) {
                        String f = "data:image/jpeg;base64," + new String(Base64.getEncoder().encode(inventario.getDerechaTrasera()));
                        result.put("fotoDT", f);
                    }
                    if (inventario.getIzquierdaDelantera()!=null) {
                        String f = "data:image/jpeg;base64," + new String(Base64.getEncoder().encode(inventario.getIzquierdaDelantera()));
                        result.put("fotoID", f);
                    }
                    if (inventario.getPedestal()!=null) {
                        String f = "data:image/jpeg;base64," + new String(Base64.getEncoder().encode(inventario.getPedestal()));
                        result.put("fotoP", f);
                    }
                }
            } catch (Exception ex) {
                LoggerManager.logException(ex);
            } finally {
                manager.close();
            }
        }
        
        // The response is written in every case, so the caller always gets a JSON object;
        // returning null tells Struts not to forward.
        PrintWriter writer = response.getWriter();
        writer.print(result);
        writer.flush();
        writer.close();
        return null;
    }
}
