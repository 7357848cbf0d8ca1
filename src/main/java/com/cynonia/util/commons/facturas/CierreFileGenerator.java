/*
 * Builds cash-register closing reports for parking sessions in three forms: a JSON list of
 * printable text lines, a narrow PDF ticket paired with raw printer text kept in toPrint, and a
 * landscape daily PDF summary across several sessions. Each public method reads company parameters
 * through ParametroJpaController and invoice aggregates through FacturaJpaController. From the
 * collected total it works out the taxable base, the VAT and an optional second tax.
 * getComprobante relies on processSessions, which walks every invoice of the given sessions and
 * returns its totals as a positional list that getComprobante unpacks by index. toPrint is
 * instance state written only by getCierreFile, so read it after that call returns and before the
 * next call on the same instance.
 */
package com.cynonia.util.commons.facturas;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.FacturaEmpresa;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.jpa.control.ConvenioJpaController;
import com.cynonia.innpark.jpa.control.FacturaEmpresaJpaController;
import com.cynonia.innpark.jpa.control.FacturaJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.Formatter;
import com.cynonia.util.MathOperations;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.reports.pdf.HeaderFooter;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.EntityManagerFactory;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from toPrint the class keeps no state. Each public call creates its own JPA controllers
 * from the EntityManagerFactory it receives, so the factory's lifetime is the caller's concern.
 */
public class CierreFileGenerator {

    /**
     * Raw text for a receipt printer. Each getCierreFile call rebuilds it: the call assigns a
     * fresh control sequence at its start, appends tab-separated label/value lines and further
     * control sequences, and ends with a final control sequence after the PDF closes. No other
     * method touches it, so it always reflects the latest getCierreFile call on this instance.
     */
    public String toPrint = "";

    /**
     * Multiplies centimetres by a fixed factor to get PDF points. For example, an 8 cm paper width
     * gives 8 × 28.452755 ≈ 227.62 points. getCierreFile uses it for both the page width
     * (tamPapel) and the fixed 20 cm page height.
     */
    static float getConvertCmsToPoints(float cm) {
        return cm * 28.452755f;
    }

    /**
     * Adds a spacer row: one borderless cell of blank text spanning both columns of a two-column
     * table, so it fills a whole row by itself. Call it only when the current row is empty, that
     * is, after an even number of single-column cells. Otherwise the spacer would complete a
     * half-filled row, and every later label/value pair would be shifted by one column.
     */
    private void insertSerparador(PdfPTable table) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("                 ", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        table.addCell(cell);
    }

