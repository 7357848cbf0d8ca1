/*
 * Lists as a JSON array the open visits that hold a lot position for one company and zone. The
 * pair arrives as the "id" parameter in "company,zone" form, as produced in the lot listing. After
 * the session and DASHBOARD checks, one native query returns visit id, owner name, plate, entry
 * date and lot position. The array is written directly to the response with a null return; errors
 * are logged and forwarded to "error".
 */
package com.cynonia.innpark.struts.dashboard.lote;

import com.cynonia.innpark.beans.Usuario;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListVehiculosAction extends Action 
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        
        if (usuario==null) return mapping.findForward("noSession");
        if (!usuario.hasPermiso("DASHBOARD")) return mapping.findForward("noAccess");
        
        EntityManagerFactory emf=Persistence.createEntityManagerFactory("INNCPU");                        
        EntityManager em = null;
                   
        try 
        {                           
            em = emf.createEntityManager();
            
            
            // For "3,12" the split gives company "3" and zone "12". A missing parameter makes
            // split throw NullPointerException, and text with no comma makes vec[1] throw; both
            // end in the "error" forward.
            String id=request.getParameter("id");
            String[] vec=id.split(",");
            String idEmpresa=vec[0];
            String idZona=vec[1];                        
            
            // These are the same visit, movement, vehicle and person joins as the plate search,
            // filtered by company and zone instead of by plate.
            Query query=em.createNativeQuery("select v.vis_id, p.per_nombres+' '+p.per_apellidos as n, vh.vehi_placa, convert(varchar(19),v.vis_fecha_in,120) as fecha, v.vis_pos_lote from visitas v inner join movimientos_zonas m on v.vis_fecha_in=m.movi_fecha_in and v.vehi_id=m.vehi_id inner join vehiculos vh on vh.vehi_id = v.vehi_id inner join personas p on p.per_id = vh.per_id where v.vis_fecha_out is null and v.vis_pos_lote is not null and p.empr_id = ?1 and m.zona_id = ?2");
            // Both values are bound as parameters in the order ?1 company and ?2 zone.
            query.setParameter(1, idEmpresa);
            query.setParameter(2, idZona);
            
            JSONArray rows = new JSONArray();            
            
            List list=query.getResultList();
            
            for (Object object : list) {
                // Column positions follow the select list: 0 visit id, 1 name, 2 plate, 3 entry
                // date, 4 lot position.
                Object[] reg = (Object[]) object;
                JSONObject obj=new JSONObject();
                obj.put("visId", reg[0].toString());
                obj.put("perName", reg[1].toString());
                obj.put("vhPlaca", reg[2].toString());
                obj.put("visFecha", reg[3].toString());
                obj.put("posL", reg[4].toString());

                rows.put(obj);
            }
            
                        
            // The entity manager is closed before output; the factory is closed in the finally
            // block.
            em.close(); 
            
            PrintWriter out = response.getWriter();									

            out.print(rows);

            out.flush();
            out.close();
            
            return null;
        } 
        catch (Exception ex) 
        {
            // em is null here if creating it failed, so it is only closed when it exists.
            if (em!=null) em.close();
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        }
        finally
        {
            emf.close();
        }
    }        
}
