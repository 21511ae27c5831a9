/*
 * Turns the JPEG frames supplied by an ImageDataSource into a video file with the Java Media
 * Framework. jpegToQuicktime writes a QuickTime file, and jpegToCompressedVideo writes a QuickTime
 * or AVI file through a chosen codec chain, format and quality. Both move a Processor through
 * configure and realize, connect its output to a DataSink on a file locator, and start both. The
 * class listens to its own processor and sink: controllerUpdate wakes waitForState through
 * waitSync and stateTransitionOK, and dataSinkUpdate wakes waitForFileDone through waitFileSync,
 * fileDone and fileSuccess. Because these flags live on the instance, one conversion must finish
 * before the next starts on the same object.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.io.File;
import java.io.IOException;

import javax.media.Codec;
import javax.media.ConfigureCompleteEvent;
import javax.media.Control;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NotConfiguredError;
import javax.media.Owned;
import javax.media.PrefetchCompleteEvent;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.UnsupportedPlugInException;
import javax.media.control.QualityControl;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

public class Transcoder implements ControllerListener, DataSinkListener {

   /**
    * Set only by jpegToQuicktime; jpegToCompressedVideo does not replace it, so getProgressHandler
    * returns null until jpegToQuicktime has run once.
    */
   private ProgressHandler progressHandler;
   
   Object waitSync = new Object();  // lock used to wait for processor state transitions
   /**
    * Cleared by a ResourceUnavailableEvent and set again by any configure, realize or prefetch
    * completion; while it is false, waitForState returns false at once without waiting.
    */
   boolean stateTransitionOK = true;
   /**
    * Monitor for the file writer: dataSinkUpdate sets fileDone, also clears fileSuccess on a sink
    * error, then notifies waitForFileDone.
    */
   Object waitFileSync = new Object();
   boolean fileDone = false;
   /**
    * After a failed write the caller resets this to true before throwing, so the next conversion
    * does not inherit the failure.
    */
   boolean fileSuccess = true;

   
   
   /**
    * @return Returns the progressHandler.
    */
   public ProgressHandler getProgressHandler() {
      return progressHandler;
   }
   
   
   /**
    * Runs the whole QuickTime export on the calling thread and returns only after the data sink
    * reports end of stream or an error; setup and write failures surface as a VideoExportException
    * typed by stage.
    */
   public void jpegToQuicktime(ParametersBean parametersBean, ProgressHandler progressHandler) throws VideoExportException{
      
      this.progressHandler = progressHandler;
      ImageDataSource iMDataSoruce = new ImageDataSource( parametersBean,
            "jpeg", progressHandler, 1);
      
      Processor processor = null;
      MediaLocator outputMediaLocator = null;
      DataSource outputDataSource = null;
      DataSink dataSink = null;
      
      // A colon after the first character is read as a drive path: for "C:\out\a.mov" the first
      // three characters are dropped and the locator becomes "file:/C:/out\a.mov"; other paths are
      // made absolute under the "file:" scheme.
      if(parametersBean.getExportFile().indexOf(":") > 0) {
         outputMediaLocator = new MediaLocator("file:/" + parametersBean.getExportFile().charAt(0) + ":/" + parametersBean.getExportFile().substring(3));
      }else {
         outputMediaLocator = new MediaLocator("file:" + new File(parametersBean.getExportFile()).getAbsolutePath());
      }
      
      
      try {
         processor = Manager.createProcessor(iMDataSoruce);
      } catch (Exception e) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSOR_CREATION_FAILED);
      }
      
      // Registered before configure, because configure is asynchronous and its completion event
      // must reach this listener.
      processor.addControllerListener(this);      
      
      processor.configure();
      
      // configure() returns immediately; waitForState blocks on waitSync until the processor
      // reports Configured or a resource failure clears stateTransitionOK.
      if (!waitForState(processor, processor.Configured)) {
          throw new VideoExportException(VideoExportException.TYPE_ZIP_FILE_CREATION_FAILED);
      }
      
      //Wait for the processor to be configured
      try {
          // Extra polling every 100 ms until the state reads Configured; an interrupt ends the
          // method without an exception.
          while(processor.getState() != processor.Configured)
             Thread.sleep(100);
       }catch(InterruptedException e) {return;} 

      
      TrackControl trackControls[] = processor.getTrackControls();      
      // Only the first track is inspected, so the data source must expose at least one track; a
      // null or empty list of formats for it aborts the export.
      Format supportedFormats[] = trackControls[0].getSupportedFormats();
      if ( supportedFormats == null || supportedFormats.length <= 0) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_MUX_SUPPORTED_FORMATS);
      }

      
      // The content type is set while Configured and before realize, since the processor builds
      // its output for this descriptor during realize.
      processor.setContentDescriptor(new ContentDescriptor("video.quicktime"));
      

      processor.realize();
      if (!waitForState(processor, processor.Realized)) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSOR_REALIZATION_FAILED);
      }
      
      // The output data source is only available once Realized; null means there is no stream to
      // write.
      if ((outputDataSource = processor.getDataOutput()) == null) {
          throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_DATASINK_CREATION_FAILED);
      }
      
      try {
         // Any exception while creating or opening the sink, such as an unwritable locator or
         // unsupported content, is reported as a data sink failure.
         dataSink = Manager.createDataSink(outputDataSource, outputMediaLocator);
         dataSink.open();
       } catch (Exception e) {
           throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_DATASINK_CREATION_FAILED);
       }
      
      if ( dataSink == null) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_DATASINK_CREATION_FAILED);
      }
      
      // The listener and the fileDone reset come before start, so an end-of-stream event raised
      // while writing is neither missed nor confused with the previous run's.
      dataSink.addDataSinkListener(this);
      fileDone = false;
      
      try {
         processor.start();
         dataSink.start();
       } catch (IOException e) {
           throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSING_ERROR);
       }
      
      // Blocks until dataSinkUpdate marks the file done; success is then read from fileSuccess
      // rather than from the return value.
      waitForFileDone();
      
      try {
         // The sink is closed whatever the outcome; errors while closing are only printed.
         dataSink.close();
      } catch (Exception e) {e.printStackTrace();}
      if (!fileSuccess) {
         fileSuccess = true;
         processor.removeControllerListener(this);
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSING_ERROR);
      }
      
      // Removing the listener after a completed run stops later events from this processor
      // reaching the shared flags.
      processor.removeControllerListener(this);
      
   }


    /**
     * Waits on waitSync until the processor reaches the requested state or stateTransitionOK turns
     * false, rechecking the state after each notify; an interrupt just ends the wait. Returns
     * stateTransitionOK, so reaching the state with the flag still true yields true.
     */
    private boolean waitForState(Processor p, int state) {
         synchronized (waitSync) {
             try {
                 while (p.getState() != state && stateTransitionOK)
                     waitSync.wait();
             } catch (Exception e) {}
         }
         return stateTransitionOK;
     }
    
    /**
     * Controller Listener.
     */
    public void controllerUpdate(ControllerEvent evt) {
        
        // All three completions only wake the waiter, which rechecks the actual state itself.
        if (evt instanceof ConfigureCompleteEvent ||
            evt instanceof RealizeCompleteEvent ||
            evt instanceof PrefetchCompleteEvent) {
            synchronized (waitSync) {
                stateTransitionOK = true;
                waitSync.notifyAll();
            }
        } else if (evt instanceof ResourceUnavailableEvent) {
            synchronized (waitSync) {
                stateTransitionOK = false;
                waitSync.notifyAll();
            }
        } else if (evt instanceof EndOfMediaEvent) {
            evt.getSourceController().stop();
            evt.getSourceController().close();
        }
    }

    
    /**
     * Both end of stream and a sink error set fileDone and end this wait; the result reflects
     * fileSuccess.
     */
    private boolean waitForFileDone() {
       synchronized (waitFileSync) {
           try {
               while (!fileDone)
                   waitFileSync.wait();
           } catch (Exception e) {}
       }
       return fileSuccess;
   }
   

   /**
    * Event handler for the file writer.
    */
   public void dataSinkUpdate(DataSinkEvent evt) {
       
       if (evt instanceof EndOfStreamEvent) {
           synchronized (waitFileSync) {
               fileDone = true;
               waitFileSync.notifyAll();
           }
       } else if (evt instanceof DataSinkErrorEvent) {
           synchronized (waitFileSync) {
               fileDone = true;
               fileSuccess = false;
               waitFileSync.notifyAll();
           }
       }
   }

   /**
    * Same pipeline as jpegToQuicktime on the compressed target path, with a codec chain, track
    * format, container choice and JPEG quality applied between configure and data sink creation.
    * The given handler only goes to the data source and does not replace progressHandler.
    */
   public void jpegToCompressedVideo(ParametersBean parametersBean, ProgressHandler progressHandler2) throws VideoExportException {
      
      ImageDataSource iMDataSoruce = new ImageDataSource( parametersBean,
            "jpeg", progressHandler2, 2);
      
      Processor processor;
      MediaLocator outputMediaLocator = null;
      DataSource outputDataSource;
      DataSink dataSink;
      
      // Same drive-letter handling as in jpegToQuicktime, applied to the compressed output path.
      if( parametersBean.getExportCompressedFile().indexOf(":") > 0) {
         outputMediaLocator = new MediaLocator("file:/" + parametersBean.getExportCompressedFile().charAt(0) + ":/" + parametersBean.getExportCompressedFile().substring(3)); 
      }else {
         outputMediaLocator = new MediaLocator("file:" + new File(parametersBean.getExportCompressedFile()).getAbsolutePath()); 
      }
      
      
      try {
         processor = Manager.createProcessor(iMDataSoruce);
      } catch (Exception e) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSOR_CREATION_FAILED);
      }
      
      processor.addControllerListener(this);      
      
      processor.configure();
      if (!waitForState(processor, processor.Configured)) {
          throw new VideoExportException(VideoExportException.TYPE_ZIP_FILE_CREATION_FAILED);
      }

      //Wait for the processor to be configured
      try {
          // Polls every 10 ms here; an interrupt returns without an exception.
          while(processor.getState() != processor.Configured)
             Thread.sleep(10);
      }catch(InterruptedException e) {return;}
      
      TrackControl trackControls[] = processor.getTrackControls();
      
      
      Format supportedFormats[] = trackControls[0].getSupportedFormats();
      if ( supportedFormats == null || supportedFormats.length <= 0) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_MUX_SUPPORTED_FORMATS);
      }
      
      
      try{         
         // The codec chain object from the parameters is cast to CodecChain. An empty array leaves
         // the processor's own codec choice in place; a non-empty one is set on the first track
         // while it is still Configured.
         Codec[] codecs = (Codec[]) ((CodecChain) parametersBean.getExportCompressedCodecChain()).getCodecs(); 
         if(codecs.length > 0) {
            trackControls[0].setCodecChain(codecs);
         }
      }catch (UnsupportedPlugInException e) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_UNSUPPORTED_CODEC);
      }catch(NotConfiguredError e) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSOR_CONFIGURATION_FAILED);
      }
           
      
      // instanceof also rejects null, so the track format changes only when a Format was supplied.
      if( parametersBean.getExportCompressedFormat() instanceof Format) {
         trackControls[0].setFormat((Format) parametersBean.getExportCompressedFormat());
      }

      
      // A content value of 1 selects a QuickTime container; any other value selects AVI.
      processor.setContentDescriptor(new ContentDescriptor( parametersBean.getExportContent() == 1? 
            "video.quicktime":"video.x_msvideo"));
      
      
      processor.realize();
      if (!waitForState(processor, processor.Realized)) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSOR_REALIZATION_FAILED);
      }
      
      
      // Searches the realized controls for a QualityControl owned by a Codec that can output JPEG
      // and applies the requested quality to the first one found; if none matches, quality stays
      // at its default.
      Control [] controls = processor.getControls();
      QualityControl qualityControl = null;
      VideoFormat validFormat = new VideoFormat(VideoFormat.JPEG);
      Format[] formats;
      
      for (int i=0; i<controls.length; i++) {

          if (!(controls[i] instanceof QualityControl) ||
              !(controls[i] instanceof Owned)) {
              continue;
          }

          Object owner = ((Owned)controls[i]).getOwner();

          if (!(owner instanceof Codec))
              continue;

          // A null input asks the codec for every output format it can produce, not only those for
          // one input.
          formats = ((Codec)owner).getSupportedOutputFormats(null);

          for (int j=0; j<formats.length; j++) {
              if (formats[j].matches(validFormat)) {
                  qualityControl = (QualityControl)controls[i];
                  qualityControl.setQuality(parametersBean.getProcessQuality());
                  break;
              }
          }

          // Stops at the first matching control, so the quality is applied to a single codec.
          if (qualityControl != null)
              break;
      }
      
      
      if ((outputDataSource = processor.getDataOutput()) == null) {
          throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_DATASINK_CREATION_FAILED);
      }
      
      
      try {
         dataSink = Manager.createDataSink(outputDataSource, outputMediaLocator);
         dataSink.open();
       } catch (Exception e) {
           throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_DATASINK_CREATION_FAILED);
       }
      
      if ( dataSink == null) {
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_DATASINK_CREATION_FAILED);
      }
      
      dataSink.addDataSinkListener(this);
      fileDone = false;
      
      try {
         processor.start();
         dataSink.start();
       } catch (IOException e) {
           throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSING_ERROR);
       }
      
      // As in jpegToQuicktime, the outcome is read from fileSuccess after the sink is closed.
      waitForFileDone();   
      
      try {
         dataSink.close();
      } catch (Exception e) {}
      if (!fileSuccess) {
         fileSuccess = true;
         processor.removeControllerListener(this);
         throw new VideoExportException(VideoExportException.TYPE_TRANSCODE_PROCESSING_ERROR);
      }
      
      processor.removeControllerListener(this);
      
   }
}
