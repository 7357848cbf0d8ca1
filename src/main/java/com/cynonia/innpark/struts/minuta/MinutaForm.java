/*
 * Holds the minute entry and search-filter fields bound from the request, and prepares the choice
 * lists those pages need. Each reset fills the date range with today and rebuilds both lists:
 * document types read from the "TIPOSDCTO" master, minus two excluded names, and four minute types
 * labelled from message resources. When the request path is the indicators minute page, reset also
 * clears the person filter and sets the type to 100. Failures while loading the lists are
 * swallowed, so the lists can be left empty.
 */
package com.cynonia.innpark.struts.minuta;

import com.cynonia.innpark.beans.Referencia;
import com.cynonia.innpark.jpa.control.MaestroJpaController;
import com.cynonia.util.DateOperations;

import java.util.ArrayList;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;
import org.apache.struts.util.MessageResources;

public class MinutaForm extends ActionForm {

    private int perId;
    private String usua;
    // Filtro
    private int tipoDcto;
    /**
     * Filled by reset with LabelValueBean entries whose label is the document type name and whose
     * value is its id as text.
     */
    private ArrayList tiposDcto;
    private String nroDcto;
    private String nombres;
    private String apellidos;
    private String fechaDesde;
    private String fechaHasta;
    // Minuta
    private String fecha;
    private String hora;
    private String anotacion;
    private int tipo;
    /**
     * Filled by reset with LabelValueBean entries for types 0 to 3.
     */
    private ArrayList tipos;
    //Salida
    private int tipoSalida;

    /**
     * Runs before request parameters are bound, so values set here are defaults that incoming
     * parameters can overwrite.
     */
    public void reset(ActionMapping actionMapping, HttpServletRequest request) {
        super.reset(actionMapping, request);
        String ruta = "";
        try {
            // Removes the context name from the URI, e.g. context "/innpark" and URI
            // "/innpark/indicadores/minuta.do" give "//indicadores/minuta.do"; with a root context
            // the split has no index 1, the exception is swallowed and ruta stays empty.
            ruta = request.getRequestURI().replace(request.getContextPath().split("/")[1], "");
        } catch (Exception e) {
        }
        MessageResources resources = MessageResources.getMessageResources("com/innt3gra/struts/ApplicationResource");
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
        MaestroJpaController maestroJpaController = new MaestroJpaController(emf);
        // Filtro
        setFechaDesde(DateOperations.getToday());
        setFechaHasta(DateOperations.getToday());
        // Fresh lists are created before loading, so a failed lookup leaves them empty rather than
        // holding values from a previous request.
        setTiposDcto(new ArrayList<>());
        setTipos(new ArrayList<>());

        try {
            ArrayList<Referencia> tiposIden = new ArrayList<>(maestroJpaController.findMaestroByCodigo("TIPOSDCTO").getReferenciaCollection());
            for (Referencia tipoI : tiposIden) {
                // Names are compared exactly, so any difference in spelling or accents keeps the
                // entry in the list.
                if (!tipoI.getNombre().equals("Código Interno") && !tipoI.getNombre().equals("Sin documento")) {
                    getTiposDcto().add(new LabelValueBean(tipoI.getNombre(), Integer.toString(tipoI.getId())));
                }
            }
        } catch (Exception e) {
        } finally {
            // Closes the factory whether or not the lookup succeeded; the type labels below need
            // only message resources.
            emf.close();
        }

        try {
            for (int i = 0; i < 4; i++) {
                // Labels come from keys such as "general.label.minuta.tipo3", and each value is
                // the type number as text.
                getTipos().add(new LabelValueBean(resources.getMessage("general.label.minuta.tipo" + Integer.toString(i)), Integer.toString(i)));
            }

        } catch (Exception e) {
        }

        // Only this exact path resets the person filter, with a type of 100, which lies outside
        // the 0 to 3 range offered in tipos.
        if (ruta.equals("//indicadores/minuta.do")) {
            setTipoDcto(0);
            setNroDcto("");
            setNombres("");
            setApellidos("");
            setTipo(100);
        }
    }

    /**
     * Returns no errors, so every submission passes to the action.
     */
    public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest request) {
        ActionErrors actionErrors = new ActionErrors();

        return actionErrors;
    }

    public int getPerId() {
        return perId;
    }

    public void setPerId(int perId) {
        this.perId = perId;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getAnotacion() {
        return anotacion;
    }

    public void setAnotacion(String anotacion) {
        this.anotacion = anotacion;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public ArrayList getTipos() {
        return tipos;
    }

    public void setTipos(ArrayList tipos) {
        this.tipos = tipos;
    }

    public int getTipoDcto() {
        return tipoDcto;
    }

    public void setTipoDcto(int tipoDcto) {
        this.tipoDcto = tipoDcto;
    }

    public ArrayList getTiposDcto() {
        return tiposDcto;
    }

    public void setTiposDcto(ArrayList tiposDcto) {
        this.tiposDcto = tiposDcto;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public void setFechaDesde(String fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public void setFechaHasta(String fechaHasta) {
        this.fechaHasta = fechaHasta;
    }

    public String getNroDcto() {
        return nroDcto;
    }

    public void setNroDcto(String nroDcto) {
        this.nroDcto = nroDcto;
    }

    public int getTipoSalida() {
        return tipoSalida;
    }

    public void setTipoSalida(int tipoSalida) {
        this.tipoSalida = tipoSalida;
    }

    public String getUsua() {
        return usua;
    }

    public void setUsua(String usua) {
        this.usua = usua;
    }

}
