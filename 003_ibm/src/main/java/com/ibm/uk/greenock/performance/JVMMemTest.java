/*
 * Probes the JVM heap: testMemory allocates megabyte blocks and reports the heap size reached, and
 * flushMemory fills the heap with halving chunks until allocation fails.
 */
package com.ibm.uk.greenock.performance;

import java.util.Vector;

public class JVMMemTest {
  public final static int MEGABYTE = 1024 * 1024;
public JVMMemTest() {
  super();
}
public static long testMemory( int allocationUnit ) {

  Object obj[] = new Object[allocationUnit];
  
  try {
    // Stops quietly at the first OutOfMemoryError; allocationUnit 64 tries at most 64 one-megabyte
    // arrays.
    for( int allocate = 0; allocate < obj.length; ++allocate ) obj[allocate] = new byte[MEGABYTE];
  } catch( OutOfMemoryError e ) {
  }
  
  // This is the total heap the runtime holds after the allocations, not the free memory.
  long memAvail = Runtime.getRuntime().totalMemory();
  
  obj = null; 
  
  return( memAvail );
}
public static void flushMemory() {
  Vector flushMem = new Vector();
  
  int chunkSize = MEGABYTE;
  int iterations = 0;
  
  // Fill the heap with ever smaller chunks until no more memory can be allocated
  while( chunkSize > 1 ) {
    try {
      while( true ) {
        flushMem.addElement( new byte[chunkSize] );
        ++iterations;
      }
    } catch( OutOfMemoryError e ) {
      // Chunks halve from 1 MB; the last pass fills with 2-byte arrays, then chunkSize becomes 1
      // and the loop ends.
      chunkSize >>= 1;
    }
  }
  
  // Dropping the only reference lets the collector reclaim every filled chunk.
  flushMem = null;
  
  flushMem = new Vector();
}
}
