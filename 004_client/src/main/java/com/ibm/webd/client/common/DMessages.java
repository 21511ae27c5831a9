package com.ibm.webd.client.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/*
 * Wrapper for the localized messages of the SDC Client
 */
public class DMessages
{
   public static final String copyright = "(c) Copyright Example Vendor 2004";

   public static ResourceBundle DM = null;

   // NLS_NAME is the name of the jar file containing the localized
   // properties files
   private static final String NLS_NAME = "sdcclient_nls.jar";

   private static ResourceBundle get()
   {
      // The bundle is loaded once and cached in DM; the check is not synchronized, so concurrent
      // first calls may each load it.
      if (DM == null)
      {
         // Prefer the localized properties files in the NLS jar in the client directory.
         // If that fails, fall back to the bundle on the class path.
         File fDM = Config.getInstance().getFileInThisDir(NLS_NAME);
         if (fDM.exists())
         {
            URL dirURL = null;
            StringBuffer sbDirURL = new StringBuffer("file:///");
            String fName = fDM.getAbsolutePath().replaceAll("\\\\", "/");
            sbDirURL.append(fName);
            sbDirURL.append("!/");
            try
            {
               // The "jar" protocol with a "!/" suffix makes the URLClassLoader read resources
               // from inside the NLS jar.
               dirURL = new URL("jar", "", -1, sbDirURL.toString());
               URL[] urls = {dirURL};
               DM = PropertyResourceBundle.getBundle("com.ibm.webd.client.common.DMessages",
                                                     Locale.getDefault(),
                                                     new URLClassLoader(urls));
            }
            catch (MalformedURLException mue) { mue.printStackTrace(); }
            catch (MissingResourceException mre) { }
         }
         // Reached both when the jar file is absent and when loading from it failed.
         if (DM == null)
         {
            try
            {
               DM = PropertyResourceBundle.getBundle("com.ibm.webd.client.common.DMessages");
            }
            catch (MissingResourceException mre)
            {
               mre.printStackTrace();
               // Attempt to get the DMessages.properties file
               // though unable to get the localized version
               // Prepare to read from the properties file in the jar
               InputStream inStream = null;
               // Last resort that ignores the locale and reads only the base properties file;
               // getResourceAsStream returns null if it is not found.
               inStream = DMessages.class.getClassLoader()
                       .getResourceAsStream("com/ibm/webd/client/common/DMessages.properties");
               try
               {
                  DM = new PropertyResourceBundle(inStream);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
                  // Any failure here leaves a bundle that returns each key as its own text, so
                  // lookups never return null for a missing bundle.
                  DM = new NullResourceBundle();
               }
               // Close the input file
               try {
                  if (inStream != null) inStream.close();
               } catch (IOException ioe)
               {
                  ioe.printStackTrace();
               }
            }
         }
      }

      return DM;
   }

   /*
    * Get the string from the translated messages
    */
   public static String getString(String name) {
      // MessageFormat still runs with no arguments, so a literal single quote in the message must
      // be doubled and "{0}" placeholders stay as written.
      Object[] aMsg = null;
      ResourceBundle rb = null;
      rb = get();
      // getString throws MissingResourceException for an unknown key unless the NullResourceBundle
      // fallback is in use.
      String msg = rb.getString(name);
      return MessageFormat.format(msg, aMsg);
   }

   /*
    * Retrieve the corresponding message and format it
    * with the given parameter.
    */
   public static String getMessage(String key, Object[] parameter)
   {
      ResourceBundle rb = null;
      rb = get();
      String msg = rb.getString(key);
      return MessageFormat.format(msg, parameter);
   }

   /*
    * Retrieve the corresponding message and format it
    * with the given parameter.
    */
   public static String getMessage(String key, Object oneParm)
   {
      ResourceBundle rb = null;
      Object[] parameter = {
         oneParm
      };

      rb = get();
      String msg = rb.getString(key);
      return MessageFormat.format(msg, parameter);
   }
   /*
    * Retrieve the corresponding message and format it
    * with the given parameter.
    */
   public static String getMessage(String key, Object oneParm, Object anotherParm)
   {
      ResourceBundle rb = null;
      Object[] parameter = {
         oneParm,
         anotherParm
      };

      rb = get();
      String msg = rb.getString(key);
      return MessageFormat.format(msg, parameter);
   }
   /*
    * Retrieve the corresponding message and format it
    * with the given parameter.
    */
   public static String getMessage(String key, Object oneParm, Object anotherParm, Object moreParm)
   {
      ResourceBundle rb = null;
      Object[] parameter = {
         oneParm,
         anotherParm,
         moreParm
      };

      rb = get();
      String msg = rb.getString(key);
      return MessageFormat.format(msg, parameter);
   }

   /*
    * Retrieve the corresponding message and format it
    * with the given parameter.
    */
   public static String getMessage(String key, Object oneParm, Object anotherParm, Object moreParm, Object oneMoreParm)
   {
      ResourceBundle rb = null;
      Object[] parameter = {
         oneParm,
         anotherParm,
         moreParm,
         oneMoreParm
      };

      rb = get();
      String msg = rb.getString(key);
      return MessageFormat.format(msg, parameter);
   }

   /*
    * Retrieve the corresponding message and format it
    * with the given parameter.
    */
   public static String getMessage(String key, Object oneParm, Object anotherParm, Object moreParm, Object oneMoreParm, Object lastParm)
   {
      ResourceBundle rb = null;
      Object[] parameter = {
         oneParm,
         anotherParm,
         moreParm,
         oneMoreParm,
         lastParm
      };

      rb = get();
      String msg = rb.getString(key);
      return MessageFormat.format(msg, parameter);
   }


   /**
    * Class to implement a no-op ResourceBundle
    */
   static class NullResourceBundle extends ResourceBundle
   {
      /**
       * Echoing the key lets the UI show the key name instead of failing when no messages are
       * available.
       */
      protected Object handleGetObject(String key)
      {
         String retVal = key;
         return (Object)retVal;
      }
      
      /**
       * Returns null rather than an empty Enumeration, so callers must not iterate over the keys
       * of this bundle.
       */
      public Enumeration getKeys() { return null; }
   }
}
