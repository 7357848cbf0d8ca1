/*
 * Builds a visit receipt from one positional String array. PrintJson returns a JSON object holding
 * the receipt lines plus the plate under "code". Print writes a PDF of a given size in centimetres
 * to the path in args[0]. While laying out the PDF, Print also appends the same content to a
 * string of thermal-printer text and control bytes, which it returns. Both methods read up to
 * index 14, so the array needs at least 15 entries. The private helpers build the shared table and
 * cell styles that Print uses.
 */
package com.cynonia.innpark.commons.pdfs;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que permite generar facilmente los diferentes comprobantes generados por
 * el aplicativo iPark
 *
 */
public class PrintReciboVisita {

    /*
     * <p>
     * Metodo que genera un objeto Json con todas las lineas necesarias para imprimir una venta
     * </p>
     *
     * @param args String[], contiene todos los datos necesarios para imprimir
     */
    public static JSONObject PrintJson(String[] args) throws JSONException {
        // Index 0 is not read here. The lines are plain strings added in print order, and callers
        // read them back from the "lines" array.
        JSONObject obj = new JSONObject();
        JSONArray lines = new JSONArray();
        String titulo = args[1];
        String direccion = args[2];
        String NIT = args[3];
        String station = args[4];
        String placa = args[5];
        String fecha = args[6];
        String hora = args[7];
        String msnAddon = args[8];
        String user = args[9];
        String tele = args[12];
        String info = args[13];
        lines.put(titulo);
        if (user != null && !"".equals(user)) {
            lines.put("OPERADO POR " + user);
        }
        lines.put("NIT: " + NIT);
        lines.put(direccion);
        // Only an empty string hides the telephone line; this check does not test for null the way
        // the user and info checks do.
        if (!"".equals(tele)) {
            lines.put("TELÉFONO: " + tele);
        }
        if (info != null && !"".equals(info)) {
            lines.put(info);
        }
        lines.put("Estación " + station);
        lines.put("Fecha " + fecha);
        lines.put("Hora " + hora);
        lines.put("Placa " + placa);
        // A non-null index 10 adds one extra line that joins the property title and its value with
        // a space.
        if (args[10] != null) {
            lines.put(args[10] + " " + args[11]);
        }

        lines.put(msnAddon);

        if (args[14] != null && !"".equals(args[14])) {
            lines.put(args[14]);
        }

        // The plate is exposed separately so a consumer can encode it, matching the barcode that
        // Print draws.
        obj.put("code", placa);

        lines.put("Generado por iPark");
        lines.put("Todos los derechos reservados Acme S.A.S");

        obj.put("lines", lines);
        return obj;
    }

