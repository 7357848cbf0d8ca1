package com.cynonia.util.commons.facturas;

import com.cynonia.innpark.beans.Convenio;
import com.cynonia.innpark.beans.Parametro;
import com.cynonia.innpark.beans.Vehiculo;
import com.cynonia.innpark.beans.Visita;
import com.cynonia.innpark.beans.Zona;
import com.cynonia.innpark.beans.ZonaConfig;
import com.cynonia.innpark.beans.ZonaFraccion;
import com.cynonia.innpark.beans.ZonaFraccionId;
import com.cynonia.innpark.jpa.control.ParametroJpaController;
import com.cynonia.innpark.jpa.control.ZonaJpaController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;

/**
 * Cálculo de facturas de turno normal.
 */
public class GenerateRegularReceipt {

    /**
     * Overwritten by every call to getNormalValue or calculoNormal, so an instance only reflects
     * its last calculation. It starts at the billed entry time and is moved forward whenever a day
     * rate is charged.
     */
    private Calendar calendarIn = null;
    /**
     * End of the segment getNormalValue is billing. precalculo moves calendarIn to this point when
     * it charges a full day.
     */
    private long finSegmento;

    private List<ZonaFraccion> fracciones;

    /**
     * Rounded-up minutes of the last partial hour, left by whichever helper ran last. getValor
     * compares it against the fraction thresholds.
     */
    private long minToFrac;

    /**
     * Calcula el Valor a pagar, obteniendo en una lista el tiempo real facturado,
     * el tiempo total, y el valor total
     *
     * @param visita
     * @param fechaSalida
     * @param manager
     * @param zonaConfig
     * @param covertura
     * @param zona
     * @return
     * @throws Exception
     */
    public ArrayList getValor(Visita visita, Date fechaSalida, EntityManagerFactory manager, ZonaConfig zonaConfig,
            Date covertura,
            Zona zona) throws Exception {
        return getValor(visita, fechaSalida, manager, zonaConfig, covertura, false, zona, false);
    }

    public ArrayList getValor(Visita visita, Date fechaSalida, EntityManagerFactory manager, ZonaConfig zonaConfig,
            Date covertura,
            boolean enTarDia, Zona zona) throws Exception {
        return getValor(visita, fechaSalida, manager, zonaConfig, covertura, enTarDia, zona, false);
    }

