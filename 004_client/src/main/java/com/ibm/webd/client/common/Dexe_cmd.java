/*
 * Runs a command through the Windows command interpreter as "interpreter /c command" followed by
 * the parsed arguments. It then waits for the process and its children and returns the exit code.
 * The interpreter path is found once and kept in a static field.
 */
package com.ibm.webd.client.common;

import com.ibm.util.Env;

/**
 * Dexe_cmd runs command packages with a .cmd extension
 */
public class Dexe_cmd extends Dexecutor
{
   private static final String copyright = "(c) Copyright Example Vendor 2004";
   
   static String comSpec = null;

   /**
    * @param command String
    * @param argString String
    */
   public int execute(String command, String argString) throws Throwable
   {
      String[] args;

      int i = 0;
      // Indexes 0 to 2 are overwritten below with the interpreter, "/c" and the command, so parsed
      // arguments must start after them.
      args = parseArgs(argString, 3);

      // The ComSpec environment variable is preferred. The os.name and os.version checks are only
      // a fallback when it is unset, and any other system throws.
      if (comSpec == null) comSpec = Env.readEnv("ComSpec");
      if (comSpec == null) {
			String osname = System.getProperty("os.name");
			String osvers = System.getProperty("os.version");
			if ( (osname.equals("Windows 2000") && osvers.substring(0,3).equals("5.1"))
				|| osname.equals("Windows XP") )
				comSpec="C:\\Windows\\system32\\cmd.exe";
			else if ( (osname.equals("Windows NT") || osname.equals("Windows 2000"))
						 && osvers.substring(0,3).equals("5.0"))
				comSpec="C:\\winnt\\system32\\cmd.exe";
			else throw new Throwable("cmd packages not supported for this operating system");
		}

      args[0] = comSpec;
      args[1] = "/c";
      args[2] = command;
      syncExec(args);
      i = proc.waitFor();
      waitForChildren();
      return i;

   }
}