    /**
     * Metodo que con los datos cargados imprime el PDF designado y retorna una
     * cadena para que se pueda imprimir por otro medio; las
     * posiciones del vector son las siguientes. <br>
     * 0.-Direccion en donde sera generado <br>
     * 1.-Titulo de la empresa<br>
     * 2.-Direccion de la empresa<br>
     * 3.-NIT<br>
     * 4.-Estacion<br>
     * 5.-Placa (Aqui tambien se imprime el codigo de barras)<br>
     * 6.-Fecha<br>
     * 7.-Hora<br>
     * 8.-Addon de horario para usuarios o addon de precio para visitas<br>
     * 9.-Usuario y comprador<br>
     * 10.-Titulo de la propiedad<br>
     * 11.-Valor del recurso<br>
     * 12.-Telefono<br>
     * 13.-Datos de contacto (Correo, twitter, facebook) y demas<br>
     *
     * @param args String[] contiene toda la informacion
     * @param foto imagen de la placa, puede ser null
     * @param w ancho en centimetros
     * @param h alto en centimetros
     * @return String en formato de comandos impresora termica EPSON
     * @throws java.lang.Exception
     */
    public static String Print(String[] args, byte[] foto, float w, float h) throws Exception {

        // The string s collects the printer output, starting with these control bytes. Each piece
        // is turned to bytes and back to text with the platform default charset.
        byte[] buffer = {27, 29, 97, 1};
        String s = new String(buffer);
        // Datos
        String addres = args[0];
        String titulo = args[1];
        String direccion = args[2];
        String NIT = args[3];
        String station = args[4];
        String placa = args[5];
        String fecha = args[6];
        String hora = args[7];
        String msnAddon = args[8];
        String user = args[9];
        String tele = args[12];
        String info = args[13];

        // The page is w by h centimetres converted to points, for example 8 x 15 cm gives about
        // 227.6 x 426.8 points. Margins are 0 left, 0 right, 10 top and 0 bottom.
        Document document = new Document(new Rectangle(PrintReciboVisita.getConvertCmsToPoints(w),
                PrintReciboVisita.getConvertCmsToPoints(h)), 0, 0, 10, 0);
        // The PDF goes to the file path in args[0], which is opened for writing here.
        PdfWriter pw = PdfWriter.getInstance(document, new FileOutputStream(addres));

        document.open();
        PdfContentByte cv = pw.getDirectContent();

        PdfPTable table = new PdfPTable(1);
        defaultsTable(table);
        // This must follow defaultsTable, which sets 100%; the outer single-column table ends up
        // at 95% width.
        table.setWidthPercentage(95F);

        Paragraph paragraph = new Paragraph(titulo, FontFactory.getFont("courier", 8f, Font.BOLD));
        // Movimiento para epson
        buffer = (titulo + "\r\n").getBytes();
        s = s + new String(buffer);
        // 0.4 cm is about 11.38 points of left and right padding for every main cell.
        float margin = getConvertCmsToPoints(0.4f);
        // This one cell is reused for each header row. setPhrase replaces its content before each
        // addCell, and padding changes carry forward to later rows.
        PdfPCell cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0f);
        cell.setPaddingTop(0);
        cell.setPaddingBottom(0);
        cell.setPhrase(paragraph);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        if (user != null && !"".equals(user)) {

            paragraph = new Paragraph("OPERADO POR " + user, FontFactory.getFont("courier", 8f, Font.BOLD));
            cell.setPhrase(paragraph);
            table.addCell(cell);
            // Movimiento para epson
            buffer = ("OPERADO POR " + user + "\r\n").getBytes();
            s = s + new String(buffer);

        }

