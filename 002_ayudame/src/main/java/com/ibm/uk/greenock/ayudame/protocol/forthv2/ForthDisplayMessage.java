/*
 * Converts a message id and an ordered list of string parameters to and from a length-prefixed
 * byte layout. pack writes a two-byte big-endian id length, the id bytes and a one-byte parameter
 * count, then a two-byte length and the bytes for each parameter. unpack reads that same layout
 * back into the two fields, so the two methods must change together. Strings use
 * ForthConstants.ENCODING and fall back to the platform default charset if that encoding is
 * unsupported.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * Message carrying a message id and a list of string parameters.
 */
public class ForthDisplayMessage extends ForthMessage {
    /**
     * Fixed overhead of the layout: the two-byte id length word plus the one-byte parameter count.
     */
    private static final int MSG_SIZE = 3;
    
    private String messageId;
    /**
     * Starts empty so pack works when only an id has been set.
     */
    private String[] msgParams = new String[0];
    
    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }
    
    /**
     * Default constructor.
     */
    public ForthDisplayMessage() {
        this.messageType = 0x015E;
    }
    
    /**
     * Gives only the fixed header size, whatever the lengths of the id and parameters.
     */
    public int getSendableSize() {
        
        return MSG_SIZE;
    }
    
    public byte[] pack() {

        int off = 0;
        // Each parameter is encoded once up front so the total length is known before the output
        // array is allocated.
        byte[][] buf = new byte[msgParams.length][];
        int paramSize = 0;
        
        // pre-calculate buffers and buffer sizes
        for (int i = 0; i < buf.length; i++) {
            try {
                buf[i] = msgParams[i].getBytes(ForthConstants.ENCODING);
            } catch (UnsupportedEncodingException e) {
                buf[i] = msgParams[i].getBytes();
            }
            paramSize += buf[i].length;
        }
        
        byte msgBuf[];
        try {
            msgBuf = messageId.getBytes(ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException e1) {
            msgBuf = messageId.getBytes();
        }
        // Each parameter adds a two-byte length word; for example, an id encoding to 4 bytes with
        // parameters of 1 and 5 bytes gives 3 + 4 + 2*2 + 6 = 17 bytes.
        byte[] bytes = new byte[MSG_SIZE + msgBuf.length + (buf.length * 2) + paramSize];
        
        ByteArrayUtils.wordToBEBytes(msgBuf.length, bytes, off);
        off += 2;
        System.arraycopy(msgBuf, 0, bytes, off, msgBuf.length);
        off += msgBuf.length;
        bytes[off++] = (byte) buf.length;
        
        for (int i = 0; i < buf.length; i++) {
            ByteArrayUtils.wordToBEBytes(buf[i].length, bytes, off);
            off += 2;
            System.arraycopy(buf[i], 0, bytes, off, buf[i].length);
            off += buf[i].length;
        }
        
        return bytes;
    }
    
    public void unpack(byte[] data) {
    
        // The id length word and the count byte must both be present, even for an empty id.
        if (data == null || data.length < MSG_SIZE)
            throw new IllegalArgumentException("ForthDisplayMessage");
        
        int off = 0;
        int msgSize = ByteArrayUtils.wordFromBEBytes(data, off);
        off += 2;
        
        // Keeps at least one byte after the id for the parameter count; for example, 10 bytes of
        // data allow an id of at most 7 bytes.
        if (msgSize < 0 || msgSize > data.length - off - 1)
            throw new IllegalArgumentException("ForthDisplayMessage");
        
        try {
            messageId = new String(data, off, msgSize, ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException e1) {
            messageId = new String(data, off, msgSize);
        }
        
        off += msgSize;
        // Masked so the count reads as 0 to 255 rather than as a negative byte.
        int numParams = data[off++] & 0xFF;
        msgParams = new String[numParams];
        
        for (int i = 0; i < numParams; i++) {
            // Each parameter needs its two-byte length word before its bytes; any bytes after the
            // last parameter are not read.
            if (data.length - off < 2)
                throw new IllegalArgumentException("ForthDisplayMessage");
            msgSize = ByteArrayUtils.wordFromBEBytes(data, off);
            off += 2;
            if (msgSize < 0 || msgSize > data.length - off)
                throw new IllegalArgumentException("ForthDisplayMessage");
            try {
                msgParams[i] = new String(data, off, msgSize, ForthConstants.ENCODING);
            } catch (UnsupportedEncodingException e) {
                msgParams[i] = new String(data, off, msgSize);
            }
            off += msgSize;
        }
    }
    
    /*
     * java.lang.Object
     */
    public boolean equals(Object o) {
        
        if (!(o instanceof ForthDisplayMessage))
            return false;
        
        ForthDisplayMessage msg = (ForthDisplayMessage) o;
        
        // Ids are compared first, then parameter counts, then each parameter in order; all must
        // match.
        if (!messageId.equals(msg.getMessageId()))
            return false;
        
        String[] params = msg.getMsgParams();
        
        if (msgParams.length != params.length)
            return false;
        
        for (int i = 0; i < params.length; i++)
            if (!msgParams[i].equals(params[i]))
                return false;
        
        return true;
    }
    
    /**
     * @return the messageId
     */
    public String getMessageId() {
    
        return messageId;
    }
    
    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
    
        this.messageId = messageId;
    }
    
    /**
     * @return the msgParams
     */
    public String[] getMsgParams() {
    
        // Returns the stored array itself, so changes made by the caller alter this message.
        return msgParams;
    }
    
    /**
     * @param msgParams the msgParams to set
     */
    public void setMsgParams(String[] msgParams) {
    
        this.msgParams = msgParams;
    }
}
