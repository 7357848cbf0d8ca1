/*
 * Decides, for each request, what to do based on the client's station and session. A request
 * without a session is looked up by its IP in the station and monitoring-station tables. A session
 * is opened only for a monitoring station on the occupancy dashboard or for a station linked to an
 * Asura record. Requests that already have a session are passed on or forwarded to a notice page
 * or to /initAsura.do, depending on the isMonitor, estacion and usuario attributes. New monitor or
 * Asura sessions raise SessionListener's counters and unpause PanelServlet.THREAD.
 */
package com.cynonia.util.commons;

import com.cynonia.innpark.beans.Asura;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.EstacionMonitoreo;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.EstacionJpaController;
import com.cynonia.innpark.jpa.control.EstacionMonitoreoJpaController;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlet.PanelServlet;

import java.io.IOException;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionFilter implements Filter
{
    /**
     * Prefixes, matched with startsWith, that a doorway station or a session without a user may
     * reach besides /login and the root.
     */
    private static final String[] noURL = {"/InitPages/noMenuPage.jsp"};
    /**
     * Exact paths, matched with equals, that an Asura-linked station may call; any other path is
     * forwarded away.
     */
    private static final String[] noURLAsura = {"/asura/registro/saveVehiculo.do", "/asura/findInfo/display.do", "/asura/findCardInfo.do", "/InitPages/noMenuPage.jsp", "/asura/updateBarcode.do"};
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {}

    /**
     * True for the root path, for anything starting with /login and for any noURL prefix. For
     * example, "/login.do" and "/InitPages/noMenuPage.jsp?x" pass, while "/dashboard" does not.
     */
    private boolean isNoURL(String URL)
    {
        if(URL.startsWith("/login") || URL.equals("/"))
            return true;
        
        for(String data : noURL)
        {
            if(URL.startsWith(data))
                return true;
        }
        
        return false;
    }
    
    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpSession session = request.getSession(false);
        // Strips the context path so later checks compare app-relative paths; for example,
        // "/app/login.do" under context "/app" becomes "/login.do".
        String url = request.getRequestURI().replace(request.getContextPath(), "");
        
        // A factory is built for each request and closed in the finally block, whichever branch
        // returns or throws.
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        try
        {
            EstacionJpaController controller = new EstacionJpaController(manager);
            EstacionMonitoreoJpaController monitoreoController = new EstacionMonitoreoJpaController(manager);
            
            if(session == null)
            {
                // Both lookups use the same client IP, and either result may be null.
                Estacion estacion = controller.findByIp(StringOperations.getIp(request));
                EstacionMonitoreo estacionMonitoreo = monitoreoController.findByIp(StringOperations.getIp(request));
                
                // A monitoring station gets a session only on the dashboard URL; on any other URL
                // it falls through to the ordinary station checks below.
                if(estacionMonitoreo != null && url.equals("/dashboard/ocupation.do"))
                {
                    session = request.getSession();
                    session.setAttribute("zona", estacionMonitoreo.getZona());
                    session.setAttribute("parkit", estacionMonitoreo.getParkit());
                    // Stored as the string "true", but later requests only test it for non-null.
                    session.setAttribute("isMonitor", "true");
                    session.setAttribute("estacion", estacion);

                    // The counter and the pause flag are touched only while the panel thread
                    // exists; alterCount with monitor=true also raises the thread's monitor flag.
                    if(PanelServlet.THREAD != null)
                    {
                        SessionListener.alterCount(false, true, true);
                        PanelServlet.THREAD.pause = false;
                    }
                    
                    // The return skips the station checks, so a request already passed down the
                    // chain is not also forwarded.
                    chain.doFilter(req, resp);
                    return;
                }
                    
                // No station is registered for this IP, so the noEstacion notice is shown and no
                // session is created.
                if(estacion == null)
                    req.getRequestDispatcher("/InitPages/noMenuPage.jsp?content=noEstacion").forward(req, resp);
                else
                {
                    Asura asura = estacion.getAsura();
                    if(asura != null)
                    {
                        if(session == null)
                            session = request.getSession();
                        
                        // The session keeps the Estacion and its Asura's user, so later requests
                        // take the session branch below instead of repeating the IP lookup.
                        session.setAttribute("estacion", estacion);
                        
                        if(PanelServlet.THREAD != null)
                        {
                            // The monitoring counter is raised only when the station itself is
                            // flagged for monitoring.
                            SessionListener.alterCount(false, true, estacion.isMonitoreo());
                            PanelServlet.THREAD.pause = false;
                        }
                        
                        session.setAttribute("usuario", asura.getUsuario());

                        // The root path sends an Asura station to its start page; any other path
                        // must exactly match one entry of noURLAsura.
                        if(!url.equals("/"))
                        {
                            boolean en = false;
                            for(String data : noURLAsura)
                            {
                                if(data.equals(url))
                                {
                                    en = true;
                                    break;
                                }
                            }

                            if(en)
                                chain.doFilter(req, resp);
                            else
                                req.getRequestDispatcher("/InitPages/noMenuPage.jsp?content=noEstacion").forward(req, resp);
                        }
                        else
                        {
                            req.getRequestDispatcher("/initAsura.do").forward(req, resp);
                        }
                    }
                    else
                    {
                        // A station with no Asura proceeds only if it is a doorway station
                        // (isPorteria), and then only to login or noURL pages, still without a
                        // session.
                        if(!estacion.isPorteria())
                            req.getRequestDispatcher("/InitPages/noMenuPage.jsp?content=noEstacion").forward(req, resp);
                        else
                        {
                            if(isNoURL(url))
                                chain.doFilter(req, resp);
                            else
                                req.getRequestDispatcher("/InitPages/noMenuPage.jsp?content=noSession").forward(req, resp);
                        }
                    }
                }
            }
            else
            {
                // Either attribute may be null, for example when the session was not opened by
                // this filter.
                Estacion estacion = (Estacion) session.getAttribute("estacion");
                String isMonitor = (String) session.getAttribute("isMonitor");

                // Monitor sessions may reach only the dashboard and anything starting with
                // /getPanelData.do; any other URL falls through to the estacion checks.
                if(isMonitor != null && (url.equals("/dashboard/ocupation.do") || url.startsWith("/getPanelData.do")))
                {
                    chain.doFilter(req, resp);
                }
                else if(estacion != null)
                {
                    Asura asura = estacion.getAsura();
                    if(asura != null)
                    {
                        if(!url.equals("/"))
                        {
                            boolean en = false;
                            for(String data : noURLAsura)
                            {
                                if(data.equals(url))
                                {
                                    en = true;
                                    break;
                                }
                            }

                            // Unlike the no-session branch, a disallowed path here goes to
                            // /initAsura.do instead of the noEstacion notice.
                            if(en)
                                chain.doFilter(req, resp);
                            else
                                req.getRequestDispatcher("/initAsura.do").forward(req, resp);
                        }
                        else
                        {
                            req.getRequestDispatcher("/initAsura.do").forward(req, resp);
                        }
                    }
                    else
                    {
                        // A station without an Asura needs a logged-in usuario for anything
                        // outside the isNoURL pages.
                        Usuario usuario = (Usuario) session.getAttribute("usuario");
                        if(usuario == null && !isNoURL(url))
                            req.getRequestDispatcher("/InitPages/noMenuPage.jsp?content=noAccess").forward(req, resp);
                        else
                            chain.doFilter(req, resp);
                    }
                }
                else
                {
                    // The session has no station and the request is not a monitor request, so the
                    // noAccess notice is shown.
                    req.getRequestDispatcher("/InitPages/noMenuPage.jsp?content=noAccess").forward(req, resp);
                }
            }
        }
        catch(Exception ex)
        {
            // Any failure, including a failed lookup, is logged and answered with the error
            // notice; the factory is still closed by finally.
            LoggerManager.logException(ex);
            req.getRequestDispatcher("/InitPages/noMenuPage.jsp?content=error").forward(req, resp);
        }
        finally
        {
            manager.close();
        }
    }

    @Override
    public void destroy() {}
}
