package com.cynonia.innpark.struts.login;

import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.innpark.jpa.control.UsuarioJpaController;
import com.cynonia.security.Encrypter;
import com.cynonia.util.MathOperations;
import com.cynonia.util.StringOperations;
import com.cynonia.util.commons.SessionListener;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlet.PanelServlet;

import java.util.Date;
import java.util.Random;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;

public class LoginAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        //Variables generales.
        String forward = "";
        ActionMessages errors = new ActionMessages();
        MessageResources messages = getResources(request);
        HttpSession session = request.getSession();
        //Controladores
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        UsuarioJpaController controller = new UsuarioJpaController(manager);
        EstacionJpaController estacionController = new EstacionJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        SessionJpaController sessionController = new SessionJpaController(manager);
        try {
            //Información del Form
            LoginForm formulario = (LoginForm) form;
            //Se consulta el usuario. Siempre se busca un usuario que tenga permiso al dashboard
            Usuario usuario = controller.findUsuarioByUsuario(formulario.getUsuario());
            if (usuario != null && usuario.hasPermiso("DASHBOARD")) {//Usuario existe y se verifica el password.
                if (formulario.getClave().equals(Encrypter.decrypt(usuario.getClave()))) {//Password correcto.(Nota: El password se almacena encriptado)
                    //Se guarda la estación
                    Estacion estacion = estacionController.findByIp(StringOperations.getIp(request));
                    session.setAttribute("estacion", estacion);
                    //Nombre del parqueadero
                    if (InitConfig.PARK_NAME == null) {
                        Parametro parametro = parametroController.findParametroByNombre("NAME_PARK");
                        InitConfig.PARK_NAME = parametro.getValor();
                    }
                    //Se recupera el IVA
                    Parametro iva = parametroController.findParametroByNombre("IVA");
                    //Consultar si existe una sesión abierta en otra estación.
                    if (session.getAttribute("usuario") == null) {
                        //Se debe: verificar cambio de cajero..
                        Session oldSession = sessionController.findSessionOpenByEstacion(estacion.getId(),messages.getMessage("general.label.sigla"));
                        if (oldSession != null) {//Hay una sesión abierta
                            if (!session.getId().equals(oldSession.getIdJava())) {//No es la misma sesión de java.
                                //Se invalida la otra sesión de java si sigue activa
                                if (SessionListener.map.containsKey(oldSession.getIdJava())) {
                                    HttpSession oldSess = SessionListener.map.get(oldSession.getIdJava());
                                    oldSess.removeAttribute("currentSession");
                                    oldSess.invalidate();
                                }
                            }
                            Persona oldUser = oldSession.getPersona();
                            if (usuario.getPersona().equals(oldUser)) {//El mismo cajero que estaba.
                                updateSession(request, oldSession, sessionController);//Actualiza los datos de la sesión abierta
                            } else {//Es un cajero nuevo. Se cierra sesión del anterior y se crea sesión para el nuevo usuario.
                                long banco = Long.valueOf(oldSession.getCaja()) - Long.valueOf(oldSession.getBase());
                                oldSession.setBanco(Long.toString(banco));
                                oldSession.setHoraSalida(new Date());//Se cierra la sección del usuario anterior
                                sessionController.edit(oldSession);
                                //GUarda la nueva sesión para el nuevo usuario
                                createSession(request, usuario.getPersona(), sessionController, estacion, iva.getValor(), parametroController);
                            }
                        } else {//NO hay una sesión abierta
                            createSession(request, usuario.getPersona(), sessionController, estacion, iva.getValor(), parametroController);
                        }
                    } else {
                        Usuario latestUsuario = (Usuario) session.getAttribute("usuario");
                        if (!latestUsuario.equals(usuario)) {
                            session.setAttribute("usuario", usuario.getUsuario());
                            //Genera dinero ingresado por salida de caja
                            SessionListener.generateOutCaja(session, manager);
                            //GUarda la nueva sesión para el nuevo usuario
                            createSession(request, usuario.getPersona(), sessionController, estacion, iva.getValor(), parametroController);
                        }
                    }
                    //Se almacena en sesión si el usuario ingresó desde android
                    session.setAttribute("isAndroid", formulario.getAndroid());
                    //Se determina la respuesta de la petición
                    if (estacion.isMonitoreo()) {
                        forward = "monitoreo";
                    } else {
                        forward = "success";
                    }
                } else {//Password incorrecto
                    errors.add("noLogging", new ActionMessage("errors.badpass"));
                }
            } else {//Usuario no existe
                errors.add("noLogging", new ActionMessage("errors.noidentify"));
            }

        } catch (Exception ex) {
            LoggerManager.logException(ex);
            forward = "error";
        } finally {
            manager.close();
        }
        //Si hay errores regresar a la paguina de "LogIn"
        if (!errors.isEmpty()) {
            saveErrors(request, errors);
            forward = "noLogging";
            session.invalidate();
        }
        //Redirecciona a una nueva pagina (Id de la pagina de destino, registrada en Struts-config)
        return mapping.findForward(forward);
    }

    private void createSession(HttpServletRequest request, Persona persona, SessionJpaController sessionController, Estacion estacion, String iva, ParametroJpaController parametroController) throws Exception {
        MessageResources messages = getResources(request);
        boolean colores[] = {false, false, false, false, false, false, false, false, false, false, false};
        HttpSession session = request.getSession(false);
        session.setAttribute("usuario", persona.getUsuario());
        //Guarda la sesión (Nueva o cambio de usuario)
        Session sess = new Session();
        sess.setCaja(estacion.getBase());
        sess.setBase(estacion.getBase());
        sess.setEstacion(estacion);
        if (PanelServlet.THREAD != null) {
            SessionListener.alterCount(false, true, estacion.isMonitoreo());
            PanelServlet.THREAD.pause = false;
        }
        sess.setHoraInicio(new Date());
        sess.setIdJava(session.getId());
        sess.setPersona(persona);
        sess.setAppName(messages.getMessage("general.label.sigla"));
        sess.setTransacciones(0);
        sess.setCancelaciones(0);
        sess.setIva(iva);
        //Otros Impuestos
        Parametro otherImp = parametroController.findParametroByNombre("OTHER_IMP");
        Parametro otherImpVal = parametroController.findParametroByNombre("OTHER_IMP_VAL");
        if (otherImp != null) {
            sess.setOtherImp(otherImp.getValor());
        }
        if (otherImpVal != null) {
            double otv = MathOperations.round(Double.valueOf(otherImpVal.getValor()), 2);
            sess.setOtherImpVal(otv);
        }

        //Asigna el primer color libre; si todos están en uso, uno aleatorio
        for (String key : SessionListener.map.keySet()) {
            HttpSession subSession = SessionListener.map.get(key);
            if (subSession.getAttribute("currentSession") != null) {
                Session subSess = sessionController.findSession((Integer) subSession.getAttribute("currentSession"));
                if (subSess.getColor() != null) {
                    colores[subSess.getColor() - 1] = true;
                }
            }
        }
        boolean en = false;
        for (int i = 0; i < colores.length; i++) {
            if (colores[i] == false) {
                sess.setColor(i + 1);
                en = true;
                break;
            }
        }
        if (en == false) {
            Random rnd = new Random();
            float aux = (rnd.nextFloat() * 10) + 1;
            int index = (int) aux;
            sess.setColor(index);
        }

        sessionController.create(sess);
        session.setAttribute("currentSession", sess.getId());
    }

    private void updateSession(HttpServletRequest request, Session sess, SessionJpaController sessionController) throws Exception {
        //Actualiza de información y crea una nueva vinculación con la sesión abierta
        HttpSession session = request.getSession(false);
        sess.setIdJava(session.getId());
        sessionController.edit(sess);
        session.setAttribute("currentSession", sess.getId());
        Usuario usuario = sess.getPersona().getUsuario();
        session.setAttribute("usuario", usuario);
    }
}
