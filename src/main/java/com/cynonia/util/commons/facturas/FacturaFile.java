/*
 * Builds sales receipts and delivery-note slips from invoice and remission beans in three forms: a
 * narrow PDF page through iText, a printer string of text lines mixed with control bytes, and, for
 * invoices, a JSON list of lines. getInstanceDocument sizes a page in centimetres and binds a
 * PdfWriter to a memory stream or a file path. The Pdf and PdfStream entry points open that
 * document, let getTableFactura or tablaRemision fill one single-column table while building the
 * printer string alongside, then add the table and close the document. Company title, NIT,
 * address, operator and footer texts are read on each call from named Parametro rows. Electronic
 * invoices get a CUFE from getCufe, a SHA-384 hex digest over invoice fields, shown as text and as
 * a QR code, and sendToMpop sends a printer string over TCP and returns the reply.
 */
package com.cynonia.util.commons.facturas;

import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.ItemFactura;
import com.cynonia.innpark.beans.ItemRemision;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Remision;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.jpa.control.ItemRemisionJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.util.Formatter;
import com.cynonia.util.MathOperations;
import com.cynonia.util.log.LoggerManager;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.Barcode;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields and every member is static, so calls share nothing except the Parametro rows
 * each one reads for itself.
 */
public class FacturaFile {

    /**
     * Returns a two-element list with the Document at index 0 and its PdfWriter at index 1; width
     * and height are in centimetres and all four page margins are zero. The caller must open the
     * Document before adding content and close it so the writer finishes the output.
     */
    public static ArrayList getInstanceDocument(Object object, float width, float height) throws Exception {
        // Both sizes go through getConvertCmsToPoints, e.g. an 8 cm width becomes about 227.6
        // points.
        Document document = new Document(new Rectangle(getConvertCmsToPoints(width), getConvertCmsToPoints(height)), 0, 0, 0, 0);
        PdfWriter pw;
        // A ByteArrayOutputStream target keeps the PDF in memory; any other object is cast to
        // String and used as a file path, so a target of another type throws ClassCastException.
        if (object instanceof ByteArrayOutputStream) {
            pw = PdfWriter.getInstance(document, (ByteArrayOutputStream) object);
        } else {
            // FileOutputStream creates the file or overwrites an existing one at that path.
            pw = PdfWriter.getInstance(document, new FileOutputStream((String) object));
        }
        ArrayList result = new ArrayList();
        result.add(document);
        result.add(pw);
        return result;
    }

