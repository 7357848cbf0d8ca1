/*
 * Records a vehicle's entry by building and persisting a visit, its zone movement, any flagged
 * belongings and any camera snapshots, and can also produce an entry receipt. The shorter
 * commonVisita overloads both call the sixteen-argument one, which also decides whether a monthly
 * plan or a company lot quota applies and saves the company's lot counter when a slot is taken.
 * Printing fills a fifteen-slot argument array for PrintReciboVisita. The result is then returned
 * as JSON for Android, rendered to a JPEG through an external command, or handed to
 * FacturaFile.sendToMpop using the station IP and the SOCKET_PORT parameter. The remaining static
 * helpers fetch camera frames over HTTP, format ids as padded hex, and find and binarize a bright
 * plate-sized region of a frame.
 */
package com.cynonia.util.commons;

import com.cynonia.innpark.beans.Camara;
import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Empresa;
import com.cynonia.innpark.beans.EmpresaZona;
import com.cynonia.innpark.beans.Estacion;
import com.cynonia.innpark.beans.InventarioVehiculo;
import com.cynonia.innpark.beans.MovimientoZona;
import com.cynonia.innpark.beans.ObjetoVisita;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.commons.pdfs.PrintReciboVisita;
import com.cynonia.innpark.jpa.control.EmpresaJpaController;
import com.cynonia.innpark.jpa.control.InventarioVehiculoJpaController;
import com.cynonia.innpark.jpa.control.MovimientoZonaJpaController;
import com.cynonia.innpark.jpa.control.ObjetoVisitaJpaController;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.VisitaJpaController;
import com.cynonia.util.commons.facturas.FacturaFile;
import com.cynonia.util.log.LoggerManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.persistence.EntityManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields and only static methods, so calls share no state through this class.
 */
public class IngresoVehiculo {

    /**
     * Passes null for tarjeta, epc, tid and observation.
     */
    public static ArrayList commonVisita(EntityManagerFactory manager, Vehiculo vehiculo, Date now, String objetos,
             Persona responsable, boolean print, boolean autoIn, Estacion estacion, Empresa empresaTetris, boolean altered,
             boolean isAndroid, Zona zona)
             throws Exception {
             return commonVisita(manager,  vehiculo,  now,  objetos,
             responsable,  print,  autoIn,  estacion,  empresaTetris,  null, null, null,  altered,
             isAndroid,  zona, null);
    }

    /**
     * Same as the shorter overload but keeps the observation; tarjeta, epc and tid stay null.
     */
    public static ArrayList commonVisita(EntityManagerFactory manager, Vehiculo vehiculo, Date now, String objetos,
             Persona responsable, boolean print, boolean autoIn, Estacion estacion, Empresa empresaTetris, boolean altered,
             boolean isAndroid, Zona zona, String observation)
             throws Exception {
             return commonVisita(manager, vehiculo,now,objetos,responsable,print,autoIn,estacion,empresaTetris,null,null,null,altered,isAndroid,zona, observation);
    }