    /**
     * Calcula el Valor a pagar, obteniendo en una lista el tiempo real facturado,
     * el tiempo total, el valor total y el nombre del negocio si tiene convenio aplicado
     *
     * @param visita
     * @param fechaSalida
     * @param manager
     * @param zonaConfig
     * @param covertura
     * @param enTarDia solo se contempla para vehículos que son de día sin zonas diurnas,
     * pero que se dejan toda la noche.
     * @param zona la zona nocturna
     * @param force24h fuerza zonas 24h, para los que no son cedidos
     * @return
     * @throws Exception
     */
    public ArrayList getValor(Visita visita, Date fechaSalida, EntityManagerFactory manager, ZonaConfig zonaConfig,
            Date covertura,
            boolean enTarDia, Zona zona, boolean force24h) throws Exception {
        // This changes the caller's zonaConfig, so E24h and Corte24h stay true after the call
        // returns.
        if (force24h) {
            zonaConfig.setE24h(true);
            zonaConfig.setCorte24h(true);
        }
        ArrayList list = new ArrayList();
        Vehiculo vehiculo = visita.getVehiculo();
        ParametroJpaController parametroController = new ParametroJpaController(manager);
        ZonaJpaController zonaController = new ZonaJpaController(manager);
        this.fracciones = zonaController.listFracciones(zonaConfig.getId());
        // The fraction loop below stops at the first match, so this sort order decides which
        // fraction wins.
        Collections.sort(fracciones, new ZonaFraccion());
        Parametro minutoGraciaParametro = parametroController.findParametroByNombre("MINUTO_GRACIA");
        String valorDia = zonaConfig.getValorDia();

        // Hours of the day become millisecond offsets from local midnight, for example h1 = 6
        // gives 21,600,000.
        long h1 = zonaConfig.getH1().byteValue() * 3600000L;
        long h2 = zonaConfig.getH2().byteValue() * 3600000L;
        // Length of the daytime window in hours, for example h1 = 6 and h2 = 18 give 12.
        // calculoNormal counts this many hours as one day.
        int cantMaxHxD = zonaConfig.getH2().byteValue() - zonaConfig.getH1().byteValue();
        long totalPagar = 0;
        long totalPagarEmpresa = 0;
        int minutosGracia = Integer.parseInt(minutoGraciaParametro.getValor());
        int cantMinHxD = zonaConfig.getMinHorasDia(); //max horas a facturar hasta que aplique dia
        int valH = Integer.parseInt(zonaConfig.getValorHora());
        int valD = Integer.parseInt(valorDia);
        // Minutes to milliseconds, for example 30 gives 1,800,000.
        long millisGratitud = Long.valueOf(zonaConfig.getTiempoGratitud()) * 60000l;

        int valGratitud = Integer.parseInt(zonaConfig.getValorGratitud());

        minToFrac = 0;

        // Obtener la fecha de entrada y la fecha actual(o de salida)
        Calendar calIn = Calendar.getInstance();
        Calendar calOut = Calendar.getInstance();
        // Desde la visita
        Date fechaEntrada = visita.getFechaEntrada();
        calIn.setTime(fechaEntrada);
        calOut.setTime(fechaSalida);
        // Dropping the milliseconds makes the difference a whole number of seconds.
        calIn.set(Calendar.MILLISECOND, 0);
        calOut.set(Calendar.MILLISECOND, 0);
        // Milisegundos totales
        long milisIn = calIn.getTimeInMillis();
        long milisOut = calOut.getTimeInMillis();
        long diff = milisOut - milisIn;

        // True when the whole stay is shorter than the gratitude time. In that case fractions are
        // not applied.
        boolean onGratitud = millisGratitud > diff;

        /**
         * CALCULO DE LA CANTIDAD TOTAL DE HORAS VIGENTES Y EL VALOR SI NO APLICA
         * CONVENIO O MENSUALIDAD.
         */
        float diffHoras = diff / 3600000f;
        float diffMinutos = diffHoras * 60;
        long cHoras = (long) diffHoras;
        float auxMinutos = (diffHoras - cHoras) * 60;
        long cMinutos = (long) auxMinutos;
        float auxSegundos = (auxMinutos - cMinutos) * 60;
        long cSegundos = Math.round(auxSegundos);

        if (cSegundos == 60) {
            cSegundos = 0;
            cMinutos++;
        }
        if (cMinutos == 60) {
            cMinutos = 0;
            cHoras++;
        }
        // Raw stay time, formatted before coverage, convenio or monthly pass change the billed
        // interval. For example 5,400,000 ms gives "01:30:00".
        String total = cHoras < 10 ? "0" + Long.toString(cHoras) : Long.toString(cHoras);
        total += ":";
        total += cMinutos < 10 ? "0" + Long.toString(cMinutos) : Long.toString(cMinutos);
        total += ":";
        total += cSegundos < 10 ? "0" + Long.toString(cSegundos) : Long.toString(cSegundos);
        // Index 0 holds the convenio flag (Boolean) and index 1 the text returned to the caller.
        ArrayList validateConvenio = visita.appliesConvenio(manager);
        boolean hasConvenio = (Boolean) validateConvenio.get(0);
        String infoConvenio = (String) validateConvenio.get(1);
        String detalle = "";
        long milisCov;
        // Time up to covertura is already paid. That part is written with "D" and billing starts
        // at covertura. If covertura is after the exit, both ends move to it and nothing remains
        // to bill.
        if (covertura != null) {
            milisCov = covertura.getTime();
            if (milisCov > milisIn) {
                if (milisCov > milisOut) {
                    detalle += millisToHoraFormat(diff) + "D ";
                    milisOut = milisCov;
                } else {
                    detalle += millisToHoraFormat(milisCov - milisIn) + "D ";
                }
                milisIn = milisCov;
                diff = milisOut - milisIn;
            }
        }
        Parametro daysMens = parametroController.findParametroByNombre("BP_MENS");
        // Defaults to 5 days when the BP_MENS parameter is missing.
        int days = 5;
        if (daysMens != null) {
            days = Integer.valueOf(daysMens.getValor());
        }

        if (vehiculo.hasMensualidadActiva(manager, days) && visita.isAplicaMensualidad()) {
            // con mensualidad activa no se cobra tiempo
            milisIn = 0;
            milisOut = 0;
            if (visita.getTarifa() == null) {
                visita.setTarifa("Mensualidad");
            }
        } else if (hasConvenio && diffMinutos > minutosGracia) {
            Convenio convenio = visita.getVehiculo().getConvenio();
            visita.setConvenio(convenio);
            Double des = convenio.getDescuento();
            Double desE = convenio.getDescuentoEmpresa();
            // A missing discount means 100%, which makes the payable factor 1 - 100/100 = 0. A
            // discount of 25 leaves 0.75.
            if (des == null) {
                des = 100d;
            }
            if (desE == null) {
                desE = 100d;
            }
            double valHDescuento = 1 - (des / 100);
            double valHDescuentoE = 1 - (desE / 100);
            // With totalHoras the convenio covers that many hours (2 gives 7,200,000 ms). Without
            // it, it covers the whole stay.
            Integer horasConvenio = convenio.getTotalHoras();
            long hcMillis = diff;
            if (horasConvenio != null) {
                hcMillis = (long) (horasConvenio * 3.6e+6);
            }

            if (visita.getFechaValidacion() != null) {//validación descuenta tiempo
                Calendar calValidacion = Calendar.getInstance();
                calValidacion.setTime(visita.getFechaValidacion());
                long millisValidation = calValidacion.getTimeInMillis();
                // Coverage is cut to entry → validation when the exit is more than the grace time
                // after validation and validation falls before the convenio limit.
                if (milisOut - millisValidation > minutosGracia * 60000L && millisValidation - milisIn < hcMillis) {
                    hcMillis = millisValidation - milisIn;
                }
            }

            // Only the first hcMillis are billed under the convenio. milisIn then moves past them,
            // so the rest is billed at the normal rate below.
            if (diff >= hcMillis) {
                detalle += millisToHoraFormat(hcMillis) + "C ";
                if (convenio.isHasValor()) {
                    totalPagar = Long.valueOf(convenio.getValorFijo());
                    totalPagarEmpresa = Long.valueOf(convenio.getValorFijoEmpresa());
                } else {
                    if (zonaConfig.isE24h()) {
                        totalPagar = calculoNormal(milisIn, milisIn + hcMillis, valD, valH,
                                cantMinHxD,
                                minutosGracia,
                                millisGratitud,
                                valGratitud,
                                cantMaxHxD,
                                zonaConfig.isCorte24h(),
                                zonaConfig.getValDiaForMinutes());
                    } else {
                        totalPagar = getNormalValue(milisIn,
                                milisIn + hcMillis,
                                minutosGracia,
                                cantMinHxD,
                                valH,
                                valD,
                                millisGratitud,
                                valGratitud,
                                h1,
                                h2,
                                zonaConfig.getValDiaForMinutes());
                    }
                    // The company share must be computed from the undiscounted total, before
                    // totalPagar is overwritten on the next line.
                    totalPagarEmpresa = Math.round(totalPagar * valHDescuentoE);
                    totalPagar = Math.round(totalPagar * valHDescuento);
                }
                milisIn = milisIn + hcMillis;
            } else {
                detalle += millisToHoraFormat(diff) + "C ";
                if (convenio.isHasValor()) {
                    totalPagar = Long.valueOf(convenio.getValorFijo());
                    totalPagarEmpresa = Long.valueOf(convenio.getValorFijoEmpresa());
                } else {
                    if (zonaConfig.isE24h()) {
                        totalPagar = calculoNormal(milisIn, milisOut, valD, valH, cantMinHxD, minutosGracia,
                                millisGratitud, valGratitud, cantMaxHxD, zonaConfig.isCorte24h(), zonaConfig.getValDiaForMinutes());
                    } else {
                        totalPagar = getNormalValue(milisIn, milisOut, minutosGracia, cantMinHxD, valH, valD,
                                millisGratitud, valGratitud, h1, h2, zonaConfig.getValDiaForMinutes());
                    }
                    totalPagarEmpresa = Math.round(totalPagar * valHDescuentoE);
                    totalPagar = Math.round(totalPagar * valHDescuento);
                }
                milisIn = milisOut;
            }
            if (visita.getTarifa()==null)//ver otra forma de hacerlo sin evaluarlo dos veces
                visita.setTarifa(convenio.getNombre());
        } else if (diffMinutos < minutosGracia) {
            visita.setSalidaEnGracia(true);
        }

        // Remaining time after coverage, convenio or monthly pass. Its h:m:s are appended after
        // the "D"/"C" parts, for example "01:00D 02:00C 00:30:00".
        diff = milisOut - milisIn;
        // ajuste horas luego del cálculo
        diffHoras = diff / 3600000f;
        cHoras = (long) diffHoras;
        auxMinutos = (diffHoras - cHoras) * 60;
        cMinutos = (long) auxMinutos;
        auxSegundos = (auxMinutos - cMinutos) * 60;
        cSegundos = Math.round(auxSegundos);

        if (cSegundos == 60) {
            cSegundos = 0;
            cMinutos++;
        }
        if (cMinutos == 60) {
            cMinutos = 0;
            cHoras++;
        }

        detalle += cHoras < 10 ? "0" + Long.toString(cHoras) : Long.toString(cHoras);
        detalle += ":";
        detalle += cMinutos < 10 ? "0" + Long.toString(cMinutos) : Long.toString(cMinutos);
        detalle += ":";
        detalle += cSegundos < 10 ? "0" + Long.toString(cSegundos) : Long.toString(cSegundos);

        // Adds to the convenio amount already in totalPagar. totalPagarEmpresa only ever holds the
        // convenio share.
        long antesResto = totalPagar;
        if (zonaConfig.isE24h()) {
            totalPagar += calculoNormal(milisIn, milisOut, valD, valH, cantMinHxD,
                    minutosGracia, millisGratitud, valGratitud, cantMaxHxD, zonaConfig.isCorte24h(), enTarDia
                    , zonaConfig.getValDiaForMinutes());
        } else {
            totalPagar += getNormalValue(milisIn, milisOut, minutosGracia,
                    cantMinHxD, valH, valD, millisGratitud, valGratitud, h1, h2, enTarDia, zonaConfig.getValDiaForMinutes());
        }
        //fracciones
        if (!cobroDia && !fracciones.isEmpty() && !onGratitud && totalPagar > antesResto) {
            for (ZonaFraccion fraccion : fracciones) {
                ZonaFraccionId zonaFraccionId = fraccion.getId();
                // One full hour is swapped for the fraction price when the last partial hour is
                // shorter than the fraction's minutes. For example 1h20m gives minToFrac 20, so a
                // 30-minute fraction replaces one valH.
                if ((cMinutos > 0 || cSegundos > 0) && minToFrac < zonaFraccionId.getMinutes()) {
                    totalPagar -= valH;
                    totalPagar += fraccion.getVal();
                    break;
                }
            }
        }

        if (visita.getTarifa() == null) {
            // The tariff gets the "D" mark when a day rate was charged or part of the stay was
            // covered.
            String tar = "T" + (enTarDia || cobroDia || detalle.contains("D") ? "D" : "") + " " + zona.getNombre();//en la práctica se puede tomar solo la zona, pero se toma como si fuera mensualidad o convenio
            visita.setTarifa(tar);
        }

        // Result order: 0 detail, 1 raw total time, 2 amount to pay, 3 convenio info, 4 company
        // amount.
        list.add(detalle);
        list.add(total);
        list.add(totalPagar);
        list.add(infoConvenio);
        list.add(totalPagarEmpresa);
        return list;
    }

