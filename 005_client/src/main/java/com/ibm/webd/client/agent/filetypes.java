package com.ibm.webd.client.agent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Resolves certain file extensions to corresponding execution
 * command lines.
 */

public class filetypes {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  /**
   * Set once the table is built, so constructing again leaves the existing resolver in place.
   */
  public static boolean done = false;

  public static HashMap resolver = null;

  public filetypes() {
    if (done == true) {
      return;
    }
    done = true;
    HashMap retval = new HashMap();

    ArrayList str = new ArrayList();
    str.add(
      (Object) new String(
        "C:\\winnt\\system32\\msiexec.exe"
      )
    );
    str.add((Object) new String("/i"));
    retval.put((Object) new String("MSI"),str);

    str = new ArrayList();
    str.add("/bin/rpm");
    str.add("-i");
    // Keys are upper case, since lookups use the upper-cased extension
    retval.put("RPM",str);

    // Published only after both entries are in, so resolver is null until the first construction
    // and full after it.
    resolver = retval;
  }

  /**
   * Resolves the extension of the specified file name into the
   * appropriate execution command.  The path of the file gets
   * tagged on to the end of the array.
   *
   * @param ext
   *   File name whose extension is to be resolved.
   * @param path
   *   Path of the file to be executed.
   * @return
   *   An array corresponding to the appropriate execution
   *   command path.
   */
  public static String[] resolve(
   String ext,
   String path
  ) {
    String[] empty = { new String(path) };
    int extLoc = (-1);
    // Stops one short of the last character, so a trailing dot is not taken as the start of an
    // extension; with no dot, extLoc stays -1.
    for (int i=0;i<(ext.length()-1);i++) {
      if (ext.charAt(i) == '.') {
        extLoc = (i+1);
      }
    }
    if (extLoc < 0) {
      return empty;
    }
    // Upper-casing makes "setup.msi" and "SETUP.MSI" both match the "MSI" key.
    ext = ext.substring(extLoc).toUpperCase();
    ArrayList cmds = (ArrayList) resolver.get((Object) ext);
    if (cmds == null) {
      return empty;
    }
    // toArray reuses "empty" only when the command list fits in one slot; the path is appended
    // separately just below.
    String[] retval = (String[]) cmds.toArray(empty);
    String[] newret = new String[(retval.length + 1)];
    // For "a.rpm" the result is {"/bin/rpm", "-i", path}, with the path always last.
    newret[retval.length] = new String(path);
    for (int i=0;i<retval.length;i++) {
      newret[i] = new String(retval[i]);
    }
    return newret;
  }
}
