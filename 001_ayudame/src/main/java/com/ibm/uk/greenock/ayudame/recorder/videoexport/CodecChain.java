package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import javax.media.Codec;
import javax.media.Format;

/**
 * An ordered list of JMF codecs plus the format fed to the last one; the empty chain passes JPEG
 * through unchanged.
 */
public class CodecChain {
    
    private Codec[] codecs;
    private String name;
    private Format lastInputFormat;
    
    protected CodecChain(Codec[] codecs, String name, Format lastInputFormat) {
        this.codecs = codecs;
        this.name = name;
        this.lastInputFormat = lastInputFormat;
    }
    
    /**
     * @return the name of this CodecChain
     */
    public String toString() {
        return name;
    }
    
    /**
     * @return the list of Codecs that make up this chain
     */
    public Object[] getCodecs() {
        return codecs;
    }
    
    /**
     * Return the Codec in position codecNumber in the codecs array. Positions in the
     * codecs array increase from left to right
     * 
     * @param codecNumber
     * @return the Codec in codecNumber position, or null if codecNumber is outside the
     *         bounds of the codecs array
     */
    protected Codec getCodec(int codecNumber) {
        if (codecNumber >= 0 && codecNumber <= codecs.length - 1) {
            return codecs[codecNumber];
        } else {
            return null;
        }
    }
    
    /**
     * @return the number of Codecs in this chain
     */
    protected int getLength() {
        return codecs.length;
    }
    
    /**
     * @return a list of output formats that this CodecChain can produce
     */
    protected Format[] getOutputFormats() {
        // An empty chain has no codec to ask; callers treat null as "use the input format as is".
        if (codecs.length == 0) {
            return null;
        }
        // Output formats come from the last codec only, queried with lastInputFormat, so that
        // field must match what the preceding codec emits.
        Codec codec = codecs[codecs.length - 1];
        Format[] outputFormats = codec.getSupportedOutputFormats(lastInputFormat);
        return outputFormats;
    }
}
