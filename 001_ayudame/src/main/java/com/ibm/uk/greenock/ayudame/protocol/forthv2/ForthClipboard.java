package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * A message carrying clipboard contents together with their content type
 */
public class ForthClipboard extends ForthMessage {
    // data fields
    private byte contentType;
    /**
     * Starts empty so that getSendableSize and pack work before any data is set. An unset message
     * serialises to the single content-type byte.
     */
    private byte cbData[] = new byte[0];
    
    // sizes
    private static final int MIN_SIZE = 1;

    
    /**
     * The default constructor. The contents of the message
     * must be instantiated independently
     *
     */
    public ForthClipboard() {
        super();
        messageType = 305;
    }
    
    /**
     * Get the size in bytes of the serialised message
     * @return a number representing the size of the message in bytes
     * 
     * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSendable#getSendableSize()
     */
    public int getSendableSize() {
        // The serialised size is one content-type byte plus the raw data. For example, 40 data
        // bytes give 41.
        return (MIN_SIZE + cbData.length);
    }

    /**
     * Serialise the message into an array of bytes that can be passed to the
     * network layer for sending
     * @return an array of bytes representing the stored values
     * 
     * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSendable#pack()
     */
    public byte[] pack() {
        // Wire layout is byte 0 for the content type, followed by cbData unchanged. There is no
        // length field; the data runs to the end of the packet.
        int index = 0, size = MIN_SIZE + cbData.length;
        byte packet[] = new byte[size];

        packet[index++] = contentType;
        System.arraycopy(cbData, 0, packet, index, cbData.length);
        return packet;
    }

    /**
     * Construct a FORTHv2 clipboard packet (without header) from an
     * array of bytes read from the network layer.
     * @param packet an array of bytes representing the components of a
     * FORTHv2 clipboard packet
     * @throws IllegalArgumentException if the supplied packet is too
     * short to contain a FORTHv2 clipboard packet
     * 
     * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSendable#unpack(byte[])
     */
    public void unpack(byte[] packet) {
        int index = 0;
        // One byte is enough. A packet of exactly one byte yields an empty cbData, not an error.
        if ( (packet == null) || (packet.length < MIN_SIZE) )
            throw new IllegalArgumentException("ForthClipboard");
        contentType = packet[index++];
        // The payload length comes only from the packet length, because the layout has no length
        // field.
        cbData = new byte[packet.length - 1];
        System.arraycopy(packet, index, cbData, 0, cbData.length);
    }
    
    /**
     * Test two FORTH_CLIPBOARD packets for equality
     *
     * @param obj a reference to the other ForthClipboard that it should be
     * compared to
     * @return true if the two objects are equal, false otherwise
     */
    public boolean equals(Object obj) {
    	if (!(obj instanceof ForthClipboard)) {
    		return false;
    	}
    	ForthClipboard forth = (ForthClipboard)obj;
        if (contentType != forth.getContentType()) {
        	return false;
        }
    	// Arrays are compared by content rather than by reference, so two separately unpacked
    	// copies of the same bytes are equal.
    	if (!ByteArrayUtils.compareArrays(cbData, forth.getCbData())) {
    		return false;
    	}
    	return true;
    }

    /* field access and mutator methods follow */
    public byte[] getCbData() {
        // Returns the stored array itself, and setCbData keeps the caller's array. Changes made
        // through either reference are seen by this message.
        return cbData;
    }
    public void setCbData(byte cbData[]) {
        this.cbData = cbData;
    }
    public byte getContentType() {
        return contentType;
    }
    public void setContentType(byte contentType) {
        this.contentType = contentType;
    }
}
