package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import java.io.UnsupportedEncodingException;

/**
 * The payload description of a single keyboard event <pre>
 * class TKeyboardEvent {
 *   byte  Action
 *   byte  EventType
 *   byte  Key
 *   BYTE UnicodeStr[6]
 * };
 * </pre>
 */
public class ForthKeyboard extends ForthMessage {

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    public ForthKeyboard() {
        super();
        // Must match the case for 273 in ForthPacket.packetFactory(int).
        this.messageType = 273;
    }

    private static int CHR_SIZE = 6;
    /**
     * 3 + 6 = 9 bytes: action, event type, key, then the six-byte UnicodeStr field.
     */
    private static int EVENT_SIZE = CHR_SIZE + 3; // action, event type and key bytes
    private byte action;
    private byte eventType;
    private int key;
    private char unicodeChar;

    @Override
    public int getSendableSize() {
        return EVENT_SIZE;
    }
    /**
     * Create TKeyboardEvent message as a byte[] for transport in Forth.
     * @return byte[] describe the message we are.
     */
    @Override
    public byte[] pack() {
        byte[] payload = new byte[EVENT_SIZE];
        int o = 0;
        byte[] unicode;

        payload[o++] = action;
        payload[o++] = eventType;
        // Only the low 8 bits of key are sent; for example, 0x141 goes out as 0x41.
        payload[o++] = (byte) key;

        try {
            // The encoded character is copied into the six-byte field, and unused bytes stay zero.
            // An encoding longer than six bytes makes arraycopy throw IndexOutOfBoundsException.
            unicode = Character.toString(unicodeChar).getBytes(ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException ex) {
            unicode = Character.toString(unicodeChar).getBytes();
        }
        System.arraycopy(unicode, 0, payload, o, unicode.length);
        return payload;
    }

    /**
     * Unpacker for TKeyboardEvent
     * @param payload of fortH message
     */
    @Override
    public void unpack(byte[] payload) {
        int o;
        if (payload.length < EVENT_SIZE) {
            throw new IllegalArgumentException();
        }

        o = 0;
        action = payload[o++];
        eventType = payload[o++];
        // The byte is read as unsigned, so wire values 0x80 to 0xFF unpack as 128 to 255;
        // for example, 0xFF becomes 255.
        key = payload[o++] & 0xFF;
        byte[] unicode = new byte[CHR_SIZE];
        System.arraycopy(payload, o, unicode, 0, unicode.length);
        try {
            // All six bytes are decoded, but only the first char is kept. Characters from zero
            // padding or any later bytes are dropped.
            unicodeChar = new String(payload, o, CHR_SIZE, ForthConstants.ENCODING).charAt(0);
        } catch (UnsupportedEncodingException ex) {
            unicodeChar = new String(payload, o, CHR_SIZE).charAt(0);
        }
    }

    /**
     * Is this another object with the same keyboard event
     * @param obj
     * @return true if this describes the same state as the other
     */
    @Override
    public boolean equals(Object obj) {
        // Action, event type, key and character must all match.
        if (!(obj instanceof ForthKeyboard)) {
            return false;
        }
        ForthKeyboard m = (ForthKeyboard) obj;

        if (this.action != m.getAction()) {
            return false;
        }
        if (this.eventType != m.getEventType()) {
            return false;
        }
        if (this.key != m.getKey()) {
            return false;
        }
        if (this.unicodeChar != m.getUnicodeChar()) {
            return false;
        }

        return true;
    }

    /**
     * @return the action
     */
    public byte getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * @return the key
     */
    public int getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(int key) {
        this.key = key;
    }

    /**
     * @return the eventType
     */
    public byte getEventType() {
        return eventType;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setEventType(byte eventType) {
        this.eventType = eventType;
    }

    /**
     * @return the unicodeChar
     */
    public char getUnicodeChar() {
        return unicodeChar;
    }

    /**
     * @param unicodeChar the unicodeChar to set
     */
    public void setUnicodeChar(char unicodeChar) {
        this.unicodeChar = unicodeChar;
    }

}