    /**
     * Returns a raw list that callers must read by position: 0 the quota message (empty when no
     * lot was full), 1 JPEG receipt bytes or null, 2 the persisted Visita, 3 the receipt text
     * produced for MPOP or null, 4 the Android receipt JSON or null.
     */
    public static ArrayList commonVisita(EntityManagerFactory manager, Vehiculo vehiculo, Date now, String objetos,
             Persona responsable, boolean print, boolean autoIn, Estacion estacion, Empresa empresaTetris, String tarjeta,
             String epc, String tid, boolean altered, boolean isAndroid, Zona zona, String observation)
             throws Exception {
        // Stays empty unless a lot is full; later this decides whether monthly or
        // private-agreement receipts are printed at all.
        String result = "";
        byte[] bytes = null;
        VisitaJpaController visitaController = new VisitaJpaController(manager);
        MovimientoZonaJpaController movZonaController = new MovimientoZonaJpaController(manager);
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        EmpresaJpaController empresaController = new EmpresaJpaController(manager);
        InventarioVehiculoJpaController inventarioController = new InventarioVehiculoJpaController(manager);
        Persona propietario = vehiculo.getPersona();
        Empresa empresa = null;
        if (propietario != null) {
            empresa = propietario.getEmpresa();
        }
        Visita visita = new Visita();
        visita.setEstacionEntrada(estacion);
        visita.setFechaEntrada(now);
        visita.setUltimaModificacion(now);
        visita.setVehiculo(vehiculo);
        visita.setResponsableIngreso(responsable);
        visita.setTarjeta(tarjeta);
        visita.setTid(tid);
        visita.setEpc(epc);
        visita.setInAltered(altered);
        visita.setObservation(observation);
        Parametro daysMens = parametroController.findParametroByNombre("BP_MENS");
        // Defaults to 5 when BP_MENS is absent; a non-numeric value makes Integer.valueOf throw
        // before anything is saved.
        int days = 5;
        if (daysMens != null) {
            days = Integer.valueOf(daysMens.getValor());
        }
        // In the monthly branch, any existing visit of the owner without an exit turns the plan
        // flag off. The new visit is not created yet, so it never counts itself.
        if (vehiculo.hasMensualidadActiva(manager, days)) {
            visita.setAplicaMensualidad(true);
            if (propietario != null) {
                ArrayList<Visita> visitas = new ArrayList<>(visitaController.findSinSalidaByPersona(propietario.getId().intValue()));
                if (!visitas.isEmpty()) {
                    visita.setAplicaMensualidad(false);
                    result =" - Mensualidad no aplica: Lote lleno.";
                }
            }
        } else {
            // The first EmpresaZona whose zone equals the entry zone is used; with no match, no
            // quota is checked.
            if (vehiculo.isHasLote() && empresa != null) {
                EmpresaZona ez = null;
                List<EmpresaZona> empresasZona = empresa.getZonasConfigs();
                for (EmpresaZona empresaZona : empresasZona) {
                    if (empresaZona.getZona().equals(zona)) {
                        ez = empresaZona;
                        break;
                    }
                }

                if (ez != null) {
                    // The position is the counter plus one and is stored even when over quota.
                    // With cantidadLote 10 and contador 9 the position is 10 and is saved; with
                    // contador 10 it is 11, the lot is full and the counter stays unchanged.
                    int contLote = ez.getContadorLote();
                    contLote++;
                    visita.setPosicionLote(contLote);
                    if (ez.getCantidadLote() < contLote) {
                        result = " - Convenio no aplica: Lote lleno.";
                    } else {
                        // Removing and re-adding moves the config to the end of the list; edit
                        // then persists the new counter through the company.
                        empresasZona.remove(ez);
                        ez.setContadorLote(contLote);
                        empresasZona.add(ez);
                        empresa.setZonasConfigs(empresasZona);
                        empresaController.edit(empresa);
                    }
                }
            }
        }
        visita.setOcrIn(autoIn);
        visita.setEmpresaTetris(empresaTetris);
        // The visit is created before the objects that reference it, and before visita.getId() is
        // read for the receipt.
        visitaController.create(visita);

        MovimientoZona movZona = new MovimientoZona();
        movZona.setFechaEntrada(now);
        // estacion and zona are dereferenced from here on, so they must be non-null.
        movZona.setIpEntrada(estacion.getIp());
        movZona.setVehiculo(vehiculo);
        movZona.setZona(zona);
        movZonaController.create(movZona);

        // Each position flagged with 1 is stored as an object of that type
        if (objetos != null && !objetos.equals("")) {
            // For example, "[0,1,0,1]" creates objects of tipo 1 and 3. Values other than 1 are
            // skipped, and a non-integer element makes getInt throw.
            JSONArray array = new JSONArray(objetos);
            for (int i = 0; i < array.length(); i++) {
                int aux = array.getInt(i);
                if (aux == 1) {
                    ObjetoVisitaJpaController objetoController = new ObjetoVisitaJpaController(manager);
                    ObjetoVisita objeto = new ObjetoVisita();
                    objeto.setVisita(visita);
                    objeto.setTipo(i);
                    objetoController.create(objeto);
                }
            }
        }

        Camara derechaTrasera = estacion.getCamDerechaTrasera();
        Camara izquierdaDelantera = estacion.getCamIzquierdaDelantera();
        Camara pedestal = estacion.getCamPedestal();

        // An inventory row is saved when at least one camera is configured. Each snapshot fails on
        // its own: the failure is logged, that view is left unset, and the row is still created.
        if (derechaTrasera != null || izquierdaDelantera != null || pedestal != null) {
            InventarioVehiculo inventario = new InventarioVehiculo();
            inventario.setVehiculo(vehiculo);
            inventario.setFecha(now);
            if (derechaTrasera != null) {
                // The URL is built from the camera IP and its configured capture path.
                String url = "http://" + derechaTrasera.getIp() + "/" + derechaTrasera.getCapturaJPEG();
                try {
                    inventario.setDerechaTrasera(getSnapshot(url));
                } catch (Exception e) {
                    LoggerManager.logException(e);
                }
            }
            if (izquierdaDelantera != null) {
                String url = "http://" + izquierdaDelantera.getIp() + "/" + izquierdaDelantera.getCapturaJPEG();
                try {
                    inventario.setIzquierdaDelantera(getSnapshot(url));
                } catch (Exception e) {
                    LoggerManager.logException(e);
                }
            }
            if (pedestal != null) {
                String url = "http://" + pedestal.getIp() + "/" + pedestal.getCapturaJPEG();
                try {
                    inventario.setPedestal(getSnapshot(url));
                } catch (Exception e) {
                    LoggerManager.logException(e);
                }
            }
            inventarioController.create(inventario);
        }
        JSONObject toPrint = null;
        String datosMpop = null;
        if (print) {
            byte[] foto = null;
            // The plate crop uses the camera's threshold and a 5-pixel block, lenX by lenY as the
            // rectangle size and x1..y2 as the search area. Any failure leaves foto null.
            if (estacion.getCamaraPlaca() != null) {
                Camara camaraPlaca = estacion.getCamaraPlaca();
                String url = "http://" + camaraPlaca.getIp() + "/" + camaraPlaca.getCapturaJPEG();
                try {
                    foto = getPlacaImg(url, camaraPlaca.getUmbral(), 5, camaraPlaca.getLenX(), camaraPlaca.getLenY(), camaraPlaca.getX1(), camaraPlaca.getY1(), camaraPlaca.getX2(), camaraPlaca.getY2());
                } catch (Exception e) {
                }
            }

            Parametro dirArchivos = parametroController.findParametroByNombre("OUT_FILES");
            Parametro tituloRecibo = parametroController.findParametroByNombre("TITULO_RECI");
            Parametro nitEmpresa = parametroController.findParametroByNombre("NIT_EMPRESA");
            Parametro direccion = parametroController.findParametroByNombre("DIRECCION");
            Parametro telefono = parametroController.findParametroByNombre("TELEFONO");
            Parametro puertoMPOP = parametroController.findParametroByNombre("SOCKET_PORT");
            Parametro operador = parametroController.findParametroByNombre("OPERADOR");
            Parametro papperW = parametroController.findParametroByNombre("PAPPERW");
            // Paper width defaults to 8 when PAPPERW is not configured.
            float w = 8;
            if (papperW != null) {
                w = Float.parseFloat(papperW.getValor());
            }
            String[] args = new String[15];
            if (System.getProperty("os.name").startsWith("Windows")) {
                args[0] = dirArchivos.getValor() + "\\" + estacion.getIp().replace(".", "") + ".pdf";
            } else {
                args[0] = dirArchivos.getValor() + "/" + estacion.getIp().replace(".", "") + ".pdf";
            }
            args[1] = tituloRecibo.getValor();
            args[2] = direccion.getValor();
            args[3] = nitEmpresa.getValor();
            args[4] = estacion.getNombre();
            // A vehicle with an empty plate gets an asterisk and the padded hex visit id instead,
            // so id 255 prints as *000000FF.
            args[5] = vehiculo.getPlaca().equals("") ? "*" + getIdToHex(visita.getId().intValue()) : vehiculo.getPlaca();
            SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // The single space in the pattern splits the text into the dd/MM/yyyy part for args[6]
            // and the HH:mm:ss part for args[7].
            String[] aux = format.format(visita.getFechaEntrada()).split(" ");
            args[6] = aux[0];
            args[7] = aux[1];
            // Stored text holds literal backslash-n and backslash-t pairs; these become a real
            // newline and tab.
            args[8] = estacion.getInfoPosRecibo().replace("\\n", "\n").replace("\\t", "\t");
            args[9] = operador != null ? operador.getValor() : null;
            Convenio convenio = vehiculo.getConvenio();
            args[10] = null;
            args[11] = "";
            // In the monthly case a receipt is printed only when result holds a refusal message; a
            // plan that applied suppresses it.
            if (vehiculo.hasMensualidadActiva(manager, days)) {
                args[10] = "Mensualidad";
                if (propietario != null) {
                    args[11] = propietario.getNombresApellidos();
                }
                args[11] += result;
                if ("".equals(result)) {
                    print = false;
                }
            } else if (convenio != null) {
                args[10] = "Convenio";
                if (propietario != null) {
                    args[11] = propietario.getNombresApellidos();
                }
                // args[11] reads owner, agreement name, company, then any quota message. Without
                // an owner it starts with the agreement name and no leading comma.
                args[11] += (args[11].equals("") ? "" : ", ") + convenio.getNombre();
                if (empresa == null) {
                    // With no owner company, the agreement's company is used for the label.
                    empresa = convenio.getEmpresa();
                }
                if (empresa != null) {
                    args[11] += ", " + empresa.getNombre();
                }
                args[11] += result;
                // A private agreement prints only when a quota message explains why it did not
                // apply.
                if (convenio.isPrivado() && "".equals(result)) {
                    print = false;
                }
            }
            args[12] = telefono != null ? telefono.getValor() : "";
            args[13] = zona.getInfo() != null ? zona.getInfo().replace("\\n", "\n").replace("\\t", "\t") : null;
            args[14] = visita.getObservation();
            // Checked again because the branches above can switch printing off.
            if (print) {
                if (isAndroid) {
                    // The Android path only builds JSON, which the caller gets at index 4; nothing
                    // is rendered or sent here.
                    toPrint = PrintReciboVisita.PrintJson(args);
                } else {
                    datosMpop = PrintReciboVisita.Print(args, foto, w, 18);
                    if (estacion.getAsura() != null) {
                        // createImage reads the PDF at args[0], so it expects that file to exist
                        // once Print has run.
                        bytes = createImage(args[0], parametroController);
                    } else {
                        if (estacion.isUseMPOP()) {
                            // Long payloads are wrapped in brackets and sent in 1024-character chunks
                            if (datosMpop.length() > 1024) {
                                datosMpop = "[" + datosMpop + "]";
                                // For example, 2500 characters become 2502 with the brackets,
                                // giving ceil(2502/1024) = 3 chunks: 0–1024, 1024–2048 and
                                // 2048–2502.
                                int f = (int) Math.ceil(datosMpop.length() / 1024f);
                                for (int i = 0; i < f; i++) {
                                    int m = (i + 1) * 1024;
                                    // Clamps the last chunk to the end of the string.
                                    if (m > datosMpop.length()) {
                                        m = datosMpop.length();
                                    }
                                    String data0 = datosMpop.substring(i * 1024, m);
                                    FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), data0);
                                }
                            } else {
                                FacturaFile.sendToMpop(estacion.getIp(), Integer.valueOf(puertoMPOP.getValor()), datosMpop);
                            }
                        }
                    }
                }
            }
        }
        // This order is the positional contract described above; index 1 stays null unless the
        // Asura path ran.
        ArrayList response = new ArrayList();
        response.add(result);
        response.add(bytes);
        response.add(visita);
        response.add(datosMpop);
        response.add(toPrint);
        return response;
    }

    /**
     * The GS parameter is a command prefix, and the PNG output path and PDF input path are
     * appended with no separator before them. The stored value must therefore end with whatever
     * option or space the tool needs. On Windows both paths are quoted and run through cmd /c.
     */
    public static byte[] createImage(String name, ParametroJpaController parametroController) throws Exception {
        Parametro GS = parametroController.findParametroByNombre("GS");
        String cmd = GS.getValor();
        if (System.getProperty("os.name").startsWith("Windows")) {
            cmd = "cmd /c " + cmd + "\"" + name.replace(".pdf", ".png") + "\" \"" + name + "\"";
        } else {
            cmd = cmd + name.replace(".pdf", ".png") + " " + name;
        }
        Process proc = Runtime.getRuntime().exec(cmd);
        // Waits at most ten seconds; after that the PNG is read whether or not the process has
        // finished.
        proc.waitFor(10, TimeUnit.SECONDS);
        File file = new File(name.replace(".pdf", ".png"));
        final BufferedImage image = ImageIO.read(file);
        // Drawing onto an RGB image with a white background flattens any transparency before JPEG
        // encoding.
        final BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        newImage.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(newImage, "jpg", baos);
        baos.flush();
        byte[] bytes = baos.toByteArray();
        baos.close();
        return bytes;
    }

    /**
     * Downloads a camera frame into an array sized from the Content-Length header. The connect
     * timeout is 200 ms.
     */
    public static byte[] getSnapshot(String link) throws IOException {
        URL url = new URL(link);
        URLConnection uc = url.openConnection();
        uc.setConnectTimeout(200);
        int len = uc.getContentLength();
        InputStream is = new BufferedInputStream(uc.getInputStream());
        byte[] data = new byte[len];
        int offset = 0;
        int read;
        // The loop is needed because read may return fewer bytes than requested. It stops early at
        // end of stream, leaving the rest of the array zero.
        while (offset < len) {
            read = is.read(data, offset, data.length - offset);
            if (read < 0) {
                break;
            }
            offset += read;
        }
        is.close();
        return data;
    }

    /**
     * Produces uppercase hex left-padded with zeros to eight digits, so 3054 gives BEE and then
     * 00000BEE. Longer results are not truncated.
     */
    public static String getIdToHex(int id) {
        String convertion = Integer.toString(id, 16).toUpperCase();
        int len = 8 - convertion.length();
        for (int i = 0; i < len; i++) {
            convertion = "0" + convertion;
        }
        return convertion;
    }

    // Scans the search area for the brightest rectangle of size w x h and returns it binarized
    public static byte[] getPlacaImg(String link, int umbral, int cp, int w, int h, int x1, int y1, int x2, int y2) throws Exception {
        // The search area x1..x2, y1..y2 is stepped by cp. Blocks that are over 40 percent bright
        // become candidates, and a w×h rectangle is scored at each one; the best score's block
        // corner is kept.
        URL url = new URL(link);
        URLConnection uc = url.openConnection();
        uc.setConnectTimeout(200);
        BufferedImage bi = ImageIO.read(uc.getInputStream());
        int x = bi.getWidth();
        int y = bi.getHeight();
        int i, j;
        int maxi = 0;
        int maxj = 0;
        float maxp = 0;
        for (j = y1; j < y2; j += cp) {
            for (i = x1; i < x2; i += cp) {
                float p = getPorcentajeBloque(bi, umbral, cp, i, j);
                // 40 is a percent because getPorcentajeBloque returns 0–100, while
                // getPromedioRectangulo returns a 0–1 fraction.
                if (p > 40) {
                    int v1 = i, v2 = j;
                    // The rectangle is shifted back inside the frame: with width 640, w 200 and i
                    // 500, v1 becomes 439, so the rectangle ends at column 638.
                    if (i + w >= x) {
                        v1 = x - w - 1;
                    }
                    if (j + h >= y) {
                        v2 = y - h - 1;
                    }
                    float v = getPromedioRectangulo(bi, umbral, v1, v2, w, h);
                    if (v > maxp) {
                        maxp = v;
                        maxi = i;
                        maxj = j;
                    }
                }
            }
        }
        // If no block passed the threshold, maxi and maxj stay 0 and the top-left corner is
        // cropped. The far corner is clamped to the last pixel of the frame.
        return getImgPlaca(bi, maxi, maxj, maxi + w >= x ? x - 1 : maxi + w, maxj + h >= y ? y - 1 : maxj + h, umbral);
    }

    /**
     * Counts pixels in the cp×cp block whose channel average exceeds umbral and returns the
     * percentage; with cp 5 and 12 bright pixels this is 48. The block must lie inside the image
     * or getRGB throws.
     */
    public static float getPorcentajeBloque(BufferedImage bi, int umbral, int cp, int i, int j) {
        int r, g, b, gris;
        int cbcont = 0;
        Color color;
        for (int ci = 0; ci < cp; ci++) {
            for (int cj = 0; cj < cp; cj++) {
                color = new Color(bi.getRGB(ci + i, cj + j));
                r = color.getRed();
                g = color.getGreen();
                b = color.getBlue();
                gris = Math.round((r + g + b) / 3f);
                if (gris > umbral) {
                    cbcont++;
                }
            }
        }
        return (cbcont / (cp * cp * 1f)) * 100;
    }

    /**
     * Applies the same grey test over w×h pixels and returns the bright fraction between 0 and 1.
     */
    public static float getPromedioRectangulo(BufferedImage bi, int umbral, int i, int j, int w, int h) {
        int r, g, b, gris;
        int total = (w) * (h);
        int cont = 0;
        Color color;
        for (int aj = 0; aj < h; aj++) {
            for (int ai = 0; ai < w; ai++) {
                color = new Color(bi.getRGB(i + ai, j + aj));
                r = color.getRed();
                g = color.getGreen();
                b = color.getBlue();
                gris = Math.round((r + g + b) / 3f);
                if (gris > umbral) {
                    cont++;
                }
            }
        }
        return cont / (float) total;
    }

    public static byte[] getImgPlaca(BufferedImage bi, int x1, int y1, int x2, int y2, int umbral) throws Exception {
        // The target height is width / 2.5. A taller region keeps every escala-th row: x 200, y
        // 160 gives realy 80 and escala 2, so rows 0, 2, …, 158 are kept. A region that is not
        // taller copies all rows.
        int x = x2 - x1;
        int y = y2 - y1;
        float a = x / 2.5f;
        int realy = (int) a;
        float m;
        int escala;
        float diff = y - a;
        if (diff > 0) {
            m = y / (float) realy;
            escala = Math.round(m);
        } else {
            escala = 1;
            realy = y;
        }
        BufferedImage img = new BufferedImage(x, realy, BufferedImage.TYPE_INT_RGB);
        int i, j, r, g, b, cont = 0;
        Color color;
        for (j = 0; j < y; j++) {
            if (j % escala == 0) {
                for (i = 0; i < x; i++) {
                    color = new Color(bi.getRGB(i + x1, j + y1));
                    r = color.getRed();
                    g = color.getGreen();
                    b = color.getBlue();
                    // A pixel turns black only when all three channels are below umbral, otherwise
                    // white. This differs from the grey-average test used during the search.
                    if (r < umbral && g < umbral && b < umbral) {
                        r = 0;
                        g = 0;
                        b = 0;
                    } else {
                        r = 255;
                        g = 255;
                        b = 255;
                    }
                    img.setRGB(i, cont, new Color(r, g, b).getRGB());
                }
                // Rounding escala can select more rows than realy. For example, y 190 with realy
                // 80 gives escala 2, which selects 95 rows, so copying stops after 80 to stay
                // inside img.
                if (++cont == realy) {
                    break;
                }
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The binarized crop is returned as JPEG bytes for the receipt.
        ImageIO.write(img, "jpg", baos);
        baos.flush();
        byte[] foto = baos.toByteArray();
        baos.close();
        return foto;
    }
}
