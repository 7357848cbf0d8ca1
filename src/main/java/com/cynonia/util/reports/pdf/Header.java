/*
 * Page event that draws a borderless header table above the body of each page when iText finishes
 * that page. The table has three columns. The first row holds the date and time from
 * DateOperations, the app name centred and the page number on the right. It is followed by a blank
 * row, the title row and another blank row, each spanning all three columns. The table is
 * positioned absolutely in the top margin, so it fits only when that margin is at least as tall as
 * the table. Errors are logged and rethrown as an unchecked ExceptionConverter.
 */
package com.cynonia.util.reports.pdf;

import com.cynonia.util.DateOperations;
import com.cynonia.util.log.LoggerManager;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Maneja las cabeceras de las páginas del reporte
 */
public class Header extends PdfPageEventHelper {

    /**
     * app and titulo are set once by the constructor and printed centred in the header on every
     * page.
     */
    private String app = new String();
    private String titulo = new String();

    public Header(String app, String titulo) {
        this.app = app;
        this.titulo = titulo;
    }

    /**
     * iText calls this after each page's content is laid out, so every page gets the header, with
     * the page number current at that moment.
     */
    public void onEndPage(PdfWriter writer, Document document) {
        try {

            //Inicialización de variables
            Rectangle page = document.getPageSize();
            PdfPTable head = new PdfPTable(3);

            //Encabezado, 3 columnas (table)
            PdfPCell cell = new PdfPCell(new Paragraph(DateOperations.getToday() + " " + DateOperations.getTime_HHmm(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            // White borders hide the cell outlines on a white page.
            cell.setBorderColor(BaseColor.WHITE);
            head.addCell(cell);

            cell = new PdfPCell(new Paragraph(app, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorderColor(BaseColor.WHITE);
            head.addCell(cell);

            cell = new PdfPCell(new Paragraph("Pag. " + document.getPageNumber(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorderColor(BaseColor.WHITE);
            head.addCell(cell);

            //Línea blanca
            cell = new PdfPCell(new Paragraph(" ", new Font(Font.getFamily("Helvetica"), 9, Font.BOLD)));
            cell.setBorderColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            head.addCell(cell);

            //Titulo
            cell = new PdfPCell(new Paragraph(titulo, new Font(Font.getFamily("Helvetica"), 9, Font.BOLD)));
            cell.setBorderColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            head.addCell(cell);

            //Línea blanca
            cell = new PdfPCell(new Paragraph(" ", new Font(Font.getFamily("Helvetica"), 9, Font.BOLD)));
            cell.setBorderColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            head.addCell(cell);

            //Inicialización y escritura de la página
            head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
            // Rows 0 to -1 means all rows. The y value is the table's top, so its bottom lands on
            // the top margin line: a page height of 842, a top margin of 72 and a table height of
            // 60 put the top at 830 and the bottom at 770.
            head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(), writer.getDirectContent());

        } catch (Exception e) {
            LoggerManager.logException(e);
            // ExceptionConverter is unchecked, so the failure reaches iText's page handling even
            // though onEndPage declares no checked exceptions.
            throw new ExceptionConverter(e);
        }
    }
}
