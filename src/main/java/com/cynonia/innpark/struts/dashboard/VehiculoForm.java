/*
 * Holds the values of a dashboard vehicle entry form and supplies its colour choices. Struts calls
 * reset before it populates the form. At that point the colour list is rebuilt from the master
 * record coded "COLORES": each reference becomes a label/value pair that the page can render as a
 * select list. The remaining members only store posted values.
 */
package com.cynonia.innpark.struts.dashboard;

import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.jpa.control.MaestroJpaController;

import java.util.ArrayList;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class VehiculoForm extends ActionForm {	

    private Integer tipVehi;
    private String nroPlaca2;
    
    /**
     * Raw list of LabelValueBean entries that reset rebuilds; each label is a reference name and
     * each value is that reference's id as text.
     */
    private ArrayList colores;
    /**
     * Receives the value posted from the colour list, which is a reference id; as an int it is 0
     * until something is set.
     */
    private int color;
    
    private String objeto;
    private String fechaIngreso;
    private int tempEmpresa;  	
    private String observation;
    
    /* ************************************************************************* */
    /*                                    Reset                                  */
    /* ************************************************************************* */
    @Override
    public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) 
    {
        
        // A factory is opened for this single lookup and closed in the finally block, whatever the
        // outcome.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        MaestroJpaController mc = new MaestroJpaController(emf);
        
        // The list is replaced before the lookup, so a failed lookup leaves it empty rather than
        // holding entries from an earlier request.
        colores = new ArrayList();
        // Only observation and colores are reset here; the other fields keep whatever they last
        // held.
        observation="";

        try 
        {
            // The reference collection is copied into a list and walked in the collection's own
            // order; any exception from the lookup or the copy is caught below and ignored.
            ArrayList<Referencia> referencias = new ArrayList(mc.findMaestroByCodigo("COLORES").getReferenciaCollection());        
            for (Referencia referencia : referencias) 
            {
                // The id is turned into text for the option value, so id 7 becomes "7", which
                // Struts converts back to an int through setColor.
                LabelValueBean lvb = new LabelValueBean(referencia.getNombre(), Integer.toString(referencia.getId()));
                colores.add(lvb);
            }            
        } 
        catch (Exception e) 
        {
        }
        finally
        {
            emf.close();
        }

    }
        

    /* ************************************************************************* */
    /*              Getters And Setters                                          */
    /* ************************************************************************* */    

    public String getNroPlaca2() {
        return nroPlaca2;
    }

    public void setNroPlaca2(String nroPlaca2) {
        this.nroPlaca2 = nroPlaca2;
    }    

    public Integer getTipVehi() {
        return tipVehi;
    }

    public void setTipVehi(Integer tipVehi) {
        this.tipVehi = tipVehi;
    }

    public ArrayList getColores() {
        return colores;
    }

    public void setColores(ArrayList colores) {
        this.colores = colores;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getObjeto() {
        return objeto;
    }

    public void setObjeto(String objeto) {
        this.objeto = objeto;
    }

    public String getFechaIngreso() {
        return fechaIngreso;
    }

    public void setFechaIngreso(String fechaIngreso) {
        this.fechaIngreso = fechaIngreso;
    }

    public int getTempEmpresa() {
        return tempEmpresa;
    }

    public void setTempEmpresa(int tempEmpresa) {
        this.tempEmpresa = tempEmpresa;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }
    
}
