/*
 * ForthPacket pairs a ForthHeader with an optional ForthMessage and can be built in one of two
 * ways. The type-based factory sets the header type and creates an empty message of the matching
 * class, ready for unpack. The message-based factory copies the type from a message that already
 * exists. Both factories set a header, and equals compares packets by header and then by message.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayConnect;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayIdCheck;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayIdResp;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayNoRoute;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayRouteOk;

/**
 * The Packet Factory.
 *
 * Header and ForthMessage are aggregated to form a packet.
 * The packet can be created from a message
 * or from a type from which a message is created.
 *
 */
public final class ForthPacket {

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * Private so that packets come only from the two packetFactory methods, each of which sets a
     * header before returning.
     */
    private ForthPacket() {
        header = null;
        message = null;
    }

    /**
     * Holds the message type along with the payload and compressed sizes; it is set by both
     * factories.
     */
    private ForthHeader header;
    /**
     * Stays null when the type-based factory finds no class for the type, or when a null message
     * is passed in.
     */
    private ForthMessage message;


    /**
     * @return the header
     */
    public ForthHeader getHeader() {
        return header;
    }

    /**
     * @return the message
     */
    public ForthMessage getMessage() {
        return message;
    }

    /**
     * @param header the header to set
     */
    private void setHeader(ForthHeader header) {
        this.header = header;
    }

    /**
     * @param message the message to set
     */
    private void setMessage(ForthMessage message) {
        this.message = message;
    }

    /**
     * Return a packet holding a ForthMessage of the right Class, when
     * given its type. The packet has no message if there isn't a class
     * implemented for the given type.
     *
     * @param type
     * @return ForthPacket matching type
     */
    public static ForthPacket packetFactory(final int type) {
        ForthPacket pkt = new ForthPacket();

        ForthHeader hdr = new ForthHeader();
        ForthMessage message = null;
        pkt.setHeader(hdr);
        // The type is stored even when no case below matches, so a caller can still read an
        // unknown type from the header.
        hdr.setType(type);

        // Maps each wire type number to its message class. Most classes hard-code their own
        // messageType in the constructor. ForthPingMessages (262, 263), ForthFilePathMessages
        // (289, 291, 292) and ForthChatMessages (299, 300) each serve several numbers, so they are
        // given the type. Case order does not matter; 337 sits between 299 and 300 without effect.
        switch (type) {
            case 257:
                message = new ForthSessionStart();
                break;
            case 259:
                message = new ForthSessionAccepted();
                break;
            case 260:
                message = new ForthSessionRefused();
                break;
            case 262:
                message = new ForthPingMessages(type);
                break;
            case 263:
                message = new ForthPingMessages(type);
                break;
            case 264:
                message = new ForthPermRequest();
                break;
            case 265:
                message = new ForthPermResponse();
                break;
            case 266:
                message = new ForthSessionMode();
                break;
            case 267:
                message = new ForthScreenUpdate();
                break;
            case 268:
                message = new ForthChangeRes();
                break;
            case 272:
                message = new ForthMouse();
                break;
            case 273:
                message = new ForthKeyboard();
                break;
            case 276:
                message = new ForthSyncKeyLeds();
                break;
            case 281:
                message = new ForthOpenURL();
                break;
            case 284:
                message = new ForthInjectKeyboard();
                break;
            case 285:
                message = new ForthRunTool();
                break;
            case 286:
                message = new ForthAddTools();
                break;
            case 287:
                message = new ForthValidTools();
                break;
            case 288:
                message = new ForthFileAsk();
                break;
            case 289:
                message = new ForthFilePathMessages(type);
                break;
            case 290:
                message = new ForthFileList();
                break;
            case 291:
                message = new ForthFilePathMessages(type);
                break;
            case 292:
                message = new ForthFilePathMessages(type);
                break;
            case 293:
                message = new ForthFileStart();
                break;
            case 294:
                message = new ForthFileChunk();
                break;
            case 295:
                message = new ForthAskFileChunk();
                break;
            case 296:
                message = new ForthFileEnd();
                break;
            case 297:
                message = new ForthFileAbort();
                break;
            case 298:
                message = new ForthFileError();
                break;
            case 299:
                message = new ForthChatMessages(type);
                break;
            case 337:
                message = new ForthFileAccepted();
                break;
            case 300:
                message = new ForthChatMessages(type);
                break;
            case 301:
                message = new ForthGetSysInfo();
                break;
            case 302:
                message = new ForthSysInfo();
                break;
            case 303:
                message = new ForthSysInfoError();
                break;
            case 305:
                message = new ForthClipboard();
                break;
            case 306:
                message = new ForthGuidanceAction();
                break;
            case 336:
                message = new ForthVolumeList();
                break;
            case 768:
                message = new ForthRecordingStart();
                break;
            case 784:
                message = new ForthRegistryRequest();
                break;
            case 785:
                message = new ForthRegistryEnum();
                break;
            case 786:
                message = new ForthRegistryError();
                break;
            case 777:
                message = new ForthRegistryShortcuts();
                break;
            case 1024:
                message = new ForthGatewayConnect();
                break;
            case 1025:
                message = new ForthGatewayRouteOk();
                break;
            case 1026:
                message = new ForthGatewayNoRoute();
                break;
            case 1027:
                message = new ForthGatewayIdCheck();
                break;
            case 1028:
                message = new ForthGatewayIdResp();
                break;
        }
        // There is no default case, so a number such as 258 or 304 leaves message null and
        // getMessage returns null; callers must check for this.
        if (null != message) {
            pkt.setMessage(message);
        }
        return pkt;
    }

     /**
     * Return a packet for the given ForthMessage
     *
     * @param message
     * @return ForthPacket with message and header
     */
    public static ForthPacket packetFactory(final ForthMessage message) {
        ForthPacket pkt = new ForthPacket();
        ForthHeader hdr = new ForthHeader();
        pkt.setHeader(hdr);
        // This is the placeholder type used when message is null; a non-null message overwrites it
        // on the next line.
        hdr.setType(256);

        if (null != message) {
            // Takes the type from the message itself, so a ForthMouse gives 272 and a
            // ForthGetSysInfo gives 301. The payload and compressed sizes are not set here and
            // stay at zero.
            hdr.setType(message.getMessageType());
            pkt.setMessage(message);
        }
        return pkt;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ForthPacket)) {
            return false;
        }
        ForthPacket p = (ForthPacket) obj;
        // ForthHeader.equals compares only the type, payload size and compressed size, so the
        // reserved fields do not affect packet equality.
        if (!this.header.equals(p.getHeader())) {
            return false;
        }
        // A packet with no message equals another only when that one also has no message; two
        // messages that are both null pass both checks.
        if (null == this.message && null != p.getMessage()) {
            return false;
        }
        // Defers to the message's own equals. The message classes shown reject any other class
        // through instanceof and then compare every decoded field, so a ForthKeyboard never equals
        // a ForthMouse.
        if (null != this.message && !this.message.equals(p.getMessage())) {
            return false;
        }

        return true;
    }
}
