/*
 * Appends stack traces of reported exceptions to one log file per day under InitConfig.PATH_LOG,
 * so InitConfig.init must have run first. One static PrintStream and the day string it was opened
 * for are shared across calls. Each call compares today's date with that string and either writes
 * to the open stream or opens that day's file in append mode. An entry is a line of stars, the
 * current time, another line of stars and the stack trace. Any error while logging is ignored.
 */
package com.cynonia.util.log;

import com.cynonia.util.config.InitConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerManager {

  private static SimpleDateFormat formatoDia = null;
  private static String stHoy = null;
  /**
   * Null until the first log call. Whenever ps is non-null, stHoy has already been set, because
   * stHoy is assigned before ps; the null check on ps therefore guards the stHoy.equals call.
   */
  private static PrintStream ps = null;

  /**
   * Same steps as the Exception overload. Java picks that overload for Exception arguments and
   * this one for other Throwables, such as Errors.
   */
  public static void logException(Throwable e) {

    try {
      // A new formatter is built on each call, and its yyyy-MM-dd text is compared with stHoy to
      // detect a change of day.
      formatoDia = new SimpleDateFormat("yyyy-MM-dd");

      // Reuse the open stream while the day has not changed
      if (ps != null && stHoy.equals(formatoDia.format(new Date()))) {
        ps.println("**********************************************************************************************************");
        ps.println(new Date().toString());
        ps.println("**********************************************************************************************************");
        e.printStackTrace(ps);

      } else {
        // stHoy is updated before the new stream opens, and getFileName names the file by the
        // current date, so a new day starts a new file. Append mode keeps earlier entries when the
        // same day's file is reopened.
        stHoy = formatoDia.format(new Date());
        ps = new PrintStream(new FileOutputStream(new File(getFileName()), true));

        ps.println("**********************************************************************************************************");
        ps.println(new Date().toString());
        ps.println("**********************************************************************************************************");
        e.printStackTrace(ps);

      }
    } catch (Exception ioe) {
    }

  }

  public static void logException(Exception e) {

    try {
      formatoDia = new SimpleDateFormat("yyyy-MM-dd");

      if (ps != null && stHoy.equals(formatoDia.format(new Date()))) {
        ps.println("**********************************************************************************************************");
        ps.println(new Date().toString());
        ps.println("**********************************************************************************************************");
        e.printStackTrace(ps);

      } else {
        stHoy = formatoDia.format(new Date());
        ps = new PrintStream(new FileOutputStream(new File(getFileName()), true));

        ps.println("**********************************************************************************************************");
        ps.println(new Date().toString());
        ps.println("**********************************************************************************************************");
        e.printStackTrace(ps);

      }
    } catch (Exception ioe) {
    }

  }

  /**
   * Returns PATH_LOG, then the date as yyyyMMdd, then .log. If formatting throws, the literal
   * pattern text is used as the name instead.
   */
  private static String getFileName() {
    String fileName = new String("yyyyMMdd");

    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      fileName = formatter.format(new java.util.Date());
    } catch (Throwable e ) {
        e.printStackTrace();
    }

    return InitConfig.PATH_LOG + (fileName) + ".log";

  }
}
