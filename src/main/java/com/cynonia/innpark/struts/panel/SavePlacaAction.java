/*
 * Records a plate as the latest one for a Parkit record and replies with plain "ok". It reads
 * "placa" and "id", loads the record by that id, and passes the record's id, the plate and the
 * current local time to the controller. A missing or non-numeric "id" throws in Integer.valueOf.
 * Like any other exception, that is logged and sent to the "error" forward. The factory is closed
 * in finally.
 */
package com.cynonia.innpark.struts.panel;

import com.cynonia.innpark.beans.Parkit;
import com.cynonia.innpark.jpa.control.ParkitJpaController;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SavePlacaAction extends Action {

    public SavePlacaAction() {
    }

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        ParkitJpaController parkitController = new ParkitJpaController(manager);
        try {
            String placa = request.getParameter("placa");
            int id = Integer.valueOf(request.getParameter("id"));
            Parkit parkit = parkitController.findParkit(id);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            // The space in the formatted time is replaced by "T", which gives text shaped like
            // yyyy-MM-ddTHH:mm:ss.SSS with millisecond precision. The final true is passed through
            // unchanged.
            parkitController.updateLatestPlate(parkit.getId(),placa,format.format(new Date()).replace(" ", "T"),true);
            PrintWriter writer = response.getWriter();
            writer.print("ok");
            writer.flush();
            writer.close();
            return null;
        } catch (Exception ex) {
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
    }
}
