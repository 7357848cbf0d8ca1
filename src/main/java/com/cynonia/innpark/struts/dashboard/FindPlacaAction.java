/*
 * Answers a dashboard plate lookup by writing a JSON object straight to the response. For an
 * unknown plate it sends color and marca as 0 and in as true. For a known vehicle it sends the
 * color and brand ids (0 when unset), in as false while a visit without exit exists, and, when the
 * vehicle has an owner, that person's name, company and active Nodeseado observation. The session
 * must hold a usuario with the DASHBOARD permission, otherwise the request is forwarded to
 * noSession or noAccess. One persistence factory per request is shared by the three controllers.
 */
package com.cynonia.innpark.struts.dashboard;

import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.Nodeseado;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.jpa.control.NodeseadoJpaController;
import com.cynonia.innpark.jpa.control.VehiculoJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;

import java.io.PrintWriter;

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

public class FindPlacaAction extends Action
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario)session.getAttribute("usuario");
        JSONObject respuesta = new JSONObject();
        if(usuario == null)
            return mapping.findForward("noSession");
        if(!usuario.hasPermiso("DASHBOARD"))
            return mapping.findForward("noAccess");
        // Created here and closed in the finally block, by which time each controller has already
        // closed its own EntityManager.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        VehiculoJpaController vehiculoJpa = new VehiculoJpaController(emf);
        VisitaJpaController visitaJpa = new VisitaJpaController(emf);
        NodeseadoJpaController nodesJpa = new NodeseadoJpaController(emf);
        try
        {
            String placa = request.getParameter("placa");
            // Plates are matched upper-cased. A missing placa parameter throws here; like any
            // exception in this try, it is swallowed, and the keys put so far are still written.
            Vehiculo v = vehiculoJpa.findByPlaca(placa.toUpperCase());
            if(v == null)
            {
                // An unknown vehicle cannot be inside, so in is true and both ids are 0.
                respuesta.put("color","0");
                respuesta.put("marca","0");
                respuesta.put("in","true");
            }
            else
            {
                Referencia color = v.getColor();
                Referencia marca = v.getMarca();

                if(color != null)
                    respuesta.put("color",color.getId().toString());
                else
                    respuesta.put("color","0");

                if(marca != null)
                    respuesta.put("marca",marca.getId().toString());
                else
                    respuesta.put("marca","0");
                // findByPlaca returns the visit with no exit, so a non-null result means the
                // vehicle is inside now.
                Visita vi = visitaJpa.findByPlaca(placa.toUpperCase());
                if(vi != null)
                    respuesta.put("in","false");
                else
                    respuesta.put("in","true");
                
                Persona p = v.getPersona();
                if(p != null)
                {
                    Nodeseado n = nodesJpa.findNodeseadoUltimoEstado(p.getId());
                    // The observation is sent only when the person's latest Nodeseado record has
                    // its estado flag set; otherwise the nodes key is absent.
                    if(n != null && n.isEstado())
                        respuesta.put("nodes",n.getObservacion());

                    Empresa e = p.getEmpresa();
                    if(e != null)
                        respuesta.put("empresa",e.getNombre());
                    respuesta.put("persona",p.getNombresApellidos());   
                }
            }
        }
        catch(Exception ex){}
        finally
        {
            emf.close();
        }
        PrintWriter out = response.getWriter();
        out.print(respuesta);
        out.flush();
        out.close();
        // Returning null tells Struts the response is already complete, so no view is rendered.
        return null;
    }
}
