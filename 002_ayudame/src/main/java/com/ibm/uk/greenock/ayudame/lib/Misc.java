/*
 * Static helpers with no shared state except a logger. They map the JVM's os.arch, os.name and
 * os.version properties to the integer codes declared below, convert between strings and
 * zero-terminated byte arrays, and Base64-encode and decode strings. They also format and parse
 * hex and join string arrays. Byte conversions go through the platform default charset, so
 * non-ASCII results depend on it.
 */
package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.nio.charset.CharacterCodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*****************************************************
 * A collection of miscellaneous miscellanea.          
 *******************************************************/
public class Misc
{
   /**
    * Codes returned by getArchitecture. archPPC_64 and archSPARK_64 are declared, but
    * getArchitecture never returns them.
    */
   public static final int archUNKNOWN  = 0,
                           archIx86_32  = 1,
                           archIx86_64  = 2,
                           arch68K_32   = 3,
                           archPPC_32   = 4,
                           archPPC_64   = 5,
                           archSPARK_32 = 6,
                           archSPARK_64 = 7;

   /**
    * Codes for OSInfo.OS_Name: Windows uses 1 to 11, Linux names step by 16 and Unix names by 256.
    * getOSInfo gives only osLINUX for Linux, never a distribution code.
    */
   public static final int osUNKNOWN    =  0,
                           osWIN32      =  1,
                           osWIN_9X     =  2,
                           osWIN_NX     =  3,
                           osWIN_95     =  4,
                           osWIN_98     =  5,
                           osWIN_ME     =  6,
                           osWIN_NT     =  7,
                           osWIN_2K     =  8,
                           osWIN_XP     =  9,
                           osWIN_2003   = 10,
                           osWIN_LH     = 11,
                           osLINUX      = 16,
                           osLNX_REDHAT = 32,
                           osLNX_DEBIAN = 48,
                           osLNX_SLACKWARE = 64,
                           osLNX_GENTOO = 80,
                           osLNX_CALDERA = 96,
                           osLNX_SUSE    = 112,
                           osLNX_STORMIX = 128,
                           osLNX_UNITED  = 144,
                           osUNIX        = 256,
                           osUNX_FREEBSD = 512,
                           osUNX_OPENBSD = 768,
                           osUNX_NETBSD  = 1024,
                           osUNX_BSD     = 1280,
                           osUNX_AIX     = 1536,
                           osUNX_OPENSRV = 1792,
                           osUNX_UNIXWARE = 2048,
                           osUNX_OPENUNIX = 2304,
                           osUNX_SOLARIS  = 2560,
                           osUNX_OSX     =  2816;

   static String copyright()
   {
      return "\n\nCopyright Sample Holdings 2007,2009.\n\n";
   }

   /**
    * Used only by decode_b64 to log rejected input.
    */
   static private Logger logger = Logger.getLogger( Misc.class.getName() );
   
   /**
    * A character's index here is its 6-bit Base64 value: 'A' is 0 and '/' is 63. b64_fill pads a
    * final group that is short of three bytes.
    */
   static private final String b64_Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
   static private final char b64_fill = '=';

   // Convenience routine to get the current archtecture as an integer.
   public static int getArchitecture()
   {
      String archName = System.getProperty("os.arch");
      
      archName = archName.toLowerCase();
      
      // Substring tests run in order, and the x86_64/amd64 test must precede the x86 test because
      // 'x86_64' also contains 'x86'. For example, 'amd64' gives 2 and 'i386' gives 1. Any name
      // containing 'ppc' or 'power' gives archPPC_32.
      if ( archName.indexOf("68k") > -1 ) {
         return arch68K_32;
      }
      else
      if ( ( archName.indexOf("x86_64") > -1 ) || (archName.indexOf("amd64") > -1) ) {
         return archIx86_64;
      }
      else
      if ( ( archName.indexOf("x86") > -1 ) || (archName.indexOf("i386") > -1) ) {
         return archIx86_32;
      }
      else
      if ( ( archName.indexOf("power") > -1 ) || (archName.indexOf("ppc") > -1) ) {
         return archPPC_32;
      }
      else
      if ( ( archName.indexOf("sparc") > -1 ) ) {
         return archSPARK_32;
      }
      else {
         return archUNKNOWN;
      }
   }

   /**
    * Result holder for getOSInfo, which overwrites both defaults. OS_Ver takes os.version
    * unchanged.
    */
   public static class OSInfo
   {
      public int    OS_Name = osUNKNOWN;
      public String OS_Ver  = "0.0";
   }