    /**
     * Formats as hours:minutes with the minutes rounded, for example 5,400,000 gives "01:30".
     */
    public String millisToHoraFormat(long milis) {
        float minutos = milis / 60000f;
        float horas = minutos / 60;
        int cHoras = (int) horas;
        float auxMin = (horas - cHoras) * 60;
        int cMinutos = Math.round(auxMin);
        return (cHoras > 9 ? Integer.toString(cHoras) : "0" + Integer.toString(cHoras))
                + ":"
                + (cMinutos > 9 ? Integer.toString(cMinutos) : "0" + Integer.toString(cMinutos));
    }

    public long getNormalValue(long millisIn, long millisOut,
            int minutosGracia,
            int cantMinHxD,
            int valH,
            int valD,
            long millisGratitud,
            int valGratitud,
            long h1,
            long h2,
            boolean valDiaForMins)
            throws Exception {
        return getNormalValue(millisIn, millisOut,
                minutosGracia,
                cantMinHxD,
                valH,
                valD,
                millisGratitud,
                valGratitud,
                h1,
                h2, false, valDiaForMins);
    }
    /**
     * Set to true by the helpers whenever they charge a day rate, and read by getValor for
     * fractions and the tariff name.
     */
    boolean cobroDia = false;

    /**
     * Splits the stay into two segments per day: from the previous h2 up to h1, and from h1 up to
     * h2. Each segment is priced on its own by precalculo.
     */
    public long getNormalValue(long millisIn, long millisOut,
            int minutosGracia,
            int cantMinHxD,
            int valH,
            int valD,
            long millisGratitud,
            int valGratitud,
            long h1,
            long h2,
            boolean enTarDia,
            boolean valDiaForMins)
            throws Exception {

        long limite1, limite2;
        long totalPagar = 0;
        calendarIn = Calendar.getInstance();
        calendarIn.setTimeInMillis(millisIn);

        // Crear la fecha donde cada cálculo iniciará/terminará (h1 y h2)
        // Se calcula desde la hora base hasta h1 y de h1 a h2
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Obtener el milisegundo en el cual inicia el calculo,hora 0
        calendar.setTimeInMillis(millisIn);

        // Formatting and parsing with a date-only pattern truncates to local midnight of the entry
        // day.
        Date fechaBase = format.parse(format.format(calendar.getTime()));
        calendar.setTime(fechaBase);
        long millisBase = calendar.getTimeInMillis();

        // An entry after that day's h2 belongs to the next day's night segment, which ends at the
        // next h1.
        if (millisBase + h2 < millisIn) {//si es después de h2
            calendar.add(Calendar.DAY_OF_MONTH, 1);//toma el día siguiente
            millisBase = calendar.getTimeInMillis();
        }

        while (millisOut - millisIn > 0) {
            // Se calcula desde la hora base hasta h1
            limite1 = millisBase + h1;
            limite2 = millisBase + h2;

            if (millisIn < limite1) {
                finSegmento = limite1;
                long out = millisOut;
                if (out > limite1) {
                    out = limite1;
                }
                // With enTarDia, a stay that ends inside this segment pays one flat day instead of
                // being priced by time.
                if (out < limite1 && enTarDia) {//en tarifa diurna pero no paga más por día
                    totalPagar += valD;
                    calendarIn.setTimeInMillis(finSegmento);
                    cobroDia = true;
                } else {
                    totalPagar += precalculo(millisIn, out,
                            valD,
                            valH,
                            cantMinHxD,
                            minutosGracia,
                            millisGratitud,
                            valGratitud, valDiaForMins);
                }
                // Grace and gratitude only apply to the first segment billed.
                millisGratitud = 0;
                valGratitud = 0;
                minutosGracia = 0;
                millisIn = limite1;
            }
            // Se calcula de h1 a h2
            // Se adiciona el valor acumulado al valor total
            if (millisOut - millisIn > 0) {
                finSegmento = limite2;
                long out = millisOut;
                if (out > limite2) {
                    out = limite2;
                }

                if (out < limite2 && enTarDia) {//en tarifa diurna pero no paga más por día
                    totalPagar += valD;
                    calendarIn.setTimeInMillis(finSegmento);//TODO: revisar esto
                    cobroDia = true;
                } else {
                    totalPagar += precalculo(millisIn, out,
                            valD,
                            valH,
                            cantMinHxD,
                            minutosGracia,
                            millisGratitud,
                            valGratitud, valDiaForMins);
                }

                millisGratitud = 0;
                valGratitud = 0;
                minutosGracia = 0;
                millisIn = limite2;
            }
            // Se obtiene la siguiente fecha de inicio de cálculo (por cada día)
            if (millisOut > limite2) {
                // The base day only advances while the stay extends past h2. Otherwise millisIn
                // has reached millisOut and the loop ends.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                millisBase = calendar.getTimeInMillis();
            }
        }

        return totalPagar;
    }

