/*
 * Lists as a JSON array every company/zone pair that has a lot quota, together with how many
 * vehicles are parked there now. After the session and DASHBOARD checks, a single native query is
 * run. Each row is mapped to an object with fixed keys, and the array is written directly to the
 * response. Null is returned so Struts forwards nowhere; errors are logged and forwarded to
 * "error".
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

public class ListLotesAction extends Action 
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        
        if (usuario==null) return mapping.findForward("noSession");
        if (!usuario.hasPermiso("DASHBOARD")) return mapping.findForward("noAccess");
        
        // A factory is built on every request and closed in the finally block, after either
        // outcome.
        EntityManagerFactory emf=Persistence.createEntityManagerFactory("INNCPU");                        
        EntityManager em = null;
                   
        try 
        {                           
            em = emf.createEntityManager();
            
            
                            
            
            // The subquery q counts the visits for that company and zone that have no exit time
            // and a lot position. Visits are matched to zone movements by entry timestamp and
            // vehicle. Pairs whose quant_l is null are excluded.
            Query query=em.createNativeQuery("select convert(varchar(10),e.empr_id)+','+convert(varchar(10),z.zona_id) as id, e.empr_nit, e.empr_nombre, z.zona_nombre, ez.quant_l, (select count(*) from visitas v inner join movimientos_zonas m on v.vis_fecha_in=m.movi_fecha_in and v.vehi_id=m.vehi_id inner join vehiculos vh on vh.vehi_id = v.vehi_id inner join personas p on p.per_id = vh.per_id where p.empr_id=e.empr_id and m.zona_id=z.zona_id and v.vis_fecha_out is null and v.vis_pos_lote is not null) as q from empresas e inner join empresas_zonas ez on ez.empr_id=e.empr_id inner join zonas z on z.zona_id = ez.zona_id where ez.quant_l is not null");                                                                     
            
            JSONArray rows = new JSONArray();            
            
            List list=query.getResultList();
            
            for (Object object : list) {
                // Column positions follow the select list: 0 combined id, 1 nit, 2 company name, 3
                // zone name, 4 quant_l, 5 count.
                Object[] reg = (Object[]) object;
                JSONObject obj=new JSONObject();
                // idEZ is "company,zone", for example "3,12", which is the form
                // ListVehiculosAction expects in its "id" parameter.
                obj.put("idEZ", reg[0].toString());
                obj.put("nit", reg[1].toString());
                obj.put("emprName", reg[2].toString());                
                obj.put("zonName", reg[3].toString());                
                obj.put("lq", reg[4].toString());                
                // lq carries quant_l and lc the count, both as strings, for example "20" and "7".
                obj.put("lc", reg[5].toString());                                                                       

                rows.put(obj);
            }
            
                        
            // The entity manager is released before writing; the error path closes it instead if
            // it was created.
            em.close(); 
            
            PrintWriter out = response.getWriter();									

            out.print(rows);

            out.flush();
            out.close();
            
            // Null means the JSON has already been written, so no Struts forward follows.
            return null;
        } 
        catch (Exception ex) 
        {
            // The null check covers the case where createEntityManager itself threw.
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
