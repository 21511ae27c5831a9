package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import java.util.LinkedList;

/**
 * The PacketBuffer class is used to store incoming packets so that they are
 * available for later processing.
 *
 */
public class PacketBuffer {

  static String copyright() {
    return "\n\n" //$NON-NLS-1$ 
      + "Copyright IBM Corp. 2007,2009." //$NON-NLS-1$ 
      + "\n\n"; //$NON-NLS-1$  	  
  }

  private LinkedList buffer; // Private since in-class only.
  private boolean released = false; // Set by releaseReaders; an empty buffer then returns null.
  
  /**
   * Constructor. Set up the buffer.
   */
  public PacketBuffer() { 
    buffer = new LinkedList(); 
 }

  /**
   * Get the next packet in the buffer. Blocks until data is present.
   * @return An instance of a ForthPacket class, or null if interrupted or released.
   */
  public synchronized ForthPacket getNextPacket() {
    ForthPacket returnPacket = null;
    
    // Loops rather than waiting once, so a wake-up from another reader that takes the packet
    // first sends this thread back to waiting; a call to releaseReaders ends the wait with null.
    while (buffer.isEmpty()) {
      if (released) {
        return null;
      }
      try {
        wait();
      } catch (InterruptedException ie) {
        // An interrupt ends the wait with null, even if packets are queued by then.
        return null;
      }
    }
      
    return (ForthPacket) buffer.removeFirst();
  }
    
  /**
   * Add a packet to the buffer and wake up waiting readers.
   * @param newPacket The packet to add.
   */
  public synchronized void addPacket(ForthPacket newPacket) {
    buffer.addLast(newPacket);
    // Wakes every waiting reader; only one gets this packet and the others wait again.
    notifyAll();
  }
  
  /**
   * Notify all threads that may be waiting on data.
   */
  public synchronized void releaseReaders() {
    // Wakes waiting readers without adding data; they return null unless the buffer has since
    // filled.
    released = true;
    notifyAll();
  }
}