   // Convenience routine to get the current OS as an integer. YMMV.
   public static OSInfo getOSInfo()
   {
      OSInfo OS = new OSInfo();

      String OS_Name = System.getProperty("os.name");
      String OS_Ver  = System.getProperty("os.version");

      OS_Name = OS_Name.toLowerCase();
      OS.OS_Ver = OS_Ver;

      // The first matching test wins, so specific names come before shorter substrings they
      // contain, such as 'windows 9' and 'windows'.
      if ( OS_Name.indexOf("windows 95") > -1)
      {
         OS.OS_Name = osWIN_95;
      }
      else if ( OS_Name.indexOf("windows 98") > -1)
      {
         OS.OS_Name = osWIN_98;
      }
      else if ( OS_Name.indexOf("windows me") > -1)
      {
         OS.OS_Name = osWIN_ME;
      }
      else if ( OS_Name.indexOf("windows nt") > -1)
      {
         OS.OS_Name = osWIN_NT;
      }
      else if ( ( OS_Name.indexOf("windows xp") > -1 ) 
         || ( ( ( OS_Name.indexOf("windows 2k") > -1 ) 
         || ( OS_Name.indexOf("windows 2000") > -1 )) && OS_Ver.equals("5.1") ) )
      {
         // Reached for 'windows xp', or for 'windows 2000'/'windows 2k' with os.version exactly
         // '5.1'. Any other version falls through to osWIN_2K, so 'Windows 2000' with '5.0' gives
         // 8.
         OS.OS_Name = osWIN_XP;
      }
      else if ( ( OS_Name.indexOf("windows 2000") > -1 ) 
         || ( OS_Name.indexOf("windows 2k") > -1) )
      {
         OS.OS_Name = osWIN_2K;
      }
      else if ( OS_Name.indexOf("windows 2003") > -1)
      {
         OS.OS_Name = osWIN_2003;
      }
      else if ( ( OS_Name.indexOf("windows 9") > -1 ))
      {
         OS.OS_Name = osWIN_9X;
      }
      else if ( ( OS_Name.indexOf("windows") > -1 ))
      {
         OS.OS_Name = osWIN32;
      }
      else if ( ( OS_Name.indexOf("linux") > -1 ))
      {
         OS.OS_Name = osLINUX;
      }
      else if ( ( OS_Name.indexOf("mac os x") > -1 ))
      {
         OS.OS_Name = osUNX_OSX;
      }
      else if ( ( OS_Name.indexOf("solaris") > -1 ) || 
                ( OS_Name.indexOf("sunos") > -1 ))
      {
         OS.OS_Name = osUNX_SOLARIS;
      }
      else if ( ( OS_Name.indexOf("aix") > -1 ))
      {
         OS.OS_Name = osUNX_AIX;
      }
      else if ( ( OS_Name.indexOf("openbsd") > -1 ))
      {
         OS.OS_Name = osUNX_OPENBSD;
      }
      else if ( ( OS_Name.indexOf("netbsd") > -1 ))
      {
         OS.OS_Name = osUNX_NETBSD;
      }
      else if ( ( OS_Name.indexOf("freebsd") > -1 ))
      {
         OS.OS_Name = osUNX_FREEBSD;
      }
      else if ( ( OS_Name.indexOf("bsd") > -1 ))
      {
         // Reached only when no named BSD matched, since each of them also contains 'bsd'.
         OS.OS_Name = osUNX_BSD;
      }
      else if ( ( OS_Name.indexOf("unix") > -1 ))
      {
         OS.OS_Name = osUNIX;
      }
      else
      {
         OS.OS_Name = osUNKNOWN;
      }
      return OS;
   }

   // Convenience routines for 'C' strings.

   public static byte[] to_C_String(String str)
   {
      // 'C' string.
      byte[] ostr = str.getBytes();
      // 'C' string + one NULL.
      byte[] ostr0 = new byte[ostr.length+1];
      // The result is one byte longer than the encoded string and ends in 0, so 'ab' gives three
      // bytes. A 0 byte inside str is kept, and from_C_String would stop there.
      int    jdx;

      // Copy in original string bytes, 
      // leaving one NULL at the end.
      for ( jdx = 0; jdx < ostr.length; jdx++ ) {
         ostr0[jdx] = ostr[jdx];
      }
      ostr0[ostr0.length-1] = 0;
      return ostr0;
   }

