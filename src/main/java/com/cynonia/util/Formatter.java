/*
 * Converts between dates, times, numbers and text in fixed string layouts, using stateless static
 * methods. Each call builds its own SimpleDateFormat or DecimalFormat, so no formatter instance is
 * shared between calls. The locale-dependent styles and separators come from the JVM's default
 * locale and time zone. The date formatters have a parsing counterpart in the getDate_ family,
 * which rethrows ParseException; the hour helpers instead return an empty string on failure.
 * doubleToSring2 reuses longToString for digit grouping, and htmlToTxt runs htmlToXhtml first.
 */
package com.cynonia.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatter {

    /**
     * Parses an eight-digit day-month-year string and formats it with the default locale's medium
     * date style plus long time style. The input has no time, so the time shown is midnight in the
     * default time zone. Any parse failure returns the literal "Fecha Invalida".
     */
    public static String longDate(String fecha_ddMMyyyy) {
        String fechaConFormato;
        // SimpleDateFormat parses leniently by default, so an out-of-range day such as "31022020"
        // rolls over into March instead of failing.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
        try {
            Date dtFecha = df.parse(fecha_ddMMyyyy);
            DateFormat mediumFormatter = SimpleDateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.LONG);
            fechaConFormato = mediumFormatter.format(dtFecha);
        } catch (ParseException pe) {
            fechaConFormato = new String("Fecha Invalida");
        }
        return fechaConFormato;
    }

    /**
     * Same input and failure text as longDate, but the output uses the locale's LONG date style
     * and has no time part.
     */
    public static String mediumDate(String fecha_ddMMyyyy) {
        String fechaConFormato = new String();
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");

        try {
            Date dtFecha = df.parse(fecha_ddMMyyyy);
            DateFormat longFormatter = SimpleDateFormat.getDateInstance(
                    DateFormat.LONG);
            fechaConFormato = longFormatter.format(dtFecha);
        } catch (ParseException pe) {
            fechaConFormato = new String("Fecha Invalida");
        }
        return fechaConFormato;
    }

    /**
     * Same input and failure text as longDate, but the output uses the locale's SHORT date style.
     */
    public static String shortDate(String fecha_ddMMyyyy) {
        String fechaConFormato = new String();
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");

        try {
            Date dtFecha = df.parse(fecha_ddMMyyyy);
            DateFormat shortFormatter = SimpleDateFormat.getDateInstance(
                    DateFormat.SHORT);
            fechaConFormato = shortFormatter.format(dtFecha);
        } catch (ParseException pe) {
            fechaConFormato = new String("Fecha Invalida");
        }
        return fechaConFormato;
    }

    public static String date_yyyyMMdd(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
     * which this method does not catch.
     */
    public static String date(Date dtFecha, String strFormato) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat(strFormato);
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * The input must be in yyyyMMdd form. Because the catch takes any Exception, a parse failure,
     * a bad output pattern or a null argument all return the input unchanged rather than an error
     * text.
     */
    public static String date(String strFecha, String strFormato) {
        String fechaConFormato = new String();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        try {
            Date dtFecha = df.parse(strFecha);
            SimpleDateFormat formatter = new SimpleDateFormat(strFormato);
            fechaConFormato = formatter.format(dtFecha);
        } catch (Exception e) {
            fechaConFormato = strFecha;
        }
        return fechaConFormato;
    }

    /**
     * The float is widened to double before formatting, so binary float error can show when the
     * pattern asks for many decimals.
     */
    public static String number(float numero, String formato) {
        String numeroConFormato = new String();
        DecimalFormat formatter = new DecimalFormat(formato);
        numeroConFormato = formatter.format(numero);
        return numeroConFormato;
    }

    public static String number(double numero, String formato) {
        String numeroConFormato = new String();
        DecimalFormat formatter = new DecimalFormat(formato);
        numeroConFormato = formatter.format(numero);
        return numeroConFormato;
    }

    public static String noAccents(String texto) {
        String textoSinTildes = texto;

        textoSinTildes = textoSinTildes.replaceAll("Á", "A");
        textoSinTildes = textoSinTildes.replaceAll("É", "E");
        textoSinTildes = textoSinTildes.replaceAll("Í", "I");
        textoSinTildes = textoSinTildes.replaceAll("Ó", "O");
        textoSinTildes = textoSinTildes.replaceAll("Ú", "U");

        textoSinTildes = textoSinTildes.replaceAll("á", "a");
        textoSinTildes = textoSinTildes.replaceAll("é", "e");
        textoSinTildes = textoSinTildes.replaceAll("í", "i");
        textoSinTildes = textoSinTildes.replaceAll("ó", "o");
        textoSinTildes = textoSinTildes.replaceAll("ú", "u");
        return textoSinTildes;
    }

    /**
     * DecimalFormat.parse reads a number from the start of the text, ignores anything after it,
     * and throws ParseException if no number begins the text. The result is then narrowed to
     * float.
     */
    public static float number(String numero, String formato)
            throws Exception {
        DecimalFormat formatter = new DecimalFormat(formato);
        Number numeroSinFormato = formatter.parse(numero);
        return numeroSinFormato.floatValue();
    }

    /**
     * Same as number(String, String), but it keeps double precision.
     */
    public static double numberDouble(String numero, String formato)
            throws Exception {
        DecimalFormat formatter = new DecimalFormat(formato);
        Number numeroSinFormato = formatter.parse(numero);
        return numeroSinFormato.doubleValue();
    }

    /**
     * Always gives at least one integer digit and exactly two decimals, for example 3.456f becomes
     * "3.46" and 0.5f becomes "0.50". The decimal separator comes from the default locale.
     */
    public static String number_90_00(float numero) {
        String numeroConFormato = new String();
        DecimalFormat formatter = new DecimalFormat("#0.00");
        numeroConFormato = formatter.format(numero);
        return numeroConFormato;
    }

    /**
     * The ObjectInputStream constructor reads and checks the serialization stream header at once.
     * The bytes must therefore start with the header that ObjectOutputStream writes, or an
     * IOException is thrown. The caller must close the returned stream.
     */
    public static ObjectInputStream bytesToObject(byte[] bytes)
            throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        return new ObjectInputStream(bis);
    }

    /**
     * Expects the bytes written by ObjectOutputStream.writeInt after the header. readInt takes
     * four bytes of block data and throws EOFException if fewer remain.
     */
    public static Integer bytesToInt(byte[] int_bytes)
            throws IOException {
        ObjectInputStream ois = bytesToObject(int_bytes);
        Integer number = ois.readInt();
        ois.close();
        return number;
    }

    /**
     * Same scheme as bytesToInt, but reads the eight bytes of a writeLong.
     */
    public static Long bytesToLong(byte[] Long_bytes)
            throws IOException {
        ObjectInputStream ois = bytesToObject(Long_bytes);
        Long number = ois.readLong();
        ois.close();
        return number;
    }

    /**
     * Same scheme as bytesToInt, but reads the eight bytes of a writeDouble.
     */
    public static Double bytesToDouble(byte[] Double_bytes)
            throws IOException {
        ObjectInputStream ois = bytesToObject(Double_bytes);
        Double number = ois.readDouble();
        ois.close();
        return number;
    }

    /**
     * HH is the 0–23 hour, so 14:05 on 5 January 2020 gives "202001051405".
     */
    public static String date_yyyyMMddHHmm(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * hh is the 1–12 hour with no am/pm marker, so 14:05 gives "...0205", the same text as 02:05.
     */
    public static String date_yyyyMMddhhmm(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmm");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * The output is 24-hour with separators, for example "2020-01-05 14:05".
     */
    public static String date_yyyyMMddhhMM(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * hh gives a 12-hour clock with no am/pm marker, so 14:05:09 becomes "2020-01-05 02:05:09".
     */
    public static String date_yyyyMMddhhmmss(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    public static String date_yyyyMMddHHmmss(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * A space separates the date from the hour, for example "20200105 14", which is the form
     * getDate_yyyyMMddHH reads back.
     */
    public static String date_yyyyMMddHH(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * Reads "kk:mm" and reformats it through date_kkmm, so "9:05" becomes "0905". Any failure
     * leaves the empty string.
     */
    public static String hour_hh_mmToHHmm(String hora) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm");

        try {
            Date date = formatter.parse(hora);
            fechaConFormato = date_kkmm(date);
        } catch (Exception e) {
        }

        return fechaConFormato;
    }

    /**
     * The reverse of hour_hh_mmToHHmm: "0905" becomes "09:05". Any failure returns the empty
     * string.
     */
    public static String hour_HHmmToFormat(String hora) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("kkmm");

        try {
            Date date = formatter.parse(hora);
            fechaConFormato = date_formater(date, "kk:mm");
        } catch (Exception e) {
        }

        return fechaConFormato;
    }

    public static String date_HHmm(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmm");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    public static String date_HH(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * 12-hour hour with no am/pm marker, so 14:30 and 02:30 both give "0230".
     */
    public static String date_hhmm(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("hhmm");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * kk numbers hours 1–24, so the midnight hour prints as 24, for example 00:30 gives "2430".
     */
    public static String date_kkmm(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("kkmm");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * SS is milliseconds padded to at least two digits. 7 ms gives "...07" and 123 ms gives
     * "...123", so the result is 8 or 9 characters long.
     */
    public static String date_HHmmssSS(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmssSS");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    public static String date_HHmmss(Date dtFecha) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * Gives the same result as date(Date, String).
     */
    public static String date_formater(Date dtFecha, String format) {
        String fechaConFormato = new String();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        fechaConFormato = formatter.format(dtFecha);
        return fechaConFormato;
    }

    /**
     * The Date created first is only replaced on success. A ParseException is rethrown unchanged,
     * so the caller never gets the current time back. Missing time fields become midnight in the
     * default time zone.
     */
    public static Date getDate(String fecha_yyyyMMdd) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyyyMMdd);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_yyyyMMddHH(String fecha_yyyyMMddHH)
            throws ParseException {
        // The pattern needs a space between date and hour, for example "20200105 14".
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyyyMMddHH);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_yyyyMMddhhmm(String fecha_yyyyMMddhhmm)
            throws ParseException {
        // hh is read as a 1–12 hour and no am/pm field is read.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmm");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyyyMMddhhmm);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_yyyyMMddhhmmss(String fecha_yyyyMMddhhmmss)
            throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyyyMMddhhmmss);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_yyyyMMddHHmm(String fecha_yyyyMMddHHmm)
            throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyyyMMddHHmm);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_yyMMddHHmmss(String fecha_yyMMddHHmmss)
            throws ParseException {
        // SimpleDateFormat resolves the two-digit year within a window from 80 years before to 20
        // years after the formatter's creation.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyMMddHHmmss);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_yyyyMMddHHmmss(String fecha_yyyyMMddHHmmss)
            throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyyyMMddHHmmss);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_yyyyMMddkkmm(String fecha_yyyyMMddkkmm)
            throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddkkmm");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_yyyyMMddkkmm);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_ddMMyyyy(String fecha_ddMMyyyy)
            throws ParseException {
        // Parses text in dd/MM/yyyy form, with slashes.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_ddMMyyyy);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    public static Date getDate_kkmm(String fecha_kkmm)
            throws ParseException {
        // Only time fields are read, so the date part falls back to SimpleDateFormat's default of
        // 1 January 1970 in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("kkmm");
        Date datFecha = new Date();

        try {
            datFecha = df.parse(fecha_kkmm);
        } catch (ParseException pe) {
            throw pe;
        }

        return datFecha;
    }

    /**
     * Normalises an hour to four digits: "9" becomes "0900", "14" becomes "1400" and "930" becomes
     * "0930". Each branch yields length 4, so later branches never apply twice. Empty strings and
     * strings of length 4 or more are returned unchanged, and null throws NullPointerException.
     */
    public static String hour_HHmm(String hora) {
        if (hora.length() == 1) {
            hora = "0" + hora + "00";
        }
        if (hora.length() == 2) {
            hora = hora + "00";
        }
        if (hora.length() == 3) {
            hora = "0" + hora;
        }
        return hora;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text. Values 6–11 keep their
     * text with " A.M.", 12 gets " M.", and 13 and above are reduced by 12, so "15" becomes "3
     * P.M.". Values below 6 return the empty string.
     */
    public static String ourPMAM(String strHoraMilitar) {
        int intHoraMilitar = 0;
        int intHora = 0;

        intHoraMilitar = Integer.parseInt(strHoraMilitar);

        String strHoraReal = new String();

        if ((intHoraMilitar >= 6) && (intHoraMilitar <= 11)) {
            strHoraReal = strHoraMilitar + " A.M.";
        }

        if (intHoraMilitar == 12) {
            strHoraReal = strHoraMilitar + " M.";
        }

        // intHora is still 0 when this is tested, so every value of 13 or more enters the branch.
        if ((intHoraMilitar >= 13) && (intHora <= 19)) {
            intHora = Integer.parseInt(strHoraMilitar);
            intHora = intHora - 12;

            strHoraReal = String.valueOf(intHora);
            strHoraReal = strHoraReal + " P.M.";
        }

        return strHoraReal;
    }

    /**
     * For example "14:30" becomes "02:30 PM". The am/pm text comes from the default locale.
     */
    public static String hourhhmm24TohhmmAMPM(String hora) {
        SimpleDateFormat dateFormatHH24 = new SimpleDateFormat("kk:mm");
        SimpleDateFormat dateFormatAMPM = new SimpleDateFormat("hh:mm aaa");
        Date date = new Date();

        try {
            // A parse failure returns an empty string, like the other hour conversions here.
            date = dateFormatHH24.parse(hora);
        } catch (ParseException e) {
            return new String();
        }

        String resultado = dateFormatAMPM.format(date);

        return resultado;
    }

    /**
     * Expands each self-closing tag into an open and close pair. The scan runs over the unchanged
     * input, and each rewrite replaces every occurrence in the output copy. When the same tag text
     * appears again, its later replace finds nothing left to change.
     */
    public static String htmlToXhtml(String htmlText) {
        String xhtmlText = new String(htmlText);

        int index;

        for (int i = 0; i < htmlText.length(); i++) {
            if (htmlText.charAt(i) == '<') {
                // The end of the tag is taken to be the next '>' after the '<'.
                index = htmlText.indexOf('>', i);

                if (htmlText.charAt(index - 1) == '/') {
                    String tag = new String();
                    tag = htmlText.substring((i + 1), (index - 1));

                    // The closing tag takes only the element name, which is the text before the
                    // first space; a tag with no attributes uses its whole text.
                    int indexL = tag.indexOf(" ");

                    if (indexL == -1) {
                        indexL = tag.length();
                    }

                    // For "<img src=x/>" the tag is "img src=x", which is rewritten to "<img
                    // src=x></img>". The tag text is replaced literally, so characters such as +, (
                    // or $ in it need no escaping.
                    xhtmlText = xhtmlText.replace(("<" + tag + "/>"),
                            ("<" + tag + "></" + tag.substring(0, indexL) + ">"));
                }
            }
        }
        return xhtmlText;
    }

    /**
     * After htmlToXhtml, it strips only the exact lowercase html and body tags and turns the
     * listed accented-vowel entities back into characters. It does not remove other tags. Each
     * "</p>" gets a non-breaking space entity put before it.
     */
    public static String htmlToTxt(String htmlText) {
        String newText = htmlToXhtml(htmlText);
        newText = newText.replaceAll("<html>", "");
        newText = newText.replaceAll("</html>", "");
        newText = newText.replaceAll("<body>", "");
        newText = newText.replaceAll("</body>", "");
        newText = newText.replaceAll("&aacute;", "á");
        newText = newText.replaceAll("&eacute;", "é");
        newText = newText.replaceAll("&euml;", "ë");
        newText = newText.replaceAll("&iacute;", "í");
        newText = newText.replaceAll("&oacute;", "ó");
        newText = newText.replaceAll("&uacute;", "ú");
        newText = newText.replaceAll("&Aacute;", "Á");
        newText = newText.replaceAll("&Eacute;", "É");
        newText = newText.replaceAll("&Iacute;", "Í");
        newText = newText.replaceAll("&Oacute;", "Ó");
        newText = newText.replaceAll("&Uacute;", "Ú");
        newText = newText.replaceAll("</p>", "&nbsp;</p>");

        return newText;
    }

    /**
     * Prepends the whole filler until the length reaches size. A multi-character filler can
     * therefore overshoot: lpad("7", "ab", 4) gives "abab7". When padding is needed, filler must
     * be non-empty, because otherwise the length never grows.
     */
    public static String lpad(String valueToPad, String filler, int size) {
        while (true) {
            if (!(valueToPad.length() < size)) {
                break;
            }
            valueToPad = filler + valueToPad;
        }
        return valueToPad;
    }

    /**
     * Same loop as lpad, but it appends, so rpad("7", "ab", 4) gives "7abab".
     */
    public static String rpad(String valueToPad, String filler, int size) {
        while (true) {
            if (!(valueToPad.length() < size)) {
                break;
            }
            valueToPad += filler;
        }
        return valueToPad;
    }

    /**
     * The separator gets a space on each side, so {"a", "b"} with "," gives "a , b". An empty
     * array gives "", and a null element throws NullPointerException.
     */
    public static String arrayToString(Object[] valores, String separador) {
        String value = new String();
        for (int i = 0; i < valores.length; i++) {
            if (i > 0) {
                value += " " + separador + " ";
            }
            value += valores[i].toString();
        }
        return value;
    }

    // Groups the digits in blocks of three separated by dots
    public static String longToString(long val) {
        // Worked example: 1234567 has len 7, resi 1 and portions 2, giving "1", then ".", "234",
        // ".", "567", which is "1.234.567". For 123456, resi is 0, so no leading dot is added and
        // the result is "123.456".
        String result = "";
        int aux, resi;
        String sEntero = Long.toString(val);
        int len = sEntero.length();
        int portions = len / 3;
        int i = 0;
        resi = len % 3;
        result += sEntero.substring(0, resi);
        // The dot after the leading short group is only needed when full groups follow.
        if (resi > 0 && len > 3) {
            result += ".";
        }
        while (i < portions) {
            aux = resi;
            resi += 3;
            result += sEntero.substring(aux, resi);
            if (portions != (i + 1)) {
                result += ".";
            }
            i++;
        }
        return result;
    }

    /**
     * The sign is taken off first, so the rounding and remainder below always work on a
     * non-negative value.
     */
    public static String doubleToSring(double value, int places) {
        String result = "";
        if (value < 0) {
            result += "-";
            value *= -1;
        }
        // factor is 10 to the power places. Adding it before the substring(1) keeps leading zeros,
        // so a remainder of 5 with two places becomes "05".
        double factor = Math.pow(10, places);
        long entero = Math.round(value * factor) / (long) factor;
        result += Long.toString(entero);
        value *= factor;
        long tmp = Math.round(value);
        // Both parts come from the rounded scaled value. For 3.14159 with 2 places, tmp is 314,
        // entero is 314 / 100 = 3 and decimal is the remainder 14 padded to two digits, so the
        // result is "3,14"; 0.25 gives "0,25" and 9.999 gives "10,00".
        String decimal = Long.toString((tmp % (long) factor) + (long) factor).substring(1);
        result += "," + decimal;
        // decimal is empty only when places is 0, where factor is 1. The loop then appends
        // nothing.
        if (decimal.length() == 0) {
            for (int i = 0; i < places; i++) {
                result += "0";
            }
        }
        return result;
    }

    /**
     * Same arithmetic as doubleToSring, but the integer part is grouped by longToString, so
     * 1234567.891 with 2 places gives "1.234.567,89".
     */
    public static String doubleToSring2(double value, int places) {
        String result = "";
        if (value < 0) {
            result += "-";
            value *= -1;
        }
        double factor = Math.pow(10, places);
        long entero = Math.round(value * factor) / (long) factor;
        result += Formatter.longToString(entero);
        value *= factor;
        long tmp = Math.round(value);
        String decimal = Long.toString((tmp % (long) factor) + (long) factor).substring(1);
        result += "," + decimal;
        if (decimal.length() == 0) {
            for (int i = 0; i < places; i++) {
                result += "0";
            }
        }
        return result;
    }
}
