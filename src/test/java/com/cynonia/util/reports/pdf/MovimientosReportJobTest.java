/*
 * Requests the movements report for one day through a logged-in booth browser, then checks the
 * text on the first page of the returned PDF. Visits are seeded with BoothPanelJobTest.visita at
 * times just before now, and the report day is formatted from the exit time. The queries combine a
 * zone id, a plate prefix and the tard and sinSalida switches. A day with no rows is expected to
 * give a plain-text message instead of a PDF.
 */
package com.cynonia.util.reports.pdf;

import static com.cynonia.innpark.struts.login.LoginJobTest.cajero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.ajax.BoothPanelJobTest;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class MovimientosReportJobTest {

    static String pdf(App.Response r) throws Exception {
        // Checked first, so that a text answer fails on the header rather than inside PdfReader.
        assertEquals("application/pdf", r.header("Content-Type"));
        return PdfTextExtractor.getTextFromPage(new PdfReader(r.body), 1);
    }

    @Test
    public void dayMovementsAsPdf() throws Exception {
        App.Browser booth = cajero("false");
        Timestamp in = new Timestamp(System.currentTimeMillis() - 120000), out = new Timestamp(System.currentTimeMillis() - 60000);
        BoothPanelJobTest.visita("RPT401", in, out, null);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(out);
        // The plate filter is sent in lower case, yet it is expected to find RPT401.
        String text = pdf(booth.get("/reportes/movimientos.do?fecha=" + day + "&idZona=1&placa=rpt40"));
        assertTrue(text, text.contains("MOVIMIENTOS " + day));
        SimpleDateFormat f = new SimpleDateFormat("MM/dd.HH:mm:ss");
        // The entry and exit times are expected in month/day.hour:minute:second form.
        assertTrue(text, text.contains("RPT401") && text.contains("Zon") && text.contains(f.format(in)) && text.contains(f.format(out)));
    }

    @Test
    public void lateTariffStillInsideAndEmptyDay() throws Exception {
        App.Browser booth = cajero("false");
        Timestamp out = new Timestamp(System.currentTimeMillis() - 60000);
        BoothPanelJobTest.visita("RPT402", new Timestamp(out.getTime() - 60000), out, "TD1");
        BoothPanelJobTest.visita("RPT403", out, null, null);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(out);
        String text = pdf(booth.get("/reportes/movimientos.do?fecha=" + day + "&idZona=0&placa=RPT40&tard=on"));
        // With tard=on only the visit seeded with TD1 is expected; the vehicle still inside and
        // RPT401 must not appear.
        assertTrue(text, text.contains("RPT402") && !text.contains("RPT403") && !text.contains("RPT401"));
        // sinSalida ignores the date: every vehicle still inside
        text = pdf(booth.get("/reportes/movimientos.do?fecha=2000-01-01&idZona=0&placa=RPT40&sinSalida=on"));
        assertTrue(text, text.contains("RPT403"));
        assertFalse(text, text.contains("RPT402"));
        // The same filters with no switch, on a day that has no visits.
        App.Response r = booth.get("/reportes/movimientos.do?fecha=2000-01-01&idZona=0&placa=RPT40");
        assertEquals("No se encontraron registros de vehículos para la fecha 2000-01-01", r.text());
        assertTrue(r.header("Content-Type"), r.header("Content-Type").startsWith("text/plain"));
    }
}
