/*
 * Computes a 16-byte digest by chaining blocks: input collects in a 16-byte buffer, and each full
 * block goes through MARS.wordDecrypt under a key expanded from the four-word state, whose output
 * then replaces the state. mhaFinal transforms any partial block, padded with 0xAA, and writes the
 * state big-endian into hashFinal. With the no-argument constructor, call mhaUpdate any number of
 * times and then mhaFinal before reading the hash.
 */
package com.ibm.uk.greenock.ayudame.lib;

public final class MHA
{
   private int[] state = new int[4];
   private byte[] hashFinal = new byte[16];
   private byte[] buffer = new byte[16];   
   private int count = 0;
   private String hashString = null;
   private byte[] input = null;
   public static final int MHA_LENGTH = 16;
      
   static String copyright()
   {
      return "\n\nCopyright Sample Holdings 2007,2009.\n\n";
   }
   
   public MHA()
   {
      this.mhaInit();
   }
   
   /**
    * With null data nothing runs, so hashFinal stays all zero bytes and toString gives 32 '0'
    * characters.
    */
   public MHA(byte[] data)
   {
      this.input = data;
      if (this.input != null) {
         this.mhaInit();
         this.mhaUpdate();
         this.mhaFinal();
      }
   }
   
   public String toString()
   {
      // Built on the first call and cached. Each byte becomes two lowercase hex digits, with a
      // leading 0 for 0..15.
      if (this.hashString == null) {
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < this.hashFinal.length; i++) {
            if ((this.hashFinal[i] < 16) && (this.hashFinal[i] >= 0))
               sb.append("0");
            sb.append(Integer.toHexString(this.hashFinal[i] & 0xFF));
         }
         this.hashString = sb.toString();
      }
      return this.hashString;
   }
   
   public byte[] getHashBytes()
   {
      // Returns the internal array itself, so changes made by a caller alter the stored hash.
      return this.hashFinal;
   }
   
   public byte[] getHashBytesLE()
   {
      byte[] llEndian = new byte[MHA_LENGTH];
      
      // Reverses the bytes in each four-byte group, putting each state word low byte first: 01 02
      // 03 04 becomes 04 03 02 01.
      for (int i = 0; i < MHA_LENGTH; i += 4) {
         llEndian[i] = hashFinal[i + 3];
         llEndian[i+1] = hashFinal[i + 2];
         llEndian[i + 2] = hashFinal[i + 1];
         llEndian[i + 3] = hashFinal[i];
      }
      return llEndian;
   }
   
   private void mhaInit()
   {
      this.state[0] = MARS.getSPosition(0);
      this.state[1] = MARS.getSPosition(64);
      this.state[2] = MARS.getSPosition(128);
      this.state[3] = MARS.getSPosition(256);
      
      this.count = 0;
      for (int i = 0; i < MHA_LENGTH; i++)
         this.buffer[i] = ((byte)0xAA);
   }
   
   private void mhaTransform(byte[] inBuffer)
   {
      int[] expandedKey = new int[MARS.getEKEY_WORDS()];
      int[] block = new int[4];
      
      // The running state is used as the key to decrypt the input block.
      MARS.wordKeySetup(this.state, 4, new int[15], expandedKey);
      
      for (int i = 0; i < 4; i++) {
         // Bytes 0-3 form a big-endian word in block[3] and bytes 12-15 one in block[0]. The 0xFF
         // masks stop negative bytes from sign-extending, and the copy back into state undoes the
         // reversal.
         block[(3 - i)] = ((inBuffer[(4 * i)] & 0xFF) << 24);
         block[(3 - i)] |= ((inBuffer[(4 * i + 1)] & 0xFF) << 16);
         block[(3 - i)] |= ((inBuffer[(4 * i + 2)] & 0xFF) << 8);
         block[(3 - i)] |= (inBuffer[(4 * i + 3)] & 0xFF);
      }
      
      MARS.wordDecrypt(block, expandedKey);
     
      this.state[0] = block[3];
      this.state[1] = block[2];
      this.state[2] = block[1];
      this.state[3] = block[0];
   }
   
   private void mhaUpdate()
   {
      int dataCount = this.input.length;
      
      int dataIndex = 0;
      // Each pass either completes and transforms a block or uses up the data, so the loop ends.
      // For example, with count 10 and 20 new bytes, 6 complete a block and 14 wait with count 14.
      // Empty input does nothing.
      while (dataCount > 0) {
         for (int j = this.count; (j < MHA_LENGTH) && (dataCount > 0); 
                                                   j++,dataCount--) {
            this.buffer[j] = this.input[(dataIndex++)];
            this.count += 1;
         }
         if (this.count == MHA_LENGTH) {
            mhaTransform(buffer);
            this.count = 0;
            for (int i = 0; i < MHA_LENGTH; i++)
               this.buffer[i] = ((byte)0xAA);
         }
      }
   }
   
   public void mhaUpdate(byte[] data)
   {
      // Pieces fed in separate calls hash the same as their concatenation, because count and
      // buffer carry over between calls.
      if (data == null) {
         return;
      }
      this.input = data;
      mhaUpdate();
   }
   
   public void mhaFinal()
   {
      // A length that is a multiple of 16, zero included, adds no padding block, so empty input
      // yields the initial state bytes. With 20 bytes, the last 4 are transformed with twelve 0xAA
      // bytes.
      if (this.count > 0) {
         mhaTransform(buffer);
      }
      
      for (int i = 0; i < 4; i++) {
         this.hashFinal[(4 * i)] = ((byte)(this.state[i] >>> 24 & 0xFF));
         this.hashFinal[(4 * i + 1)] = ((byte)(this.state[i] >>> 16 & 0xFF));
         this.hashFinal[(4 * i + 2)] = ((byte)(this.state[i] >>> 8 & 0xFF));
         this.hashFinal[(4 * i + 3)] = ((byte)(this.state[i] & 0xFF));
      }
      
      for (int i = 0; i < MHA_LENGTH; i++) {
         this.buffer[i] = ((byte)0xAA);
      }
   }
}
