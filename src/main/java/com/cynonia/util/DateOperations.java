package com.cynonia.util;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Clase con operaciones con fechas
 */
@SuppressWarnings(value="unused")
public final class DateOperations{

    /**
     * cal is filled once when the class loads; getHour12 through getAMPM read a new calendar on
     * each call, so they report the time of the call.
     */
    protected static Calendar cal = new GregorianCalendar();
    /**
     * c1 and c2 are shared by every static method. Each call overwrites what the previous call
     * left in them; the methods that use them are synchronized, so concurrent callers take turns.
     */
    protected static Calendar c0 = java.util.Calendar.getInstance();
	protected static Calendar c1 = java.util.Calendar.getInstance();
	protected static Calendar c2 = java.util.Calendar.getInstance();

	/**
	 * setDates fills these with the ordered pair from the most recent call.
	 */
	protected static Date earlyD = null;
	protected static Date lateD = null;

	/**
	 * In milliseconds, mpd is 86,400,000 and mpw is 604,800,000.
	 */
	static long mps = 1000; // seconds
	static long mpm = mps * 60; // minutes
	static long mph = mpm * 60; // hours
	static long mpd = mph * 24; // days
	static long mpw = mpd * 7; // weeks

	private static synchronized void init() {
	c1.clear();
	c2.clear();
	}

    /**
    * Número de milisegundos que hay entre las dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return long - cantidad de milisegundos
    */
	public static synchronized long getMillisecondsBetween(Date d1, Date d2) {
		// The result is never negative because setDates orders the two dates. A null date throws
		// NullPointerException.
		init();
		setDates(d1, d2);
		c1.setTime(earlyD);
		c2.setTime(lateD);
		return c2.getTime().getTime() - c1.getTime().getTime();
	}

    /**
    * Número de segundos que hay entre las dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return long - cantidad de segundos
    */
	public static long getSecondsBetween(Date d1, Date d2) {
		init();
		return (getMillisecondsBetween(d1, d2) / mps);
	}

    /**
    * Número de minutos que hay entre las dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return long - cantidad de minutos
    */
	public static long getMinutesBetween(Date d1, Date d2) {
		init();
		// Integer division truncates, so 119,999 ms gives 1 minute.
		return (getMillisecondsBetween(d1, d2) / mpm);
	}

    /**
    * Número de horas que hay entre las dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return long - cantidad de horas
    */
	public static long getHoursBetween(Date d1, Date d2) {
		init();
		return (getMillisecondsBetween(d1, d2) / mph);
	}

    /**
    * Número de semanas que hay entre las dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return long - cantidad de semanas
    */
	public static long getWeeksBetween(Date d1, Date d2) {
		init();
		return (getMillisecondsBetween(d1, d2) / mpw);
	}

    /**
    * Número de días entre dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return long - cantidad de días
    */
	public static long getDaysBetween(Date d1, Date d2) {
		// Worked example of the extra hour: a 23-hour span across a daylight-saving change gives
		// (82,800,000 + 3,600,000) / 86,400,000 = 1. Any span of 23 hours or more counts as at
		// least one day.
		init();
		// We add mph so DST doesn't hose us
		return ((getMillisecondsBetween(d1, d2) + mph) / mpd);
	}

    /**
    * Número de días específicos entre dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @param day String - define el día a averiguar la cantidad
    * ejemplo para el caso de tener 3 lunes devolvería 3
    * @return long - cantidad de días
    */
	public static long getDaysOfWeekBetween(Date d1, Date d2, String day) {
		init();
		// Both dates are first moved back to an occurrence of day, so the result is the number of
		// whole weeks between those two anchors.
		Date date1 = getRoundDate(d1, day);
		Date date2 = getRoundDate(d2, day);
		return (getMillisecondsBetween(date1, date2) / mpw);
	}

	/**
    * Número de años entre dos fechas
    * @param d1 String - define la fecha inicial
    * @param d2 String - define la fecha final
    * @return int - cantidad de años
    */
	public static int getYearsBetween(String d1, String d2) throws Exception {
		Date date1 = Formatter.getDate(d1);
		Date date2 = Formatter.getDate(d2);
		return getYearsBetween(date1,date2);
	}

