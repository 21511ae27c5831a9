package com.ibm.webd.client.common;

/**
 * DBoolean passes a boolean by reference, as DString does a String.
 */
public class DBoolean {
   private boolean value;

   /**
    * Construct a DBoolean holding false.
    */
   public DBoolean() {
   }

   public DBoolean(boolean b) {
      value = b;
   }

   public void setValue(boolean b) {
      value = b;
   }

   public boolean getValue() {
      return value;
   }

   public String toString() {
      return String.valueOf(value);
   }
}
