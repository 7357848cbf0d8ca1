/*
 * Struts form bean holding nroPlaca2, tipVehi and idConvenio. CreateVehiculoAction reads only
 * nroPlaca2 from it and takes idConvenio from the raw request parameter instead.
 */
package com.cynonia.innpark.struts.asura;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AsuraForm extends ActionForm {

    private String nroPlaca2;
    private int tipVehi;
    private int idConvenio;

    /**
     * Only delegates to ActionForm.reset, so no field is cleared here.
     */
    @Override
    public void reset(ActionMapping map, HttpServletRequest request) {
        super.reset(map, request);
    }

    public String getNroPlaca2() {
        return nroPlaca2;
    }

    public void setNroPlaca2(String nroPlaca2) {
        this.nroPlaca2 = nroPlaca2;
    }

    public int getIdConvenio() {
        return idConvenio;
    }

    public void setIdConvenio(int idConvenio) {
        this.idConvenio = idConvenio;
    }

    public int getTipVehi() {
        return tipVehi;
    }

    public void setTipVehi(int tipVehi) {
        this.tipVehi = tipVehi;
    }

}