	public static synchronized int getYearsBetween(Date d1, Date d2) {
		init();
		int tmpDelta;
		setDates(d1, d2);
		c1.setTime(earlyD);
		c2.setTime(lateD);

		// The raw year difference is added to the earlier date, and one is subtracted when that
		// overshoots the later date. For example, a May date against a March date five calendar
		// years later gives 4.
		tmpDelta = (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR));
		c1.add(Calendar.YEAR, tmpDelta);
		if (c1.getTime().getTime() > c2.getTime().getTime()) {
		return tmpDelta - 1;
		}
		else {
		return tmpDelta;
		}
	}

    /**
    * Número de meses entre dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return int - cantidad de meses
    */
	public static synchronized int getMonthsBetween(Date d1, Date d2){
		int tmpDelta = 0;
		setDates(d1, d2);
		c1.setTime(earlyD);
		c2.setTime(lateD);
		// Nullify times (in case it is DateTime)
		c1.clear(java.util.Calendar.MILLISECOND);
		c1.clear(java.util.Calendar.SECOND);
		c1.clear(java.util.Calendar.MINUTE);
		c1.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c1.set(java.util.Calendar.DATE, 1);
		c2.clear(java.util.Calendar.MILLISECOND);
		c2.clear(java.util.Calendar.SECOND);
		c2.clear(java.util.Calendar.MINUTE);
		c2.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c2.set(java.util.Calendar.DATE, 1);
		// Counts one-month steps until the earlier calendar is no longer before the later one;
		// dates in the same month give 0.
		while (c1.before(c2)) {
			c1.add(java.util.Calendar.MONTH, 1);
			tmpDelta++;
        }
        // setDates sorted the dates, so the sign is restored here: the result is negative when d2
        // precedes d1.
        if(d2.before(d1)){
            tmpDelta = -tmpDelta;
        }
		return tmpDelta;
	}

    /**
    * Devuelve el mes del año de la fecha. (enero = 0, febrero = 1, ...)
    * @param d Date - fecha a averiguar el mes
    * @return int - numero de mes correspondiente al año ejemplo enero = 0
    */
	public static synchronized int getMonth(Date d){
		c1.setTime(d);
		return c1.get(java.util.Calendar.MONTH);
	}

    /**
    * Número de meses (con decimales por días) que hay entre las dos fechas
    * @param d1 Date - define la fecha inicial
    * @param d2 Date - define la fecha final
    * @return float - cantidad de meses más decimales
    */
    public static float getMonthsDaysBetween(Date d1, Date d2){
        float tmpDelta = 0;
        tmpDelta = getMonthsBetween(d1, d2);
        // Builds the first day of each month by keeping the yyyyMM prefix and appending 01.
        String fechaAux1 = Formatter.date_yyyyMMdd(d2).substring(0,6)+"01";
        String fechaAux2 = Formatter.date_yyyyMMdd(d1).substring(0,6)+"01";
        try{
            Date dAux1 = Formatter.getDate(fechaAux1);
            Date dAux2 = Formatter.getDate(fechaAux2);
            // The fraction of each month elapsed counts both the first day and the given day. Day
            // 10 at midnight in a 30-day month gives (9 + 1) / 30.
            float days1 = getDaysBetween(dAux1,d2) + 1;
            float days2 = getDaysBetween(dAux2,d1) + 1;
            tmpDelta = tmpDelta + (days1 / (float)getDaysInMonth(d2)) -
            (days2 / (float)getDaysInMonth(d1));

        }
        catch(Exception e){
            // On a parse failure, only the whole-month count is returned.
            System.err.println(e.getMessage());
        }
        return tmpDelta;
    }

    /**
    * Indica si el año es bisiesto
    * @param year int - año
    * @return boolean si es verdadero el año es bisiesto
    */
    public static boolean isLeapYear(int year){
        // Gregorian rule: multiples of 4 are leap years, except centuries not divisible by 400. So
        // 1900 is not a leap year and 2000 is.
        if( ((year % 4) != 0) || (((year % 100) == 0) && ((year % 400) != 0)) ) {
            return false;
        }
        else{
            return true;
        }
    }

    /**
    * Devuelve el número de días que hay en un mes específico
    * @param d1 Date fecha (mes) a calcular
    * @return int - número de días del mes
    */
    public static synchronized int getDaysInMonth(Date d1){
        c1.setTime(d1);
        int year = c1.get(java.util.Calendar.YEAR);
        int month = c1.get(java.util.Calendar.MONTH);
        // The table is rebuilt on every call, so the February increment never accumulates. MONTH
        // is 0-based and indexes the table directly.
        int[] daysInMonths = {31,28,31,30,31,30,31,31,30,31,30,31};
        daysInMonths[1] += isLeapYear(year)?1:0;
        int days = daysInMonths[month];
        return days;
    }

    /**
    * Devuelve el día de la semana a partir de la fecha
    * @param fecha Date - define la fecha a evaluar
    * @return int - número del día de la semana
    * (domingo = 1, lunes = 2, martes = 3, ...)
    */
    public static synchronized int getDayOfWeek(Date fecha){
        c1.setTime(fecha);
        return c1.get(java.util.Calendar.DAY_OF_WEEK);
    }

    /**
    * Devuelve el día de la semana a partir de la fecha
    * @param fecha String - define la fecha a evaluar en formato yyyyMMdd
    * @return int - número del día de la semana
    * (domingo = 1, lunes = 2, martes = 3, ...)
    */
    public static synchronized int getDayOfWeek(String fecha) throws Exception{
        Date d1 = Formatter.getDate(fecha);
        c1.setTime(d1);
        return c1.get(java.util.Calendar.DAY_OF_WEEK);
    }

    /**
    * Retorna un arreglo con una cuenta regresiva de tiempo
    * devuelve el tiempo en el siguiente formato
    * tiempo = {año,semana,dia,hora,minuto,segundo}
    * @param d1 Date - define la fecha inicial a iniciar la cuenta
    * @param d2 Date - define la fecha final a terminar la cuenta
    * @return int[] - Retorna un arreglo con una cuenta regresiva de tiempo
    */
    public static synchronized int[] getCountdownBetween(Date d1, Date d2){
        init();
        //arreglo {años,semanas,días,horas,minutos,segundos}
        int[] Answer = new int[6];
        // Each unit is measured on the remainder after the larger units have been added to myCal.
        // No field is negative, because every helper orders its dates.
        Calendar myCal = Calendar.getInstance();

		setDates(d1, d2);
		c1.setTime(earlyD);
		c2.setTime(lateD);
		myCal.setTime(earlyD);

		// getYearsBetween reuses c1, c2, earlyD and lateD. earlyD and lateD keep their values
		// because it receives the already ordered pair.
		Answer[0] = getYearsBetween(earlyD,lateD);
		myCal.add(Calendar.YEAR,Answer[0]);

		Answer[1] = (int)getWeeksBetween(myCal.getTime(),lateD);
		myCal.add(Calendar.WEEK_OF_YEAR,Answer[1]);

		Answer[2] = (int)(getMillisecondsBetween(myCal.getTime(),lateD) / mpd);
		myCal.add(Calendar.DAY_OF_YEAR,Answer[2]);

		Answer[3] = (int)getHoursBetween(myCal.getTime(),lateD);
		myCal.add(Calendar.HOUR_OF_DAY,Answer[3]);

		Answer[4] = (int)getMinutesBetween(myCal.getTime(),lateD);
		myCal.add(Calendar.MINUTE,Answer[4]);

		Answer[5] = (int)getSecondsBetween(myCal.getTime(),lateD);
		myCal.add(Calendar.SECOND,Answer[5]);


		return Answer;
	}

	/**
	 * Stores the references, not copies. When the dates are equal, d1 is kept as the earlier one.
	 */
	protected static synchronized void setDates(Date d1, Date d2) {
		if (d1.after(d2)) {
			earlyD = d2;
			lateD = d1;
		} else {
			earlyD = d1;
			lateD = d2;
		}
	}

    /**
    * Retorna la fecha actual yyyyMMdd
    * @return String - Retorna la fecha actual yyyyMMdd
    */
    public static String getToday() {
        return Formatter.date_yyyyMMdd(new Date());
    }

    /**
    * Retorna la fecha actual yyyyMMdd HHmmssSS
    * @return String - Retorna la fecha actual yyyyMMdd HHmmssSS
    */
    public static String getTodayAndTime() {
        return DateOperations.getToday() + " " + getTime_HHmmssSS();
    }

    /**
    * Retorna la fecha de mañana yyyyMMdd
    * @return String - Retorna la fecha de mañana yyyyMMdd
    */
    public static synchronized String getTomorrow(){
        c1.setTime(new Date());
        // Adding to DATE rolls over the end of the month and the year.
        c1.add(java.util.Calendar.DATE, 1);
        return  Formatter.date_yyyyMMdd(c1.getTime());
    }

     /**
    * Retorna la suma de horas a la fecha
    * @param date Date - define la fecha a evaluar
    * @param cantidad int - cantidad de horas a sumar
    * @return Date - Retorna la suma de horas a la fecha
    */
    public static synchronized Date addHours(Date date,int cantidad){
        c1.setTime(date);
        c1.add(java.util.Calendar.HOUR, cantidad);
        return c1.getTime();
    }

    /**
    * Retorna la suma de horas a la fecha
    * @param date_yyyyMMdd String - define la fecha a evaluar en
    * formato yyyyMMdd
    * @param cantidad int - cantidad de horas a sumar
    * @return Date - Retorna la suma de horas a la fecha
    */
    public static Date addHours(String date_yyyyMMdd,int cantidad)
    throws Exception{
        Date fecha = Formatter.getDate(date_yyyyMMdd);
        fecha = addHours(fecha,cantidad);
        return fecha;
    }

    /**
    * Retorna la suma de días a la fecha
    * @param date Date - define la fecha a evaluar
    * @param cantidad int - cantidad de dias a sumar
    * @return Date - Retorna la suma de días a la fecha
    */
    public static synchronized Date addDays(Date date,int cantidad){
        c1.setTime(date);
        c1.add(java.util.Calendar.DATE, cantidad);
        return c1.getTime();
    }

    /**
    * Retorna la suma de días a la fecha
    * @param date_yyyyMMdd String - define la fecha a evaluar en
    * formato yyyyMMdd
    * @param cantidad int - cantidad de dias a sumar
    * @return String - Retorna la suma de días a la fecha en formato
    * yyyyMMdd
    */
    public static String addDays(String date_yyyyMMdd,int cantidad)
    throws Exception{
        Date fecha = Formatter.getDate(date_yyyyMMdd);
        fecha = addDays(fecha,cantidad);
        return Formatter.date_yyyyMMdd(fecha);
    }

    /**
    * Retorna la suma de semanas a la fecha
    * @param date Date - define la fecha a evaluar
    * @param cantidad int - cantidad de semanas a sumar
    * @return Date - Retorna la suma de semanas a la fecha
    */
    public static synchronized Date addWeeks(Date date,int cantidad){
        c1.setTime(date);
        c1.add(java.util.Calendar.WEEK_OF_YEAR, cantidad);
        return c1.getTime();
    }

    /**
    * Retorna la suma de semanas a la fecha
    * @param date_yyyyMMdd String - define la fecha a evaluar en
    * formato yyyyMMdd
    * @param cantidad int - cantidad de semanas a sumar
    * @return String - Retorna la suma de semanas a la fecha en formato
    * yyyyMMdd
    */
    public static String addWeeks(String date_yyyyMMdd,int cantidad)
    throws Exception{
        Date fecha = Formatter.getDate(date_yyyyMMdd);
        fecha = addWeeks(fecha,cantidad);
        return Formatter.date_yyyyMMdd(fecha);
    }

    /**
    * Retorna la suma de meses a la fecha
    * @param date Date - define la fecha a evaluar
    * @param cantidad int - cantidad de meses a sumar
    * @return Date - Retorna la suma de meses a la fecha
    */
    public static synchronized Date addMonths(Date date,int cantidad){
        c1.setTime(date);
        // Calendar clamps the day: day 31 plus one month into a 30-day month gives day 30.
        c1.add(java.util.Calendar.MONTH, cantidad);
        return c1.getTime();
    }

    /**
    * Retorna la suma de meses a la fecha
    * @param date Date - define la fecha a evaluar
    * @param cantidad float - cantidad de meses a sumar con decimal
    * @return Date - Retorna la suma de meses a la fecha
    */
    public static Date addMonths(Date date,float cantidad){

        // Whole months are added first, then the fraction as days of a 30-day month, truncated. So
        // 1.5 gives 1 month and 15 days, and -0.5 gives -1 month plus 15 days.
        date = addMonths(date,(int)Math.floor(cantidad));
        int dias = (int)((cantidad - Math.floor(cantidad)) * 30);
        date = addDays(date,dias);
        return date;
    }

    /**
    * Retorna la suma de meses a la fecha
    * @param date_yyyyMMdd String - define la fecha a evaluar en formato
    * yyyyMMdd
    * @param cantidad float - cantidad de meses a sumar con decimal
    * @return String - Retorna la suma de meses a la fecha en formato
    * yyyyMMdd
    */
    public static String addMonths(String date_yyyyMMdd,float cantidad)
    throws Exception{
        Date fecha = Formatter.getDate(date_yyyyMMdd);
        fecha = addMonths(fecha,cantidad);
        return Formatter.date_yyyyMMdd(fecha);
    }

    /**
    * Retorna la suma de meses a la fecha
    * @param date_yyyyMMdd String - define la fecha a evaluar en formato
    * yyyyMMdd
    * @param cantidad int - cantidad de meses a sumar
    * @return String - Retorna la suma de meses a la fecha en formato
    * yyyyMMdd
    */
    public static String addMonths(String date_yyyyMMdd,int cantidad)
    throws Exception{
        Date fecha = Formatter.getDate(date_yyyyMMdd);
        fecha = addMonths(fecha,cantidad);
        return Formatter.date_yyyyMMdd(fecha);
    }

    /**
    * Retorna la suma de años a la fecha
    * @param date Date - define la fecha a evaluar
    * @param cantidad int - cantidad de años a sumar
    * @return Date - Retorna la suma de años a la fecha
    */
    public static synchronized Date addYears(Date date,int cantidad){
        c1.setTime(date);
        c1.add(java.util.Calendar.YEAR, cantidad);
        return c1.getTime();
    }

    /**
    * Retorna la suma de años a la fecha
    * @param date_yyyyMMdd String - define la fecha a evaluar en formato
    * yyyyMMdd
    * @param cantidad int - cantidad de años a sumar
    * @return String - Retorna la suma de años a la fecha en formato
    * yyyyMMdd
    */
    public static String addYears(String date_yyyyMMdd,int cantidad)
    throws Exception{
        Date fecha = Formatter.getDate(date_yyyyMMdd);
        fecha = addYears(fecha,cantidad);
        return Formatter.date_yyyyMMdd(fecha);
    }

    /**
    * Retorna La fecha actual en el formato
    * Hora del día (0-23) HHmm
    * @return String - Retorna La fecha actual en el formato
    * Hora del día (0-23) HHmm
    */
    public static String getTime_HHmm(){
        return Formatter.date_HHmm(new Date());
    }

    /**
    * Retorna La fecha actual en el formato
    * Hora del día (0-23) HHmm
    * @return String - Retorna La fecha actual en el formato
    * Hora del día (0-23) HHmm
    */
    public static String getTime_hhmm(){
        // Returns the same 24-hour HHmm text as getTime_HHmm.
        return Formatter.date_HHmm(new Date());
    }

    /**
    * Retorna La fecha actual en el formato
    * HHmmssSS
    * @return String - Retorna La fecha actual en el formato
    * HHmmssSS
    */
    public static String getTime_HHmmssSS(){
        return Formatter.date_HHmmssSS(new Date());
    }

    /**
    * Retorna La fecha actual en el formato
    * HHmmss
    * @return String - Retorna La fecha actual en el formato
    * HHmmss
    */
    public static String getTime_HHmmss(){
        return Formatter.date_HHmmss(new Date());
    }

    /**
    * Retorna verdadero si la hora pasada en formato (hh:mm am/pm)
    * ejemplo (09:18 am) es mayor o igual a la hora actual
    * @return boolean si la hora pasada es mayor o igual
    * a la hora actual
    */
    public static boolean isTimeGreaterEqual_hh_mm(String hora){
        int horaPasada = Integer.parseInt(Formatter.hour_hh_mmToHHmm(hora));
        int horaActual = Integer.parseInt(Formatter.date_kkmm(new Date()));
        // The HHmm values are compared as integers, so 09:18 becomes 918. An equal minute counts
        // as greater or equal.
        return (horaPasada > horaActual || horaPasada == horaActual)?true:false;
    }

    /**
    * Retorna el semestre concatenado con el año de la fecha
    * en el formato año1 para el primer semestre ejemplo (20151)
    * y año2 para el segundo, ejemplo (20102)
    * @param fechaYYYYMMDD String - fecha en formato yyyyMMdd
    * @return String - Retorna el semestre concatenado con el año
    * de la fecha
    */
    public static String getSemester(String fechaYYYYMMDD){
        // The input needs at least six characters with a numeric month; otherwise it throws
        // StringIndexOutOfBoundsException or NumberFormatException.
        String year = fechaYYYYMMDD.substring(0,4);
        String month = fechaYYYYMMDD.substring(4,6);
        String semestre;
        // Suffix 1 for months that isInRange accepts within 1 to 6, otherwise suffix 2.
        if(Validator.isInRange(Integer.parseInt(month),1,6)){
            semestre = year+"1";
        }
        else{
            semestre = year+"2";
        }
        return semestre;
    }

    /**
    * Retorna hora en formato 12:01 a 12:00
    * @return int - Retorna hora en formato 12:01 a 12:00
    */
    public static int getHour12(){
        return new GregorianCalendar().get(Calendar.HOUR);
    }

  /**
   * Retorna hora en formato 24 horas  00:01 to 23:59
   * @return int - Retorna hora en formato 24 horas  00:01 to 23:59
   */
  public static int getHour24(){
    return new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
  }

  /**
   * Retorna minutos de la hora 0 to 59
   * @return int - Retorna minutos de la hora 0 to 59
   */
  public static int getMinute(){
    return new GregorianCalendar().get(Calendar.MINUTE);
  }

  /**
   * Retorna segundos de la hora 0 to 59
   * @return int - Retorna segundos de la hora 0 to 59
   */
  public static int getSecond(){
    return new GregorianCalendar().get(Calendar.SECOND);
  }

  /**
   * Retorna milisegundos de la hora 0 to 999
   * @return int - Retorna milisegundos de la hora 0 to 999
   */
  public static int getMilliSecond(){
    return new GregorianCalendar().get(Calendar.MILLISECOND);
  }

  /**
   * Retorna mañana o tarde de la hora
   * @return int - Retorna mañana o tarde de la hora
   */
  public static int getAMPM(){
    return new GregorianCalendar().get(Calendar.AM_PM);
  }

  /**
   * Retorna la fecha más cercana hacia atrás al día seleccionado
   * ejemplo para el caso de tener un miercoles y el parametro
   * sea L entonces iria hacia atrás hasta el lunes
    * @param date Date fecha a evaluar
    * @param day String día de la semana abreviado
    * ejemplos (lunes) = L; (martes) = M; (miercoles) = W;
    * (jueves) = J; (viernes) = V; (sabado) = S; (domingo) = D;
    * @return Date fecha retornada
   */
   public static synchronized Date getRoundDate(Date date,String day){
        // An unmatched day code leaves dia at 0, which lands on the same dates as S.
        int dia = 0;
        c1.setTime(date);
        if(day.equals("L")){
            dia = Calendar.MONDAY;
        }
        else if(day.equals("M")){
            dia = Calendar.TUESDAY;
        }
        else if(day.equals("W")){
            dia = Calendar.WEDNESDAY;
        }
        else if(day.equals("J")){
            dia = Calendar.THURSDAY;
        }
        else if(day.equals("V")){
            dia = Calendar.FRIDAY;
        }
        else if(day.equals("S")){
            dia = Calendar.SATURDAY;
        }
        else if(day.equals("D")){
            // domingo se toma como el día siguiente al sábado
            dia = 8;
        }
        int diaFecha = c1.get(java.util.Calendar.DAY_OF_WEEK);
        int cantidad;
        // For L to S, the date moves back 1 to 7 days, so a date already on that day goes back a
        // full week. A Monday with L gives the previous Monday, and a Wednesday with L goes back 2
        // days. With D (8), a Sunday stays on the same date and a Monday goes back 1 day.
        if(diaFecha <= dia ){
            cantidad = -((diaFecha+7)-dia);
        }
        else{
            cantidad = -(diaFecha-dia);
        }
        c1.add(java.util.Calendar.DATE, cantidad);
        return c1.getTime();
    }

   /**
   * Retorna la fecha más cercana hacia atrás al día seleccionado
   * ejemplo para el caso de tener un miercoles y el parametro
   * sea L entonces iria hacia atrás hasta el lunes
    * @param date_yyyyMMdd String fecha a evaluar en formato yyyyMMdd
    * @param day String día de la semana abreviado
    * ejemplos (lunes) = L; (martes) = M; (miercoles) = W;
    * (jueves) = J; (viernes) = V; (sabado) = S; (domingo) = D;
    * @return String fecha retornada formato yyyyMMdd
   */
    public static String getRoundDate(String date_yyyyMMdd,String day)
    throws Exception{
        Date fecha = Formatter.getDate(date_yyyyMMdd);
        fecha = getRoundDate(fecha,day);
        return Formatter.date_yyyyMMdd(fecha);
    }

    /**
    * Convierte un String a un objeto Date
    * @param time String deberia ser un valor de tiempo Epoch time
    * @return Date fecha retornada
    */
    public static Date timeToDate(String time){
        // Non-numeric text throws NumberFormatException. longValue keeps only the low 64 bits, so
        // values outside the long range wrap.
        BigInteger number = new BigInteger(time);
        return new Date(number.longValue());
    }

    /**
    * Convierte un BigInteger a un objeto Date
    * @param time BigInteger deberia ser un valor de tiempo Epoch time
    * @return Date fecha retornada
    */
    public static Date timeToDate(BigInteger time){
        return new Date(time.longValue());
    }

    /**
    * Devuelve la proxima fecha dependiendo del dia especificado
    * @param date Date fecha a evaluar
    * @param day String día de la semana abreviado
    * ejemplos (lunes) = L; (martes) = M; (miercoles) = W;
    * (jueves) = J; (viernes) = V; (sabado) = S; (domingo) = D;
    * @return Date fecha retornada
    */
    public static Date getNextDate(Date date,String day){
        int dia = 0;
        int cantidad = 0;
        // This local c1 hides the shared one, so this method leaves the shared calendars
        // untouched.
        Calendar c1 = java.util.Calendar.getInstance();
        c1.setTime(date);
        if(day.equals("L")){
            dia = Calendar.MONDAY;
        }
        else if(day.equals("M")){
            dia = Calendar.TUESDAY;
        }
        else if(day.equals("W")){
            dia = Calendar.WEDNESDAY;
        }
        else if(day.equals("J")){
            dia = Calendar.THURSDAY;
        }
        else if(day.equals("V")){
            dia = Calendar.FRIDAY;
        }
        else if(day.equals("S")){
            dia = Calendar.SATURDAY;
        }
        else if(day.equals("D")){
            // domingo se toma como el día siguiente al sábado
            dia = 8;
        }
        int diaFecha = c1.get(java.util.Calendar.DAY_OF_WEEK);
        // For L to S, the date moves forward 0 to 6 days, so a date already on that day is
        // returned unchanged. With D, a Sunday moves 7 days ahead and a Saturday moves 1; an
        // unmatched code acts like S.
        if(diaFecha <= dia ){
            cantidad = dia-diaFecha;
        }
        else{
            cantidad = 7 + (dia-diaFecha);
        }
        c1.add(java.util.Calendar.DATE, cantidad);
        return c1.getTime();
    }

  /**
   * Retorna la diferencia en horas de dos campos de texto 00:00 o 00:00:00
   * hh:mm or hh:mm:ss
   * @param String horaInicio - hora inicial en formato kk:mm ó kk
   * @param String horaFin - hora final en formato kk:mm ó kk
   * @return float - cantidad de horas
   */
    public static float substractrHoursHH24(String horaInicio,
    String horaFin){
    float horas = 0;
    try{
        SimpleDateFormat dateFormatInicio = null;
        SimpleDateFormat dateFormatFin = null;

        // A length over 3 selects kk:mm, otherwise kk, so "8" and "17" parse as whole hours. A
        // trailing :ss is left unparsed, because parse(String) need not consume the whole text.
        if(horaInicio.length() > 3){
          dateFormatInicio = new SimpleDateFormat("kk:mm");
        }
        else{
            dateFormatInicio = new SimpleDateFormat("kk");
        }

        if(horaFin.length() > 3){
          dateFormatFin = new SimpleDateFormat("kk:mm");
        }
        else{
            dateFormatFin = new SimpleDateFormat("kk");
        }

        Date dateInicio = dateFormatInicio.parse(horaInicio);
        Date dateFin = dateFormatFin.parse(horaFin);
        // The result is negative when horaFin is earlier; 08:15 to 17:45 gives 9.5. Any parse
        // failure returns 0.
        horas = dateFin.getTime() - dateInicio.getTime();
        horas = horas / mph;

    }catch(Exception e){}
    return horas;
  }

}
