package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * The payload description of a single mouse event <pre>
 *    struct CMouseInputEvent {
 *           byte            MouseAction;
 *           WORD            MouseX;
 *           WORD            MouseY;
 *           byte            MouseData;
 * };
 * </pre>
 */
public class ForthMouse extends ForthMessage {

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    public ForthMouse() {
        super();
        // Must match the case for 272 in ForthPacket.packetFactory(int).
        this.messageType = 272;
    }

    /**
     * 1 + 2 + 2 + 1 = 6 bytes: action, X word, Y word, data byte.
     */
    private static int EVENT_SIZE = 6;
    private byte action;
    private int x;
    private int y;
    private byte buttons;

    @Override
    public int getSendableSize() {
        return EVENT_SIZE;
    }
    /**
     * Generate the packed Mouse Input Event stream
     * @return packed payload
     */
    @Override
    public byte[] pack() {
        // Order follows CMouseInputEvent, and the buttons field fills the MouseData byte.
        byte[] payload = new byte[EVENT_SIZE];
        int o=0;
        payload[o++] = action;
        ByteArrayUtils.wordToBEBytes(x, payload, o);
        o+=2;
        ByteArrayUtils.wordToBEBytes(y, payload, o);
        o+=2;
        payload[o++] = buttons;
        return payload;
    }

    /**
     * Reconstruct Mouse Event data
     * @param payload of fortH message
     */
    @Override
    public void unpack(byte[] payload) {
        int o;
        // Payloads longer than 6 bytes are accepted and the extra bytes ignored. A null payload
        // throws NullPointerException here.
        if (payload.length < EVENT_SIZE) {
            throw new IllegalArgumentException();
        }

        o = 0;
        action = payload[o++];
        // Uses the same offsets as pack (1, 3, 5), so the two methods must be changed together.
        x = ByteArrayUtils.wordFromBEBytes(payload, o);
        o+=2;
        y = ByteArrayUtils.wordFromBEBytes(payload, o);
        o+=2;
        buttons = payload[o++];
    }
    /**
     * Is this the same Mouse event as another ForthMouse
     * @param obj
     * @return true if Mouse event states are the same
     */
    @Override
    public boolean equals(Object obj) {
        // All four fields must match.
        if (!(obj instanceof ForthMouse)) {
            return false;
        }
        ForthMouse m = (ForthMouse) obj;
        if (this.action != m.getAction()) {
            return false;
        }
        if (this.x != m.getX()) {
            return false;
        }
        if (this.y != m.getY()) {
            return false;
        }
        if (this.buttons != m.getButtons()) {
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
     * @return the buttons
     */
    public byte getButtons() {
        return buttons;
    }

    /**
     * @param buttons the buttons to set
     */
    public void setButtons(byte buttons) {
        this.buttons = buttons;
    }

    /**
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * @param x the x to set
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return y;
    }

    /**
     * @param y the y to set
     */
    public void setY(int y) {
        this.y = y;
    }

}
