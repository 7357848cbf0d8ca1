/*
 * Builds a Session and a Factura in memory with IVA at 19% and INC at 8%, and runs the receipt and
 * closing generators against a persistence unit. It checks that both taxes appear split out on the
 * electronic receipt JSON and on the closing JSON. It also checks that the receipt's CUFE line and
 * the printed closing slip agree with those amounts.
 */
package com.cynonia.util.commons.facturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.Factura;
import com.cynonia.innpark.beans.ItemFactura;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Session;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.ReferenciaJpaController;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.BeforeClass;
import org.junit.Test;

// Receipt and closing JSON when the station charges another tax (INC 8%) besides IVA 19%.
public class FacturaFileTest {

    static EntityManagerFactory emf;

    @BeforeClass
    public static void start() throws Exception {
        App.port();
        // The controllers and generators read parameters and the payment reference from the
        // database through this factory.
        emf = Persistence.createEntityManagerFactory("INNCPU");
    }

    static Session session(String banco) {
        Estacion estacion = new Estacion();
        estacion.setNombre("Porteria");
        Persona persona = new Persona();
        persona.setNombres("Ana");
        persona.setApellidos("Prueba");
        Session s = new Session() {
            @Override
            public Integer getId() {
                return 0; // a shift with no invoices
            }
        };
        s.setEstacion(estacion);
        s.setPersona(persona);
        s.setHoraInicio(new Date());
        s.setBase("0");
        // caja and banco take the same amount, which serves as the gross total that the closing
        // splits into base and taxes.
        s.setCaja(banco);
        s.setBanco(banco);
        s.setIva("19");
        s.setOtherImp("INC");
        s.setOtherImpVal(8d);
        return s;
    }

    /** Net 9000, INC 720 and IVA 1710 make 11430: the JSON and its CUFE carry IVA 1710, as the PDF does. */
    @Test
    public void electronicReceiptSplitsTheOtherTax() throws Exception {
        Factura f = new Factura();
        f.setSession(session("0"));
        f.setNroFactura("15");
        f.setPrefijo("FE");
        f.setFecha(new Date());
        f.setConcepto("Parqueo");
        f.setValor("11430");
        f.setEfectivo("11430");
        f.setIva("19");
        f.setOtherImp("INC");
        f.setOtherImpVal(8d);
        f.setHasCredid(false);
        f.setResDian("");
        f.setNit("222222222222");
        f.setTechKey("clave-tecnica");
        f.setMedioPago(new ReferenciaJpaController(emf).findReferencia(21));
        ItemFactura item = new ItemFactura();
        item.setNombre("Parqueo");
        item.setCantidad(1);
        item.setValor("9000");
        f.setItemCollection(Arrays.asList(item));
        List<Object> lines = FacturaFile.getFacturaJSON(new ParametroJpaController(emf), f, null).getJSONArray("lines").toList();
        // Both taxes are taken on the same net of 9000 rather than one on top of the other: 8%
        // gives 720 and 19% gives 1710.
        assertTrue(lines.toString(), lines.contains("INC 8.0%\t $720,00"));
        assertTrue(lines.toString(), lines.contains("IVA 19%\t $1.710,00"));
        // The CUFE is recomputed from net, IVA and total written with two decimals and the same
        // key set on the invoice, and the receipt line must carry exactly this value.
        String cufe = FacturaFile.getCufe("900000001", f, "9000.00", "1710.00", "11430.00", "clave-tecnica");
        assertTrue(lines.toString(), lines.contains("CUFE " + cufe));
    }

    /** The JSON closing shows the same base, IVA and other tax as the printed closing slip. */
    @Test
    public void closingJsonMatchesTheTicket() throws Exception {
        // From a gross of 11900, dividing by 1 + 0.19 + 0.08 = 1.27 gives a base of 9370.08. That
        // base yields IVA of 1780.31 and INC of 749.61, and the three add back to 11900.
        Session s = session("11900");
        List<Object> lines = new CierreFileGenerator().getJSONCierre(emf, s).getJSONArray("lines").toList();
        CierreFileGenerator ticket = new CierreFileGenerator();
        // getCierreFile leaves the slip text in toPrint, which the assertions below read.
        ticket.getCierreFile(emf, s, 8f);
        assertTrue(ticket.toPrint, ticket.toPrint.contains("Total Bruto \t$9.370,08\r\n"));
        assertTrue(ticket.toPrint, ticket.toPrint.contains("Iva \t$1.780,31\r\n"));
        // The JSON lines drop the tab and line break but keep the same formatted amounts as the
        // slip.
        assertTrue(lines.toString(), lines.contains("Total Bruto $9.370,08"));
        assertTrue(lines.toString(), lines.contains("Iva $1.780,31"));
        assertTrue(lines.toString(), lines.contains("INC $749,61"));
    }
}