    /**
     * Delegates with enTarDia set to false.
     */
    private long calculoNormal(long millisIn, long millisOut,
            int valD, int valH, int cantMinHxD,
            int minutosGracia, long millisGratitud, int valGratitud, int cantMaxHxD, boolean corteDias, boolean valDiaForMins) {
        return calculoNormal(millisIn, millisOut,
                valD, valH, cantMinHxD,
                minutosGracia, millisGratitud, valGratitud, cantMaxHxD, corteDias, false, valDiaForMins);
    }

    /**
     *
     * @param millisIn
     * @param millisOut
     * @param valD
     * @param valH
     * @param cantMinHxD
     * @param minutosGracia
     * @param millisGratitud
     * @param valGratitud
     * @param cantMaxHxD
     * @param corteDias
     * @param enTarDia
     * @param valDiaForMins si es true, se calcula por minutos para el día si hay tiempo restante
     * aparte de las horas
     * @return
     */
    private long calculoNormal(long millisIn, long millisOut,
            int valD, int valH, int cantMinHxD,
            int minutosGracia, long millisGratitud, int valGratitud, int cantMaxHxD, boolean corteDias, boolean enTarDia, boolean valDiaForMins) {
        long totalPagar = 0;
        calendarIn = Calendar.getInstance();
        calendarIn.setTimeInMillis(millisIn);

        /**
         * HORAS, DIAS y MENSUALIDAD
         */
        long diff = millisOut - millisIn;

        double diffHoras = diff / 3600000.0;
        double diffMinutos = diffHoras * 60;
        long cHoras = (long) diffHoras;
        double auxMinutos = (diffHoras - (float) cHoras) * 60;
        long cMinutos = (long) auxMinutos;
        double auxSegundos = (auxMinutos - cMinutos) * 60;
        long cSegundos = Math.round(auxSegundos);

        //aproxima a la hora o minuto siguiente
        if (cSegundos > 0) {
            cMinutos++;
        }
        if (cMinutos > 0) {
            cHoras++;
        }

        // Solo aplica si se supera los minutos de gracia
        if (diffMinutos > minutosGracia || enTarDia) {
            //la tarifa NO se paga por días
            if (!corteDias) {
                // Se descuenta de una vez las horas gratuitas por convenio
                diff = diff - millisGratitud;

                if (diff < 0) {
                    diff = 0;
                }

                // Las horas gratitud se cobraran de una vez y se reduce
                // las horas del convenio
                totalPagar += valGratitud;

                diffHoras = diff / 3600000f;
                cHoras = (long) diffHoras;
                auxMinutos = (diffHoras - (float) cHoras) * 60;
                cMinutos = (long) auxMinutos;
                auxSegundos = (auxMinutos - (float) cMinutos) * 60;
                cSegundos = Math.round(auxSegundos);

                //aproxima a la hora o minuto siguiente
                if (cSegundos > 0) {
                    cMinutos++;
                }
                if (cMinutos > 0) {
                    cHoras++;
                }
                minToFrac = cMinutos;

                totalPagar += valH * cHoras;

                cobroDia=false;
            } else {
                //CORTE POR DÍAS
                /**
                 * CALCULO POR HORAS DÍA ó MENSUALIDAD SI APLICA *
                 */
                float auxDias = (float) cHoras / cantMaxHxD;

                int cDias = (int) auxDias;
                //si no cumple dia por horas, evalua si cumple día por minutos. TODO:probar cuando son minutos que corresponden a horas, pero pasó mucho tiempo en gratitud
                if (!(cDias == 0 && (valDiaForMins || cHoras < cantMinHxD) && !(valDiaForMins && diffMinutos >= cantMinHxD))) {

                    totalPagar = cDias * valD;
                    cHoras = cHoras - (cDias * cantMaxHxD);
                    diffMinutos = diffMinutos - (cDias * cantMaxHxD * 60);

                } else {//si el total da menos de un día hay que evaluar si debe descontarse el valor de gratitud
                    diff = diff - millisGratitud;

                    if (diff < 0) {
                        diff = 0;
                    }

                    // Las horas gratitud se cobraran de una vez y se reduce
                    // las horas del convenio
                    totalPagar += valGratitud;

                    diffHoras = diff / 3600000.0F;
                    cHoras = (long) diffHoras;
                    auxMinutos = (diffHoras - (float) cHoras) * 60;
                    cMinutos = (long) auxMinutos;
                    auxSegundos = (auxMinutos - (float) cMinutos) * 60;
                    cSegundos = Math.round(auxSegundos);

                    //aproxima a la hora o minuto siguiente
                    if (cSegundos > 0) {
                        cMinutos++;
                    }
                    if (cMinutos > 0) {
                        cHoras++;
                    }
                }
                minToFrac = cMinutos;

                /**
                 * VALORES SI CUMPLE CON DÍA, AÑADIENDO GRATITUD E INGRESANDO EL
                 * CONVENIO
                 */
                if (cHoras < 0) {
                    calendarIn.add(Calendar.HOUR_OF_DAY, cDias * cantMaxHxD);
                    cHoras = 0;
                }

                // Leftover time that reaches the threshold pays one more day, and calendarIn moves
                // forward by whole days.
                if (!valDiaForMins && cHoras >= cantMinHxD) {
                    cobroDia = true;
                    totalPagar += valD;
                    calendarIn.add(Calendar.HOUR_OF_DAY, (cDias + 1) * cantMaxHxD);
                } else if (valDiaForMins && diffMinutos >= cantMinHxD) {//caso en que se paga más de 12 h, y faltan minutos por un día
                    cobroDia = true;
                    totalPagar += valD;
                    calendarIn.add(Calendar.HOUR_OF_DAY, (cDias + 1) * cantMaxHxD);
                } // Menos de 13h o 12h
                else if (cHoras * valH < valD && !enTarDia) {
                    // El exceso de horas se cobra como horas normales
                    totalPagar += cHoras * valH;

                    cobroDia=false;
                } else {
                    // Si son menos de 13H o 12h, se gestiona el exceso (los minutos serán cobrados a horas)
                    // Si son más de 13h o 12h, el exceso de horas se suma al valDia
                    // Pero los minututos se cobran valH (todo lo anterior, solo == 12).
                    totalPagar += valD;

                    cobroDia = true;
                    calendarIn.add(Calendar.HOUR_OF_DAY, (cDias + 1) * cantMaxHxD);
                }
            }
        }

        return totalPagar;
    }