    /**
     * Obtener la información de cada cierre de caja
     * @param manager EntityManagerFactory
     * @param session Session
     * @return JSONObject
     * @throws Exception Exception
     */
    public JSONObject getJSONCierre(EntityManagerFactory manager, Session session) throws Exception {

        // Returns an object with the single key "lines", whose array holds one printable line per
        // element, in roughly the order of the ticket getCierreFile produces. Columns inside a
        // line are separated by tab characters, and empty strings act as blank lines. Unlike
        // getCierreFile, this method does not touch toPrint.
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        FacturaJpaController facturaController = new FacturaJpaController(manager);
        Estacion estacion = session.getEstacion();
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONObject result = new JSONObject();
        JSONArray lines = new JSONArray();
        long efectivoInicial;
        MessageResources resources = MessageResources.getMessageResources("com/innt3gra/innpark/struts/Resources");
        PdfPTable table = new PdfPTable(2);
        table.setPaddingTop(10.0f);
        table.setWidthPercentage(95.0f);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setPadding(0.0f);
        // Header values come from parameters looked up by name, and each result is dereferenced
        // without a null check. OPERADOR, NIT_EMPRESA, TELEFONO and DIRECCION must therefore all
        // resolve to a Parametro, or this method throws NullPointerException.
        Parametro parametro = parametroController.findParametroByNombre("OPERADOR");
        lines.put(parametro.getValor());
        lines.put(resources.getMessage("general.label.sigla").toUpperCase());
        parametro = parametroController.findParametroByNombre("NIT_EMPRESA");
        lines.put("NIT " + parametro.getValor());
        parametro = parametroController.findParametroByNombre("TELEFONO");
        // The telephone and address lines are skipped only when the value is exactly the empty
        // string. A value made of spaces still produces a line with a blank value.
        if (!"".equals(parametro.getValor())) {
            lines.put("TELÉFONO " + parametro.getValor());
        }
        parametro = parametroController.findParametroByNombre("DIRECCION");
        if (!"".equals(parametro.getValor())) {
            lines.put("DIRECCIÓN " + parametro.getValor());

        }
        lines.put("ESTACIONAMIENTO " + InitConfig.PARK_NAME);
        insertSerparador(table);
        lines.put("CIERRE DE CAJA");
        lines.put("");
        lines.put("Estación " + estacion.getNombre());
        // A null resolution becomes empty. The replace arguments are Java literals for a backslash
        // followed by n or t, so they turn escape sequences stored as literal text into spaces.
        // Real newline or tab characters in the value are left as they are.
        String resDian = (estacion.getResolucionDian() != null) ? estacion.getResolucionDian() : "";
        resDian = resDian.replace("\\n", " ").replace("\\t", " ");
        lines.put("Resolución DIAN  " + resDian);
        lines.put("Hora Inicio " + format.format(session.getHoraInicio()));
        // An open session, one with no exit time yet, reports the current time as its end. A
        // report taken mid-shift therefore shows the moment it was generated.
        String horaSalida = (session.getHoraSalida() != null) ? format.format(session.getHoraSalida()) : format.format(now);
        lines.put("Hora Fin " + horaSalida);
        // The first two slots of the array from findCierreBySession are printed as the first and
        // last invoice numbers. A null slot, as for a session without invoices, is shown as "0".
        Object[] contFact = facturaController.findCierreBySession(session.getId());
        lines.put("Factura Inicial " + ((contFact[0] != null) ? contFact[0].toString() : "0"));
        lines.put("Factura Final " + ((contFact[1] != null) ? contFact[1].toString() : "0"));
        int electronicas = facturaController.countFacturasElectronicas(session.getId());
        lines.put("Facturas electrónicas $" + Integer.toString(electronicas));
        // Opening cash (base) and closing cash (caja) are converted with Long.valueOf and
        // formatted with two decimals. They are shown as stored on the session, not recomputed
        // from invoices.
        efectivoInicial = Long.valueOf(session.getBase());
        lines.put("Saldo Inicial $" + Formatter.doubleToSring2(efectivoInicial, 2));
        long efectivoFinal = Long.valueOf(session.getCaja());
        lines.put("Saldo Final $" + Formatter.doubleToSring2(efectivoFinal, 2));
        long total = Long.valueOf(session.getBanco());
        int pIva = Integer.valueOf(session.getIva());
        // base, iva y otro impuesto a partir del total recaudado, como en getCierreFile
        double imp = pIva + ((session.getOtherImpVal() != null)?session.getOtherImpVal().doubleValue():0.0);
        // The combined rate imp is the VAT percent plus the optional other-tax percent, and base =
        // total / (1 + imp/100). Example: total 11900 at VAT 19 with no other tax gives base 10000
        // and VAT 1900. With another tax of 8 the divisor is 1.27, so base is 9370.0787, other tax
        // is round(749.606) = 749.61, and VAT is round(11900 − 9370.0787 − 749.61) = 1780.31.
        double base = total / (1 + (imp / 100.0));
        double oimp = 0, iva = 0;
        // The other tax is rounded first, and VAT is then taken as the remainder, so the rounding
        // difference lands in VAT. In the example the rounded base 9370.08 plus 1780.31 plus
        // 749.61 adds back to 11900.00. Without another tax, VAT is total minus the unrounded base
        // and is not rounded here.
        if (session.getOtherImpVal() != null) {
            oimp = MathOperations.round(base * (session.getOtherImpVal() / 100.0), 2);
            iva = MathOperations.round(total - base - oimp, 2);
        } else {
            iva = total - base;
        }
        // Base is rounded only after VAT and the other tax have been derived from its
        // full-precision value. Moving this line earlier would change both tax amounts.
        base = MathOperations.round(base, 2);
        String sBase = "$" + Formatter.doubleToSring2(base, 2);
        String sIva = "$" + Formatter.doubleToSring2(iva, 2);
        String sTotal = "$" + Formatter.doubleToSring2(total, 2);
        lines.put("Total Bruto " + sBase);
        lines.put("Iva " + sIva);
        // The other-tax line depends on the tax name alone. If a name is set but its percentage is
        // null, the line still appears with an amount of 0, because oimp stays 0.
        if (session.getOtherImp() != null) {
            lines.put(session.getOtherImp() + " $" + Formatter.doubleToSring2(oimp, 2));
        }
        lines.put("Total Recaudo " + sTotal);
        // recaudos por medio de pagos
        List byMedio = facturaController.findByMedios(session.getId());
        for (Object obj : byMedio) {
            Object[] reg = (Object[]) obj;
            String medio = reg[0].toString();
            Long value = Long.valueOf(reg[1].toString());
            lines.put(medio + " \t$" + Formatter.doubleToSring2(value, 2));
        }
        lines.put("");
        lines.put("RECAUDO POR CONCEPTO");
        lines.put("Concepto \tCantidad \tValor");
        // Concept rows are read as [concept, quantity, amount]. The amount is cast directly to
        // Long, so the query must return a Long in the third column or the cast throws
        // ClassCastException. The tariff rows below follow the same rule.
        List byConcepto = facturaController.findRecaudoPorConcepto(session.getId());
        for (Object obj : byConcepto) {
            Object[] reg = (Object[]) obj;
            String concepto = reg[0].toString();
            String quantity = reg[1].toString();
            String reca = "$" + Formatter.doubleToSring2((Long) reg[2], 2);
            lines.put(concepto + " \t" + quantity + " \t" + reca);
        }
        lines.put("");
        lines.put("RECAUDO POR TARIFAS");
        lines.put("Tarifa \tCantidad \tValor");
        List byTarifa = facturaController.findByTarifa(session.getId());
        for (Object obj : byTarifa) {
            Object[] reg = (Object[]) obj;
            String tarifa = reg[0].toString();
            String q = reg[1].toString();
            String reca = "$" + Formatter.doubleToSring2((Long) reg[2], 2);
            lines.put(tarifa + " \t" + q + " \t" + reca);
        }
        // The cashier's full name and a blank signature line close the list. session.getPersona()
        // must be non-null here.
        lines.put("CAJERO " + session.getPersona().getNombresApellidos());
        lines.put("FIRMA __________________");
        result.put("lines", lines);
        return result;
    }