    /**
     * Renders the invoice PDF into memory and returns the filled stream; the printer string that
     * getTableFactura also builds is dropped here.
     */
    public static ByteArrayOutputStream facturaPdfStream(ParametroJpaController parametroController, Factura factura, String code, float width) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The page is 25 cm tall when a technical key is set, the case in which getTableFactura
        // adds the CUFE and QR rows, and 14 cm otherwise.
        ArrayList instancia = getInstanceDocument(baos, width, factura.getTechKey() != null ? 25f : 14f);
        PdfWriter pw = (PdfWriter) instancia.get(1);
        Document document = (Document) instancia.get(0);
            document.open();
            // The direct content is passed on only so the Code 128 barcode can be drawn when code
            // is non-null.
            PdfContentByte cv = pw.getDirectContent();
        // getTableFactura returns the table at index 0 and the printer string at index 1, the
        // reverse of tablaRemision.
        ArrayList datos = getTableFactura(parametroController, factura, code, cv);
            PdfPTable table = (PdfPTable) datos.get(0);
            document.add(table);
            // The PDF bytes in baos are complete only after close; returning before this call
            // would give a truncated document.
            document.close();
        return baos;
    }

    public static String facturaPdf(ParametroJpaController parametroController, Factura factura, String ipAddress, String code, float width) throws Exception {
        Parametro dirArchivos = parametroController.findParametroByNombre("OUT_FILES");
        String addressFile;
        // The path separator follows the OS name: any name starting with Windows gets a backslash,
        // every other name a slash.
        if (System.getProperty("os.name").startsWith("Windows")) {
            addressFile = dirArchivos.getValor() + "\\" + ipAddress.replace(".", "") + ".pdf";
        } else {
            addressFile = dirArchivos.getValor() + "/" + ipAddress.replace(".", "") + ".pdf";
        }
        // Same page height rule as facturaPdfStream: 25 cm with a technical key, 14 cm without.
        ArrayList instancia = getInstanceDocument(addressFile, width, factura.getTechKey() != null ? 25f : 14f);
        PdfWriter pw = (PdfWriter) instancia.get(1);
        Document document = (Document) instancia.get(0);
            document.open();
            PdfContentByte cv = pw.getDirectContent();
        ArrayList datos = getTableFactura(parametroController, factura, code, cv);
        // Index 1 is the printer string; index 0 is the table that goes into the PDF.
        String toPrint = (String) datos.get(1);
        PdfPTable table = (PdfPTable) datos.get(0);
            document.add(table);
        document.close();
        return toPrint;
    }

    /**
     * Builds the invoice content as a JSON object whose lines array holds one string per printed
     * line, columns separated by tabs, plus the code key when code is non-null. It mirrors
     * getTableFactura with some differences: the number line carries no prefix and no
     * electronic-invoice title, and the resolution text is added whenever it is non-empty, for
     * electronic and other invoices alike.
     */
    public static JSONObject getFacturaJSON(ParametroJpaController parametroController, Factura factura, String code) throws Exception {
        JSONObject result = new JSONObject();
        JSONArray lines = new JSONArray();
        // The same six parameters as getTableFactura are read, so both outputs show the same
        // header texts.
        Parametro titulo = parametroController.findParametroByNombre("TITULO_FACT");
        Parametro nit = parametroController.findParametroByNombre("NIT_EMPRESA");
        Parametro address = parametroController.findParametroByNombre("DIRECCION");
        Parametro posFactura = parametroController.findParametroByNombre("INFO_POS_FACTURA");
        Parametro operador = parametroController.findParametroByNombre("OPERADOR");
        Parametro labelfac = parametroController.findParametroByNombre("LBLTIPOFAC");
        // The station name is reached through the invoice session, so the invoice needs a session
        // that has a station.
        Session session = factura.getSession();
        Estacion estacionFactura = session.getEstacion();
        lines.put(titulo.getValor());
        // An empty OPERADOR value leaves out the operator line.
        if (!"".equals(operador.getValor())) {
            lines.put("OPERADO POR " + operador.getValor());
        }
        lines.put("NIT: " + nit.getValor());
        lines.put(address.getValor());
        lines.put("Estación " + estacionFactura.getNombre());
        // An invoice number equal to the string 0 leaves out the number line; any other value is
        // printed after the LBLTIPOFAC label.
        if (!"0".equals(factura.getNroFactura())) {
             lines.put(labelfac.getValor() + " " + factura.getNroFactura());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The emission line uses full date and time, yyyy-MM-dd HH:mm:ss.
        lines.put("Fecha/Hora de emisión " + format.format(factura.getFecha()));
        lines.put("Concepto " + factura.getConcepto());
        //Si la información no tiene información del vehículo, no se imprime la franja correspondiente.
        if (factura.getPlaca() != null && !factura.getPlaca().equals("")) {
            // Each optional detail below is added only when its value is neither null nor empty,
            // so an invoice without vehicle data yields a shorter list.
            lines.put("Placa\t" + factura.getPlaca());
        }
        if (factura.getFechaDesde() != null && !factura.getFechaDesde().equals("")) {
            String fechaDesde = factura.getFechaDesde();
            // Values longer than 16 characters are cut to 16; a value in yyyy-MM-dd HH:mm:ss form,
            // 19 characters long, loses its seconds.
            if (fechaDesde.length() > 16) {
                fechaDesde = fechaDesde.substring(0, 16);
            }
            lines.put("Desde\t" + fechaDesde);
        }
        if (factura.getFechaHasta() != null && !factura.getFechaHasta().equals("")) {
            String fechaHasta = factura.getFechaHasta();
            if (fechaHasta.length() > 16) {
                fechaHasta = fechaHasta.substring(0, 16);
            }
            lines.put("Hasta\t" + fechaHasta);
        }
        if (factura.getTiempoCobro() != null && !factura.getTiempoCobro().equals("")) {
            lines.put("Tiempo Total " + factura.getTiempoCobro());
        }
        if (factura.getTarifa() != null && !factura.getTarifa().equals("")) {
            lines.put("Tarifa " + factura.getTarifa());
        }
        // Client and CC/NIT lines always come as a pair; a null client NIT is shown as an empty
        // value.
        if (factura.getCliente() != null && !factura.getCliente().equals("")) {
            String empresa = factura.getCliente();
            lines.put("Cliente " + empresa);
            String nitCliente = factura.getNit() != null ? factura.getNit() : "";
            lines.put("CC/NIT " + nitCliente);
        }
        lines.put("");
        lines.put("Ítem\t Cantidad\t Valor");
        // The item collection is copied into a list and walked in its iteration order.
        ArrayList<ItemFactura> items = new ArrayList(factura.getItemCollection());
        double totalBruto = 0;
        
        for (ItemFactura item : items) {
            Double valor = Double.valueOf(item.getValor());
            // Each line shows the unit value, not the line total; the net sum below multiplies by
            // the quantity, e.g. a unit value of 3000 with quantity 3 adds 9000.
            lines.put(item.getNombre() + "\t " + Integer.toString(item.getCantidad()) + "\t $" + Formatter.doubleToSring2(valor, 2));
            totalBruto += valor * item.getCantidad();
        }
        double total = Double.valueOf(factura.getValor());
        // As in getTableFactura, the tax is the difference between total and net, less the other
        // tax when there is one. Example: total 10710, net 9000 gives 1710. The IVA figure goes
        // into the CUFE below.
        double iva = (total) - (totalBruto);

        // NETO and the tax lines appear only when the stored total differs from the net item sum;
        // when the two match, no tax breakdown is listed.
        if (iva != 0) {
            lines.put("NETO\t $" + Formatter.doubleToSring2(totalBruto, 2));
            if (factura.getOtherImpVal() != null) {
                // The other tax is a percentage of the net sum, rounded to 2 decimals and taken
                // out of iva, e.g. net 9000, total 11430 and a rate of 8 give 720, leaving an IVA
                // of 1710.
                double oimp = MathOperations.round(totalBruto * (factura.getOtherImpVal() / 100.0), 2);
                iva = iva - oimp;
                lines.put(factura.getOtherImp() + " " + factura.getOtherImpVal() + "%\t $" + Formatter.doubleToSring2(oimp, 2));
            }
            // The percent label comes from factura.getIva() as stored, while the amount next to it
            // is the derived figure.
            lines.put("IVA " + factura.getIva() + "%\t $" + Formatter.doubleToSring2(iva, 2));
        }
        // Change is cash received minus total, e.g. 20000 on a total of 10710 gives 9290; it is
        // not clamped, so cash below the total gives a negative value.
        double efectivo =Double.valueOf(factura.getEfectivo());
        double cambio = efectivo - total;
        lines.put("TOTAL A PAGAR\t $" + Formatter.doubleToSring2(total, 2));
        lines.put("FORMA DE PAGO: " + (factura.getHasCredid() ? "CRÉDITO" : "CONTADO"));
        if (factura.getExpires() != null){
            SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd");
            lines.put("FECHA EXPIRACIÓN: " + formatFecha.format(factura.getExpires()));
        }
        // Expiry is printed as a date only, while the credit payment date reuses the full
        // date-time format.
        if (factura.getCreditPayment() != null) {
            lines.put("FECHA PAGO: " + format.format(factura.getCreditPayment()));       
        }
        lines.put("MEDIOS DE PAGO");
        // The whole cash amount is listed against the one payment method returned by getMedioPago.
        lines.put(factura.getMedioPago().getNombre() + " $" + Formatter.doubleToSring2(efectivo, 2));
        lines.put("Cambio " + Formatter.doubleToSring2(cambio, 2));

        //Electronic invoice
        if (factura.getTechKey() != null) {
            // Amounts for the digest go through doubleToSring instead of doubleToSring2, and any
            // comma becomes a dot, so every amount enters the CUFE with a dot as decimal mark; iva
            // here is the figure after the other-tax deduction.
            String neto = Formatter.doubleToSring(totalBruto, 2).replace(",", ".");
            String strIva = Formatter.doubleToSring(iva, 2).replace(",", ".");
            String strTotal = Formatter.doubleToSring(total, 2).replace(",", ".");
            String cufe = getCufe(nit.getValor(), factura, neto, strIva, strTotal, factura.getTechKey());
            lines.put("CUFE " + cufe);
            // The _QR_ marker in front of the lookup URL, which ends in the CUFE, sets this line
            // apart from the plain text lines.
            lines.put("_QR_https://catalogo-vpfe.dian.gov.co/document/searchqr?documentkey=" + cufe);
        }

        //Addons message
        String msnAddon = posFactura.getValor().replace("\\n", "\n").replace("\\t", "\t");
        // Both texts may hold literal backslash-n and backslash-t pairs, which are turned into
        // real newline and tab characters before use.
        String resolution = factura.getResDian().replace("\\n", "\n").replace("\\t", "\t");
        // An empty resolution adds no line; the INFO_POS_FACTURA footer is always the last line.
        if (!"".equals(resolution)) {
            lines.put(resolution);
        }

        lines.put(msnAddon);

        // Only the code text is passed on; the JSON carries no barcode image.
        if (code != null) {
            result.put("code", code);
        }


        result.put("lines", lines);
        return result;
    }

    /**
     * Lays out the invoice as nested PDF tables and, step by step, appends matching text to
     * toPrint so the PDF and the printer string follow the same order. Returns the outer table at
     * index 0 and toPrint at index 1. The outer table has a single column whose rows are mainCell
     * sections holding two- or three-column inner tables, with bottom borders as dividers. Some
     * rows go only to the PDF: payment form, expiry, credit payment date, CUFE, QR and the user
     * footer.
     */
    private static ArrayList getTableFactura(ParametroJpaController parametroController, Factura factura, String code, PdfContentByte cv) throws Exception {
        byte[] data = {0x1B, 0x1D, 0x61, 0x01}; //Alin center
        // new String(byte[]) and getBytes() both use the platform default charset, so how accented
        // labels come out in the printer string depends on that setting.
        String toPrint = new String(data);
        Parametro titulo = parametroController.findParametroByNombre("TITULO_FACT");
        Parametro nit = parametroController.findParametroByNombre("NIT_EMPRESA");
        Parametro address = parametroController.findParametroByNombre("DIRECCION");
        Parametro posFactura = parametroController.findParametroByNombre("INFO_POS_FACTURA");
        Parametro operador = parametroController.findParametroByNombre("OPERADOR");
        Parametro labelfac = parametroController.findParametroByNombre("LBLTIPOFAC");
        // defaultsTable resets width to 100 percent, so the 95 percent setting must come after
        // that call to take effect.
        PdfPTable table = new PdfPTable(1);
        defaultsTable(table);
        table.setWidthPercentage(95);
        Session session = factura.getSession();

        Estacion estacionFactura = session.getEstacion();
        // Header rows use bold Courier at 7.5 points and are centred.
        Paragraph paragraph = new Paragraph(titulo.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
        data = (titulo.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        // A 0.2 cm margin, about 5.69 points, serves as side padding for every section and as top
        // padding of the title row.
        float margin = getConvertCmsToPoints(0.2f);
        PdfPCell cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0);
        cell.setPaddingTop(margin);
        cell.setPaddingBottom(0);
        cell.setPhrase(paragraph);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        // PdfPTable.addCell copies the cell, so the padding changes made after this call affect
        // only the header rows added later with this same cell object.
        cell.setPaddingTop(0);
        
        //Agrega el operador a la factura.
        
        if (!"".equals(operador.getValor())) {
            // Like getFacturaJSON, the operator row is added only when OPERADOR is non-empty.
            paragraph = new Paragraph("OPERADO POR " + operador.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
            data = ("OPERADO POR " + operador.getValor() + "\r\n").getBytes();
            toPrint += new String(data);
            cell.setPhrase(paragraph);
            table.addCell(cell);
        }

        // The NIT row shares the header cell settings: no border and no top or bottom padding.
        data = ("NIT: " + nit.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        paragraph = new Paragraph("NIT: " + nit.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);

        data = (address.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        paragraph = new Paragraph(address.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
        cell.setPhrase(paragraph);
        // The address row closes the header block with a 0.5 bottom border and 5 points of space
        // below it.
        cell.setPaddingBottom(5);
        cell.setBorderWidth(0.5f);
        cell.setBorder(Rectangle.BOTTOM);
        table.addCell(cell);

        String separador = "\r\n";
        data = new byte[]{0x1B, 0x1D, 0x61, 00};//Alin left
        toPrint += new String(data);
        data = new byte[]{0x1B, 0x44, 0x02, 0x10, 0x22, 0x00};//Tabs
        toPrint += new String(data);
        data = (separador).getBytes();
        toPrint += new String(data);
        // Clearing the phrase turns the same cell into a container for tableA, which is added with
        // addElement further down.
        cell.setPhrase(null);
        cell.setPaddingTop(5);
        PdfPTable tableA = new PdfPTable(2);
        defaultsTable(tableA);
        // Each tableA row is a label cell followed by a value cell, so cells must be added in
        // pairs to keep the two columns aligned.
        PdfPCell auxCell = commonCell("Estación", 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        auxCell = commonCell(estacionFactura.getNombre(), 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        data = ("Estación\t" + estacionFactura.getNombre() + "\r\n").getBytes();
        toPrint += new String(data);
        
        // An invoice counts as electronic when it has a stored CUFE or a technical key; with a key
        // a CUFE is computed below, otherwise the stored one is shown.
        boolean hasCufe = factura.getCufe() != null && !"".equals(factura.getCufe());
        boolean hasTechKey = factura.getTechKey() != null;
        boolean electronic = hasCufe || hasTechKey;
        
        // For the number 0 no number row is added. In the PDF, electronic invoices get a fixed
        // title instead of the LBLTIPOFAC label, and both titles put the prefix before the number;
        // the printer line uses the label and the number without the prefix.
        if (!"0".equals(factura.getNroFactura())) {
            if (electronic) {
                auxCell = commonCell("Factura electrónica de venta Nro " + factura.getPrefijo()+factura.getNroFactura(), 7.5f, Element.ALIGN_JUSTIFIED);
            } else {
                auxCell = commonCell(labelfac.getValor() + " " + factura.getPrefijo()+factura.getNroFactura(), 7.5f, Element.ALIGN_JUSTIFIED);
            }
            // Spanning both columns gives the long title the full width of tableA.
            auxCell.setColspan(2);
            tableA.addCell(auxCell);
            auxCell.setColspan(1);
            
            data = (labelfac.getValor() + " " + factura.getNroFactura() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The emission date-time spans both columns in the PDF, while the printer line separates
        // label and value with a tab.
        auxCell = commonCell("Fecha/Hora de emisión " + format.format(factura.getFecha()), 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableA.addCell(auxCell);
        auxCell.setColspan(1);
        data = ("Fecha/Hora de emisión\t" + format.format(factura.getFecha()) + "\r\n").getBytes();
        toPrint += new String(data);

        // tableA goes inside the reused header cell, which still has top padding 5 and the bottom
        // border set earlier.
        cell.addElement(tableA);
        table.addCell(cell);
        // A fresh mainCell holds the details section, so none of the header cell settings carry
        // over.
        cell = mainCell(margin);
        cell.setPaddingTop(5);
        PdfPTable tableB = new PdfPTable(2);
        defaultsTable(tableB);
        auxCell = commonCell("Concepto", 7.5f, Element.ALIGN_JUSTIFIED);
        tableB.addCell(auxCell);
        // Concepto is always shown; the rows after it depend on their values being non-empty.
        auxCell = commonCell(factura.getConcepto(), 7.5f, Element.ALIGN_JUSTIFIED);
        tableB.addCell(auxCell);
        data = ("Concepto\t" + factura.getConcepto() + "\r\n").getBytes();
        toPrint += new String(data);
        //Si la información no tiene información del vehículo, no se imprime la franja correspondiente.
        if (factura.getPlaca() != null && !factura.getPlaca().equals("")) {
            auxCell = commonCell("Placa", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(factura.getPlaca(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Placa\t" + factura.getPlaca() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        // The PDF cell gets the full Desde value because it is built before the cut; only the
        // printer line is trimmed to 16 characters.
        if (factura.getFechaDesde() != null && !factura.getFechaDesde().equals("")) {
            String fechaDesde = factura.getFechaDesde();
            auxCell = commonCell("Desde", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(fechaDesde, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            if (fechaDesde.length() > 16) {
                fechaDesde = fechaDesde.substring(0, 16);
            }
            data = ("Desde\t" + fechaDesde + "\r\n").getBytes();
            toPrint += new String(data);
        }
        // Same rule as Desde: full value in the PDF, at most 16 characters in the printer string.
        if (factura.getFechaHasta() != null && !factura.getFechaHasta().equals("")) {
            String fechaHasta = factura.getFechaHasta();
            auxCell = commonCell("Hasta", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(fechaHasta, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            if (fechaHasta.length() > 16) {
                fechaHasta = fechaHasta.substring(0, 16);
            }
            data = ("Hasta\t" + fechaHasta + "\r\n").getBytes();
            toPrint += new String(data);
        }
        if (factura.getTiempoCobro() != null && !factura.getTiempoCobro().equals("")) {
            auxCell = commonCell("Tiempo Total", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(factura.getTiempoCobro(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Tiempo Total\t" + factura.getTiempoCobro() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        if (factura.getTarifa() != null && !factura.getTarifa().equals("")) {
            auxCell = commonCell("Tarifa", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(factura.getTarifa(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Tarifa\t" + factura.getTarifa() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        // Client and CC/NIT rows are added together, with an empty NIT value when getNit() is
        // null.
        if (factura.getCliente() != null && !factura.getCliente().equals("")) {
            String empresa = factura.getCliente();
            auxCell = commonCell("Cliente", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(empresa, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Cliente\t" + empresa + "\r\n").getBytes();
            toPrint += new String(data);
            String nitCliente = factura.getNit() != null ? factura.getNit() : "";
            auxCell = commonCell("CC/NIT", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(nitCliente, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("CC/NIT\t" + nitCliente + "\r\n").getBytes();
            toPrint += new String(data);
        }

        cell.addElement(tableB);
        // The blank line added to toPrint after this row marks the end of the details section in
        // the printer string.
        table.addCell(cell);
        data = (separador).getBytes();
        toPrint += new String(data);

        cell = mainCell(margin);
        cell.setPaddingBottom(5);
        // Three columns hold name, quantity and unit value; summary rows span two columns for the
        // label and one for the amount.
        PdfPTable tableC = new PdfPTable(3);
        defaultsTable(tableC);
        auxCell = commonCell("ITEMS", 7.5f, Element.ALIGN_CENTER);
        auxCell.setColspan(3);
        tableC.addCell(auxCell);
        auxCell = commonCell("Ítem", 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        auxCell = commonCell("Cantidad", 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        auxCell = commonCell("Valor", 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = ("Ítem\t Cantidad\t Valor\r\n").getBytes();
        toPrint += new String(data);
        // Same net sum as getFacturaJSON: unit value times quantity over every item.
        ArrayList<ItemFactura> items = new ArrayList(factura.getItemCollection());
        double totalBruto = 0;
        double iva;
        for (ItemFactura item : items) {
            Double valor = Double.valueOf(item.getValor());
            auxCell = commonCell(item.getNombre(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(auxCell);
            auxCell = commonCell(Integer.toString(item.getCantidad()), 7.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(auxCell);
            // The value column shows the unit value, not the line total.
            auxCell = commonCell("$ " + Formatter.doubleToSring2(valor, 2), 7.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(auxCell);
            data = (item.getNombre() + "\t " + Integer.toString(item.getCantidad()) + "\t $" + Formatter.doubleToSring2(valor, 2) + "\r\n").getBytes();
            toPrint += new String(data);
            totalBruto += valor * item.getCantidad();
        }
        double total =Double.valueOf(factura.getValor());
        // imp is everything the stored total adds above the net item sum; when it is zero no tax
        // rows are drawn and iva is 0 for the CUFE.
        double imp = total - totalBruto;

        if (imp != 0) {
            auxCell = commonCell("NETO", 7.5f, Element.ALIGN_JUSTIFIED);
            // The margin as top padding separates the summary rows from the item rows.
            auxCell.setPaddingTop(margin);
            auxCell.setColspan(2);
            tableC.addCell(auxCell);
            auxCell = commonCell("$ " + Formatter.doubleToSring2(totalBruto, 2), 7.5f, Element.ALIGN_JUSTIFIED);
            auxCell.setPaddingTop(margin);
            tableC.addCell(auxCell);
            data = ("NETO\t $" + Formatter.doubleToSring2(totalBruto, 2) + "\r\n").getBytes();
            toPrint += new String(data);
            // With another tax rate set, its amount is taken from the net sum and the rest of imp
            // is shown as IVA; without one, all of imp is IVA. Example: net 9000, total 11430 and
            // a rate of 8 give 720 and an IVA of 1710.
            if (factura.getOtherImpVal() != null) {
                double oimp = totalBruto * (factura.getOtherImpVal() / 100.0);
                oimp = MathOperations.round(oimp, 2);

                iva = imp - oimp;

                auxCell = commonCell(factura.getOtherImp() + " " + factura.getOtherImpVal() + "%", 7.5f, Element.ALIGN_JUSTIFIED);
                auxCell.setColspan(2);
                tableC.addCell(auxCell);
                auxCell = commonCell("$ " + Formatter.doubleToSring2(oimp, 2), 7.5f, Element.ALIGN_JUSTIFIED);
                tableC.addCell(auxCell);
                data = (factura.getOtherImp() + " " + factura.getOtherImpVal() + "%\t $" + Formatter.doubleToSring2(oimp, 2) + "\r\n").getBytes();
                toPrint += new String(data);

            } else {
                iva = imp;
            }

            // The percent in the label is the stored getIva() value; the amount beside it is
            // derived from the totals, not computed from that percent.
            auxCell = commonCell("IVA " + factura.getIva() + "%", 7.5f, Element.ALIGN_JUSTIFIED);
            auxCell.setColspan(2);
            tableC.addCell(auxCell);
            auxCell = commonCell("$ " + Formatter.doubleToSring2(iva, 2), 7.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(auxCell);
            data = ("IVA " + factura.getIva() + "%\t $" + Formatter.doubleToSring2(iva, 2) + "\r\n").getBytes();
            toPrint += new String(data);
        } else {
            iva = 0;
        }

        // Change is cash minus total and may be negative, e.g. 20000 on a total of 10710 gives
        // 9290.
        double efectivo = Double.valueOf(factura.getEfectivo());
        double cambio = efectivo - total;
        auxCell = commonCell("TOTAL A PAGAR", 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCell("$ " + Formatter.doubleToSring2(total, 2), 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = ("TOTAL A PAGAR\t $" + Formatter.doubleToSring2(total, 2) + "\r\n").getBytes();
        toPrint += new String(data);
        
        // Payment form, expiry and credit payment rows span all three columns and have no
        // counterpart in toPrint.
        auxCell = commonCell("FORMA DE PAGO: " + (factura.getHasCredid() ? "CRÉDITO" : "CONTADO"), 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(3);
        tableC.addCell(auxCell);
        
        if (factura.getExpires() != null){
            // Expiry shows the date only; the credit payment date below uses the full date-time
            // format.
            SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd");
            auxCell = commonCell("FECHA EXPIRACIÓN: " + formatFecha.format(factura.getExpires()), 7.5f, Element.ALIGN_JUSTIFIED);
            auxCell.setColspan(3);
            tableC.addCell(auxCell);
        }
        
        if (factura.getCreditPayment() != null) {
            auxCell = commonCell("FECHA PAGO: " + format.format(factura.getCreditPayment()), 7.5f, Element.ALIGN_JUSTIFIED);
            auxCell.setColspan(3);
            tableC.addCell(auxCell);
        }
        
        auxCell = commonCell("MEDIOS DE PAGO", 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(3);
        tableC.addCell(auxCell);
        // The payment method name spans two columns and the cash amount takes the third.
        auxCell = commonCell(factura.getMedioPago().getNombre(), 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCell("$ " + Formatter.doubleToSring2(efectivo, 2), 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = (factura.getMedioPago().getNombre() + "\t $" + Formatter.doubleToSring2(efectivo, 2) + "\r\n").getBytes();
        toPrint += new String(data);
        auxCell = commonCell("Cambio", 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCell("$ " +  Formatter.doubleToSring2(cambio, 2), 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = ("Cambio\t $" + Formatter.doubleToSring2(cambio, 2) + "\r\n").getBytes();
        toPrint += new String(data);

        cell.addElement(tableC);
        table.addCell(cell);
        //Electronic invoice
        if (factura.getTechKey() != null) {
            // These are the same amount strings as in getFacturaJSON, so both outputs yield the
            // same CUFE for one invoice.
            String neto = Formatter.doubleToSring(totalBruto, 2).replace(",", ".");
            String strIva = Formatter.doubleToSring(iva, 2).replace(",", ".");
            String strTotal = Formatter.doubleToSring(total, 2).replace(",", ".");
            String cufe = getCufe(nit.getValor(), factura, neto, strIva, strTotal, factura.getTechKey());
            // The CUFE and QR cells go straight into the outer table, under the items section.
            auxCell = commonCell("CUFE " + cufe, 7.5f, Element.ALIGN_CENTER);
            table.addCell(auxCell);

            PdfPCell imgcell = new PdfPCell();
            imgcell.setPadding(0);
            imgcell.setBorder(Rectangle.NO_BORDER);
            // The QR payload is the lookup URL with the CUFE appended; the image is scaled to a 3
            // cm width, about 85.4 points.
            BarcodeQRCode barcodeQRCode = new BarcodeQRCode("https://catalogo-vpfe.dian.gov.co/document/searchqr?documentkey=" + cufe, 9, 9, null);
            Image image = barcodeQRCode.getImage();
            image.setAlignment(Image.ALIGN_CENTER);
            image.scaleAbsoluteWidth(getConvertCmsToPoints(3f));
            imgcell.addElement(image);
            imgcell.setPaddingTop(2);
            imgcell.setPaddingBottom(2);
            table.addCell(imgcell);
        } else if (hasCufe) {
            auxCell = commonCell("CUFE " + factura.getCufe(), 7.5f, Element.ALIGN_CENTER);
            table.addCell(auxCell);

            PdfPCell imgcell = new PdfPCell();
            imgcell.setPadding(0);
            imgcell.setBorder(Rectangle.NO_BORDER);
            BarcodeQRCode barcodeQRCode = new BarcodeQRCode("https://catalogo-vpfe.dian.gov.co/document/searchqr?documentkey=" + factura.getCufe(), 9, 9, null);
            Image image = barcodeQRCode.getImage();
            image.setAlignment(Image.ALIGN_CENTER);
            image.scaleAbsoluteWidth(getConvertCmsToPoints(3f));
            imgcell.addElement(image);
            imgcell.setPaddingTop(2);
            imgcell.setPaddingBottom(2);
            table.addCell(imgcell);
        }
        // The blank line ends the amounts block in the printer string before the centred footer
        // text.
        data = (separador).getBytes();
        toPrint += new String(data);

        data = new byte[]{0x1B, 0x1D, 0x61, 0x01}; //Alin center
        toPrint += new String(data);
        
        // Literal backslash-n and backslash-t pairs in both texts become real newline and tab
        // characters.
        String msnAddon = posFactura.getValor().replace("\\n", "\n").replace("\\t", "\t");
        String resolution = factura.getResDian().replace("\\n", "\n").replace("\\t", "\t");
        
        // A fresh cell for the footer texts: centred, no border, and top padding 5.
        cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0);
        cell.setPaddingBottom(0);
        cell.setPaddingTop(5);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        
        // Here the resolution text is printed only for electronic invoices, both in the PDF and in
        // the printer string.
        if (!"".equals(resolution) && electronic) {
            paragraph = new Paragraph(resolution, FontFactory.getFont("courier", 7f, Font.BOLD));
            cell.setPhrase(paragraph);
            data = (resolution + "\r\n").getBytes();
            toPrint += new String(data);
            table.addCell(cell);
            cell.setPaddingTop(5);
        }
        
        paragraph = new Paragraph(msnAddon, FontFactory.getFont("courier", 7f, Font.BOLD));
        cell.setPhrase(paragraph);
        // The footer message row draws the closing bottom border of the slip.
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingBottom(5);
        cell.setBorderWidth(0.5f);
        table.addCell(cell);
        
        data = (msnAddon + "\r\n").getBytes();
        toPrint += new String(data);

        // The Code 128 image is drawn through the direct content cv, has no text under the bars
        // because the font is null, and is scaled to a 5 cm width, about 142.3 points.
        if (code != null) {
            Barcode128 code128 = new Barcode128();
            code128.setFont(null);
            code128.setCode(code);
            code128.setCodeType(Barcode.CODE128);
            Image image = code128.createImageWithBarcode(cv, null, null);
            image.scaleAbsoluteWidth(getConvertCmsToPoints(5f));
            image.setAlignment(Image.ALIGN_CENTER);
            // The footer cell object is reused: its phrase is cleared, its border and padding
            // reset, and the image added before it goes in as another row.
            cell.setPhrase(null);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPaddingTop(getConvertCmsToPoints(0.5f));
            cell.setBorderWidth(0);
            cell.setPaddingBottom(0);
            cell.addElement(image);
            table.addCell(cell);
        }

        // The responsible user is cut to 20 characters for the PDF footer, so getResponsable()
        // must not return null.
        String user = factura.getResponsable();
        if (user.length() > 20) {
            user = user.substring(0, 20);
        }
        cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0);
        cell.setPaddingTop(0);
        cell.setPaddingBottom(0);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_JUSTIFIED);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This user and date-time line appears only in the PDF; toPrint gets no matching text.
        paragraph = new Paragraph(user + " " + format.format(factura.getFecha()), FontFactory.getFont("courier", 7f, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);
        
        // For the printer, the barcode is the byte sequence shown followed by a space, the code
        // text and byte 0x1E, placed after the footer message and before the closing bytes.
        if (code != null) {
            data = new byte[]{0x1B, 0x62, 6, 2, 2};
            toPrint += new String(data);
            data = (" " + code + ((char) 0x1E) + "\r\n").getBytes();
            toPrint += new String(data);
        }

        //Cortar la factura
        data = new byte[]{0x1B, 0x1D, 0x61, 00};
        toPrint += new String(data);
        data = new byte[]{0x1B, 0x64, 0x02};
        toPrint += new String(data);
        data = new byte[]{0x07}; //Cortar.
        toPrint += new String(data);
        // Result order is table then printer string; tablaRemision returns them the other way
        // round.
        ArrayList result = new ArrayList();
        result.add(table);
        result.add(toPrint);
        return result;
    }

    /**
     * Writes the remission PDF to a file and returns the printer string, using the same OUT_FILES
     * directory and IP-based file name as facturaPdf and a fixed page height of 10 cm.
     */
    public static String remisionPdf(ParametroJpaController parametroController, Remision remision, String ipAddress, String code, ItemRemisionJpaController itemRemController, float width) throws Exception {
        Parametro dirArchivos = parametroController.findParametroByNombre("OUT_FILES");
        String addressFile;
        if (System.getProperty("os.name").startsWith("Windows")) {
            addressFile = dirArchivos.getValor() + "\\" + ipAddress.replace(".", "") + ".pdf";
        } else {
            addressFile = dirArchivos.getValor() + "/" + ipAddress.replace(".", "") + ".pdf";
        }
        // Unlike remisionPdfStream, the height does not change with code.
        ArrayList instancia = getInstanceDocument(addressFile, width, 10f);
        PdfWriter pw = (PdfWriter) instancia.get(1);
        Document document = (Document) instancia.get(0);
            document.open();
            PdfContentByte cv = pw.getDirectContent();
        // tablaRemision returns the printer string at index 0 and the table at index 1.
        ArrayList datos = tablaRemision(parametroController, remision, code, cv, itemRemController);
        String toPrint = (String) datos.get(0);
            PdfPTable table = (PdfPTable) datos.get(1);
            document.add(table);
        document.close();

        return toPrint;
    }
    
    
    /**
     * Renders the remission PDF into memory on a page 11 cm tall when a barcode is added and 9 cm
     * tall otherwise; the printer string is dropped.
     */
    public static ByteArrayOutputStream remisionPdfStream(ParametroJpaController parametroController, Remision remision, String code, ItemRemisionJpaController itemRemController, float width) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ArrayList instancia;
        if (code != null) {
            instancia = getInstanceDocument(baos, width, 11f);
        } else {
            instancia = getInstanceDocument(baos, width, 9f);
        }
        PdfWriter pw = (PdfWriter) instancia.get(1);
        Document document = (Document) instancia.get(0);
        document.open();
        PdfContentByte cv = pw.getDirectContent();
        // Index 1 of the result is the table; index 0, the printer string, is not used here.
        ArrayList datos = tablaRemision(parametroController, remision, code, cv, itemRemController);
        PdfPTable table = (PdfPTable) datos.get(1);
        document.add(table);
        document.close();
        return baos;
    }

    /**
     * Lays out a remission like getTableFactura, except that items are loaded through
     * itemRemController by the remission id, the IVA amount is computed from the stored percent,
     * and there is no electronic-invoice part. Returns toPrint at index 0 and the table at index
     * 1. The operator row is added even when OPERADOR is empty, and two fixed footer lines close
     * both outputs.
     */
    public static ArrayList tablaRemision(ParametroJpaController parametroController, Remision remision, String code, PdfContentByte cv, ItemRemisionJpaController itemRemController) throws Exception {
        byte[] data = {0x1B, 0x1D, 0x61, 0x01}; //Alin center
        
        String toPrint = new String(data);
        Parametro titulo = parametroController.findParametroByNombre("TITULO_FACT");
        Parametro nit = parametroController.findParametroByNombre("NIT_EMPRESA");
        Parametro address = parametroController.findParametroByNombre("DIRECCION");
        Parametro operador = parametroController.findParametroByNombre("OPERADOR");

        // The station comes through the session, so the remission needs a session that has a
        // station.
        Estacion estacionRemision = remision.getSession().getEstacion();
        PdfPTable table = new PdfPTable(1);
        defaultsTable(table);
        table.setWidthPercentage(95);
        // The header rows match the invoice layout: bold Courier at 7.5 points, centred, with the
        // address row carrying the divider.
        Paragraph paragraph = new Paragraph(titulo.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
        data = (titulo.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        float margin = getConvertCmsToPoints(0.2f);
        PdfPCell cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0);
        cell.setPaddingTop(margin);
        cell.setPaddingBottom(0);
        cell.setPhrase(paragraph);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell.setPaddingTop(0);

        //Agrega el operador a la factura.
        paragraph = new Paragraph("OPERADO POR " + operador.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
        data = ("OPERADO POR " + operador.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        cell.setPhrase(paragraph);
        table.addCell(cell);

        data = ("NIT: " + nit.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        paragraph = new Paragraph("NIT: " + nit.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);

        data = (address.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        paragraph = new Paragraph(address.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD));
        cell.setPhrase(paragraph);
        // The address row ends the header with a 0.5 bottom border and 5 points below it.
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingBottom(5);
        cell.setBorderWidth(0.5f);
        table.addCell(cell);

        String separador = "\r\n";
        data = new byte[]{0x1B, 0x1D, 0x61, 00};
        toPrint += new String(data);
        data = new byte[]{0x1B, 0x44, 0x02, 0x10, 0x22, 0x00};//Tabs
        toPrint += new String(data);
        data = (separador).getBytes();
        toPrint += new String(data);
        cell.setPhrase(null);
        cell.setPaddingTop(5);
        // tableA holds station, remission number and date as label-value pairs.
        PdfPTable tableA = new PdfPTable(2);
        defaultsTable(tableA);
        PdfPCell auxCell = commonCell("Estación", 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        auxCell = commonCell(estacionRemision.getNombre(), 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        data = ("Estación\t" + estacionRemision.getNombre() + "\r\n").getBytes();
        toPrint += new String(data);
        
        auxCell = commonCell("Remisión No.", 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        auxCell = commonCell(remision.getNroRemision(), 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        data = ("Remisión No." + remision.getNroRemision()+ "\r\n").getBytes();
        toPrint += new String(data);

        auxCell = commonCell("Fecha", 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        // The Fecha row shows the date only; the footer below uses date and time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        auxCell = commonCell(format.format(remision.getFecha()), 7.5f, Element.ALIGN_JUSTIFIED);
        data = ("Fecha\t" + format.format(remision.getFecha()) + "\r\n").getBytes();
        toPrint += new String(data);   
        
        // auxCell still holds the date value here, so this completes the Fecha row of tableA.
        tableA.addCell(auxCell);
        cell.addElement(tableA);
        table.addCell(cell);
        cell = mainCell(margin);
        cell.setPaddingTop(5);
        PdfPTable tableB = new PdfPTable(2);
        defaultsTable(tableB);
        auxCell = commonCell("Concepto", 7.5f, Element.ALIGN_JUSTIFIED);
        tableB.addCell(auxCell);
        auxCell = commonCell(remision.getConcepto(), 7.5f, Element.ALIGN_JUSTIFIED);
        tableB.addCell(auxCell);
        data = ("Concepto\t" + remision.getConcepto() + "\r\n").getBytes();
        toPrint += new String(data);
        //Si la información no tiene información del vehículo, no se imprime la franja correspondiente.
        if (remision.getPlaca() != null && !remision.getPlaca().equals("")) {
            auxCell = commonCell("Placa", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(remision.getPlaca(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Placa\t" + remision.getPlaca() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        if (remision.getFechaDesde() != null && !remision.getFechaDesde().equals("")) {
            String fechaDesde = remision.getFechaDesde();
            auxCell = commonCell("Desde", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(fechaDesde, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            // As for invoices, only the printer line is cut to 16 characters; the PDF gets the
            // full value.
            if (fechaDesde.length() > 16) {
                fechaDesde = fechaDesde.substring(0, 16);
            }
            data = ("Desde\t" + fechaDesde + "\r\n").getBytes();
            toPrint += new String(data);
        }
        if (remision.getFechaHasta() != null && !remision.getFechaHasta().equals("")) {
            String fechaHasta = remision.getFechaHasta();
            auxCell = commonCell("Hasta", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(fechaHasta, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            if (fechaHasta.length() > 16) {
                fechaHasta = fechaHasta.substring(0, 16);
            }
            data = ("Hasta\t" + fechaHasta + "\r\n").getBytes();
            toPrint += new String(data);
        }
        if (remision.getTiempoCobro() != null && !remision.getTiempoCobro().equals("")) {
            auxCell = commonCell("Tiempo Total", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(remision.getTiempoCobro(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Tiempo Total\t" + remision.getTiempoCobro() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        if (remision.getTarifa() != null && !remision.getTarifa().equals("")) {
            auxCell = commonCell("Tarifa", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(remision.getTarifa(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Tarifa\t" + remision.getTarifa() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        if (remision.getCliente() != null && !remision.getCliente().equals("")) {
            String empresa = remision.getCliente();
            auxCell = commonCell("Cliente", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(empresa, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("Cliente\t" + empresa + "\r\n").getBytes();
            toPrint += new String(data);
            String nitCliente = remision.getNit() != null ? remision.getNit() : "";
            auxCell = commonCell("CC/NIT", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(nitCliente, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            data = ("CC/NIT\t" + nitCliente + "\r\n").getBytes();
            toPrint += new String(data);
        }

        cell.addElement(tableB);
        table.addCell(cell);
        data = (separador).getBytes();
        toPrint += new String(data);

        cell = mainCell(margin);
        cell.setPaddingBottom(5);
        PdfPTable tableC = new PdfPTable(3);
        defaultsTable(tableC);
        auxCell = commonCell("ITEMS", 7.5f, Element.ALIGN_CENTER);
        auxCell.setColspan(3);
        tableC.addCell(auxCell);
        auxCell = commonCell("Item", 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        auxCell = commonCell("Cantidad", 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        auxCell = commonCell("Valor", 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = ("Item\t Cantidad\t Valor\r\n").getBytes();
        toPrint += new String(data);
        // Items come from the controller, looked up by remission id, not from a collection on the
        // remission.
        List<ItemRemision> items = itemRemController.findByRemision(remision.getId());
        double totalBruto = 0;
        for (ItemRemision item : items) {
            Double valor = Double.valueOf(item.getValor());
            auxCell = commonCell(item.getNombre(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(auxCell);
            auxCell = commonCell(Integer.toString(item.getCantidad()), 7.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(auxCell);
            auxCell = commonCell("$ " + Formatter.doubleToSring2(valor, 2), 7.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(auxCell);
            // The printer line shows the unit value; the net sum multiplies it by the quantity.
            data = (item.getNombre() + "\t " + Integer.toString(item.getCantidad()) + "\t $" + Formatter.doubleToSring2(valor, 2) + "\r\n").getBytes();
            toPrint += new String(data);
            totalBruto += valor * item.getCantidad();
        }
        // getIva() is parsed as a whole-number percent, so a non-integer string throws
        // NumberFormatException; the tax is net times percent over 100, rounded to 2 decimals,
        // e.g. 9000 at 19 gives 1710.
        int porIva =Integer.valueOf(remision.getIva());
        double iva = MathOperations.round((totalBruto * (float) porIva) / 100, 2);

        auxCell = commonCell("TOTAL BRUTO", 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        // TOTAL BRUTO is the net item sum and is always shown, unlike the invoice NETO row.
        auxCell = commonCell("$ " + Formatter.doubleToSring2(totalBruto, 2), 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = ("TOTAL BRUTO\t $" + Formatter.doubleToSring2(totalBruto, 2) + "\r\n").getBytes();
        toPrint += new String(data);

        auxCell = commonCell("IVA " + remision.getIva() + "%", 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCell("$ " +  Formatter.doubleToSring2(iva, 2), 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = ("IVA " + remision.getIva() + "%\t $" + Formatter.doubleToSring2(iva, 2) + "\r\n").getBytes();
        toPrint += new String(data);
        
        // TOTAL A PAGAR shows the stored remission value; it is not recomputed from the net and
        // IVA rows above.
        double total = Double.valueOf(remision.getValor());
        auxCell = commonCell("TOTAL A PAGAR", 7.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCell("$ " + Formatter.doubleToSring2(total, 2), 7.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        data = ("TOTAL A PAGAR\t $" + Formatter.doubleToSring2(total, 2) + "\r\n").getBytes();
        toPrint += new String(data);

        // tableC goes into its section cell, and that cell becomes the last row before the
        // optional barcode.
        cell.addElement(tableC);
        table.addCell(cell);
        
        // The barcode image is built as in getTableFactura: no text under the bars, 5 cm wide and
        // centred.
        if (code != null) {
            Barcode128 code128 = new Barcode128();
            code128.setFont(null);
            code128.setCode(code);
            code128.setCodeType(Barcode.CODE128);
            Image image = code128.createImageWithBarcode(cv, null, null);
            image.scaleAbsoluteWidth(getConvertCmsToPoints(5f));
            image.setAlignment(Image.ALIGN_CENTER);
            cell.setPhrase(null);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPaddingTop(getConvertCmsToPoints(0.5f));
            cell.setBorderWidth(0);
            cell.setPaddingBottom(0);
            cell.addElement(image);
            table.addCell(cell);
        }

        // In the printer string the barcode is framed by centre and left alignment so that only
        // that line is centred.
        if (code != null) {
            data = new byte[]{0x1B, 0x1D, 0x61, 0x01}; //Alin center
            toPrint += new String(data);
            data = new byte[]{0x1B, 0x62, 6, 2, 2};
            toPrint += new String(data);
            data = (" " + code + ((char) 0x1E) + "\r\n").getBytes();
            toPrint += new String(data);
            data = new byte[]{0x1B, 0x1D, 0x61, 00}; //Alin left
            toPrint += new String(data);
        }
        
        // The responsible user is cut to 20 characters, so getResponsable() must not return null.
        String user = remision.getResponsable();
        if (user.length() > 20) {
            user = user.substring(0, 20);
        }
        cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0);
        cell.setPaddingTop(0);
        cell.setPaddingBottom(0);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_JUSTIFIED);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        paragraph = new Paragraph(user + " " + format.format(remision.getFecha()), FontFactory.getFont("courier", 7f, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);
        // Two fixed footer lines in a smaller 6-point font follow the user line, in the PDF and in
        // the printer string.
        paragraph = new Paragraph("Generado por iPark", FontFactory.getFont("courier", 6f, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);
        paragraph = new Paragraph("Todos los derechos reservados Ejemplo Software", FontFactory.getFont("courier", 6f, Font.BOLD));
        cell.setPhrase(paragraph);
        table.addCell(cell);
        // Unlike the invoice, the user and date-time line also goes into the printer string.
        data = (user + " " + format.format(remision.getFecha()) + "\r\n").getBytes();
        toPrint += new String(data);
        data = ("Generado por iPark\r\n").getBytes();
        toPrint += new String(data);
        data = ("Todos los derechos reservados Ejemplo Software\r\n").getBytes();
        toPrint += new String(data);
        data = new byte[]{0x1B, 0x64, 0x02};
        toPrint += new String(data);
        data = new byte[]{0x07}; //Cortar.
        toPrint += new String(data);

        ArrayList result = new ArrayList();
        result.add(toPrint);
        // Order here is string first, table second, which is how remisionPdf and remisionPdfStream
        // read it.
        result.add(table);
        return result;
    }
    
    
    /**
     * Multiplies centimetres by a fixed factor: 0.2 gives about 5.69, 3 about 85.36, 5 about
     * 142.26, and a 25 cm page about 711.3.
     */
    static float getConvertCmsToPoints(float cm) {
        return cm * 28.452755f;
    }

    /**
     * Sets full width, removes spacing before and after the table, and strips border and padding
     * from its default cell.
     */
    private static void defaultsTable(PdfPTable table) {
        table.setWidthPercentage(100f);
        table.setSpacingAfter(0);
        table.setSpacingBefore(0);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setPadding(0);
    }

    /**
     * Base for every inner-table cell: no border, no padding, and content aligned to the top.
     */
    private static PdfPCell commonCell() {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0);
        cell.setPadding(0);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        return cell;
    }

    /**
     * Wraps value in bold Courier at fontSize with the given horizontal alignment; every caller in
     * this class passes 7.5.
     */
    private static PdfPCell commonCell(String value, float fontSize, int alignment) {
        PdfPCell cell = commonCell();
        Paragraph paragraph = new Paragraph(value, FontFactory.getFont("courier", fontSize, Font.BOLD));
        cell.setPhrase(paragraph);
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    /**
     * A section row of the outer table: side padding equal to margin, no top padding, a 0.5 bottom
     * border and 5 points below; callers adjust these per row.
     */
    private static PdfPCell mainCell(float margin) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setPaddingLeft(margin);
        cell.setPaddingRight(margin);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingBottom(5);
        cell.setBorderWidth(0.5f);
        return cell;
    }

    /**
     * Opens a TCP connection with a 5000 ms connect timeout, writes datos in the platform default
     * charset, then reads the reply as ISO-8859-1 one character at a time until the peer closes
     * the stream. No read timeout is set, so the call waits for that close. An IOException is
     * logged and the text read so far is returned, which is empty if nothing arrived.
     */
    public static String sendToMpop(String ip, int puerto, String datos) {
        String result = "";
        try {
            Socket socket = new Socket();
            // The 5000 ms limit applies only to connecting, not to the reads below.
            socket.connect(new InetSocketAddress(ip, puerto), 5000);
            OutputStream os = socket.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(datos);
            // flush sends the whole request before the reply is read on the same socket.
            bw.flush();
            // The reply is decoded as ISO-8859-1, so each byte becomes exactly one character.
            BufferedReader entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            //Tomamos los datos del servidor hasta el fin del flujo.
            for (int data = entrada.read(); data != -1; data = entrada.read()) {
                result += Character.toString((char) data);
            }
            entrada.close();
            socket.close();
        } catch (IOException ex) {
            LoggerManager.logException(ex);
        }
        return result;
    }

    /**
     * Concatenates the invoice number with its prefix, date, time with a fixed -05:00 suffix, net
     * value, three tax code and value pairs, total, issuer NIT, customer NIT, technical key and
     * environment flag, then returns the SHA-384 digest of that string as lowercase hex. Field
     * order and text formats fix the result, so changing any of them changes every CUFE. Amounts
     * must already be strings with a dot decimal mark, as both callers pass them.
     */
    public static String getCufe(String NitFE, Factura factura, String ValFac, String ValImp1, String ValTot, String ClTec) throws NoSuchAlgorithmException {
        SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatHora = new SimpleDateFormat("HH:mm:ss");
        String FecFac = formatFecha.format(factura.getFecha());
        // The time is formatted in the JVM default time zone, and the offset text is appended as
        // it is, not derived from that zone.
        String HorFac = formatHora.format(factura.getFecha()) + "-05:00";
        String CodImp1 = "01"; // IVA
        // The second and third tax pairs always enter the string with the value 0.00.
        String CodImp2 = "04";
        String ValImp2 = "0.00";
        String CodImp3 = "03";
        String ValImp3 = "0.00";
        String TipoAmbie = "1";//Producción
        String NumFac = factura.getPrefijo() + factura.getNroFactura();
        //Se arma la cadena
        String conc = NumFac + FecFac + HorFac + ValFac + CodImp1 + ValImp1 + CodImp2 + ValImp2 + CodImp3 + ValImp3 + ValTot + NitFE + factura.getNit() + ClTec + TipoAmbie;
        // SHA-384 yields 48 bytes, which is 96 hex digits.
        MessageDigest md = MessageDigest.getInstance("SHA-384");
        // A null customer NIT enters conc as the text null through string concatenation, and
        // getBytes uses the platform default charset, which matters for non-ASCII characters.
        byte[] messageDigest = md.digest(conc.getBytes());
        // Convert byte array into signum representation   
        BigInteger no = new BigInteger(1, messageDigest);
        // Convert message digest into hex value   
        String hashtext = no.toString(16);
        // Add preceding 0s to reach the 96 hex digits of a SHA-384 digest
        while (hashtext.length() < 96) {
            hashtext = "0" + hashtext;
        }
        // return the HashText   
        return hashtext;
    }
}
