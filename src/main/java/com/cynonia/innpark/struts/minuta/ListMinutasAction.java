/*
 * Answers a request for minute entries in one of two ways, chosen by the "tipo" parameter, and
 * only when a user is stored in the session. Type 0 returns the current user's entries for today
 * as JSON grid rows. Type 1 returns the entries for a given date and the client's IP as a PDF
 * report built by generatePDF. Any other outcome, including errors and a missing session, is
 * written as a JSON object with an "error" key or no keys at all. Each request creates its own
 * EntityManagerFactory and closes it in the finally block.
 */
package com.cynonia.innpark.struts.minuta;

import com.cynonia.innpark.beans.Minuta;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.MinutaJpaController;
import com.cynonia.util.DateOperations;
import com.cynonia.util.StringOperations;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.reports.pdf.HeaderFooter;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class ListMinutasAction extends Action {

    /**
     * Writes its response body directly and returns null, so Struts forwards nowhere; a tipo other
     * than 0 or 1 ends with an empty JSON object "{}".
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        MessageResources resources = getResources(request);

        JSONObject resultado = new JSONObject();

        if (usuario != null) {
            // The factory lives only for this request; the finally block closes it even when a
            // branch returns early.
            EntityManagerFactory emf = Persistence.createEntityManagerFactory("INNCPU");
            MinutaJpaController minutaJpaController = new MinutaJpaController(emf);

            try {
                // A missing or non-numeric "tipo" makes Integer.valueOf throw, which the catch
                // turns into the generic error message.
                int tipo = Integer.valueOf(request.getParameter("tipo"));
                String fecha = request.getParameter("fecha");

                if (tipo == 0) {
                    Persona persona = usuario.getPersona();
                    // The "fecha" parameter is overwritten here, so type 0 always lists today's
                    // entries whatever date was sent.
                    fecha = DateOperations.getToday();
                    ArrayList<Minuta> minutas = new ArrayList<>(minutaJpaController.findByPersonaAndFecha(persona.getId(), fecha));

                    JSONArray rows = new JSONArray();
                    for (Minuta minuta : minutas) {
                        JSONObject row = new JSONObject();
                        JSONArray data = new JSONArray();
                        // Each row carries the entry id separately from its cell values, which go
                        // in the order date, time, type label, annotation.
                        row.put("id", Integer.toString(minuta.getId()));
                        data.put(minuta.getFecha());
                        data.put(minuta.getHora());
                        // The type label is looked up by suffixing the numeric type to the key,
                        // e.g. type 2 reads "general.label.minuta.tipo2".
                        data.put(resources.getMessage("general.label.minuta.tipo" + Integer.toString(minuta.getTipo())));
                        data.put(minuta.getAnotacion());
                        row.put("data", data);
                        rows.put(row);
                    }
                    JSONObject grid = new JSONObject();
                    grid.put("rows", rows);
                    resultado.put("grid", grid);
                } else if (tipo == 1) {
                    String ip = StringOperations.getIp(request);
                    // The report filters by the requested date and by the caller's IP as resolved
                    // by StringOperations.getIp.
                    ArrayList<Minuta> minutas = new ArrayList<>(minutaJpaController.findByIpAndFecha(fecha, ip));

                    if (minutas.isEmpty()) {
                        // With no entries, a plain-text message is written instead of a PDF, and
                        // the action returns without any JSON.
                        ServletOutputStream out = response.getOutputStream();
                        out.print(resources.getMessage("message.noRecords"));
                        out.flush();
                        out.close();
                        return null;
                    }

                    // The whole PDF is built in memory first so that its exact size can be sent as
                    // Content-Length.
                    ByteArrayOutputStream baos = generatePDF(request, minutas);

                    response.setContentType("application/pdf");
                    response.setContentLength(baos.size());
                    // No "attachment" disposition is set, only a filename for the served report.
                    response.setHeader("Content-Disposition", "filename=reporte.pdf");

                    ServletOutputStream out = response.getOutputStream();
                    baos.writeTo(out);
                    out.flush();
                    out.close();
                    return null;
                }
            } catch (Exception ex) {
                // Exceptions are logged, and the client receives a localized generic error in the
                // JSON result.
                LoggerManager.logException(ex);
                resultado.put("error", resources.getMessage("errors.message"));
            } finally {
                emf.close();
            }
        } else {
            resultado.put("error", resources.getMessage("errors.noSession"));
        }

        PrintWriter out = response.getWriter();
        out.print(resultado);
        out.flush();
        out.close();

        return null;
    }

    /**
     * Builds a landscape table with one header row and one row per entry, rendered into a byte
     * buffer that the caller streams out.
     */
    public ByteArrayOutputStream generatePDF(HttpServletRequest request, ArrayList<Minuta> minutas) throws IOException, DocumentException, SQLException, Exception {
        // Letter page rotated to landscape, with margins of 5 points left and right, 50 at the top
        // and 20 at the bottom.
        Document document = new Document(PageSize.LETTER.rotate(), 5, 5, 50, 20);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        document.open();
        MessageResources resources = getResources(request);
        // The writer binds the document to the in-memory buffer, so nothing is written to disk.
        PdfWriter writer = PdfWriter.getInstance(document, baos);

        HeaderFooter pageEventHandler = new HeaderFooter(resources.getMessage("general.label.sigla"), "Minuta Digital", InitConfig.PARK_NAME);
        // The page event must be registered before the document is opened so that the header and
        // footer appear on every page.
        writer.setPageEvent(pageEventHandler);

        document.open();

        String[] cabeceras = {"Empleado", "Fecha", "Hora", "Tipo", "Anotación"};
        PdfPTable reportTable = new PdfPTable(cabeceras.length);
        reportTable.setSpacingBefore(30f);
        reportTable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

        // Relative widths, so the annotation column gets 30 of the 95 units and the time column
        // 10.
        float[] columnWidths = new float[]{20f, 15f, 10f, 20f, 30f};
        reportTable.setTotalWidth(columnWidths);
        // The first row is treated as the header and repeats on each page when the table breaks
        // across pages.
        reportTable.setHeaderRows(1);

        for (int colNumber = 0; colNumber < cabeceras.length; colNumber++) {
            PdfPCell cell1 = new PdfPCell();
            // Header cells use a light grey fill with bold 8-point Helvetica; data cells below use
            // the normal weight.
            cell1.setGrayFill(0.8f);

            cell1.setPhrase(new Phrase(cabeceras[colNumber], new com.itextpdf.text.Font(com.itextpdf.text.Font.getFamily("Helvetica"), 8, com.itextpdf.text.Font.BOLD)));
            cell1.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            reportTable.addCell(cell1);
        }

        // Each entry contributes exactly five cells in header order, which keeps the five-column
        // table aligned.
        for (Minuta minuta : minutas) {
            PdfPCell cellNombresApellidos = new PdfPCell();
            cellNombresApellidos.setPhrase(new Phrase(minuta.getPersona().getNombresApellidos(), new com.itextpdf.text.Font(com.itextpdf.text.Font.getFamily("Helvetica"), 8, com.itextpdf.text.Font.NORMAL)));
            cellNombresApellidos.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            reportTable.addCell(cellNombresApellidos);

            PdfPCell cellFecha = new PdfPCell();
            cellFecha.setPhrase(new Phrase(minuta.getFecha(), new com.itextpdf.text.Font(com.itextpdf.text.Font.getFamily("Helvetica"), 8, com.itextpdf.text.Font.NORMAL)));
            cellFecha.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            reportTable.addCell(cellFecha);

            PdfPCell cellHoraMin = new PdfPCell();
            cellHoraMin.setPhrase(new Phrase(minuta.getHora(), new com.itextpdf.text.Font(com.itextpdf.text.Font.getFamily("Helvetica"), 8, com.itextpdf.text.Font.NORMAL)));
            cellHoraMin.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            reportTable.addCell(cellHoraMin);

            PdfPCell cellTipo = new PdfPCell();
            cellTipo.setPhrase(new Phrase(resources.getMessage("general.label.minuta.tipo" + Integer.toString(minuta.getTipo())),
                    new com.itextpdf.text.Font(com.itextpdf.text.Font.getFamily("Helvetica"), 8, com.itextpdf.text.Font.NORMAL)));
            cellTipo.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            reportTable.addCell(cellTipo);

            PdfPCell cellAnotacion = new PdfPCell();
            cellAnotacion.setPhrase(new Phrase(minuta.getAnotacion(), new com.itextpdf.text.Font(com.itextpdf.text.Font.getFamily("Helvetica"), 8, com.itextpdf.text.Font.NORMAL)));
            cellAnotacion.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

            reportTable.addCell(cellAnotacion);
        }
        document.add(reportTable);
        // Closing the document flushes the remaining content into the buffer; the buffer is only
        // complete after this call.
        document.close();

        return baos;

    }

}
