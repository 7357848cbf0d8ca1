/*
 * Builds the page decorations for a PDF report through iText page events. When the document opens,
 * a bordered three-column header table is added once to the content flow. It holds the parking
 * name, the `app` text, a report title and a logo that `getLogo` reads from disk and recolours. It
 * gains an extra row when `parametro` is set. At the end of every page, a three-cell footer with a
 * timestamp, the `app` text and the page number is drawn into the bottom margin. The constructor
 * arguments are read by both callbacks.
 */
package com.cynonia.util.reports.pdf;

import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class HeaderFooter extends PdfPageEventHelper {

    private String app = new String();
    private String titulo = new String();
    private String park = new String();
    /**
     * When `parametro` stays null (three-argument constructor), the header has no third row.
     */
    private String parametro = null, valorParametro = null;

    public HeaderFooter(String app, String titulo, String park) {
        this.app = app;
        this.titulo = titulo;
        this.park = park;
    }

    public HeaderFooter(String app, String titulo, String park, String parametro, String valorParametro) {
        this.app = app;
        this.titulo = titulo;
        this.park = park;
        this.parametro = parametro;
        this.valorParametro = valorParametro;
    }

    /**
     * Reads the image file and flattens it onto an opaque RGB canvas. It then remaps every channel
     * c to 255 - 0.7c and returns the result encoded as JPEG bytes, so `Image.getInstance` can
     * load it from memory.
     */
    private byte[] getLogo(String path) throws Exception {
        BufferedImage bi = ImageIO.read(new File(path));
        BufferedImage img = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Passing `Color.BLACK` as the background paints transparent pixels black before the
        // remap. The remap then turns them white, which keeps them blank on the page.
        img.createGraphics().drawImage(bi, 0, 0, Color.BLACK, null);
        for (int i = 0; i < img.getWidth(); i++) {
            for (int j = 0; j < img.getHeight(); j++) {
                Color color = new Color(img.getRGB(i, j));
                int r = color.getRed();
                int g = color.getGreen();
                int b = color.getBlue();

                float opacity = 0.7f;
                // Worked values: c = 0 gives 255, c = 100 gives 185, and c = 255 gives 76 (76.5
                // truncated by the cast). Dark pixels become light and light ones become dark
                // grey.
                int nr = (int) (255 - r * opacity);
                int ng = (int) (255 - g * opacity);
                int nb = (int) (255 - b * opacity);

                img.setRGB(i, j, new Color(nr, ng, nb).getRGB());
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG carries no alpha channel, which is why the canvas above is `TYPE_INT_RGB`.
        ImageIO.write(img, "jpg", baos);
        baos.flush();
        byte[] foto = baos.toByteArray();
        baos.close();
        return foto;
    }

    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            // Relative widths of 15/15/70 over the full text width. Cells fill row by row, so the
            // first six cells form two rows: label, value, title, then label, value, logo.
            PdfPTable head = new PdfPTable(new float[]{15, 15, 70});
            head.getDefaultCell().setBorder(Rectangle.BOX);
            head.getDefaultCell().setBorderColor(BaseColor.BLACK);
            head.setSpacingAfter(10);
            head.setWidthPercentage(100);

            // CELL 1
            PdfPCell cell = new PdfPCell(new Paragraph("Parqueadero:", new Font(Font.getFamily("Helvetica"), 9, Font.NORMAL)));
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPadding(0);
            head.addCell(cell);

            // CELL 2
            cell = new PdfPCell(new Paragraph(park.toUpperCase(), new Font(Font.getFamily("Helvetica"), 9, Font.BOLD)));
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPadding(0);
            head.addCell(cell);
            
            // CELDA 3
            cell = new PdfPCell(new Paragraph("Informe de " + titulo.toUpperCase(), new Font(Font.getFamily("Helvetica"), 18, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPadding(0);
            head.addCell(cell);

            // CELDA 1 (2da fila)
            cell = new PdfPCell(new Paragraph("Versi\u00f3n:", new Font(Font.getFamily("Helvetica"), 9, Font.NORMAL)));
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPadding(0);
            head.addCell(cell);

            // CELDA 2 (2da fila)
            cell = new PdfPCell(new Paragraph(app.toUpperCase(), new Font(Font.getFamily("Helvetica"), 9, Font.BOLD)));
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPadding(0);
            head.addCell(cell);
            
            
            // LOGOTIPO INNPARK
            // CELL 3 (Imagen logo)
            Image imagen = Image.getInstance(getLogo(InitConfig.PATH + "/images/innpark.png"));
            imagen.scaleAbsoluteWidth(100);
            imagen.scaleAbsoluteHeight(30);
            cell = new PdfPCell(imagen);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPadding(0);
            head.addCell(cell);

            // The optional row adds three cells, so every header row keeps exactly three columns.
            // The blank third cell fills the wide column.
            if (parametro != null) {
                cell = new PdfPCell(new Paragraph(parametro, new Font(Font.getFamily("Helvetica"), 9, Font.NORMAL)));
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setPadding(0);
                head.addCell(cell);

                cell = new PdfPCell(new Paragraph(valorParametro, new Font(Font.getFamily("Helvetica"), 9, Font.BOLD)));
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setPadding(0);
                head.addCell(cell);

                cell = new PdfPCell(new Paragraph(" ", new Font(Font.getFamily("Helvetica"), 9, Font.NORMAL)));
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setPadding(0);
                head.addCell(cell);
            }
            
            // The table is added once to the normal content flow, so it appears at the top of the
            // first page only and is not repeated per page.
            document.add(head);
        } catch (Exception e) {
        }
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        try {
            Rectangle page = document.getPageSize();
            // Three equal-width columns: date on the left, `app` in the centre, page number on the
            // right.
            PdfPTable foot = new PdfPTable(3);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            // The timestamp is taken when each page ends, so pages rendered across a minute
            // boundary can show different times.
            PdfPCell cell = new PdfPCell(new Paragraph(format.format(new Date()), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            // White borders make the cell frames invisible on a white page.
            cell.setBorderColor(BaseColor.WHITE);
            foot.addCell(cell);

            cell = new PdfPCell(new Paragraph(app, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorderColor(BaseColor.WHITE);
            foot.addCell(cell);

            cell = new PdfPCell(new Paragraph("P\u00e1gina " + document.getPageNumber(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorderColor(BaseColor.WHITE);
            foot.addCell(cell);

            // `writeSelectedRows` needs an absolute table width. The width of the text area
            // between the side margins is used.
            foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
            // Rows 0 to -1 means all rows. The y value is the table's top edge, so placing it at
            // `bottomMargin` draws the footer inside the bottom margin, below the page content.
            foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());

        } catch (Exception e) {
            LoggerManager.logException(e);
            // The callback cannot throw checked exceptions, so the error is logged and rethrown
            // wrapped in iText's unchecked `ExceptionConverter`.
            throw new ExceptionConverter(e);
        }

    }
}