   /**
    * Copies at most maxLen - 1 bytes, so a result of length 1 or more ends in 0. For example,
    * 'hello' with maxLen 4 breaks at jdx 3 and gives 'hel' plus a 0. maxLen 0 gives an empty
    * array.
    */
   public static byte[] to_C_String(String str,int maxLen)
   {
      // 'C' string + possible NULLs.
      byte[] ostr = new byte[maxLen];
      byte[] ocstr = str.getBytes();
      int    jdx, kdx; 

      for ( jdx = 0; jdx < ocstr.length; jdx++ ) {
         if ( ( jdx + 1 ) >= maxLen ) {
            break;
         }
         ostr[jdx] = ocstr[jdx];
      }

      for ( kdx = jdx; kdx < maxLen; kdx++ ) {
         ostr[kdx] = 0;
      }

      return ostr; 
   }

   /**
    * Decodes the bytes before the first 0, or the whole array when it holds no 0.
    */
   public static String from_C_String(byte[] ostr)
   {
      int  jdx;
     
      // Find length of string up to the first NULL.
      for ( jdx = 0; jdx < ostr.length; jdx++ ) {
         if ( ostr[jdx] == 0 ) {
            break;
         }
      }

      return new String(ostr,0,jdx);
   }

   /**
    * Scans at most maxLen bytes from start, stopping at a 0 or the array's end. For bytes 'abc',
    * 0, 'd', 'e', start 4 and maxLen 5 stop at index 6 and give 'de'. start may not exceed
    * ostr.length.
    */
   public static String from_C_String(byte[] ostr,int start,int maxLen)
   {
      int  jdx;
     
      // Find length of string up to the first NULL.
      for ( jdx = start; jdx < maxLen+start; jdx++ ) {
         if ( jdx >= ostr.length ) {
            break;
         }
         if ( ostr[jdx] == 0 ) {
            break;
         }
      }

      return new String(ostr,start,jdx-start);
   }

   /**
    * Returns null if either part is null. Otherwise it encodes 'user:pass', so 'u' and 'p' give
    * 'dTpw'.
    */
   public static String get_b64_Auth(String user,String pass)
   {
      String  RetVal = null;
      String  base64;

      if ( user != null && pass != null ) {
         base64 = user + ":" + pass;
         RetVal = encode_b64(base64);
      }
      return RetVal;
   }

   public static String encode_b64(String data)
   {
      byte[] bData = data.getBytes();
      int    length = bData.length;
      int    i;
      int    nVal1, nVal2, nVal3;
      // Output is four characters per three bytes rounded up, which this capacity always covers.
      StringBuffer  base64 = new StringBuffer((length / 3 + 1) * 4);

      // Each pass consumes up to three bytes, advancing i as each is used. The masks drop the sign
      // bits that shifting a negative byte brings in. For example, 'ab' gives 'YWI=' and 'a' gives
      // 'YQ=='.
      for ( i = 0; i < length; ++i )
      {
         nVal1 = 0x3F & (bData[i] >> 2);
         base64.append(b64_Chars.charAt(nVal1));
         nVal2 = bData[i] << 4 & 0x3F;
         if ( ++i < length )
         {
            nVal2 |= bData[i] >> 4 & 0x0F;
         }
         base64.append(b64_Chars.charAt(nVal2));
         if ( i < length )
         {
            nVal3 = bData[i] << 2 & 0x3F;
            if ( ++i < length )
            {
               nVal3 |= bData[i] >> 6 & 0x03;
            }
            base64.append(b64_Chars.charAt(nVal3));
         }
         else
         {
            // With no second byte, i also skips the missing third byte, so the next test appends a
            // second '='.
            ++i;
            base64.append(b64_fill);
         }
         if ( i < length )
         {
            nVal3 = 0x3F & bData[i];
            base64.append(b64_Chars.charAt(nVal3));
         }
         else
         {
            base64.append(b64_fill);
         }
      }
      return base64.toString();
   }

