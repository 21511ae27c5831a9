package com.ibm.webd.client.common;

/**
 * DString simulates passing strings by reference, by attaching a String to a object
 * which can be passed by reference.
 */
public class DString {
   private static final String copyright = "(c) Copyright Example Vendor 2004";
   private String s;

   /**
    * Construct a DString holding an empty String.
    */
   public DString() {
      // Starts non-null so toString never throws before set is called; set(null) will make
      // toString throw.
      s = new String();
   }

   /**
    * Set the String in a DString.
    */
   public void set(String sIn) {
      s = sIn;
   }

   /**
    * Return the String in a DString.
    */
   public String toString() {
      return s.toString();
   }
}
