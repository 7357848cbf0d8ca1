/*
 * Servlet whose init method fills public static fields that other classes read, such as the log
 * folder that LoggerManager writes to. It first resolves the web application's real path and
 * copies the fechaActualizacion init parameter into the servlet context. It then scans the network
 * interfaces to build a map from interface name to MAC text and to choose a single MAC. Last, it
 * reads a connection limit and two extra values from a file under InitPages, if that file exists.
 * A failure in the first step aborts init with a ServletException, while failures in the later two
 * steps are ignored and leave their fields as they were.
 */
package com.cynonia.util.config;

import com.cynonia.util.commons.GetInitFileInformation;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitConfig extends HttpServlet {

  public static String PATH_LOG;
  public static String MAC;
  /**
   * Filled in init with each interface name and its MAC text. It is a TreeMap, so keys iterate in
   * name order, and that order decides the fallback MAC chosen below.
   */
  public static Map<String, String> INTERFACES;

  public static int MAX_CONN;
  public static String licensePath;

  /**
   * F1 and F2 stay null unless the file read at the end of init gives non-null values at indexes 3
   * and 4.
   */
  public static String F1 = null;
  public static String F2 = null;
  public static String PATH;
  public static String PARK_NAME;
  /**
   * Name of the first matching interface in enumeration order. It is assigned only while null and,
   * being static, keeps its value if init runs again.
   */
  public static String mainInterface;

  public void init() throws ServletException {
    INTERFACES = new TreeMap<String, String>();
    try {
      // getRealPath("") is the web app root on disk, so logs go to a log folder inside it.
      // LoggerManager appends the file name directly to this value, which is why it ends with a
      // slash.
      PATH_LOG = getServletContext().getRealPath("") + "/log/";
      PATH = getServletContext().getRealPath("");

      String fechaActualizacion = "";
      try {
        // The inner catch keeps a missing or failing parameter lookup from aborting init. Storing
        // the value as a context attribute lets other components read it.
        fechaActualizacion = getServletConfig().getInitParameter("fechaActualizacion");
        getServletContext().setAttribute("fechaActualizacion", fechaActualizacion);
      } catch (Exception e) {
      }

    } catch (Exception e) {
      throw new ServletException(e);
    }

    try {

      Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

      for (NetworkInterface netint : Collections.list(nets)) {
        try {
          byte[] mac = null;
          mac = netint.getHardwareAddress();
          if (mac != null) {
            // Only interfaces that have a hardware address and a name starting with eth, enp or
            // wlan are recorded. Loopback and all other names are skipped.
            if (netint.getName().startsWith("eth") || netint.getName().startsWith("enp") || netint.getName().startsWith("wlan")) {
              if (mainInterface == null) {
                mainInterface = netint.getName();
              }
              StringBuilder sb = new StringBuilder();
              for (int i = 0; i < mac.length; i++) {
                // %02X on a byte prints two uppercase hex digits, treating negative bytes as
                // unsigned, and a dash follows every byte but the last. For example, bytes 0, 26
                // and -1 give 00-1A-FF.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
              }
              INTERFACES.put(netint.getName(), sb.toString());
            }
            
          }
        } catch (Exception e) {

        }
      }

      
      
      // The interface that owns the host's own address is preferred as the MAC source.
      InetAddress IA = InetAddress.getLocalHost();
      NetworkInterface network = NetworkInterface.getByInetAddress(IA);
      // On loopback hosts fall back to the first physical interface found
      if (IA.getHostAddress().equals("127.0.1.1") || (!System.getProperty("os.name").startsWith("Windows") && IA.getHostAddress().equals("127.0.0.1"))) {
        network = NetworkInterface.getByName(mainInterface);
      }
      // When the chosen interface has no hardware address, MAC takes the value of the first key in
      // the sorted map. With enp3s0 and wlan0 present, that is enp3s0's address; if the map is
      // empty, MAC is left unchanged.
      if (network.getHardwareAddress() == null) {
        Iterator iterator = INTERFACES.keySet().iterator();
        if (iterator.hasNext()) {
          String key = (String) iterator.next();
          MAC = INTERFACES.get(key);
        }
      } else {
        byte[] mac = null;

        mac = network.getHardwareAddress();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
          sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        MAC = sb.toString();
      }

    } catch (Exception e) {
    }

    try {
      // inn_act under InitPages is read only if it exists. Otherwise MAX_CONN keeps its previous
      // value (0 on first load) and F1 and F2 stay null.
      licensePath = getServletContext().getRealPath("") + "/InitPages/inn_act";

      File file = new File(licensePath);

      if (file.exists()) {
        ArrayList licenseInfo = GetInitFileInformation.getLicenseInformation(licensePath);

        // Index 2 must be an Integer, and indexes 3 and 4 must be Strings or null. A mismatch
        // throws ClassCastException, which the catch below ignores, possibly after MAX_CONN has
        // already been set.
        MAX_CONN = (Integer) licenseInfo.get(2);
        if (licenseInfo.get(3) != null) {
          F1 = (String) licenseInfo.get(3);
        }
        if (licenseInfo.get(4) != null) {
          F2 = (String) licenseInfo.get(4);
        }

      }
    } catch (Exception e) {
    }

  }

}
