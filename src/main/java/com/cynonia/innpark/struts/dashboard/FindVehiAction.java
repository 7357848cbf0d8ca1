/*
 * Finds the open parking visit for the exit dashboard and writes a JSON reply straight to the
 * response instead of forwarding. A visit is looked up by id, where the request may also change
 * the vehicle's agreement, sticker or plate, or else by plate. For a visit with no exit date it
 * prices the stay with GenerateRegularReceipt, adds agreement text and counts a transaction on the
 * user's work session. Otherwise it reports an error and may suggest plates that are close to the
 * one typed. All controllers share one EntityManagerFactory, and a copy of the summary is sent to
 * the Asura display tied to the caller's station.
 */
package com.cynonia.innpark.struts.dashboard;

import com.cynonia.innpark.beans.Asura;
import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.PuntoValidacion;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Sticker;
import com.cynonia.innpark.beans.SystemConf;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.beans.ZonaConfig;
import com.cynonia.innpark.jpa.control.AsuraJpaController;
import com.cynonia.innpark.jpa.control.ConvenioJpaController;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.PuntoValidacionJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.innpark.jpa.control.StickerJpaController;
import com.cynonia.innpark.jpa.control.SystemConfJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.innpark.jpa.control.ZonaConfigJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.facturas.GenerateRegularReceipt;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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
import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindVehiAction extends Action
{
    // Levenshtein distance between two plates
    private int editDistance(String x,String y)
    {
        // c[i][j] holds the distance between the first i characters of x and the first j
        // characters of y; row 0 and column 0 are the cost of building from empty.
        int[][] c=new int[x.length()+1][y.length()+1];
        int r=0;
        if(x.length()==0)
            return y.length();
        if(y.length()==0)
            return x.length();
        c[0][0]=0;
       
        for(int i=1;i<=x.length();i++)
            c[i][0]=i;
        for(int j=1;j<=y.length();j++)
            c[0][j]=j;
        // Each cell takes the cheapest of a substitution or match on the diagonal, a deletion from
        // above and an insertion from the left. For example, "ABC123" and "ABC128" differ only in
        // the last character, so the result is 1.
        for(int i=1;i<=x.length();i++)
        {
            for(int j=1;j<=y.length();j++)
            {
                if(x.charAt(i-1)!=y.charAt(j-1))
                    r=c[i-1][j-1]+1;
                else
                    r=c[i-1][j-1];
                r=Math.min(r,c[i-1][j]+1);
                r=Math.min(r,c[i][j-1]+1);
                c[i][j]=r;
            }
        }
        return c[x.length()][y.length()];
    }
    
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario)session.getAttribute("usuario");
        JSONObject respuesta = new JSONObject();
        MessageResources messages = getResources(request);
        // The login and permission checks run before any persistence objects are created.
        if(usuario == null)
            return mapping.findForward("noSession");
        if(!usuario.hasPermiso("DASHBOARD"))
            return mapping.findForward("noAccess");
        
        // msn holds the refusal text used when the visit's agreement is already validated.
        String msn = "";
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        VisitaJpaController controller = new VisitaJpaController(emf);
        AsuraJpaController asuraController = new AsuraJpaController(emf);
        EstacionJpaController estacionController = new EstacionJpaController(emf);
        SessionJpaController sessionController = new SessionJpaController(emf);
        VehiculoJpaController vehiculoController = new VehiculoJpaController(emf);
        StickerJpaController stickerController = new StickerJpaController(emf);
        PuntoValidacionJpaController puntoController = new PuntoValidacionJpaController(emf);
        ConvenioJpaController convenioController = new ConvenioJpaController(emf);
        ZonaConfigJpaController zConfigController = new ZonaConfigJpaController(emf);
        ParametroJpaController parametroController = new ParametroJpaController(emf);
        SystemConfJpaController systemController = new SystemConfJpaController(emf);
        try
        {
            // altered records that the client supplied the exit time, so the visit can be flagged
            // and priced at that time instead of the present.
            boolean altered = false;
            Date now = new Date();
            String fechaOut = request.getParameter("fechaOut");
            if(fechaOut != null && !fechaOut.isEmpty())
            {
                request.setAttribute("fechaOut", fechaOut);
                // The exit time must match "yyyyMMdd HH:mm:ss"; a parse failure goes to the catch
                // block and returns the generic error.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                now = format.parse(fechaOut);
                altered = true;
            }
            // The day count from parameter BP_MENS is passed to every hasMensualidadActiva check
            // below; it defaults to 5 when the parameter is absent.
            Parametro daysMens = parametroController.findParametroByNombre("BP_MENS");
            int days = 5;
            if(daysMens != null)
                days = Integer.valueOf(daysMens.getValor());
            String infoAsura = "";
            // The plate is uppercased before it is used for lookup, as the new plate, and for the
            // distance comparison.
            String placa = request.getParameter("placa").toUpperCase();
            Zona zona = null;
            Visita visita;
            if(request.getParameter("idVisita") != null)
            {
                int idVisita = 0;
                String code = request.getParameter("idVisita");
                // codes containing '*' carry the id in hexadecimal
                if(code.contains("*"))
                    idVisita = Integer.valueOf(code.replace("*",""),16);
                else
                    idVisita = Integer.valueOf(code);
                visita = controller.findVisita(idVisita);
                zona = visita.getCurrentZona(emf);
                Vehiculo auxVehiculo = visita.getVehiculo();
                boolean en = true;
                // A visit that already has a validation point cannot have its agreement or sticker
                // changed; en blocks both branches below.
                if(visita.getPuntoValidacion() != null)
                {
                    en = false;
                    msn = "El convenio aplicado ya fue validado. "
                            + "No es posible cambiar el convenio del vehículo.";
                }
                if(request.getParameter("idSticker") != null)
                {
                    if(en)
                    {
                        int idSticker = Integer.valueOf(request.getParameter("idSticker"));
                        Sticker sticker = stickerController.findSticker(idSticker);
                        Convenio convenioAsignado = auxVehiculo.getConvenio();
                        String tipoV = "A";
                        // The sticker is applied only if the vehicle has no agreement, or has a
                        // non-private one with no active monthly pass, and the sticker's type is
                        // "A". Otherwise nothing changes and no message is set.
                        if((convenioAsignado == null ||
                           (!convenioAsignado.isPrivado() && !auxVehiculo.hasMensualidadActiva(emf,days))) 
                                && sticker.getTipo().equals(tipoV))
                        {
                            auxVehiculo.setConvenio(sticker.getConvenio());
                            vehiculoController.edit(auxVehiculo);
                            // The validation point is chosen by the caller's IP address.
                            PuntoValidacion p = puntoController.findByIp(StringOperations.getIp(request));
                            visita.setPuntoValidacion(p);
                            visita.setFechaValidacion(now);
                            visita.setSticker(sticker);
                            controller.edit(visita);
                            // Marking the sticker as in use ties it to this visit until it is
                            // released.
                            sticker.setEnUso(true);
                            stickerController.edit(sticker);
                        }
                    }
                    else
                        respuesta.put("message", msn);
                }
                else if(request.getParameter("idAuxC") != null)
                {
                    if(en)
                    {
                        Convenio convenioAsignado = auxVehiculo.getConvenio();
                        if(convenioAsignado == null ||
                           (!convenioAsignado.isPrivado() && !auxVehiculo.hasMensualidadActiva(emf,days)))
                        {
                            // idAuxC is the id of an agreement picked directly, with no sticker.
                            int idConvenio = Integer.valueOf(request.getParameter("idAuxC"));
                            Convenio convenio = convenioController.findConvenio(idConvenio);
                            auxVehiculo.setConvenio(convenio);
                            vehiculoController.edit(auxVehiculo);
                            PuntoValidacion p = puntoController.findByIp(StringOperations.getIp(request));
                            visita.setPuntoValidacion(p);
                            visita.setFechaValidacion(now);
                            // A sticker attached earlier is released and detached, because the
                            // directly chosen agreement replaces it.
                            Sticker sticker = visita.getSticker();
                            if(sticker != null)
                            {
                                sticker.setEnUso(false);
                                stickerController.edit(sticker);
                                visita.setSticker(null);
                            }
                            controller.edit(visita);
                        }
                    }
                    else
                        respuesta.put("message", msn);
                }
                // When the visit's vehicle has an empty plate, the typed plate is used. If a
                // vehicle with that plate exists, the visit moves to it, and it takes the
                // plateless vehicle's agreement unless its own is private or covered by an active
                // monthly pass. If not, the plateless vehicle receives the plate.
                if(auxVehiculo.getPlaca().equals(""))
                {
                    Vehiculo vehiculo = vehiculoController.findByPlaca(placa);
                    if(vehiculo != null)
                    {
                        Convenio convenioAsignado = vehiculo.getConvenio();
                        if(convenioAsignado != null && 
                           (convenioAsignado.isPrivado() || 
                           vehiculo.hasMensualidadActiva(emf,days)))
                            respuesta.put("message", "No es posible editar el convenio del vehículo.");
                        else
                        {
                            vehiculo.setConvenio(auxVehiculo.getConvenio());
                            vehiculoController.edit(vehiculo);
                        }
                        
                        // The visit is reassigned even when the agreement copy was refused.
                        visita.setVehiculo(vehiculo);
                        controller.edit(visita);
                    }
                    else
                    {
                        auxVehiculo.setPlaca(placa);
                        vehiculoController.edit(auxVehiculo);
                    }
                }
            }
            else
            {
                visita = controller.findByPlaca(placa);
                if(visita != null)
                    zona = visita.getCurrentZona(emf);
            }
            // Only visits with no exit date are priced. A closed visit, or a plate with no visit,
            // falls to the error branch.
            if(visita != null && visita.getFechaSalida() == null)
            {
                if(altered)
                {
                    visita.setOutAltered(altered);
                    controller.edit(visita);
                }
                
                // forAsura collects the fields shown on the Asura display; it is serialized into
                // infoAsura at the end of this branch.
                JSONObject forAsura = new JSONObject();
                Vehiculo vehiculo = visita.getVehiculo();
                Referencia color = vehiculo.getColor();
                respuesta.put("idVisita",Integer.toString(visita.getId()));
                respuesta.put("placa",vehiculo.getPlaca());
                forAsura.put("nroPlaca",vehiculo.getPlaca());
                if(color != null)
                    respuesta.put("color",color.getNombre());
                else
                    respuesta.put("color","");
                
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                respuesta.put("fechaIngreso",format.format(visita.getFechaEntrada()));
                forAsura.put("fechaIngreso",format.format(visita.getFechaEntrada()));
                respuesta.put("fechaSalida",format.format(now));
                forAsura.put("fechaSalida",format.format(now));
                
                ZonaConfig zonaConfig = zConfigController.findZonaConfig(zona.getId());
                GenerateRegularReceipt facturador = new GenerateRegularReceipt();
                Date fechaCovertura = null;
                // findPagoDia gives a timestamp and a zone name. The coverage date is used only
                // when that zone is the visit's current zone.
                Object[] datosPago = controller.findPagoDia(vehiculo.getId(), now);
                if(datosPago != null)
                {
                    Timestamp timestamp = (Timestamp)datosPago[0];
                    if(timestamp != null)
                    {
                        String zon = datosPago[1].toString();
                        if(zon.equals(zona.getNombre()))
                            fechaCovertura = new Date(timestamp.getTime());
                    }
                }

                respuesta.put("tipo", zona.getNombre());
                
                boolean enTarDia = "true".equals(request.getParameter("enTarDia"));
                boolean force24 = "true".equals(request.getParameter("force24"));
                respuesta.put("enTarDia", Boolean.toString(enTarDia));
                respuesta.put("force24", Boolean.toString(force24));
                // From the result list, index 0 is the computed-hours text, 1 the total time, 2
                // the amount as a Long and 3 the reason an agreement does not apply, which is
                // empty when it does apply.
                ArrayList result = facturador.getValor(visita, now, emf, zonaConfig, fechaCovertura, enTarDia, zona, force24);

                String horasCalculadas = (String)result.get(0);
                
                respuesta.put("totalPagar", Long.toString((Long)result.get(2)));
                forAsura.put("totalPagar", Long.toString((Long)result.get(2)));
                respuesta.put("horasCalculadas", horasCalculadas);
                respuesta.put("totalHoras", result.get(1));
                forAsura.put("tiempoTotal", result.get(1));
                
                // The label is chosen in order: an active monthly pass first, then the vehicle's
                // agreement, then the plain tariff.
                if(vehiculo.hasMensualidadActiva(emf,days))
                {
                    String aditional = "";
                    if(!visita.isAplicaMensualidad())
                        aditional = " - No Aplica: Lote lleno.";

                    respuesta.put("infoConvenio", "Mensualidad" + aditional);
                    forAsura.put("infoConvenio", "Mensualidad" + aditional);
                }
                else if(vehiculo.getConvenio() != null)
                {
                    Convenio co = vehiculo.getConvenio();
                    
                    // If entry 3 of the result is "X", the text becomes the agreement info
                    // followed by " - No Aplica: X".
                    String aditional = co.getInfo() 
                                + ((((String)result.get(3)).equals(""))?"":" - No Aplica: "+result.get(3));
                                
                    respuesta.put("infoConvenio", aditional);
                    forAsura.put("infoConvenio", aditional);
                }
                else
                {
                    // For zone "Carros", the label is "TD Carros" when the hours text contains "D"
                    // or the visit's tariff starts with "TD ", and "T Carros" otherwise.
                    String tar = "T"+((horasCalculadas.contains("D") || visita.getTarifa().startsWith("TD "))?"D":"") + " " + zona.getNombre();
                    respuesta.put("infoConvenio", tar);
                    forAsura.put("infoConvenio", tar);
                }
                // When no open visit was found, infoAsura stays empty, so the display is sent an
                // empty string.
                infoAsura = forAsura.toString();
                int idSession = (Integer) session.getAttribute("currentSession");
                Session sess = sessionController.findSession(idSession);
                if(sess != null)
                {
                    int transacciones = sess.getTransacciones();
                    sess.setTransacciones(transacciones + 1);
                    sessionController.edit(sess);
                }
            }
            else
            {
                // The search for similar plates runs only when the FIND_LPR system setting exists
                // and is enabled.
                boolean findCoincidences = false;
                SystemConf conf = systemController.getSystemConfByName("FIND_LPR");
                if(conf != null)
                    findCoincidences = conf.isEnable();
                
                if(findCoincidences)
                {
                    List<LprDao> lprDaos = new ArrayList<>();
                    List<String> plates = controller.platesInto();
                    for(String plate : plates)
                    {
                        int distance = editDistance(plate,placa);
                        // Only plates currently inside that are within two edits of the typed
                        // plate count as candidates.
                        if(distance <= 2)
                        {
                            LprDao lprDao = new LprDao();
                            lprDao.setDistance(distance);
                            lprDao.setPlate(plate);
                            lprDaos.add(lprDao);
                        }
                    }
                    // LprDao acts as its own comparator; after sorting, at most the first three
                    // candidates are kept.
                    Collections.sort(lprDaos, new LprDao());
                    lprDaos = lprDaos.subList(0, Math.min(lprDaos.size(), 3));
                    JSONArray coincidences = new JSONArray(lprDaos);
                    respuesta.put("coincidences", coincidences);
                }
                // The error is set even when candidates are returned, so the client gets both.
                respuesta.put("error", "El vehículo con placa " + placa + " no posee registro de ingreso.");
            }
            // The caller's station is found by IP. If it names an Asura reader station, that
            // station's display is updated.
            Estacion estacion = estacionController.findByIp(StringOperations.getIp(request));
            if(estacion.getIdAsuraReader() != null)
            {
                Estacion estacionAsura = estacionController.findEstacion(estacion.getIdAsuraReader());
                Asura asura = estacionAsura.getAsura();
                if(asura != null)
                {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    // The update time is the local time with the space replaced by "T", giving a
                    // "yyyy-MM-ddTHH:mm:ss.SSS" stamp.
                    asuraController.updateInfoToShow(asura.getId(),infoAsura,format.format(new Date()).replace(" ", "T"));
                }
            }
        }
        catch(Exception ex)
        {
            LoggerManager.logException(ex);
            // Any failure replaces the reply's error with the localized "errors.message" text, and
            // fields already added stay in the reply.
            respuesta.put("error", messages.getMessage("errors.message"));
        }
        // The JSON is written on every path past the login checks; returning null tells Struts the
        // response is complete.
        PrintWriter out = response.getWriter();
        out.print(respuesta);
        out.flush();
        out.close();
        return null;
    }
}
