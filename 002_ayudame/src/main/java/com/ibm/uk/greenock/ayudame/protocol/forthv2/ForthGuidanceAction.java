package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * Guidance request from the Expert <pre>
 * class TGuidanceAction {
 *   word wCurMouseX
 *   word wCurMouseY
 *   byte bLastEvent      // TWinAction::e*
 *   byte bLastButton     // mouse: TMouseButton::b*
 *   word wMoveDeltaX     // mouse: move/drag/dndstart
 *   word wMoveDeltaY     // mouse: move/drag/dndstart
 * };
 * </pre>
 */
public class ForthGuidanceAction extends ForthMessage {

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    public ForthGuidanceAction() {
        super();
        // Must match the case for 306 in ForthPacket.packetFactory(int).
        this.messageType = 306;

    }

    /**
     * 2 + 2 + 1 + 1 + 2 + 2 = 10 bytes: mouse X, mouse Y, event, button, drag X, drag Y.
     */
    private static int GUIDANCE_SIZE = 10;
    private int xCoordinate;
    private int yCoordinate;
    private byte action;
    private byte button;
    private int xDrag;
    private int yDrag;

    @Override
    public int getSendableSize() {
        return GUIDANCE_SIZE;
    }
    /**
     * Pack will pack the local variables into a byte array.
     * @return the byte array representing the data field of a forth
     * message, for inclusion into a packet.
     */
    @Override
    public byte[] pack() {
        // Field order must follow TGuidanceAction exactly, since the peer reads fixed offsets.
        byte[] pl = new byte[GUIDANCE_SIZE];
        int o=0;

        // Each word takes two bytes, big-endian, hence the offset steps of 2; after the last field
        // the offset is 10.
        ByteArrayUtils.wordToBEBytes(xCoordinate, pl, o);
        o+=2;
        ByteArrayUtils.wordToBEBytes(yCoordinate, pl, o);
        o+=2;
        pl[o++] = action;
        pl[o++] = button;
        ByteArrayUtils.wordToBEBytes(xDrag, pl, o);
        o+=2;
        ByteArrayUtils.wordToBEBytes(yDrag, pl, o);
        o+=2;
        return pl;

    }
    /**
     * Unpack payload into this object.
     * @param payload
     */
    @Override
    public void unpack(byte[] payload) {
        int o = 0;
        // Payloads longer than 10 bytes are accepted and the extra bytes ignored. A null payload
        // throws NullPointerException here, not IllegalArgumentException.
        if (payload.length < GUIDANCE_SIZE) {
            throw new IllegalArgumentException();
        }

        // Reads use the same order and offsets as pack, so the two methods must be changed
        // together.
        xCoordinate = ByteArrayUtils.wordFromBEBytes(payload, o);
        o+=2;
        yCoordinate = ByteArrayUtils.wordFromBEBytes(payload, o);
        o+=2;
        action = payload[o++];
        button = payload[o++];
        xDrag = ByteArrayUtils.wordFromBEBytes(payload, o);
        o+=2;
        yDrag = ByteArrayUtils.wordFromBEBytes(payload, o);
        o+=2;
    }

    /**
     * Determine if this object is equivalent to another of the same class.
     * @param obj
     * @return true if they have the same state (thus describe the same entity)
     */
    @Override
    public boolean equals(Object obj) {
        // All six fields must match.
        if (!(obj instanceof ForthGuidanceAction)) {
            return false;
        }
        ForthGuidanceAction gca = (ForthGuidanceAction) obj;
        if (this.xCoordinate != gca.getXCoordinate()) {
            return false;
        }
        if (this.yCoordinate != gca.getYCoordinate()) {
            return false;
        }
        if (this.action != gca.getAction()) {
            return false;
        }
        if (this.button != gca.getButton()) {
            return false;
        }
        if (this.xDrag != gca.getXDrag()) {
            return false;
        }
        if (this.yDrag != gca.getYDrag()) {
            return false;
        }

        return true;

    }

    /**
     * action is a combination of TWinAction::e*
     * @return the action
     */
    public byte getAction() {
        return action;
    }

    /**
     * action is a combination of TWinAction::e*
     * @param action the action to set
     */
    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * button is TMouseButton::b*
     * @return the button
     */
    public byte getButton() {
        return button;
    }

    /**
     * button is a combination of  TMouseButton::b*
     * @param button the button to set
     */
    public void setButton(byte button) {
        this.button = button;
    }

    /**
     * @return the xCoordinate
     */
    public int getXCoordinate() {
        return xCoordinate;
    }

    /**
     * @param xCoordinate the xCoordinate to set
     */
    public void setXCoordinate(int xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    /**
     * @return the xDrag
     */
    public int getXDrag() {
        return xDrag;
    }

    /**
     * @param xDrag the xDrag to set
     */
    public void setXDrag(int xDrag) {
        this.xDrag = xDrag;
    }

    /**
     * @return the yCoordinate
     */
    public int getYCoordinate() {
        return yCoordinate;
    }

    /**
     * @param yCoordinate the yCoordinate to set
     */
    public void setYCoordinate(int yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    /**
     * @return the yDrag
     */
    public int getYDrag() {
        return yDrag;
    }

    /**
     * @param yDrag the yDrag to set
     */
    public void setYDrag(int yDrag) {
        this.yDrag = yDrag;
    }

}
