/*
 * Fixed byte-order helpers. Big-endian is reported as the ordering without asking the JVM. Values
 * are written into fixed-width padded fields. Unsigned 16- and 32-bit values are converted to and
 * from 2- and 4-byte arrays in either order, and each to/from pair round-trips the low 16 or 32
 * bits.
 */
package com.ibm.uk.greenock.ayudame.lib;

import java.io.ByteArrayOutputStream;

/*****************************************************
 * A collection of useful definitions that some 
 * Java 'platforms' ignore.
 *******************************************************/
public class IBMDefs
{
   static String copyright()
   {
      return "\n\nCopyright Sample Holdings 2007,2009.\n\n";
   }

   /*****************************************************
    * Would be better here to query the endian-ness
    * of the underlying Java platform, but here's as
    * good a place as any to define network byte
    * ordering.
    *******************************************************/
   public final static int size_Of_Word  = 2;
   public final static int size_Of_Dword = 4;

   /**
    * Both answers are constants, so every platform gets the same result.
    */
   public static boolean is_Big_Endian()
   {
      return true;
   }
   public static boolean is_Little_Endian()
   {
      return false;
   }
	
   /**
    * Writes value as a field of size bytes: longer values are cut to size, shorter ones are
    * padded with zeros up to it.
    */
   public static void write_Padded(ByteArrayOutputStream out, byte[] value, int size)
   {
      // Clamping to 0..value.length truncates a longer value, and a negative size writes nothing.
      // For example, 5 bytes with size 3 writes the first 3, and with size 8 it writes all 5 and
      // then 3 zero bytes.
      int length = Math.max(0, Math.min(value.length, size));
      out.write(value, 0, length);
      for (int i = length; i < size; i++)
         out.write(0);
   }

   /**
    * Only bits 0-15 are kept, low byte first, so 0x1234 gives {0x34, 0x12}.
    */
   public static byte[] word_To_Little_Endian(int val)
   {
      byte[] LE_Word = new byte[size_Of_Word];

      LE_Word[0] = (byte)(val & 0xFF);
      LE_Word[1] = (byte)((val & 0xFF00) >> 8);

      return LE_Word;
   }
	
   public static byte[] word_To_Big_Endian(int val)
   {
      byte[] BE_Word = new byte[size_Of_Word];

      BE_Word[1] = (byte)(val & 0xFF);
      BE_Word[0] = (byte)((val & 0xFF00) >> 8);

      return BE_Word;
   }

   /**
    * Only the low 32 bits are kept, so 0x12345678L gives {0x78, 0x56, 0x34, 0x12}.
    */
   public static byte[] dword_To_Little_Endian(long val)
   {
      byte[] LE_DWord = new byte[size_Of_Dword];

      LE_DWord[0] = (byte)(val & 0x000000FFL);
      LE_DWord[1] = (byte)((val & 0x0000FF00L) >> 8);
      LE_DWord[2] = (byte)((val & 0x00FF0000L) >> 16);
      LE_DWord[3] = (byte)((val & 0xFF000000L) >> 24);

      return LE_DWord;
   }
	
   public static byte[] dword_To_Big_Endian(long val)
   {
      byte[] BE_DWord = new byte[size_Of_Dword];
		
      BE_DWord[3] = (byte)(val & 0x000000FFL);
      BE_DWord[2] = (byte)((val & 0x0000FF00L) >> 8);
      BE_DWord[1] = (byte)((val & 0x00FF0000L) >> 16);
      BE_DWord[0] = (byte)((val & 0xFF000000L) >> 24);

      return BE_DWord;
   }
   
   public static int word_From_Big_Endian(byte[] val)
   {
      // Masking each sign-extended byte keeps the result in 0..65535, so {0xFF, 0xFE} gives 65534.
      // val needs at least two elements.
      int val2 =  ((0xFF & val[1]) | (0xFF00 & (val[ 0] << 8)));

      return 0xFFFF & val2 ;
   }

   public static int word_From_Little_Endian(byte[] val)
   {
      int val2 =  ((0xFF & val[0]) | (0xFF00 & (val[ 1] << 8)));

      return 0xFFFF & val2 ;
   }

   public static long dword_From_Big_Endian(byte[] val)
   {
      // Each shifted byte is widened to long and masked to its own eight bits, so {0x80, 0, 0, 1}
      // gives 2147483649 rather than a negative value.
      long val2 = (0xFFL & val[ 3]) | (0xFF00L & (val[ 2] << 8)) |
                  (0xFF0000L & (val[ 1] << 16)) | (0xFF000000L & (val[ 0] << 24));

      return 0xFFFFFFFFL & val2;
   }

   public static long dword_From_Little_Endian(byte[] val)
   {
      long val2 = (0xFFL & val[ 0]) | (0xFF00L & (val[ 1] << 8)) |
                  (0xFF0000L & (val[ 2] << 16)) | (0xFF000000L & (val[ 3] << 24));

      return 0xFFFFFFFFL & val2;
   }
}
