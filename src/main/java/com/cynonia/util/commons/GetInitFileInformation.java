/*
 * Loads an initialisation text either from a local file path or from a URL derived from a servlet
 * request, then pulls encrypted tagged lines out of it. Each public method takes data as a String
 * path or an HttpServletRequest, and any other type leaves the content empty. The method then
 * splits the content on "\n" and passes tag contents to Encrypter.decrypt. getMacsAndIps collects
 * "<m>" and "<p>" lines, getLicenseLine returns the first line, and getLicenseInformation parses
 * key/value pairs from the first "<l>" line.
 */
package com.cynonia.util.commons;

import com.cynonia.security.Encrypter;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

public class GetInitFileInformation {

  public static ArrayList getMacsAndIps(Object data) throws Exception {
    String file = "";
    
    if (data instanceof HttpServletRequest)
    	file = getFileContent((HttpServletRequest)data);
    else if (data instanceof String)
    	file = getFileContent((String)data);
    
    byte[] datos = file.getBytes();
    String value = new String(datos, "UTF-8");
    String[] lineas = value.split("\n");

    ArrayList<String> macs = new ArrayList<String>();
    ArrayList<String> IPs = new ArrayList<String>();
    for (String linea : lineas) {
      // A line shorter than three characters makes substring throw, and a decrypt failure also
      // throws. Both are swallowed, so such lines are skipped silently.
      try {
        if (linea.substring(0, 3).equals("<m>")) {
          macs.add(Encrypter.decrypt(linea.replace("<m>", "").replace("</m>", "").trim()));
        } else if (linea.substring(0, 3).equals("<p>")) {
          IPs.add(Encrypter.decrypt(linea.replace("<p>", "").replace("</p>", "").trim()));
        }
      } catch (Exception ex) {
      }
    }

    // The order is fixed, and callers index into it: position 0 holds the IPs and position 1 holds
    // the MACs.
    ArrayList finall = new ArrayList();
    finall.add(IPs);
    finall.add(macs);
    return finall;
  }

  private static String getFileContent(HttpServletRequest request) throws Exception{
	 String result = "";
	 
	  TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
					public java.security.cert.X509Certificate[] getAcceptedIssuers() {
						return null;
					}
					public void checkClientTrusted(
							X509Certificate[] certs, String authType) {
					}
					public void checkServerTrusted(
							X509Certificate[] certs, String authType) {
					}
				}
			};

			// Install the all-trusting trust manager
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			// These are static setters, so they replace the defaults for every later
			// HttpsURLConnection in the JVM, not just this request.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
			// Create all-trusting host name verifier
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			};
			// Install the all-trusting host verifier
			HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
	  
	// The address comes from StringOperations.getUrlFileServer applied to the request and the
	// fixed path "/InitPages/inn_act".
	URL url = new URL(StringOperations.getUrlFileServer(request, "/InitPages/inn_act"));
	  
	 InputStream is;
     
     try {
         is = url.openStream();
         int reads;
         reads = is.read();
         while(reads != -1) {
         	// Each byte read becomes one char, so multi-byte characters are not decoded as such.
         	result += (char) reads; 
             reads = is.read();
         }
         is.close();
     } catch (Exception ex) {
    	 LoggerManager.logException(ex);
         // Any read failure is logged and turned into an empty string, which callers cannot tell
         // apart from an empty file.
         return "";
     }
     return result;
  }
  
  private static String getFileContent(String path) throws Exception{
	  String result = "";
	  FileReader file = null;
	  BufferedReader reader = null;
      try {
    	  file = new FileReader(path);
    	  reader = new BufferedReader(file);
         int reads;
         reads = reader.read();
         // The reader decodes with the platform default charset, one char per iteration.
         while(reads != -1) {
        	 result += (char) reads; 
        	 reads = reader.read();
         }
         reader.close();
         file.close();
     } catch (Exception ex) {
    	 LoggerManager.logException(ex);
         return "";
     }
     return result;
  }
  
  public static String getLicenseLine(Object data)throws Exception {
    String file = ""; 

    if (data instanceof HttpServletRequest)
    	file = getFileContent((HttpServletRequest)data);
    else if (data instanceof String)
    	file = getFileContent((String)data);
    
    byte[] datos = file.getBytes();
    String value = new String(datos, "UTF-8");
    String[] lineas = value.split("\n");

    // Empty content still yields one empty line, so the result is "" rather than an exception.
    return lineas[0].trim();
    	
  }
  	
  public static ArrayList getLicenseInformation(Object data) throws Exception {
    String file = "";
    
    if (data instanceof HttpServletRequest)
    	file = getFileContent((HttpServletRequest)data);
    else if (data instanceof String)
    	file = getFileContent((String)data);
    
    byte[] datos = file.getBytes();
    String value = new String(datos, "UTF-8");
    String[] lineas = value.split("\n");

    String license = "";
    String f1 = null, f2 = null;
    int max_connections = 0;
    ArrayList<String> macs = new ArrayList<String>();
    
    // Only the first <l> line is decoded
    for (String linea : lineas) {
		// Only the first "<l>" line is decoded, because the loop breaks after it. Decrypt errors
		// are not caught here and propagate to the caller.
		if (!linea.startsWith("<l>"))
			continue;
        String encInfo = linea.replace("<l>", "").replace("</l>", "").trim();
        String[] items = Encrypter.decrypt(encInfo).split("\n");
        for (String item : items) {
          if (item.startsWith("License:")) {
            license = item.replace("License:", "").trim();
          } else if (item.startsWith("MAC:")) {
            macs.add(item.replace("MAC:", "").trim());
          } else if (item.startsWith("MAX_CONN:")) {
            // A non-numeric MAX_CONN value throws NumberFormatException out of the method. For
            // repeated keys the last value wins, while MAC values accumulate.
            max_connections = Integer.valueOf(item.replace("MAX_CONN:", "").trim());
          } else if (item.startsWith("F1:")) {
            f1 = item.replace("F1:", "").trim();
          } else if (item.startsWith("F2:")) {
                f2 = item.replace("F2:", "").trim();
          }
        }
      break;
      
    }

    // The result is [license, macs, max_connections, f1, f2]. For example, "License: X\nMAC:
    // a\nMAX_CONN: 5" gives ["X", [a], 5, null, null]. With no "<l>" line the result is ["", [],
    // 0, null, null].
    ArrayList result = new ArrayList();
    result.add(license);
    result.add(macs);
    result.add(max_connections);
    result.add(f1);
    result.add(f2);
    return result;
  }
}
