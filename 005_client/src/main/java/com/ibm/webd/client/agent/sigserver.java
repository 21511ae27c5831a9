/*
 * Checks data against a signature fetched from the server. A remoteReq that parses as a URL
 * supplies protocol, host and port. Otherwise only its file name is used, with the configured
 * server settings. The base name selects <docroot>/sdc/signatures/<base>.sigs, whose first two
 * lines become the key and signature passed with the trimmed data to digsig. Any error is written
 * to errfile and yields false.
 */
package com.ibm.webd.client.agent;

import com.ibm.webd.client.common.Config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class sigserver {
   public static final String copyright = "(c) Copyright Sample Vendor 2004";
   public static boolean check(String remoteReq, String data) {
      Config c = Config.getInstance();
      try {
         String svr = c.getSvr();
         String file = null;
         String prot = c.getProtocol();
         int portnum = c.getPortNum();
         URL url = null ;
         try {
            url = new URL(remoteReq);
            prot = url.getProtocol();
            // getPort returns -1 when the URL names no port, and the URL constructor below treats
            // -1 as the protocol's default port.
            portnum = url.getPort();
            svr = url.getHost();
            if ((svr == null) || (svr.length() <= 0)) {
               svr = c.getSvr();
            }
            file = url.getFile();
         } catch (MalformedURLException mfe) {
            file = (new File(remoteReq)).getName();
         }
         int basestart = 0;
         int extstart = file.length();
         // Records every separator and dot before the last character, so /x/run.bat gives
         // basestart 3 and extstart 6, selecting run.
         for (int j = 0; j < file.length()-1; j++) {
            char x = file.charAt(j);
            switch (x) {
               case '/':
               case '\\':
                  basestart = j + 1;
                  break;
               case '.':
                  extstart = j;
                  break;
            }
         }
         URL signaturefile =
               new URL(prot, svr, portnum,
                  c.getDocRoot() + "/sdc/signatures/" +
                     file.substring(basestart,extstart) + ".sigs");
         if (c.isDebug())
            errfile.write("DEBUG : getSignatureFile = " + signaturefile.toString());
         URLConnection conn = signaturefile.openConnection();
         int len = conn.getContentLength();
         // A positive Content-Length is required. A missing length (-1) or an empty file counts as
         // unreadable.
         if (len <= 0) {
            errfile.write("ERROR : Could not read the Signature File " + signaturefile.toString());
            return(false);
         }
         byte[] b = new byte[len];
         int offset = 0;
         int maxlen = 0;
         // Reads until len bytes have arrived, moving offset forward by each partial read.
         for (int i = len ; i > 0; i -= maxlen) {
            maxlen = conn.getInputStream().read(b, offset, i);
            offset += maxlen;
         }
         String sigdata = new String(b);
         StringTokenizer st = new StringTokenizer(sigdata, "\n\r");
         keySigPair ks = new keySigPair();
         ks.setKey( st.nextToken() );
         ks.setSig( st.nextToken() );
         digsig d = new digsig();
         return(d.checkSignature(data.trim(), ks));
      } catch (Throwable t) {
         errfile.write(t);
      }
      return(false);
   }
}
