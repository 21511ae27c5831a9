/*
 * Command-line tool that signs each file named in its arguments with digsig. It writes the key and
 * the signature, one per line, to a .sigs file named after the file's base name in the working
 * directory. A file digsig cannot sign is reported and skipped.
 */
package com.ibm.webd.client.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class sign {
   public static final String copyright = "(c) Copyright Sample Vendor 2004";
   public static void main(String[] args) {
      if (args.length <= 0) {
         System.out.println("I need a list of files");
         System.exit(1);
      }
      digsig d = new digsig();
      for (int i = 0; i < args.length; i++) {
         System.out.print(args[i] + " ... ");
         keySigPair k = d.createSignature(args[i]);
         if (k != null) {
            int basestart = 0;
            int extstart = args[i].length();
            // basestart ends up just after the last slash or backslash, and extstart at the last
            // dot after it. So dir/tool.exe gives tool.sigs, and dir/run gives run.sigs.
            for (int j = 0; j < args[i].length(); j++) {
               if ((args[i].charAt(j) == '/') ||
                   (args[i].charAt(j) == '\\')) {
                  basestart = j + 1;
               }
            }
            for (int j = args[i].length()-1; j >= basestart; j--) {
               if (args[i].charAt(j) == '.') {
                  extstart = j;
                  break;
               }
            }
            String outfile = new String(args[i].substring(basestart, extstart) + ".sigs");
            System.err.println(outfile);
            try {
               String data = new String(k.getKey() + "\n" + k.getSig() + "\n");
               // Writes a.out in the working directory first, then deletes any old .sigs file and
               // renames a.out over it.
               PrintWriter out = new PrintWriter(new FileOutputStream("a.out"));
               out.write(data);
               out.close();
               (new File(outfile)).delete();
               (new File("a.out")).renameTo(new File(outfile));
            } catch (Throwable t) {
               System.err.println("Could not write file: " + outfile);
            }
         } else {
            System.err.println("\nCould not create signature for " + args[i]);
         }
      }
      System.exit(0);
   }
}
