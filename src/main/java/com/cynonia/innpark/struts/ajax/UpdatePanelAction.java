package com.cynonia.innpark.struts.ajax;

import com.cynonia.innpark.beans.Asura;
import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.ObjetoVisita;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Sticker;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.jpa.control.AsuraJpaController;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.ObjetoVisitaJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.innpark.jpa.control.StickerJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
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

public class UpdatePanelAction extends Action {
    
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return mapping.findForward("noSession");
        }
        Usuario usuario = (Usuario)session.getAttribute("usuario");
        JSONObject panel = new JSONObject();
        JSONArray array = new JSONArray();
        
        if(usuario == null)
            return mapping.findForward("noSession");
        
        if(!usuario.hasPermiso("DASHBOARD"))
            return mapping.findForward("noAccess");
        
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        VisitaJpaController controller = new VisitaJpaController(manager);
        EstacionJpaController estacionController = new EstacionJpaController(manager);
        AsuraJpaController asuraController = new AsuraJpaController(manager);
        SessionJpaController sessionController = new SessionJpaController(manager);
        ObjetoVisitaJpaController objetoController = new ObjetoVisitaJpaController(manager);
        
        try {
            String zona = request.getParameter("idZona");
            String placa = request.getParameter("placa");
            
            Estacion estacion = estacionController.findByIp(StringOperations.getIp(request));
            if (estacion.getIdAsuraReader()!=null) {
                Asura asura = asuraController.findAsura(estacion.getIdAsuraReader());
                if (asura!=null && asura.getUltimaLectura()!=null) {
                    if (asura.isBarcodePendiente()) {
                        //Si ha pasado menos de 10 segundos -> Obtener el valor, recuperarlo y ponerlo en la respuesta
                        Date now = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(now);
                        long millisNow = calendar.getTimeInMillis();

                        calendar.setTime(asura.getUltimaLectura());
                        long millis = calendar.getTimeInMillis();

                        if ((millisNow-millis)<10000 && asura.getBarcode()!=null) {
                            String barcode = new String(Base64.getDecoder().decode(asura.getBarcode()));
                            //Acepta códigos de 5 o 6 caracteres o que empiecen por '*'
                            if (barcode.length()==6  || barcode.length()==5 || barcode.startsWith("*"))
                                panel.put("barcode", barcode);
                        }
                        //restauramos variable:
                        asura.setBarcodePendiente(false);
                        asuraController.updateBarcodePending(asura.getId(), false);
                    }
                }
            }
            
            //Verificamos si existe una lectura de Barcode en el MPOP conectado a esta estación:
            if ((estacion.isUseMPOP()) && (!estacion.getLecturaMpop().equals(""))) {
                //BARCODE AQUI: comparamos fecha y decodificamos:
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                long millisNow = calendar.getTimeInMillis();
                calendar.setTime(estacion.getUltimaModificacion());
                long millis = calendar.getTimeInMillis();
                
                if ((millisNow-millis)<10000) {
                    //Si ha pasado menos de 10 segundos -> Obtener el valor, recuperarlo y ponerlo en la respuesta
                    String dataBarcode =  new String(Base64.getDecoder().decode(estacion.getLecturaMpop()));
                    //Verificamos si es un sticker:
                    if (dataBarcode.startsWith("\u0002")) {
                        StickerJpaController stController = new StickerJpaController(manager);
                        int idSticker = Integer.valueOf((dataBarcode.replace("\u0002", "")), 16);
                        Sticker st = stController.findSticker(idSticker);
                        if (st!=null) {
                            Convenio convenio = st.getConvenio();
                            if (st.isEnUso()) {
                                //Sticker en uso: se envía sin convenio
                                panel.put("barcode", "[" + Integer.toString(idSticker) + ",0,]");
                            } else {
                                panel.put("barcode", "[" + Integer.toString(idSticker) + "," + Integer.toString(convenio.getId()) + "," + convenio.getInfo() + "]");
                            }
                        } else {
                            //Sticker no encontrado
                            panel.put("barcode", "[0,0]");
                        }
                    } else {
                        panel.put("barcode",dataBarcode);
                    }
                    
                    //Limpiamos la variable una vez se ha leído:
                    estacion.setLecturaMpop("");
                    estacionController.edit(estacion);
                }
            }
            
            Integer idSession = (Integer)session.getAttribute("currentSession");
            Session sess = sessionController.findSession(idSession);
            panel.put("caja", sess.getCaja()!=null?sess.getCaja():"");
            
            //Filtros por placa y zona
            String where = " where 1=1";
            String innerJoin = "";
            if (placa!=null && !(placa.equals(""))) {
                innerJoin += " inner join vehiculos as vh on vh.vehi_id=v.vehi_id";
                where += " AND UPPER(vh.vehi_placa) like '%" + placa.toUpperCase().replaceAll("['\\\\]", "") + "%'";
            }
            if (zona!=null && !zona.equals("0")) {
                int idZona = Integer.parseInt(zona);
                innerJoin += "";
                where += " AND ((v.vis_fecha_in=v.vis_latest_modification and (select e.zona_id from estaciones as e where e.est_id=v.est_id_in)=" + idZona + ") " +
                         "or (v.vis_fecha_out=v.vis_latest_modification and (select e.zona_id from estaciones as e where e.est_id=v.est_id_out)=" + idZona + "))";
            }
            
            ArrayList<Visita>visitas = new ArrayList<Visita>(controller.findFinalRegisters(6, innerJoin+where));
            
            for (Visita visita:visitas){
                
                JSONObject json = new JSONObject();
                Vehiculo vehiculo = visita.getVehiculo();
                json.put("id", Integer.toString(visita.getId()));
                // Solo hora y minuto
                SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
                json.put("h1", horaFormat.format(visita.getFechaEntrada()));
                if(visita.getFechaSalida()==null) {
                    json.put("tipo", "in");
                    json.put("h2", "");
                    json.put("acceso", Integer.toString(visita.getEstacionEntrada().getId()));
                } else {
                    json.put("tipo", "out");
                    json.put("h2", horaFormat.format(visita.getFechaSalida()));
                    json.put("acceso", Integer.toString(visita.getEstacionSalida().getId()));
                }
                json.put("placa", vehiculo.getPlaca());
                List<ObjetoVisita> objetos = objetoController.findByVisita(visita.getId());
                JSONArray objects = new JSONArray("[0,0,0,0,0,0,0,0]");
                if (!objetos.isEmpty()) {
                    for (ObjetoVisita ob:objetos) {
                        objects.put(ob.getTipo(), 1);
                    }
                }
                json.put("object", objects);
                array.put(json);
            }
        } catch(Exception ex) {
            LoggerManager.logException(ex);
        } finally {
            manager.close();
        }
        
        panel.put("array", array);
        PrintWriter writer = response.getWriter();
        writer.print(panel);
        writer.flush();
        writer.close();
        return null;
    }
}