    /**
     * Obtener el archivo para imprimir el aviso de cierre de caja
     * @param manager EntityManagerFactory
     * @param session Session
     * @param tamPapel float
     * @return ByteArrayOutputStream
     * @throws Exception Exception
     */
    public ByteArrayOutputStream getCierreFile(EntityManagerFactory manager, Session session, float tamPapel) throws Exception {
        // Builds two outputs from the same data in one pass: the PDF ticket returned as the
        // stream, and the matching printer text in toPrint. Almost every PDF label/value pair is
        // mirrored by a tab-separated CRLF-terminated line in toPrint. A new row must therefore be
        // added to both places to keep the ticket and the printer text in step.
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        FacturaJpaController facturaController = new FacturaJpaController(manager);
        Estacion estacion = session.getEstacion();
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // incializar datos de impresora
        byte[] data = new byte[]{0x1b, 0x1d, 0x61, 0x01};
        // toPrint is reassigned here rather than appended to, which discards text from any earlier
        // call on this instance. Throughout, getBytes() and new String(byte[]) both use the
        // platform default charset.
        toPrint = new String(data);
        MessageResources resources = MessageResources.getMessageResources("com/innt3gra/innpark/struts/Resources");
        // The page is tamPapel centimetres wide and 20 cm high, with zero margins; the 95% table
        // width below leaves a small side gap. Content that does not fit the 20 cm height is laid
        // out by the document on further pages.
        Document document = new Document(new Rectangle(getConvertCmsToPoints(tamPapel), getConvertCmsToPoints(20)), 0, 0, 0, 0);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The writer must be attached to the document before document.open(), so that every later
        // add is written into baos.
        PdfWriter.getInstance(document, baos);
        document.open();
        PdfPTable table = new PdfPTable(2);
        table.setPaddingTop(10.0f);
        table.setWidthPercentage(95.0f);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setPadding(0.0f);
        Parametro parametro = parametroController.findParametroByNombre("OPERADOR");
        // Centered bold header cells span both columns, so each one fills a full row of the
        // two-column table by itself.
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase(parametro.getValor(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        table.addCell(cell);
        // The printer text gets the value followed by CRLF. The sigla is upper-cased for the
        // printer line but not in the PDF cell, and is followed by an extra blank line.
        data = (parametro.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase(resources.getMessage("general.label.sigla"), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        table.addCell(cell);
        data = (resources.getMessage("general.label.sigla").toUpperCase() + "\r\n\r\n").getBytes();
        toPrint += new String(data);
        // reglon divisorio
        insertSerparador(table);
        // This sequence differs from the opening one only in its last byte. The form ending in 01
        // precedes the header and the title, and the form ending in 00 precedes the label/value
        // lines.
        data = new byte[]{0x1b, 0x1d, 0x61, 0x00};
        toPrint += new String(data);
        // Parking Data
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        parametro = parametroController.findParametroByNombre("NIT_EMPRESA");
        cell.setPhrase(new Phrase("NIT", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(parametro.getValor(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("NIT \t" + parametro.getValor() + "\r\n").getBytes();
        toPrint += new String(data);
        parametro = parametroController.findParametroByNombre("TELEFONO");
        // The same empty-string rule as in getJSONCierre applies. When a value is skipped, neither
        // the PDF row nor the printer line appears. The extra CRLF after the address exists only
        // when an address is printed.
        if (!"".equals(parametro.getValor())) {
            cell.setPhrase(new Phrase("TELÉFONO", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            cell.setPhrase(new Phrase(parametro.getValor(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            data = ("TELÉFONO \t" + parametro.getValor() + "\r\n").getBytes();
            toPrint += new String(data);
        }
        parametro = parametroController.findParametroByNombre("DIRECCION");
        if (!"".equals(parametro.getValor())) {
            cell.setPhrase(new Phrase("DIRECCIÓN", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            cell.setPhrase(new Phrase(parametro.getValor(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            data = ("DIRECCIÓN \t" + parametro.getValor() + "\r\n\r\n").getBytes();
            toPrint += new String(data);

        }
        // This is still the cell created before the NIT row, so its colspan is 1 and the station
        // name pair stays in two columns. The separator that follows sits on an empty row, because
        // every row above it is complete.
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("ESTACIONAMIENTO", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(InitConfig.PARK_NAME, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("ESTACIONAMIENTO \t" + InitConfig.PARK_NAME + "\r\n").getBytes();
        toPrint += new String(data);
        insertSerparador(table);
        data = new byte[]{0x1b, 0x1d, 0x61, 0x01};
        toPrint += new String(data);
        // A fresh cell resets colspan and alignment for the title, which spans both columns. The
        // switch to it is bracketed in toPrint by the two control sequences.
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("CIERRE DE CAJA", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        cell.setColspan(2);
        table.addCell(cell);
        data = "CIERRE DE CAJA\r\n\r\n".getBytes();
        toPrint += new String(data);
        data = new byte[]{0x1b, 0x1d, 0x61, 0x00};
        toPrint += new String(data);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Estación", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(estacion.getNombre(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Estación \t" + estacion.getNombre() + "\r\n").getBytes();
        toPrint += new String(data);
        cell.setPhrase(new Phrase("Resolución DIAN", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        // Same null handling and literal-escape replacement as in getJSONCierre, applied to both
        // the PDF cell and the printer line.
        String resDian = (estacion.getResolucionDian() != null) ? estacion.getResolucionDian() : "";
        resDian = resDian.replace("\\n", " ").replace("\\t", " ");
        cell.setPhrase(new Phrase(resDian, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Resolución DIAN \t" + resDian + "\r\n").getBytes();
        toPrint += new String(data);
        // Another fresh cell returns to single-column pairs after the reused cell was used for the
        // resolution. Both start and end times use the "yyyy-MM-dd HH:mm" pattern.
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Hora Inicio", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(format.format(session.getHoraInicio()), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Hora Inicio \t" + format.format(session.getHoraInicio()) + "\r\n").getBytes();
        toPrint += new String(data);
        cell.setPhrase(new Phrase("Hora Fin", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        String horaSalida = (session.getHoraSalida() != null) ? format.format(session.getHoraSalida()) : format.format(now);
        cell.setPhrase(new Phrase(horaSalida, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Hora Fin \t" + horaSalida + "\r\n").getBytes();
        toPrint += new String(data);
        // The first two slots print as the first and last invoice numbers with "0" for null, and
        // the third slot is shown below as the number of invoices issued.
        Object[] contFact = facturaController.findCierreBySession(session.getId());
        cell.setPhrase(new Phrase("Factura Inicial", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase((contFact[0] != null) ? contFact[0].toString() : "0", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Factura Inicial \t" + ((contFact[0] != null) ? contFact[0].toString() : "0") + "\r\n").getBytes();
        toPrint += new String(data);
        cell.setPhrase(new Phrase("Factura Final", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase((contFact[1] != null) ? contFact[1].toString() : "0", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Factura Final \t" + ((contFact[1] != null) ? contFact[1].toString() : "0") + "\r\n").getBytes();
        toPrint += new String(data);
        int electronicas = facturaController.countFacturasElectronicas(session.getId());
        cell.setPhrase(new Phrase("Facturas electrónicas", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(Integer.toString(electronicas), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Facturas electrónicas \t$" + Integer.toString(electronicas) + "\r\n").getBytes();
        toPrint += new String(data);
        // The "Facturas emitidas" pair goes only into the PDF; toPrint gets no line for it. Its
        // value is read from contFact[2].
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Facturas emitidas", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase((contFact != null) ? contFact[2].toString() : "0", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        // Opening and closing cash are printed as stored on the session, in both the PDF and
        // toPrint.
        long efectivoInicial = Long.valueOf(session.getBase());
        cell.setPhrase(new Phrase("Saldo Inicial", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(efectivoInicial, 2), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Saldo Inicial \t$" + Formatter.doubleToSring2(efectivoInicial, 2) + "\r\n").getBytes();
        toPrint += new String(data);
        long efectivoFinal = Long.valueOf(session.getCaja());
        cell.setPhrase(new Phrase("Saldo Final", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(efectivoFinal, 2), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Saldo Final \t$" + Formatter.doubleToSring2(efectivoFinal, 2) + "\r\n").getBytes();
        toPrint += new String(data);
        long total = Long.valueOf(session.getBanco());
        int pIva = Integer.valueOf(session.getIva());
        // base, iva y otro impuesto a partir del total recaudado
        double imp = pIva + ((session.getOtherImpVal() != null)?session.getOtherImpVal().doubleValue():0.0);
        // This is the same decomposition as in getJSONCierre. For example, a total of 11900 with
        // VAT 19 and another tax of 8 yields base 9370.08, VAT 1780.31 and other tax 749.61.
        double base = total / (1 + (imp / 100.0));
        double oimp = 0, iv = 0;
        if (session.getOtherImpVal() != null) {
            oimp = base * (session.getOtherImpVal() / 100.0);
            oimp = MathOperations.round(oimp, 2);
            iv = MathOperations.round(total - base - oimp, 2);
        } else {
            iv = total - base;
        }
        base = MathOperations.round(base, 2);
        String sBase = "$" + Formatter.doubleToSring2(base, 2);
        String sIva = "$" + Formatter.doubleToSring2(iv, 2);
        String sTotal = "$" + Formatter.doubleToSring2(total, 2);
        String sOimp = "$" + Formatter.doubleToSring2(oimp, 2);
        cell.setPhrase(new Phrase("Total Bruto", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(sBase, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Total Bruto \t" + sBase + "\r\n").getBytes();
        toPrint += new String(data);
        // The PDF label includes the session's VAT percentage, such as "Iva 19%", while the
        // printer line shows only "Iva".
        cell.setPhrase(new Phrase("Iva " + session.getIva() + "%", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(sIva, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Iva \t" + sIva + "\r\n").getBytes();
        toPrint += new String(data);
        // When the other-tax name is set, its percentage must be non-null too, because toString is
        // called on it for the PDF label.
        if(session.getOtherImp()!=null){
            cell.setPhrase(new Phrase(session.getOtherImp() + " " + session.getOtherImpVal().toString() + "%", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            cell.setPhrase(new Phrase(sOimp, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            data = ((session.getOtherImp() + " \t" + sOimp + "\r\n").getBytes());
            toPrint += new String(data);
        }
        cell.setPhrase(new Phrase("Total Recaudo", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(sTotal, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("Total Recaudo \t" + sTotal + "\r\n\r\n").getBytes();
        toPrint += new String(data);
        // recaudos por medio de pagos
        List byMedio = facturaController.findByMedios(session.getId());
        for (Object obj : byMedio) {
            Object[] reg = (Object[]) obj;
            String medio = reg[0].toString();
            Long value = Long.valueOf(reg[1].toString());
            cell.setPhrase(new Phrase(medio, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(value, 2), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            table.addCell(cell);
            data = ((medio + " \t$" + Formatter.doubleToSring2(value, 2) + "\r\n").getBytes());
            toPrint += new String(data);
        }

        // The printer text gets a blank line and then the section title before the PDF separator
        // and title are added. The two outputs are built independently, so this ordering only
        // matters within each one.
        data = ("\r\n").getBytes();
        toPrint += new String(data);

        data = ("RECAUDO POR CONCEPTO\r\n").getBytes();
        toPrint += new String(data);

        insertSerparador(table);
        // This reuses the cell from the payment loop and sets colspan 2, so the title fills a full
        // row. The PDF title reads "RECAUDOS POR CONCEPTO" while the printer line reads "RECAUDO
        // POR CONCEPTO".
        cell.setPhrase(new Phrase("RECAUDOS POR CONCEPTO", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        cell.setColspan(2);
        table.addCell(cell);

        // The three-column breakdown is built as a separate table and later wrapped in one
        // colspan-2 cell of the main table, because the main table has only two columns. Columns
        // here share equal widths.
        PdfPTable tableA = new PdfPTable(3);
        tableA.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableA.getDefaultCell().setBorderWidth(0);
        tableA.setWidthPercentage(100);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Concepto", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Cantidad", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Valor", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        tableA.addCell(cell);
        data = ("Concepto \tCantidad \tValor\r\n").getBytes();
        toPrint += new String(data);
        List byConcepto = facturaController.findRecaudoPorConcepto(session.getId());
        for (Object obj : byConcepto) {
            Object[] reg = (Object[]) obj;
            String concepto = reg[0].toString();
            String quantity = reg[1].toString();
            String reca = "$" + Formatter.doubleToSring2((Long) reg[2], 2);
            cell.setPhrase(new Phrase(concepto, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            tableA.addCell(cell);
            cell.setPhrase(new Phrase(quantity, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            tableA.addCell(cell);
            cell.setPhrase(new Phrase(reca, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            tableA.addCell(cell);
            data = ((concepto + " \t" + quantity + " \t" + reca + "\r\n").getBytes());
            toPrint += new String(data);
        }
        // The wrapping cell carries the inner table through addElement, and colspan 2 makes it a
        // complete row. The main table is therefore empty-rowed again before the next separator.
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        cell.addElement(tableA);
        table.addCell(cell);

        // The tariff section repeats the concept pattern: a title in toPrint and the PDF, a header
        // row, one row per query result, then a wrapping cell.
        data = ("RECAUDO POR TARIFAS\r\n").getBytes();
        toPrint += new String(data);
        insertSerparador(table);
        cell.setPhrase(new Phrase("RECAUDO POR TARIFAS", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        cell.setColspan(2);
        table.addCell(cell);

        tableA = new PdfPTable(3);
        tableA.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableA.getDefaultCell().setBorderWidth(0);
        tableA.setWidthPercentage(100);
        // Relative widths: the tariff name takes 6/14 of the inner table width and each numeric
        // column 4/14. The array length must equal the table's three columns, or setWidths rejects
        // it.
        tableA.setWidths(new float[]{6.0f, 4.0f, 4.0f});

        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Tarifa", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Cantidad", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Valor", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        tableA.addCell(cell);
        data = ("Tarifa \tCantidad \tValor\r\n").getBytes();
        toPrint += new String(data);

        List byTarifa = facturaController.findByTarifa(session.getId());
        for (Object obj : byTarifa) {
            Object[] reg = (Object[]) obj;
            String tarifa = reg[0].toString();
            String q = reg[1].toString();
            String reca = "$" + Formatter.doubleToSring2((Long) reg[2], 2);
            cell.setPhrase(new Phrase(tarifa, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            tableA.addCell(cell);
            cell.setPhrase(new Phrase(q, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            tableA.addCell(cell);
            cell.setPhrase(new Phrase(reca, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
            tableA.addCell(cell);

            data = ((tarifa + " \t" + q + " \t" + reca + "\r\n").getBytes());
            toPrint += new String(data);
        }
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        cell.addElement(tableA);
        table.addCell(cell);
        // The closing rows hold the closing number (the session id), the cashier and the signature
        // line; the top padding separates them from the tariff table. The closing number appears
        // only in the PDF.
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingTop(5.0f);
        cell.setPhrase(new Phrase("CIERRE NRO.", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(session.getId().toString(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("CAJERO", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(session.getPersona().getNombresApellidos(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        data = ("CAJERO \t" + session.getPersona().getNombresApellidos() + "\r\n").getBytes();
        toPrint += new String(data);
        cell.setPhrase(new Phrase("FIRMA", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("__________________", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        // The printer signature line has no trailing CRLF, so the final control sequence follows
        // it directly.
        data = ("FIRMA \t_______________").getBytes();
        toPrint += new String(data);
        // The whole ticket is one table added at the end. document.close() finalises the PDF in
        // baos, which is why the stream is returned only afterwards.
        document.add(table);
        document.close();
        // These closing control bytes are appended after the PDF is finished and affect only
        // toPrint.
        data = new byte[]{0x1b, 0x64, 2};
        toPrint += new String(data);
        return baos;
    }

    /**
     * Procesar las sesiones para informe de dia
     * @param sessions ArrayList
     * @param facturaController FacturaJpaController
     * @return ArrayList
     */
    private ArrayList processSessions(ArrayList<Session> sessions, FacturaJpaController facturaController) {
        // Aggregates every invoice of the given sessions into an eight-element positional list:
        // [0] a TreeMap from concept to [count Long, base sum Double], [1] first invoice number,
        // [2] last invoice number, [3] total base, [4] total VAT, [5] total collected, [6] sum of
        // banco, [7] invoice count. getComprobante reads these by index and casts them, so the
        // order and boxed types must be kept.
        ArrayList result = new ArrayList();
        double iva = 0, totalBruto = 0;
        long total = 0, facturaInicial = 0, facturaFinal = 0, totalBanco = 0;
        // The VAT rate of the first session is applied to invoices of all sessions. sessions must
        // be non-empty, or get(0) throws IndexOutOfBoundsException.
        float porIva = Float.valueOf(sessions.get(0).getIva());
        int nroFacturas = 0;
        Map<String, ArrayList> byConcepto = new TreeMap<>();
        for (int i = 0; i < sessions.size(); i++) {
            Session sess = sessions.get(i);
            // A null banco counts as zero in the summed bank total.
            totalBanco += (sess.getBanco() != null) ? Long.valueOf(sess.getBanco()) : 0;
            List<Factura> facturas = facturaController.findBySession(sess.getId());
            // Each session's invoices are sorted with the Comparator that Factura itself
            // implements, so the first and last invoice numbers follow that ordering within each
            // session.
            Collections.sort(facturas, new Factura());
            nroFacturas += facturas.size();
            for (Factura factura : facturas) {
                // facturaInicial takes the number of the first invoice scanned and keeps it as
                // long as that number is non-zero. facturaFinal is overwritten on every invoice
                // and ends as the last invoice of the last session that has any. With no invoices
                // at all, both stay 0 and the totals are zero.
                if (facturaInicial == 0) {
                    facturaInicial = Long.valueOf(factura.getNroFactura());
                }
                double valor = Long.valueOf(factura.getValor());
                // Per invoice, base = valor / (1 + rate/100), rounded to two decimals, and VAT =
                // valor − rounded base. Example: valor 5950 at 19% gives base 5000.00 and VAT
                // 950.00. Because VAT is the remainder per invoice, the summed base plus the
                // summed VAT matches the summed total up to floating-point error.
                double base = valor / (1 + (porIva / 100f));
                base = MathOperations.round(base, 2);
                double iv = valor - base;
                // The first invoice of a concept creates [1L, base]. Later invoices of that
                // concept increment the count and add their base to the same list. The TreeMap
                // keeps concepts in natural String order for the report, and a null concept would
                // make containsKey throw NullPointerException.
                if (byConcepto.containsKey(factura.getConcepto())) {
                    ArrayList list = byConcepto.get(factura.getConcepto());
                    list.set(0, (Long) list.get(0) + 1);
                    list.set(1, (Double) list.get(1) + base);
                    byConcepto.put(factura.getConcepto(), list);
                } else {
                    ArrayList list = new ArrayList();
                    list.add(1L);
                    list.add(base);
                    byConcepto.put(factura.getConcepto(), list);
                }
                totalBruto += base;
                iva += iv;
                // The compound assignment narrows the double back to long. valor came from a long
                // value, so no fraction is lost.
                total += valor;
                facturaFinal = Long.valueOf(factura.getNroFactura());
            }
        }
        result.add(byConcepto);
        result.add(facturaInicial);
        result.add(facturaFinal);
        result.add(totalBruto);
        result.add(iva);
        result.add(total);
        result.add(totalBanco);
        result.add(nroFacturas);
        return result;
    }

    /**
     * Obtener aviso diario de todas las sesiones
     * @param manager EntityManagerFactory
     * @param request HttpServletRequest
     * @param sessions ArrayList
     * @param estacion Estacion
     * @param fecha String
     * @return ByteArrayOutputStream
     * @throws Exception Exception
     */
    public ByteArrayOutputStream getComprobante(EntityManagerFactory manager, HttpServletRequest request, ArrayList<Session> sessions, Estacion estacion, String fecha) throws Exception {
        // Builds the daily summary PDF across the given sessions, using them in the order passed.
        // The first session supplies the start time, VAT rate and opening cash; the last supplies
        // the end time. Each section is a block of rows in one two-column table, with three-column
        // inner tables wrapped in full-width cells, and the table is added to the document once
        // before closing.
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        VisitaJpaController visitaController = new VisitaJpaController(manager);
        ConvenioJpaController convenioController = new ConvenioJpaController(manager);
        FacturaEmpresaJpaController facturaEmpresaController = new FacturaEmpresaJpaController(manager);
        FacturaJpaController facturaController = new FacturaJpaController(manager);
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        MessageResources resources = MessageResources.getMessageResources("com/innt3gra/innpark/struts/Resources");
        // The page is landscape letter, with margins of 25 points left, right and top and 30
        // points at the bottom.
        Document document = new Document(PageSize.LETTER.rotate(), 25, 25, 25, 30);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, baos);
        // fecha must be in yyyyMMdd form, or parse throws ParseException. It is reformatted as
        // yyyy-MM-dd only for the page header; the data window itself comes from the session
        // times, not from fecha.
        SimpleDateFormat otherFormat = new SimpleDateFormat("yyyyMMdd");
        Date dateToReport = otherFormat.parse(fecha);
        otherFormat = new SimpleDateFormat("yyyy-MM-dd");
        HeaderFooter headerFooter = new HeaderFooter(resources.getMessage("general.label.sigla"), "Comprobante diario", InitConfig.PARK_NAME, "Fecha:", otherFormat.format(dateToReport));
        // The page event is registered before document.open(), so the header and footer receive
        // events from the first page onward.
        writer.setPageEvent(headerFooter);
        document.open();
        PdfPTable table = new PdfPTable(2);
        table.setPaddingTop(10.0f);
        table.setWidthPercentage(90.0f);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setPadding(0.0f);
        Parametro paramentro = parametroController.findParametroByNombre("OPERADOR");
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase(paramentro.getValor(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase(resources.getMessage("general.label.sigla").toUpperCase(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        table.addCell(cell);
        insertSerparador(table);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("NOMBRE", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(InitConfig.PARK_NAME, new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("NIT", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        Parametro parametro = parametroController.findParametroByNombre("NIT_EMPRESA");
        cell.setPhrase(new Phrase(parametro.getValor(), new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        table.addCell(cell);
        insertSerparador(table);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("INFORME DIARIO", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        cell.setColspan(2);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Estación", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(estacion.getNombre(), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Resolución DIAN", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        String resDian = (estacion.getResolucionDian() != null) ? estacion.getResolucionDian() : "";
        resDian = resDian.replace("\\n", " ").replace("\\t", " ");
        cell.setPhrase(new Phrase(resDian, new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        
        // The window starts at the first session's start and ends at the last session's exit, or
        // now if that session is still open. The same bounds select visits and agreement invoices
        // further down.
        Session sessInicial = sessions.get(0);
        Session sessFinal = sessions.get(sessions.size() - 1);
        Date fInicio = sessInicial.getHoraInicio();
        Date fFin = (sessFinal.getHoraSalida() != null) ? sessFinal.getHoraSalida() : now;
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Hora Primer Inicio", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(format.format(fInicio), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Hora Último Cierre", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(format.format(fFin), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Inicios en el Sistema", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(Integer.toString(sessions.size()), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        // processSessions walks all invoices once; its results are unpacked by the fixed indices 0
        // to 7 and cast to the boxed types it stores.
        ArrayList objects = processSessions(sessions, facturaController);
        Map<String, ArrayList> facturas = (Map<String, ArrayList>) objects.get(0);
        long facturaIncial = (Long) objects.get(1);
        long facturaFinal = (Long) objects.get(2);
        double totalBruto = (Double) objects.get(3);
        double iva = (Double) objects.get(4);
        long total = (Long) objects.get(5);
        long totalBanco = (Long) objects.get(6);
        int totalFacturas = (Integer) objects.get(7);
        cell.setPhrase(new Phrase("Factura Inicial", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(Long.toString(facturaIncial), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Factura Final", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(Long.toString(facturaFinal), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        // saldo inicial y final
        long efectivoInicial = Long.valueOf(sessions.get(0).getBase());
        cell.setPhrase(new Phrase("Saldo Inicial", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(efectivoInicial, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Saldo Final", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(totalBanco + efectivoInicial, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        // Total en Banco
        cell.setPhrase(new Phrase("Banco", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(totalBanco, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        insertSerparador(table);
        // The reused cell had colspan 1 from the pairs above; setting it to 2 makes the section
        // title a full row.
        cell.setPhrase(new Phrase("RECAUDOS", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        cell.setColspan(2);
        table.addCell(cell);
        PdfPTable tableA = new PdfPTable(3);
        tableA.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableA.getDefaultCell().setBorderWidth(0);
        tableA.setWidthPercentage(100);

        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Descripción", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Cantidad", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Valor", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        // Each concept row shows the invoice count and the summed base, not the gross amount, in
        // the TreeMap's key order.
        for (Map.Entry<String, ArrayList> e : facturas.entrySet()) {
            String concepto = e.getKey();
            ArrayList dts = e.getValue();
            long scont = (Long) dts.get(0);
            double sbase = (Double) dts.get(1);
            cell.setPhrase(new Phrase(concepto, new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
            tableA.addCell(cell);
            cell.setPhrase(new Phrase(Long.toString(scont), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
            tableA.addCell(cell);
            cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(sbase, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
            tableA.addCell(cell);
        }
        // The totals rows reuse one cell, switching colspan between 2 for the label and 1 for the
        // amount, so each row fills the inner table's three columns exactly. Without resetting to
        // 1, the amounts would overflow into a new row.
        cell.setPhrase(new Phrase("Total Bruto", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        cell.setColspan(2);
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(totalBruto, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        cell.setColspan(1);
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Iva " + sessions.get(0).getIva() + "%", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        cell.setColspan(2);
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(iva, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        cell.setColspan(1);
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Total Recaudo", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        cell.setColspan(2);
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(total, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        cell.setColspan(1);
        tableA.addCell(cell);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        cell.addElement(tableA);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        // The issued-invoice count is the number of invoices processSessions found across all
        // sessions.
        cell.setPhrase(new Phrase("Facturas emitidas", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase(Integer.toString(totalFacturas), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);

        insertSerparador(table);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("CONTADOR VEHICULAR", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        cell.setColspan(2);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Salidas en gracia", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        // Grace-period exits are counted with Date bounds. The no-charge count receives the same
        // bounds formatted as "yyyy-MM-dd HH:mm", so its window is resolved only to the minute.
        int visitasGracia = visitaController.findVisitasInGracia(estacion.getId(), fInicio, fFin);
        cell.setPhrase(new Phrase(Integer.toString(visitasGracia), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Sin facturas por descuento", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        int sinCobro = visitaController.findByEstacionSinCobro(estacion.getId(), format.format(fInicio), format.format(fFin));
        cell.setPhrase(new Phrase(Integer.toString(sinCobro), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        table.addCell(cell);
        insertSerparador(table);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("DESCUENTOS CONVENIOS", new Font(Font.getFamily("Helvetica"), 8, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        cell.setColspan(2);
        table.addCell(cell);
        tableA = new PdfPTable(3);
        tableA.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableA.getDefaultCell().setBorderWidth(0);
        tableA.setWidthPercentage(100);

        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Phrase("Descripción", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Cantidad", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("Total", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        // Every agreement is queried for company invoices of this station within the window.
        // Agreements without any produce no row, but the totals row is always added, showing 0
        // counts and amounts when none match.
        ArrayList<Convenio> convenios = new ArrayList<>(convenioController.findConvenioEntities());
        long totalConvenios = 0;
        long totalValorConvenios = 0;
        for (Convenio convenio : convenios) {
            // The station and agreement ids are narrowed with intValue for the query. Each invoice
            // value is converted with Long.valueOf and summed into the agreement's row total and
            // the grand total.
            ArrayList<FacturaEmpresa> facturasEmpresas = new ArrayList<>(facturaEmpresaController.findByEstacionAndConvenio(estacion.getId().intValue(), convenio.getId().intValue(), fInicio, fFin));
            if (!facturasEmpresas.isEmpty()) {
                totalConvenios += facturasEmpresas.size();
                cell.setPhrase(new Phrase(convenio.getInfo(), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
                tableA.addCell(cell);
                cell.setPhrase(new Phrase(Integer.toString(facturasEmpresas.size()), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
                tableA.addCell(cell);
                long totalConvenio = 0;
                for (FacturaEmpresa facturaEmpresa : facturasEmpresas) {
                    totalConvenio += Long.valueOf(facturaEmpresa.getValor());
                }
                totalValorConvenios += totalConvenio;
                cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(totalConvenio, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
                tableA.addCell(cell);
            }
        }
        cell.setPhrase(new Phrase("Total Convenios", new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase(Long.toString(totalConvenios), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        cell.setPhrase(new Phrase("$" + Formatter.doubleToSring2(totalValorConvenios, 2), new Font(Font.getFamily("Helvetica"), 8, Font.NORMAL)));
        tableA.addCell(cell);
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setColspan(2);
        cell.addElement(tableA);
        table.addCell(cell);
        // The whole report is one table added in a single step, and closing the document completes
        // the PDF inside baos before the stream is returned.
        document.add(table);
        document.close();
        return baos;
    }

}
