package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * This class corresponds to the Forth Run Tool message, 
 * described in the FORTH protocol specifications.
 *
 */
public class ForthRunTool extends ForthMessage
{
  /**
   * Fixed length of the message payload for this packet type.
   */
  private final static int MSG_SIZE = 2;
  
  /**
   * The id of the tool to start on the remote console
   */
  private int toolId;
  
  public ForthRunTool ()
  {
    this.messageType = 285;
  }
  
  /**
   * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage#getSendableSize()
   */
  @Override
  public int getSendableSize ()
  {
    return MSG_SIZE;
  }
  
  /**
   * This method packs the object into an array of bytes.  The resulting array
   * is suitable for sending as the payload portion of a ForthPacket.
   * 
   * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage#pack()
   */
  @Override
  public byte[] pack ()
  {
    byte[] data = new byte[MSG_SIZE];
    
    int idx = 0;
    
    ByteArrayUtils.wordToBEBytes(this.toolId, data, idx);
    
    return data;
  }
  
  /**
   * This method unpacks the object from the supplied array of bytes.  The
   * array should be identical to the payload portion of a ForthPacket, 
   * excluding the packet header.
   * 
   * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage#unpack(byte[])
   */
  @Override
  public void unpack (byte[] data)
  {
    // Needs the two id bytes; any bytes after them are ignored.
    if (data == null || data.length < MSG_SIZE)
    {
      throw new IllegalArgumentException ("ForthRunTool");
    }
    
    int idx = 0;
    
    this.toolId = ByteArrayUtils.wordFromBEBytes(data, idx);
  }
  
  /**
   * Equality depends only on the tool id.
   */
  public boolean equals(Object arg0)
  {
    if (!(arg0 instanceof ForthRunTool)) return false;
    
    ForthRunTool rt = (ForthRunTool) arg0;
    
    if (this.toolId != rt.getToolId()) return false;
    
    return true;
}
  /**
   * @return Returns the toolId.
   */
  public int getToolId ()
  {
    return toolId;
  }

  /**
   * @param toolId The toolId to set.
   */
  public void setToolId (int toolId)
  {
    this.toolId = toolId;
  }

}
