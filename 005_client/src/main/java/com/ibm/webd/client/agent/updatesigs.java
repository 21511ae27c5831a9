/*
 * Builds .sigs files in a signatures directory next to the listing file named by the first
 * argument. Any text after # on a line is dropped. A line must then begin with type 4 or 24,
 * followed by one more token and a string token naming the file, or it is skipped. Type 4 files
 * are signed at their listed path under the listing's directory, and type 24 files by base name
 * under its type24 subdirectory.
 */
package com.ibm.webd.client.agent;

import com.ibm.webd.client.common.DStreamTok;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class updatesigs {
   public static final String copyright = "(c) Copyright Sample Vendor 2004";
   public static void main(String[] args) {
      boolean force = false;
      // Any second argument, whatever its value, forces existing signature files to be rewritten.
      if (args.length > 1) {
         force = true;
      }
      int sep = args[0].lastIndexOf(File.separator);
      // For example, /opt/sdc/list.cfg gives sysdir /opt/sdc and outdir /opt/sdc/signatures. A
      // name with no separator uses the working directory.
      String sysdir = (sep >= 0) ? args[0].substring(0,sep) : ".";
      String outdir = new String(sysdir + File.separator + "signatures");
      BufferedReader in = null;
      try {
         in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
      } catch (FileNotFoundException t1) {
         System.err.println(args[0] + " not found");
      }
      String line = null;
      digsig d = new digsig();
      try {
         do {
            line = in.readLine();
            if (line == null) {
               break;
            }
            if (line.indexOf('#') >= 0) {
               line = line.substring(0, line.indexOf('#'));
            }
            double x;
            String file;
            int basestart;
            int extstart;
            try {
               DStreamTok st = new DStreamTok(line);
               st.nextToken();
               if (!st.wasLastTokNUMBER()) {
                  continue;
               }
               x = st.nval;
               // Only entry types 4 and 24 are signed.
               if ((x == 4.0) || (x == 24.0)) {
               } else {
                  continue;
               }
               // The token after the type is skipped. The line is rejected only if it ends there.
               st.nextToken();
               if (st.wasLastTokEOF()) {
                  continue;
               }
               st.nextToken();
               if (!st.wasLastTokString()) {
                  continue;
               }
               file = st.sval;
               if (File.separator != "/") {
                  file = file.replace('/', File.separator.charAt(0));
               }
               if (File.separator != "\\") {
                  file = file.replace('\\', File.separator.charAt(0));
               }
               // Picks out the base name. bin/tool.exe gives tool, so the output is
               // signatures/tool.sigs. With no dot after the last separator, the rest of the name
               // is used whole.
               basestart = file.lastIndexOf(File.separator) + 1;
               if (basestart < 0) {
                  basestart = 0;
               }
               extstart = file.lastIndexOf('.');
               if (extstart < basestart) {
                  extstart = file.length();
               }
            } catch (Throwable t) {
               continue;
            }
            String sigfile = outdir + File.separator + file.substring(basestart, extstart) + ".sigs";
            // Without force, an existing signature is kept and the file is not signed again.
            if (!force && (new File(sigfile)).exists()) {
               continue;
            }
            System.err.println("Creating signature file for " + file);
            // Type 4 keeps the listed relative path. Type 24 looks only for the base name with its
            // extension inside type24.
            keySigPair k = d.createSignature(
                  (x == 4.0) ?
                        sysdir + File.separator + file :
                        sysdir + File.separator +
                            "type24" + File.separator +
                            file.substring(basestart));
            if (k != null) {
               System.err.println(sigfile);
               try {
                  String data = new String(k.getKey() + "\n" + k.getSig() + "\n");
                  // Written to a.out inside the signatures directory, then renamed over the .sigs
                  // file after any old one is deleted.
                  PrintWriter out = new PrintWriter(new FileOutputStream(sysdir + File.separator + "signatures" + File.separator + "a.out"));
                  out.write(data);
                  out.close();
                  (new File(sigfile)).delete();
                  (new File(sysdir + File.separator + "signatures" + File.separator + "a.out")).renameTo(new File(sigfile));
               } catch (Throwable t) {
                  System.err.println("Could not write file: " + sigfile);
               }
            } else {
               System.err.println("\nCould not create signature for " + file);
            }
         } while (line != null);
      } catch (IOException ex) {
         System.err.println("could not read line");
      }
   }
}