   /**
    * Reads four-character groups, where a '=' or the end of input in the third or fourth place
    * drops that byte. Each byte is appended as a char of value 0..255 without a charset, so 'YQ=='
    * gives 'a' via (24 << 2) | (16 >> 4) = 97.
    */
   public static String decode_b64(String sDataArg)
   {
      int     i;
      byte    nTmpData0;
      byte    nTmpData1;
      byte    nTmpData2;
      int     nData;
      byte[]  data;
      int     nLength = sDataArg.length();
      StringBuffer sDataTmp = new StringBuffer(nLength * 3 / 4);
      data = sDataArg.getBytes();

      try
      {
         for ( i = 0; i < nLength; ++i )
         {
            nTmpData0 = (byte)b64_Chars.indexOf(data[i++]);
            nTmpData1 = (byte)b64_Chars.indexOf(data[i]);
            // indexOf returns -1 for anything outside the alphabet, spaces and line breaks
            // included, so such input is rejected rather than skipped.
            if ( ( nTmpData0 < 0 ) || ( nTmpData1 < 0 ) )
            {
               // Invalid characters given.
               throw new CharacterCodingException();
            }

            nData = (nTmpData0 << 2) | ((nTmpData1 >> 4) & 0x03);
            sDataTmp.append((char)nData);

            if ( ( ++i < nLength ) && ( data[i] != b64_fill ) )
            {
               nData = b64_Chars.indexOf(data[i]);
               if ( nData < 0 )
               {
                  // Invalid characters given.
                  throw new CharacterCodingException();
               }

               sDataTmp.append((char)(((nTmpData1 << 4) & 0xF0) | ((nData >> 2) & 0x0F)));
            }

            if ( ( ++i < nLength ) && ( data[i] != b64_fill ) )
            {
               nTmpData2 = (byte)b64_Chars.indexOf(data[i]);
               if ( nTmpData2 < 0 )
               {
                  // Invalid characters given.
                  throw new CharacterCodingException();
               }

               sDataTmp.append((char)(((nData << 6) & 0xC0) | nTmpData2));
            }
         }
      }
      catch ( ArrayIndexOutOfBoundsException e )
      {
             // A group cut short after its first character, such as input 'Y', indexes past the
             // end of data. This case and bad characters both return null, never partial output.
             logger.log(Level.WARNING,
                        Messages.getString("Misc.LogMsgErrorBase64Encoding"),e);
             return null;
      }
      catch ( CharacterCodingException e )
      {
             logger.log(Level.WARNING,
                        Messages.getString("Misc.LogMsgErrorBase64Encoding"));
             return null;
      }  
      
      return sDataTmp.toString();
   }           
   
   // Convenience routines for message digest conversion.
   public static String byteArray_To_HexString(byte[] digest)
   {
      StringBuffer buf = new StringBuffer();
      for ( int i = 0; i < digest.length; i++ )
      {
         if ((digest[i] < 0x10) && (digest[i] >= 0))
            buf.append("0");
         buf.append(Integer.toHexString(0xFF & digest[i]));
      }
      return buf.toString();
   }
   
   /**
    * Every byte, the first included, is preceded by ', 0x', so {1, -1} gives ', 0x01, 0xff'.
    */
   public static String byteArrayToSrcHexString(byte[] digest)
   {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < digest.length; i++)
      {
         buf.append(", 0x");
         if ((digest[i] < 0x10) && (digest[i] >= 0))
            buf.append("0");
         buf.append(Integer.toHexString(0xFF & digest[i]));
      }
      return buf.toString();
   }
   
   /**
    * Reads two hex digits of either case per byte, so '0aff' gives {0x0a, (byte)0xff}. An odd last
    * character is ignored, and a non-hex pair throws NumberFormatException.
    */
   public static byte[] hexStringToByteArray( String sHexValues )
   {
      byte[] hexBytes = new byte[sHexValues.length() / 2];
      for ( int i = 0; i < hexBytes.length; i++ )
      {
         hexBytes[i] = (byte)((Integer.parseInt(sHexValues.substring(i*2,(i+1)*2),16)) & 0xff);
      }
      return hexBytes;
   }
   // Convenience routine to join a text list into a delimited string.
   public static String joinStringList(String outList[],char delimiter)
   {
      int            jdx;
      StringBuffer   OutputBuffer;
      String         RetStr;

      // Null or empty input gives "". Otherwise each element is followed by the delimiter and the
      // last delimiter is removed, so {'a', 'b'} with ',' gives 'a,b'. A null element appears as
      // 'null'.
      if ( outList == null || outList.length == 0 ) {
         RetStr = "";
      }
      else {
         OutputBuffer = new StringBuffer(50);
         for ( jdx = 0; jdx < outList.length; jdx++ ) {
            OutputBuffer.append(outList[jdx]);
            OutputBuffer.append(delimiter);
         }
         OutputBuffer.deleteCharAt(OutputBuffer.length()-1);
         RetStr = OutputBuffer.toString();
      }
      return RetStr;
   }
}
// vi:ai ts=3:
