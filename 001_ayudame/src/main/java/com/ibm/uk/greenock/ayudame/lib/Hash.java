/*
 * Makes random identifiers by digesting SecureRandom bytes with MD5, optionally turned into a
 * string via Misc, and folds any byte array into a small non-negative long.
 */
package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapping up of hashing code in order to produce unique identification
 * strings.
 *
 */
public final class Hash {

 private static Logger  logger = Logger.getLogger( Hash.class.getName() );

 public static String unique_Hash_String( int byte_count ) {

     return Misc.byteArray_To_HexString( unique_Hash( byte_count ) );

 }

 public static byte[] unique_Hash( int byte_count ) {

    // The digest is always 16 bytes, whatever byte_count is; null is returned if MD5 is
    // unavailable.
    byte[] ad_hoc_array = new byte[ byte_count ];
    Random rgen = new SecureRandom();
    byte[] md5_array    = null;
    rgen.nextBytes( ad_hoc_array );

    try {

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5_array = md5.digest( ad_hoc_array );

    }
    catch( NoSuchAlgorithmException nsae ) {

        logger.log( Level.WARNING,Messages.getString("LogMsgErrorCannotCreateMD51"),nsae );
        return null;

    }

    return md5_array;

 }

 public static long hash_To_DWord( byte[] _b ) {

   long h, g;

   // Each byte is added after a 2-bit shift, and any bits at position 30 or above are XORed back
   // in low and then cleared, so h stays below 2^30; for example, {1, 2} gives 1, then 4+2=6.
   for ( h = 0, g = 0; g < _b.length; g++ ) {

     h = h << 2;
     h += 0x000000ff & (_b[(int) g]);
     long _temp_h = h & ~0x3FFFFFFFL;
     if ( _temp_h != 0 ) {

       h = ((h ^ (_temp_h >> 30)) ^ _temp_h);

     }

   }
   h &= 0x00000000FFFFFFFFL;
   return( h );

 }

}
