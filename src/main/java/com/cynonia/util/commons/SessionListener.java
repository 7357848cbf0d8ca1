/*
 * Tracks open client sessions and what follows from them. A pair of static counters records how
 * many interface and monitoring sessions are live, and changes to them toggle
 * PanelServlet.THREAD's monitor and pause flags. Each created session is stored in a static map by
 * id. When a session is destroyed, the counters are lowered, any cash session recorded under
 * currentSession is closed through generateOutCaja, and the map entry is removed. At context
 * start, the AUTO_CLOSE configuration and the CLOSE_TIME parameter may launch a thread that
 * invalidates every mapped session once a day at that time.
 */
package com.cynonia.util.commons;

import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.beans.SystemConf;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.SessionJpaController;
import com.cynonia.innpark.jpa.control.SystemConfJpaController;
import com.cynonia.util.commons.facturas.CierreFileGenerator;
import com.cynonia.util.commons.facturas.FacturaFile;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlet.PanelServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener, ServletContextListener
{
    /**
     * Live session counts held as bytes; they are changed only through alterCount, which keeps
     * them from going below zero.
     */
    static byte CONT_INTERFACES = 0;
    static byte CONT_PARKIT_INTERFACES = 0;
    
    /**
     * With get=true it only returns the interface count. With sum=true it increments the interface
     * count, and the parkit count too when monitor is set, and flags the panel thread as
     * monitoring. Otherwise it decrements, clamps at zero and clears the monitor flag once the
     * monitoring count reaches 0. It returns the interface count after the change; for example, a
     * decrement from 1 returns 0, and callers then pause the panel thread. Being synchronized on
     * the class, concurrent requests and session events update the counts one at a time.
     */
    public static synchronized byte alterCount(boolean get, boolean sum, boolean monitor)
    {
        if(!get)
        {
            if(sum)
            {
                if(monitor)
                {
                    CONT_PARKIT_INTERFACES++;
                    
                    if(PanelServlet.THREAD != null)
                        PanelServlet.THREAD.monitor = true;
                }

                CONT_INTERFACES++;
            }
            else
            {
                CONT_INTERFACES--;
                
                if(CONT_INTERFACES < 0)
                    CONT_INTERFACES = 0;
                
                if(monitor)
                {
                    CONT_PARKIT_INTERFACES--;
                    
                    if(CONT_PARKIT_INTERFACES < 0)
                        CONT_PARKIT_INTERFACES = 0;

                    if(CONT_PARKIT_INTERFACES == 0)
                    {
                        if(PanelServlet.THREAD != null)
                            PanelServlet.THREAD.monitor = false;
                    }
                }
            }
        }
        
        return CONT_INTERFACES;
    }
    
    /**
     * Maps session id to session for each session registered here; SessionThread reads it to
     * invalidate them all.
     */
    public static Map<String, HttpSession> map;

    /**
     * Each constructed instance replaces the shared static map, so sessions put into an earlier
     * map are no longer reachable through it.
     */
    public SessionListener()
    {
        map = new ConcurrentHashMap<>();
    }

    @Override
    public void sessionCreated(HttpSessionEvent arg0)
    {
        HttpSession session = arg0.getSession();
        
        // Registered so the auto-close thread can reach the session later.
        map.put(session.getId(), session);
       
        System.out.println("********************************************" + session.getId() + "******************************************** CREATED");
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent arg0)
    {
        HttpSession session =arg0.getSession();
        
        // A monitor session opened from the dashboard lowers the monitoring count; once no
        // interfaces remain, the panel thread is paused.
        if(session.getAttribute("isMonitor") != null && PanelServlet.THREAD != null)
        {
            byte count = alterCount(false, false, true);
            
            if(count == 0)
                PanelServlet.THREAD.pause = true;
        }
        
        Estacion estacion = (Estacion)session.getAttribute("estacion");
        
        // An Asura station session lowers the counts as well, and lowers the monitoring count only
        // if the station is flagged for monitoring.
        if (estacion != null && estacion.getAsura() != null && PanelServlet.THREAD != null)
        {
            byte count = alterCount(false, false, estacion.isMonitoreo());
            
            if(count == 0)
                PanelServlet.THREAD.pause = true;
        }
        
        // Passing null makes generateOutCaja build its own factory and close it afterwards.
        generateOutCaja(session, null);
        
        // The entry is removed last, after the cash-close work has read the session's attributes.
        map.remove(session.getId());

        System.out.println("********************************************" + session.getId() + "******************************************** DELETED");
    }
    
    /**
     * Closes the cash session whose id is stored in the currentSession attribute. It records banco
     * as caja minus base and sets an exit time, saves the record and lowers the counters. It then
     * sends the closing report to the station's MPOP socket or writes it as a PDF into the
     * OUT_FILES directory. A passed EntityManagerFactory is reused and left open; any other value,
     * null included, gets a fresh factory that is closed in finally. Exceptions are only logged,
     * and nothing happens when the attribute is absent or no session is found for the id.
     */
    public static void generateOutCaja(HttpSession session, Object managerRecibido)
    {
        EntityManagerFactory manager = null;
        try
        {
            if(managerRecibido instanceof EntityManagerFactory)
                manager = (EntityManagerFactory)managerRecibido;
            else
                manager = Persistence.createEntityManagerFactory("INNCPU");
            
            SessionJpaController controller = new SessionJpaController(manager);

            if (session.getAttribute("currentSession") != null)
            {
                Session sess = controller.findSession((Integer) session.getAttribute("currentSession"));

                EstacionJpaController estacionController = new EstacionJpaController(manager);

                if (sess != null)
                {
                    // Both values are stored as strings and parsed as long; for example, caja
                    // "150000" and base "50000" give banco "100000". A non-numeric value throws
                    // before edit, so the exception is logged and the session record is left
                    // unsaved.
                    long banco = Long.valueOf(sess.getCaja()) - Long.valueOf(sess.getBase());
                    sess.setBanco(Long.toString(banco));
                    
                    sess.setHoraSalida(new Date());

                    controller.edit(sess);

                    // The station is reloaded by the session's station id, to read its monitoring
                    // flag, MPOP setting and IP.
                    Estacion estacion = estacionController.findEstacion(sess.getEstacion().getId());
                    
                    if(PanelServlet.THREAD != null)
                    {
                        byte count = alterCount(false, false, estacion.isMonitoreo());
                        
                        if(count == 0)
                            PanelServlet.THREAD.pause = true;
                    }
                    
                    ParametroJpaController parametroController = new ParametroJpaController(manager);

                    Parametro puertoMPOP = parametroController.findParametroByNombre("SOCKET_PORT");
                    Parametro papperW = parametroController.findParametroByNombre("PAPPERW");

                    // The paper width defaults to 8 unless a PAPPERW parameter overrides it.
                    float w = 8f;

                    if (papperW != null)
                        w = Float.parseFloat(papperW.getValor());

                    CierreFileGenerator generator = new CierreFileGenerator();
                    
                    String isAndroid = (String)session.getAttribute("isAndroid");
                    
                    // Android clients get no closing report; only the session record is updated.
                    if(!"true".equals(isAndroid))
                    {
                        ByteArrayOutputStream baos = generator.getCierreFile(manager, sess, w);

                        // For MPOP, the text left in generator.toPrint by getCierreFile is sent,
                        // and the PDF bytes go unused on this path.
                        if (estacion.isUseMPOP())
                        {
                            String resultado = generator.toPrint;
                            if (resultado.length() > 1024)
                            {
                                // Long output is wrapped in brackets and sent in 1024-character chunks
                                resultado = "[" + resultado + "]";
                                // The chunk count is rounded up. For example, a 2500-character
                                // report becomes 2502 characters with brackets, so f = 3 and the
                                // chunks cover 0-1024, 1024-2048 and 2048-2502.
                                int f = (int) Math.ceil((resultado.length() / 1024f));
                                for (int i = 0; i < f; i++)
                                {
                                    int m = (i + 1) * 1024;
                                    // The last chunk is cut at the end of the string.
                                    if (m > resultado.length())
                                        m = resultado.length();
                                    String data0 = resultado.substring(i * 1024, m);
                                    FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), data0);
                                }
                            }
                            else
                                FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), resultado);
                        }
                        else
                        {
                            Parametro dirArchivos = parametroController.findParametroByNombre("OUT_FILES");

                            String addressFile;

                            if (System.getProperty("os.name").startsWith("Windows"))
                                addressFile = dirArchivos.getValor() + "\\" + estacion.getIp().replace(".", "") + ".pdf";
                            else
                                addressFile = dirArchivos.getValor() + "/" + estacion.getIp().replace(".", "") + ".pdf";

                            FileOutputStream fos = new FileOutputStream(new File(addressFile));

                            baos.writeTo(fos);

                            fos.close();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LoggerManager.logException(ex);
        }
        finally
        {
            if(manager != null && manager != managerRecibido)
                manager.close();
        }
    }
    
    /**
     * Keeps the auto-close thread running while true; it is set from AUTO_CLOSE at start and
     * cleared at context shutdown.
     */
    boolean autoOut = false;
    /**
     * The close time as "HH:mm", defaulting to midnight and overridden by CLOSE_TIME.
     */
    String outTime = "00:00";
    
    @Override
    public void contextInitialized(ServletContextEvent sce)
    {
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        SystemConfJpaController controller = new SystemConfJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        
        try
        {
            // A failed lookup is printed, and the defaults above stay in place.
            SystemConf conf = controller.getSystemConfByName("AUTO_CLOSE");
            if(conf != null)
                autoOut = conf.isEnable();
            
            Parametro parametro = parametroController.findParametroByNombre("CLOSE_TIME");
            if(parametro != null)
                outTime = parametro.getValor();
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        
        // The thread is started only if AUTO_CLOSE is enabled.
        if(autoOut)
        {
            new SessionThread().start();
        }
    }
    
    /**
     * Polls the clock every second and, during the matching minute, invalidates every mapped
     * session once.
     */
    class SessionThread extends Thread
    {
        private boolean executed = false;
        
        private final int hour;
        private final int minute;
        
        /**
         * Parses outTime into hour and minute; for example, "23:30" gives 23 and 30. A value
         * without a colon, or with non-numeric parts, throws here, inside contextInitialized.
         */
        public SessionThread()
        {
            String aux[] = outTime.split(":");
            
            hour = Integer.valueOf(aux[0]);
            minute = Integer.valueOf(aux[1]);
        }

        @Override
        public void run()
        {
            while(autoOut)
            {
                Calendar calendar = Calendar.getInstance();
                
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                
                // executed keeps the matching minute from firing again on each one-second tick; it
                // is reset once the minute changes, so the next day's match runs again.
                if(currentHour == hour && currentMinute == minute && !executed)
                {
                    executed = true;
                    
                    // Invalidating a session removes it from the map, so iterate over a copy of the keys
                    for(String key : new ArrayList<>(map.keySet()))
                    {
                        // Invalidating the session makes the container call sessionDestroyed,
                        // which lowers the counters and closes any cash session before the entry
                        // leaves the map.
                        HttpSession session = map.get(key);
                        
                        System.out.println("****************************** Closing: " + session.getId() + " ... ******************************");
                        
                        session.invalidate();
                    }
                }
                else if(currentMinute != minute)
                    executed = false;
                
                try
                {
                    // An interrupt during the sleep ends the thread.
                    Thread.sleep(1000);
                }
                catch(InterruptedException ex)
                {
                    return;
                }
            }
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce)
    {
        // Stops the panel thread by clearing its en flag, spins until isAlive returns false, and
        // only then drops the reference.
        if(PanelServlet.THREAD != null)
        {
            PanelServlet.THREAD.en = false;
            
            while(PanelServlet.THREAD.isAlive());
            
            PanelServlet.THREAD = null;
        }
        
        // SessionThread sees this at its next loop check, within about a second, and stops.
        autoOut = false;
    }
}
