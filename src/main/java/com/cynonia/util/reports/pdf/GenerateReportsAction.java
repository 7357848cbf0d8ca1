/*
 * Struts action that builds a PDF listing of vehicle visits, filtered by request parameters, and
 * streams it to the client. execute checks the session user and the DASHBOARD permission and
 * creates an entity manager factory for the request. It then turns the parameters into a where
 * clause for VisitaJpaController.findVisitasCalendar and passes the rows to tablaVisitantes, which
 * lays out one four-column table. A title table and that table are written to a narrow, 50 cm tall
 * page size whose width comes from the PAPPERW parameter. The PDF is buffered in memory and then
 * copied to the response. The class also implements PdfPTableEvent, painting a rectangle in
 * myColor behind any table it is attached to.
 */
package com.cynonia.util.reports.pdf;

import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEvent;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Action para generar los reportes de movimientos del día
 */
public class GenerateReportsAction extends Action implements PdfPTableEvent {

    /**
     * Background fill used by tableLayout. It is white unless set through the constructor or
     * setMyColor.
     */
    private BaseColor myColor = BaseColor.WHITE;
    public GenerateReportsAction() {

    }

    public GenerateReportsAction(BaseColor color) {
        this.myColor = color;
    }

    @Override
    public ActionForward execute( 
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        //CHEQUEA USUARIO
        if (usuario == null) {
            return mapping.findForward("noSession");
        }
        //CHEQUEA PERMISOS
        if (!usuario.hasPermiso("DASHBOARD")) {
            return mapping.findForward("noAccess");
        }
        // A new factory is created per request on persistence unit INNCPU. The finally block
        // closes it on every path past this point, including the empty-result return.
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        VisitaJpaController controller = new VisitaJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        MessageResources resources = getResources(request);

        try {
            String fecha = request.getParameter("fecha");
            String zona = request.getParameter("idZona");
            String placa = request.getParameter("placa");
            // Starting with 1=1 lets each optional filter be appended the same way, with AND.
            // Example: placa abc, idZona 3 and a fecha give 1=1 AND vh.vehi_placa like '%ABC%' AND
            // z.zona_id=3 AND the date condition, followed by the order clause.
            String where = "1=1";

            // The plate filter is a substring match on the uppercased input, and single quotes in
            // the input are doubled.
            if (placa != null && !placa.equals(""))
                where+= " AND vh.vehi_placa like '%" + placa.toUpperCase().replace("'", "''") + "%'";
            // idZona 0 means all zones. A non-numeric value throws NumberFormatException, which
            // the catch below turns into the error forward.
            if (zona != null && !zona.equals("0"))
                where+= " AND z.zona_id=" + Integer.parseInt(zona);
            // Only the presence of tard and sinSalida matters; their values are never read.
            if (request.getParameter("tard") != null)
                where+= " AND v.vis_tarifa like 'TD%'";
            // sinSalida lists visits that have no exit time and takes precedence over the date
            // filter, which is then skipped.
            if (request.getParameter("sinSalida") != null)
                where+= " AND v.vis_fecha_out IS NULL";
            else
                if (fecha != null)
                    where+= " AND convert(date,v.vis_latest_modification) = '" + fecha.replace("'", "''") + "'";

            where += " order by vh.vehi_placa";

            // Rows come back as Object arrays, and tablaVisitantes relies on their layout.
            List visitas = controller.findVisitasCalendar(where);
            if (!visitas.isEmpty()) {
                Parametro papperW = parametroController.findParametroByNombre("PAPPERW");
                // Paper width in centimetres: 8 unless PAPPERW exists. A non-numeric PAPPERW value
                // throws and leads to the error forward.
                float w = 8.0f;
                if (papperW != null)
                    w = Float.parseFloat(papperW.getValor());
                PdfPTable tabla = this.tablaVisitantes(visitas);
                // The page is w cm wide and 50 cm tall, with zero left, right and bottom margins
                // and 10 points at the top. With the default 8 cm, the width is about 227.6
                // points.
                Document document  = new Document(new Rectangle(getConvertCmsToPoints(w), getConvertCmsToPoints(50)), 0f,0f, 10f, 0f);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The writer must be bound to the document before open so that the output goes
                // into baos.
                PdfWriter.getInstance(document, baos);

                // One-column title block holding the park name, the movement date and the
                // generation time.
                PdfPTable table1 = new PdfPTable(1);
                table1.setWidthPercentage(95);
                table1.setSpacingAfter(10f);
                table1.setSpacingBefore(0f);
                table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table1.getDefaultCell().setPadding(0f);
                table1.getDefaultCell().setPaddingTop(0f);

                PdfPCell cell = new PdfPCell();
                cell.setPadding(0f);
                cell.setBorder(Rectangle.NO_BORDER);
                Paragraph parrafo = new Paragraph("PARKING " + InitConfig.PARK_NAME, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD));
                cell.setPhrase(parrafo);
                table1.addCell(cell);
                parrafo = new Paragraph("MOVIMIENTOS " + fecha, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD));
                cell.setPhrase(parrafo);
                table1.addCell(cell);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                parrafo = new Paragraph("FECHA GENERACI\u00d3N " + format.format(new Date()), FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD));
                cell.setPhrase(parrafo);
                table1.addCell(cell);

