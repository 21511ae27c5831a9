/*
 * Builds the list of codec chains that the export step can offer for a given frame size and rate,
 * starting from JPEG frames. The first two chains are a JPEG chain with no codecs and a
 * JPEG-to-RGB decode chain. YUV and H.263 chains are added when their codecs accept the formats,
 * and on Windows a VCM chain is added as well. The result sits in the public codecChains array,
 * which getCodecChains hands out and getFormatsForCodecChain queries for the last codec's output
 * formats.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import com.ibm.media.codec.video.h263.NativeEncoder;
import com.sun.media.codec.video.colorspace.JavaRGBToYUV;
import com.sun.media.codec.video.jpeg.NativeDecoder;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.media.Codec;
import javax.media.Format;
import javax.media.format.VideoFormat;

public class CodecManager {
    
    public CodecChain[] codecChains;
    
    public CodecManager() {
        // Starts from 320x240 at 1 frame per second; a later updateChains call with real
        // dimensions replaces the whole array.
        updateChains(320, 240, 1);
    }
    
    public void updateChains(int width, int height, int fps) {
        ArrayList codecChainVector = new ArrayList();
        
        // The maximum data length is width*height bytes, for example 320*240 = 76800 with the
        // defaults.
        VideoFormat jpegFormat = new VideoFormat("jpeg", new Dimension(
                width, height), width * height, Format.byteArray, fps);
        // With an empty codec array, getOutputFormats returns null, which getFormatsForCodecChain
        // turns into "Default".
        codecChainVector.add(new CodecChain(new Codec[] {}, "JPEG Video", jpegFormat));
        
        NativeDecoder decoder = new NativeDecoder();
        decoder.setInputFormat(jpegFormat);
        Format[] rgbOutputFormats = decoder.getSupportedOutputFormats(jpegFormat);
        // Picks the decoder's second supported RGB output, so the choice depends on the order of
        // that list; this step sits outside any try block.
        Format rgbOutputFormat = rgbOutputFormats[1];
        decoder.setOutputFormat(rgbOutputFormat);
        // The stored format is the decoder's input, because CodecChain asks its last codec for
        // outputs given this format.
        codecChainVector.add(new CodecChain(new Codec[] { decoder }, "Raw RGB", jpegFormat));
        
        // An exception anywhere here skips every chain not yet added; the H.263 encoder is fed by
        // the converter, so it cannot be added without YUV.
        try { // Test for YUV
            JavaRGBToYUV converter = new JavaRGBToYUV();
            converter.setInputFormat(rgbOutputFormat);
            Format[] yuvOutputFormats = converter.getSupportedOutputFormats(rgbOutputFormat);
            Format yuvOutputFormat = yuvOutputFormats[0];
            converter.setOutputFormat(yuvOutputFormat);
            // One decoder instance is shared by all the decoding chains, so its configured formats
            // are common to them.
            codecChainVector.add(new CodecChain(new Codec[] { decoder,
                    converter }, "Raw YUV", rgbOutputFormat));
            
            NativeEncoder encoder = new NativeEncoder();
            encoder.setInputFormat(yuvOutputFormat);
            Format[] h263OutputFormats = encoder
                    .getSupportedOutputFormats(yuvOutputFormat);
            Format h263OutputFormat = h263OutputFormats[0];
            encoder.setOutputFormat(h263OutputFormat);
            codecChainVector.add(new CodecChain(new Codec[] { decoder,
                    converter, encoder }, "H.263", yuvOutputFormat));
        } catch (Exception e) {
            // YUV not available: Do nothing
        }
        
        // The VCM encoder is tried only when os.name begins with "Windows".
        if(System.getProperty("os.name").startsWith("Windows")) {
        try { // Test for VCM
            com.sun.media.codec.video.vcm.NativeEncoder encoder = new com.sun.media.codec.video.vcm.NativeEncoder();
            encoder.setInputFormat(rgbOutputFormat);
            Format[] vcmOutputFormats = encoder
                    .getSupportedOutputFormats(rgbOutputFormat);
            Format vcmOutputFormat = vcmOutputFormats[0];
            encoder.setOutputFormat(vcmOutputFormat);
            codecChainVector.add(new CodecChain(new Codec[] { decoder,
                    encoder }, "VCM", rgbOutputFormat));
        } catch (Exception e) {
            // VCM not available: Do nothing
        }}
        
        // Copies the list into a typed array and replaces any earlier array wholesale.
        codecChains = new CodecChain[codecChainVector.size()];
        for (int i = 0; i < codecChains.length; i++) {
            codecChains[i] = (CodecChain) codecChainVector.get(i);
        }
    }
    
    public Object[] getCodecChains() {
        return codecChains;
    }
    
    /**
     * Anything that is not a CodecChain, null included, yields the single item "None".
     */
    public Object[] getFormatsForCodecChain(Object chain) {
        if (!(chain instanceof CodecChain)) {
            return new String[] { "None" };
        }
        CodecChain codecChain = (CodecChain) chain;
        Format[] formats = codecChain.getOutputFormats();
        
        if (formats == null) {
            return new String[] { "Default" };
        }
        return formats;
    }
    
}
