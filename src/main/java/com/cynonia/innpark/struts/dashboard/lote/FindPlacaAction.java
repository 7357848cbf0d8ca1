/*
 * Answers a plate search on the lot dashboard with JSON. After the session and DASHBOARD checks,
 * one native query finds the open visits that hold a lot position for the vehicle with the given
 * plate, and it collects the company id of each visit's owner. A second query uses those ids to
 * list each company/zone quota together with its live count. Both arrays are written straight to
 * the response under "placas" and "empresas", and null is returned; failures are logged and
 * forwarded to "error".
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

public class FindPlacaAction extends Action 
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
            JSONObject result=new JSONObject();
            
            em = emf.createEntityManager();
            
            
            // The plate is bound as a query parameter below, not joined into the SQL text.
            String placa=request.getParameter("placa");
                           
            
            // A visit is linked to its zone movement by the same entry timestamp and vehicle, and
            // to the owner through the vehicle. First names and surnames are joined with a space.
            // Only visits with no exit time and a lot position count.
            Query query_placa=em.createNativeQuery("select v.vis_id, p.per_nombres+' '+p.per_apellidos as n, vh.vehi_placa, convert(varchar(19),v.vis_fecha_in,120) as fecha, v.vis_pos_lote, p.empr_id from visitas v inner join movimientos_zonas m on v.vis_fecha_in=m.movi_fecha_in and v.vehi_id=m.vehi_id inner join vehiculos vh on vh.vehi_id = v.vehi_id inner join personas p on p.per_id = vh.per_id where v.vis_fecha_out is null and v.vis_pos_lote is not null and vh.vehi_placa = ?1");
            query_placa.setParameter(1, placa);
            
            JSONArray placas = new JSONArray();            
            JSONArray ids=new JSONArray();                          
            
            List list=query_placa.getResultList();                                                      
            for (Object object : list) {
                // Column positions follow the select list: 0 visit id, 1 name, 2 plate, 3 entry
                // date as text, 4 lot position, 5 company id.
                Object[] reg = (Object[]) object;
                JSONObject obj=new JSONObject();
                obj.put("visId", reg[0].toString());
                obj.put("perName", reg[1].toString());
                obj.put("vhPlaca", reg[2].toString());
                obj.put("visFecha", reg[3].toString());
                obj.put("posL", reg[4].toString());

                placas.put(obj);
                // One id is added per visit, so two visits of company 4 give [4,4]; the repeated
                // value is harmless inside an IN list.
                ids.put(Integer.valueOf(reg[5].toString()));
            }            
            result.put("placas", placas);   
            
            // The JSON array text is turned into an SQL list, so [3,8] becomes "(3,8)". With no
            // visits the list is "(0)", which keeps the IN clause well formed.
            String strIds = (ids.length()>0) ? ids.toString().replace("[","(").replace("]",")") : "(0)";
            
            
            // The id column is "company,zone", for example "3,12". The subquery q counts open
            // visits with a lot position for that company and zone. Only pairs whose quant_l is
            // not null are listed.
            Query query_emp=em.createNativeQuery("select convert(varchar(10),e.empr_id)+','+convert(varchar(10),z.zona_id) as id, e.empr_nit, e.empr_nombre, z.zona_nombre, ez.quant_l, (select count(*) from visitas v inner join movimientos_zonas m on v.vis_fecha_in=m.movi_fecha_in and v.vehi_id=m.vehi_id inner join vehiculos vh on vh.vehi_id = v.vehi_id inner join personas p on p.per_id = vh.per_id where p.empr_id=e.empr_id and m.zona_id=z.zona_id and v.vis_fecha_out is null and v.vis_pos_lote is not null) as q from empresas e inner join empresas_zonas ez on ez.empr_id=e.empr_id inner join zonas z on z.zona_id = ez.zona_id where ez.quant_l is not null and ez.empr_id in "+strIds);
            
                       
            
            JSONArray empresas = new JSONArray();            
            
            list=query_emp.getResultList();
            
            for (Object object : list) {
                Object[] reg = (Object[]) object;
                JSONObject obj=new JSONObject();
                obj.put("idEZ", reg[0].toString());
                obj.put("nit", reg[1].toString());
                obj.put("emprName", reg[2].toString());                
                obj.put("zonName", reg[3].toString());                
                obj.put("lq", reg[4].toString());                
                // lc carries the live count q, while lq carries quant_l; both are sent as strings.
                obj.put("lc", reg[5].toString());                                                                       

                empresas.put(obj);
            }
            
            result.put("empresas", empresas);                                      
            
                        
            // The entity manager is closed before the response is written; the factory is closed
            // in the finally block.
            em.close(); 
            
            PrintWriter out = response.getWriter();									

            out.print(result);

            out.flush();
            out.close();
            
            // Returning null tells Struts that the response is already complete, so no forward is
            // followed.
            return null;
        } 
        catch (Exception ex) 
        {
            // em is still null if createEntityManager failed, which is why the check is needed
            // before closing it.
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
