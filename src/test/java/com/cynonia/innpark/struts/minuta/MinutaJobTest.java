/*
 * Drives the logbook pages as a logged-in cashier. The start page offers the entry types, and
 * validarRonda checks a guard's user and password before opening a patrol form for that person.
 * save stores an entry with its date, type, client address and person. list returns JSON for tipo
 * 0, or a PDF report of one day for tipo 1 with a fecha.
 */
package com.cynonia.innpark.struts.minuta;

import static com.cynonia.innpark.struts.login.LoginJobTest.cajero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.util.DateOperations;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MinutaJobTest {

    @Test
    public void guardPatrolCheckShowsLogbookForTheGuard() throws Exception {
        App.Browser booth = cajero("false");
        String page = booth.get("/minuta/inicio.do").text();
        assertTrue(page, page.contains(">Ronda<") && page.contains(">Informativo<") && page.contains("value=\"1\""));

        // A valid guard login returns the patrol form carrying the guard's person id, which save
        // later receives as perId.
        App.Response r = booth.post("/minuta/validarRonda.do", "usuario", "vigilante", "clave", "vigilante123");
        assertEquals(200, r.status);
        assertTrue(r.text(), r.text().contains("ronda de vigilante") && r.text().contains("name=\"perId\" value=\"2\""));
    }

    @Test
    public void patrolCheckRefusals() throws Exception {
        App.Browser booth = cajero("false");
        String t = booth.post("/minuta/validarRonda.do", "usuario", "vigilante", "clave", "mala").text();
        assertTrue(t, t.contains("La clave es incorrecta.") && !t.contains("ronda de"));
        // A correct password for the cashier user is still refused, with a different message from
        // the one for a wrong password.
        t = booth.post("/minuta/validarRonda.do", "usuario", "cajero", "clave", "cajero123").text();
        assertTrue(t, t.contains("Usuario no identificado.") && !t.contains("ronda de"));
    }

    @Test
    public void logbookEntryIsWrittenListedAndReported() throws Exception {
        App.Browser booth = cajero("false");
        String nota = "Puerta norte abierta j10-" + System.nanoTime();
        String t = booth.post("/minuta/save.do", "perId", "1", "anotacion", nota, "tipo", "2").text();
        assertTrue(t, t.contains("Registro guardado"));
        List<?> rows = App.sql("select min_fecha, min_tipo, min_ip, per_id from minutas where min_anotacion = ?1", nota);
        assertEquals(1, rows.size());
        // The stored row holds today's date, the type code, the address of the local client and
        // the person id.
        assertEquals("[" + DateOperations.getToday() + ", 2, 127.0.0.1, 1]", Arrays.toString((Object[]) rows.get(0)));

        String json = booth.get("/minuta/list.do?tipo=0").text();
        // The tipo 0 JSON list includes the new note verbatim together with the Incidente label.
        assertTrue(json, json.contains("\"" + nota + "\"") && json.contains("Incidente"));

        String ronda = "Ronda sin novedad j10-" + System.nanoTime();
        booth.post("/minuta/save.do", "perId", "2", "anotacion", ronda, "tipo", "1");
        // Both entries from today must appear on the first page of the PDF, along with the guard's
        // full name.
        App.Response pdf = booth.get("/minuta/list.do?tipo=1&fecha=" + DateOperations.getToday());
        assertEquals("application/pdf", pdf.header("Content-Type"));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.body), 1);
        assertTrue(text, text.contains(nota) && text.contains(ronda) && text.contains("Victor Vigilante") && text.contains("Incidente"));
        // A day with no entries gets a plain-text message instead of a PDF.
        assertEquals("No se encontraron registros.", booth.get("/minuta/list.do?tipo=1&fecha=19990101").text());
    }
}
