/*
 * Worker thread that drains recorded packets from a ReaderThread, turns each packet of type 0 into
 * a ForthScreenUpdate and hands it to the VideoExporter, counting one analysing step per packet. A
 * null packet marks the end of the recording: the loop ends and calls endAnalysing, which then
 * runs the transcoding on this same thread. stopThread clears running and interrupts, so the loop
 * exits at its next check.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.ReaderThread;
import com.ibm.uk.greenock.ayudame.recorder.RecorderPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VideoExportPlayerThread extends Thread{

   private ReaderThread rt;
   private VideoExporter ve;
   private boolean running;
   private ProgressHandler progressHandler;
   
   protected VideoExportPlayerThread(ReaderThread rt, VideoExporter ve, ProgressHandler progressHandler) {
      this.rt = rt;
      this.ve = ve;
      this.running = true;
      this.progressHandler = progressHandler;
   }
   
   public void start() {
      this.running = true;
      super.start();
   }

   public void run() {
      
      
      while(this.running) {
         synchronized (this) {
            RecorderPacket tmpEntry = rt.getEntry();
            
            if (tmpEntry == null) {
               this.running = false;
               ve.endAnalysing();
               break;               
            }
           
           // Only packets of type 0 carry a screen update; packets of other types are consumed and
           // ignored.
           if (tmpEntry.getType() ==  0) {

              
              byte [] data = tmpEntry.getData();
              
              String element = new String();
              String attributes[] = new String[5];
              int k = 0;
              
              // Extraction of Tile Coords and Size
              
              int i;
              // Each byte is decoded alone as a one-character string: an 'a' closes the current
              // attribute, and any other byte is appended to it. For "10a20a30a40a50a" followed by
              // image bytes, the attributes are 10, 20, 30, 40 and 50, and the scan stops with i
              // on the fifth 'a'.
              for (i=0; i<data.length; i++) {
               byte b[] = new byte [1];
               b[0] = data [i];
               String tmpString = new String(b);
               if (tmpString.startsWith("a")) {
                  attributes[k] = element;
                  k++;
                  element = new String ();
               }else {
                  element += tmpString; 
               }
               
               if (k==5) {
                  break;
               } 
               
              }
              // Skip the separator after the last attribute
              i++;
              
              // Copy the JPEG payload
              
              byte b [] = new byte [data.length - i];
              System.arraycopy (data, i, b, 0, data.length - i);
              ByteArrayOutputStream bos = new ByteArrayOutputStream ();
              try {
               bos.write(b);
            } catch (IOException e) {continue;}
              
              
              ForthScreenUpdate su = null;
              
              
              // Creation of the Tile with JPEG image as payload
                                          
              su = new ForthScreenUpdate(Integer.parseInt(attributes[0]),
                      Integer.parseInt(attributes[1]),
                      Integer.parseInt(attributes[2]),
                      Integer.parseInt(attributes[3]),
                      Integer.parseInt(attributes[4]),
                      bos);
              
              
              // The update is forwarded with the packet's recorded timestamp, and progress
              // advances by one for each converted packet.
              ve.newScreenUpdate(su, tmpEntry.getTimestamp());
              progressHandler.incAnalysing(1);
           }
            
         }
      }
   
   }

   /**
    * Clearing running ends the loop at its next check; the interrupt also wakes the thread if it
    * is sleeping or waiting.
    */
   public void stopThread() {
      this.running = false;
      this.interrupt();
   }
}