    /**
     * Prices one segment of getNormalValue. Hours are rounded up, and the amount is 0 within the
     * grace time.
     */
    private long precalculo(long millisIn, long millisOut, int valD, int valH, int cantMinHxD, int minutosGracia, long millisGratitud, int valGratitud, boolean valDiaForMins) {
        long totalPagar = 0;
        long diff;

        // Calculo dentro del día, sin pasar las 12H definidas en la zona
        // Solo se manejan las horas y minutos, no días ni meses
        diff = millisOut - millisIn;

        float diffHoras = diff / 3600000F;
        float diffMinutos = diffHoras * 60;
        long cHoras = (long) diffHoras;
        float auxMinutos = (diffHoras - (float) cHoras) * 60;
        long cMinutos = (long) auxMinutos;

        float auxSegundos = (auxMinutos - (float) cMinutos) * 60;
        long cSegundos = Math.round(auxSegundos);

        //aproxima a la hora o minuto siguiente
        if (cSegundos > 0) {
            cMinutos++;
        }
        if (cMinutos > 0) {
            cHoras++;
        }

        // Taken from the gross time, before gratitude is subtracted.
        minToFrac = cMinutos;

        // Se evaluan los minutos y las horas por separados al minutoGracia
        // Si minutos supera, pero las horas mucho más, solo se calcula como una hora normal y
        // no los minutos como horas
        if (diffMinutos > minutosGracia && ((!valDiaForMins && cantMinHxD >= cHoras) || (valDiaForMins && cantMinHxD >= diffMinutos))) {
            // Se descuenta de una vez las horas gratuitas
            diff = diff - millisGratitud;

            if (diff < 0) {
                diff = 0;
            }

            // Las horas gratitud se cobraran de una vez y se reduce
            // las horas del convenio
            totalPagar = valGratitud;

            diffHoras = diff / 3600000F;
            cHoras = (long) diffHoras;
            auxMinutos = (diffHoras - (float) cHoras) * 60;
            cMinutos = (long) auxMinutos;

            auxSegundos = (auxMinutos - (float) cMinutos) * 60;
            cSegundos = Math.round(auxSegundos);

            //aproxima a la hora o minuto siguiente
            if (cSegundos > 0) {
                cMinutos++;
            }
            if (cMinutos > 0) {
                cHoras++;
            }

            // Se compara con un día para para ver si el cálculo actual por
            // las horas del día es más que un día
            if (valH * cHoras > valD) {
                cobroDia = true;
                totalPagar += valD;
                // A day rate marks the segment as paid up to its end.
                calendarIn.setTimeInMillis(finSegmento);

            } else {
                totalPagar += valH * cHoras;
                cobroDia = false;
            }
        } else if (diffMinutos > minutosGracia && ((!valDiaForMins && cHoras > cantMinHxD) || (valDiaForMins && diffMinutos > cantMinHxD))) {
            totalPagar = valD;
            calendarIn.setTimeInMillis(finSegmento);
            cobroDia = true;
        }
        return totalPagar;
    }

    /**
     * Null until a calculation has run. After getValor it reflects the last helper call.
     */
    public Calendar getCalendarIn() {
        return calendarIn;
    }

}