                document.open();
                document.add(table1);

                // The same cell object is reused for a closing row appended to tabla. It holds the
                // general.label.sigla resource text, right aligned, with 10 points of top padding
                // and colspan 4 so it spans all four columns.
                parrafo = new Paragraph(resources.getMessage("general.label.sigla"), FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD));
                parrafo.setAlignment(Element.ALIGN_RIGHT);
                cell.setPhrase(parrafo);
                cell.setPaddingTop(10f);
                cell.setColspan(4);
                tabla.addCell(cell);
                document.add(tabla);
                document.close();

                // The content length is taken from the fully buffered document, which is why the
                // PDF is built in memory before anything is written. The disposition header gives
                // only a file name, with no attachment type.
                response.setContentType("application/pdf");
                response.setContentLength(baos.size());
                response.setHeader("Content-Disposition","filename=reporte.pdf");

                ServletOutputStream out = response.getOutputStream();
                baos.writeTo(out);
                out.flush();
                out.close();
            } else {
                 // With no rows, a plain text message is sent instead. Returning null tells Struts
                 // the response is already complete.
                 response.setContentType("text/plain;charset=UTF-8");
                 ServletOutputStream out = response.getOutputStream();
                 out.print("No se encontraron registros de vehículos para la fecha " + fecha);
                 out.flush();
                 out.close();
                 return null;
            }
        } catch (Exception e) {
            // Any failure, including a failed query or a bad parameter, is written to the daily
            // log and sends the user to the error forward.
            LoggerManager.logException(e);
            return mapping.findForward("error");
        } finally {
            manager.close();
        }
        // Returns null because the PDF has already been written to the response.
        return null;
    }

    /**
     * Convierte de centimetros a puntos
     * @param cm - Medida en centimetros
     * @return - medida convertida en puntos
     */
    static float getConvertCmsToPoints(float cm)
    {
        // Multiplies by a fixed points-per-centimetre factor: 3 cm gives about 85.36 points, and
        // 50 cm gives about 1422.6.
        return cm * 28.452755f;
    }

    /**
     * Crea una tabla por cada uno de los registros que se encontraron en tabla Visitas
     * @param visitas - registros de visitas
     * @return - una sola tabla con todos los vehículos
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    private PdfPTable tablaVisitantes(List visitas)
            throws MalformedURLException, IOException, Exception
    {
        // Four columns in the ratio 3 : 3.5 : 4 : 4, for plate, zone, entry and exit. The table
        // itself takes 95 percent of the page width.
        float widths[] = new float[] {
                getConvertCmsToPoints(3f), getConvertCmsToPoints(3.5f), getConvertCmsToPoints(4.0f), getConvertCmsToPoints(4.0f)
        };
        PdfPTable tableA = new PdfPTable(widths);
        tableA.setWidthPercentage(95);
        tableA.setSpacingAfter(10f);
        tableA.setSpacingBefore(0f);
        tableA.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableA.getDefaultCell().setPadding(0f);
        tableA.getDefaultCell().setPaddingTop(0f);
        // One cell object serves every cell in this table; only its phrase changes between addCell
        // calls.
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Paragraph("Placa", FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD)));
        tableA.addCell(cell);
        cell.setPhrase(new Paragraph("Zona", FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD)));
        tableA.addCell(cell);
        cell.setPhrase(new Paragraph("H.Ingreso", FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD)));
        tableA.addCell(cell);
        cell.setPhrase(new Paragraph("H.Salida", FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD)));
        tableA.addCell(cell);

        Iterator itvisitas = visitas.iterator();
        while (itvisitas.hasNext()) {
            // Each row must be an Object array: index 0 is the plate String, 1 the entry
            // Timestamp, 2 the exit Timestamp or null, and 3 the zone String.
            Object reg[]=   (Object []) itvisitas.next();
            // Plate, entry and exit are each wrapped in a one-cell nested table with no border or
            // padding, while the zone goes straight into tableA.
            PdfPTable tableB = new PdfPTable(1);
            tableB.setSpacingAfter(0f);
            tableB.setSpacingBefore(0f);
            tableB.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tableB.getDefaultCell().setPadding(0f);

            cell.setPhrase(new Paragraph((String)reg[0], FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
            tableB.addCell(cell);
            tableA.addCell(tableB);

            // Only the first three characters of the zone are shown. A zone shorter than three
            // characters throws, which ends the report in the error forward.
            cell.setPhrase(new Paragraph(((String)reg[3]).substring(0, 3), FontFactory.getFont(FontFactory.HELVETICA, 7, Font.NORMAL)));
            tableA.addCell(cell);

            PdfPTable tableC = new PdfPTable(1);
            tableC.setSpacingAfter(0f);
            tableC.setSpacingBefore(0f);
            tableC.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tableC.getDefaultCell().setPadding(0f);
            Timestamp timestamp = (Timestamp) reg[1];
            Date fechaEntrada = new Date(timestamp.getTime());
            // The pattern gives month/day, a dot, then 24-hour time with seconds, printed at font
            // size 7. The same formatter is reused for the exit time.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd.HH:mm:ss");
            String fecha = format.format(fechaEntrada);

            cell.setPhrase(new Paragraph(fecha, FontFactory.getFont(FontFactory.HELVETICA, 7, Font.NORMAL)));
            tableC.addCell(cell);
            tableA.addCell(tableC);

            PdfPTable tableD = new PdfPTable(1);
            tableD.setSpacingAfter(0f);
            tableD.setSpacingBefore(0f);
            tableD.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tableD.getDefaultCell().setPadding(0f);
            // The exit cell stays blank for visits that have not left. This keeps four cells per
            // row, so the rows stay aligned.
            fecha = "";
            if (reg[2]!=null) {
                Timestamp ts = (Timestamp) (reg[2]);
                Date fechaSalida = new Date(ts.getTime());
                fecha = format.format(fechaSalida);
            }
            cell.setPhrase(new Paragraph(fecha, FontFactory.getFont(FontFactory.HELVETICA, 7, Font.NORMAL)));
            tableD.addCell(cell);
            tableA.addCell(tableD);
        }
        return tableA;
    }

    @Override
    public void tableLayout(
            PdfPTable table,
            float[][] widths,
            float[] heights,
            int headerRows,
            int rowStart,
            PdfContentByte[] canvases)
    {
        // widths holds the x positions of each row's column boundaries, and heights holds the y
        // positions of the row boundaries. x1 is the left edge of the first row and x2 the last
        // boundary of the last row.
        float x1 = widths[0][0];
        float x2 = widths[widths.length - 1][widths[(widths.length - 1)].length - 1];
        // The top edge is lowered by 2 points, because y grows upward in PDF space.
        float y1 = heights[0] - 2.0F;
        float y2 = heights[(heights.length - 1)];
        Rectangle rect = new Rectangle(x1, y1, x2, y2);
        rect.setBackgroundColor(getMyColor());
        rect.setBorder(Rectangle.NO_BORDER);
        // canvases[0] is drawn beneath cell backgrounds and text, so the rectangle acts as a table
        // background.
        canvases[0].rectangle(rect);
    }

    public BaseColor getMyColor() {
        return myColor;
    }

    public void setMyColor(BaseColor myColor) {
        this.myColor = myColor;
    }
}