        paragraph = new Paragraph("NIT: " + NIT, FontFactory.getFont("courier", 8F, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);

        // Movimiento para epson
        buffer = ("NIT: " + NIT + "\r\n").getBytes();
        s = s + new String(buffer);

        paragraph = new Paragraph(direccion, FontFactory.getFont("courier", 8F, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);

        // Movimiento para epson
        buffer = (direccion + "\r\n").getBytes();
        s = s + new String(buffer);

        // Both branches end with three line breaks in the printer text. The two-space placeholder
        // keeps a row in the PDF when there is no telephone.
        if (!"".equals(tele)) {
            paragraph = new Paragraph("TELÉFONO: " + tele,
                    FontFactory.getFont("courier", 8F, Font.BOLD));
            buffer = ("TELÉFONO: " + tele + "\r\n\r\n\r\n").getBytes();
        } else {
            paragraph = new Paragraph("  ", FontFactory.getFont("courier", 8F, Font.BOLD));
            buffer = "\r\n\r\n\r\n".getBytes();
        }
        cell.setPhrase(paragraph);
        // This bottom padding stays on the reused cell, so the data block added later also gets
        // it.
        cell.setPaddingBottom(10f);
        table.addCell(cell);

        // Movimiento para epson
        s = s + new String(buffer);

        // A different control sequence is emitted before the label/value lines, and the first one
        // is emitted again after them.
        buffer = new byte[]{27, 29, 97, 0};
        s = s + new String(buffer);

        // The phrase is cleared so that the cell can hold the nested data table instead.
        cell.setPhrase(null);

        float fontSize = 10F;
        cell.setPaddingTop(margin);

        /*--- Preparacion de los datos ---*/
        PdfPTable tableA = new PdfPTable(2);
        // Two columns hold label/value pairs, label on the left and value on the right. The
        // printer text puts a tab between them on one line.
        defaultsTable(tableA);
        PdfPCell auxCell;
        // commonCell(String, float, int) gives a borderless, zero-padding, top-aligned bold
        // courier cell.
        auxCell = commonCell("Estación", fontSize, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        cell.setPaddingTop(0);

        auxCell = commonCell(station, fontSize, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);

        // Movimiento para epson
        buffer = ("Estación \t" + station + "\r\n").getBytes();
        s = s + new String(buffer);

        auxCell = commonCell("Fecha", fontSize, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        auxCell = commonCell(fecha, fontSize, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);

        // Movimiento para epson
        buffer = ("Fecha \t" + fecha + "\r\n").getBytes();
        s = s + new String(buffer);

        auxCell = commonCell("Hora", fontSize, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        auxCell = commonCell(hora, fontSize, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);

        // Movimiento para epson
        buffer = ("Hora \t" + hora + "\r\n").getBytes();
        s = s + new String(buffer);

        auxCell = commonCell("Placa", fontSize, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        // Without a photo the plate is shown as 14pt text. With a photo, the plate is set at 10pt
        // above the image, which is scaled to 3 cm (about 85.36 points) wide.
        if (foto == null) {
            auxCell = commonCell(placa, 14f, Element.ALIGN_JUSTIFIED);
            tableA.addCell(auxCell);
        } else {
            Image imagePlaca = Image.getInstance(foto);
            imagePlaca.scaleAbsoluteWidth(getConvertCmsToPoints(3f));

            auxCell = commonCell();
            auxCell.addElement(new Paragraph(placa, FontFactory.getFont("courier", 10f, Font.BOLD)));
            auxCell.addElement(imagePlaca);
            tableA.addCell(auxCell);
        }

        // Movimiento para epson
        buffer = ("Placa \t" + placa + "\r\n").getBytes();
        s = s + new String(buffer);
        // Si la posicion 10 del vector no es nula
        if (args[10] != null) {
            // Optional row: the title from index 10 and the value from index 11, in both the PDF
            // and the printer text.
            auxCell = commonCell(args[10], fontSize, Element.ALIGN_JUSTIFIED);
            tableA.addCell(auxCell);
            auxCell = commonCell(args[11], fontSize, Element.ALIGN_JUSTIFIED);
            tableA.addCell(auxCell);

            // Movimiento para epson
            buffer = (args[10] + " \t" + args[11] + "\r\n").getBytes();
            s = s + new String(buffer);

        }

        // The whole data table becomes one row of the outer table, inside the cell that was styled
        // earlier.
        cell.addElement(tableA);
        table.addCell(cell);

        buffer = new byte[]{27, 29, 97, 1};
        s = s + new String(buffer);

        /*--- Preparacion de los datos ---*/
        cell = mainCell(margin);
        // A fresh bordered cell is used for the footer notes. Its 10-point bottom padding
        // separates each note, and each setPhrase replaces the previous note.
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0f);
        cell.setPaddingTop(0);
        cell.setPaddingBottom(10f);
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);

        // The PDF order is index 14, then info, then msnAddon. PrintJson places info right after
        // the telephone, and msnAddon before index 14.
        if (args[14] != null && !"".equals(args[14])) {

            paragraph = new Paragraph(args[14], FontFactory.getFont("courier", 8f, Font.BOLD));
            cell.setPhrase(paragraph);
            table.addCell(cell);
            // Movimiento para epson
            buffer = ("\r\n\r\n" + args[14].replace("\n", "\r\n") + "\r\n").getBytes();
            // Each note gets two blank lines before it in the printer text. Its newlines become
            // CRLF so that multi-line notes break correctly on the printer.
            s = s + new String(buffer);

        }

        if (info != null && !"".equals(info)) {

            paragraph = new Paragraph(info, FontFactory.getFont("courier", 8f, Font.BOLD));
            cell.setPhrase(paragraph);
            table.addCell(cell);
            // Movimiento para epson
            buffer = ("\r\n\r\n" + info.replace("\n", "\r\n") + "\r\n").getBytes();
            s = s + new String(buffer);

        }

        // Only an empty add-on message is skipped.
        if (!"".equals(msnAddon)) {

            paragraph = new Paragraph(msnAddon, FontFactory.getFont("courier", 8f, Font.BOLD));
            cell.setPhrase(paragraph);
            table.addCell(cell);
            // Movimiento para epson
            buffer = ("\r\n\r\n" + msnAddon.replace("\n", "\r\n") + "\r\n").getBytes();
            s = s + new String(buffer);

        }

        // Codigo de barras
        Barcode128 code128 = new Barcode128();
        // With no font, no human-readable text is drawn under the bars; the plate already appears
        // as text in the data table.
        code128.setFont(null);
        code128.setCode(placa);
        code128.setCodeType(Barcode128.CODE128);
        code128.setBarHeight(15f);
        Image image = code128.createImageWithBarcode(cv, null, null);
        // The barcode is scaled to 80% of the page width, for example w = 8 cm gives 6.4 cm, about
        // 182.1 points.
        image.scaleAbsoluteWidth(getConvertCmsToPoints(w * 0.8f));
        image.setAlignment(Image.ALIGN_CENTER);

        // The cell still holds the last footer phrase, so that phrase is cleared and the barcode
        // image is added as the only element.
        cell.setPhrase(null);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingTop(0);
        cell.setBorderWidth(0f);
        cell.setPaddingBottom(0f);
        cell.addElement(image);
        table.addCell(cell);

        // Codigo de barras epson
        buffer = new byte[]{27, 98, 6, 2, 2};
        s = s + new String(buffer);
        buffer = (" " + placa + "\u001E\r\n").getBytes();
        s = s + new String(buffer);

        cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0f);
        // The 15-point top padding applies only to the first footer line; it is reset to 0 before
        // the second.
        cell.setPaddingTop(15f);
        cell.setPaddingBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        paragraph = new Paragraph("Generado por iPark", FontFactory.getFont("courier", 6.5F, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);
        cell.setPaddingTop(0f);
        paragraph = new Paragraph("Todos los derechos reservados Acme S.A.S",
                FontFactory.getFont("courier", 6.5F, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);

        // Espacio para alinear en epson
        buffer = new byte[]{27, 29, 97, 0};
        s = s + new String(buffer);
        buffer = "Generado por iPark\r\n".getBytes();
        s = s + new String(buffer);
        buffer = "Todos los derechos reservados Acme S.A.S\r\n".getBytes();
        s = s + new String(buffer);

        // Closing control bytes end the printer text.
        buffer = new byte[]{27, 100, 2};
        s = s + new String(buffer);

        // The PDF content is added only here, after all rows are built. Closing the document then
        // finishes the file before the printer string is returned.
        document.add(table);

        document.close();
        return s;
    }

    // Metodo con el que se calculan los puntos a partir de los centimetros
    static float getConvertCmsToPoints(float cm) {
        // Multiplies centimetres by a fixed factor, for example 3 cm gives 3 * 28.452755 = 85.36
        // points.
        return cm * 28.452755f;
    }

    /**
     * Sets full width and no spacing before or after, and clears the border and padding of the
     * table's default cell. Print then narrows the outer table to 95%.
     */
    private static void defaultsTable(PdfPTable table) {
        table.setWidthPercentage(100F);
        table.setSpacingAfter(0F);
        table.setSpacingBefore(0F);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setPadding(0F);
    }

    /**
     * Base cell for the data table: no border, no padding, content aligned to the top.
     */
    private static PdfPCell commonCell() {
        PdfPCell recursoCell;
        recursoCell = new PdfPCell();
        recursoCell.setBorder(Rectangle.NO_BORDER);
        recursoCell.setBorderWidth(0f);
        recursoCell.setPadding(0f);
        recursoCell.setVerticalAlignment(Element.ALIGN_TOP);
        return recursoCell;
    }

    private static PdfPCell commonCell(String title, float fontSize, int hAlignment) {
        PdfPCell recursoCell = commonCell();
        Paragraph paragraph = new Paragraph(title, FontFactory.getFont("courier", fontSize, Font.BOLD));
        recursoCell.setPhrase(paragraph);
        recursoCell.setHorizontalAlignment(hAlignment);
        return recursoCell;
    }

    /**
     * Main cells draw a 0.5-point bottom border as a separator between sections. They have
     * symmetric side padding and 5 points of bottom padding, which callers often change.
     */
    private static PdfPCell mainCell(float paddingLeftRight) {
        PdfPCell cell;
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingLeft(paddingLeftRight);
        cell.setPaddingRight(paddingLeftRight);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingBottom(5f);
        cell.setBorderWidth(0.5f);
        return cell;
    }
}
