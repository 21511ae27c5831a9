/*
 * Drives the export from the GUI. startTranscoding opens the recording in a ReaderThread and runs
 * a VideoExportPlayerThread that passes screen updates to the progress handler, which is linked to
 * a PicsExportThread on the process file. When the player thread reaches the end it calls
 * endAnalysing, which stops the three threads and runs startProcessing: a QuickTime export, an
 * optional compressed export, optional deletion of the temporary file, and a closing message.
 * cancelTranscoding stops whichever threads exist and marks the transcoder's progress handler
 * canceled, which startProcessing checks between stages.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.ReaderThread;

import java.awt.Container;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class VideoExporter{

   private ReaderThread readerThread;
   private VideoExportPlayerThread videoExportPlayerThread;
   private PicsExportThread picsExportThread;
   private GUIComponents guiComponents;
   
   private JFrame mainFrame;
   private JPanel mainContentPane;
   
   private ParametersBean parametersBean;
   private ProgressHandler progressHandler;
   
   private Transcoder transcoder;
   
   private Container parent;
   
   /**
    * Standalone start: a null parent makes the exporter open its own frame.
    */
   public static void main(String[] args) {
      new VideoExporter(null);
   }
   
   
   /**
    * Builds the GUI and either shows it in its own frame or installs it
    * in the given parent container.
    *
    */
   public VideoExporter(Container parent) {
      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }catch (Exception e) {
         e.printStackTrace();
      }      
      guiComponents = new GUIComponents(this);      
      mainContentPane = guiComponents.getMainContentPane();
      
      // Without a parent, the frame from GUIComponents is shown and closing it exits the JVM; with
      // a JDialog or JFrame parent the panel becomes its content pane, and any other container
      // only serves as the owner of message dialogs.
      if(parent == null) {       
         mainFrame = guiComponents.getMainFrame();      
         mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         mainFrame.setVisible(true);
         
         this.parent = mainFrame;
      }else {
         
         this.parent = parent;
         
         if(parent instanceof JDialog) {
            ((JDialog) parent).setContentPane(mainContentPane);
         }else if(parent instanceof JFrame) {
            ((JFrame) parent).setContentPane(mainContentPane);
         }
      }
      
      transcoder = new Transcoder();
      
   }


   /**
    * @return Returns the mainContentPane.
    */
   public JPanel getMainContentPane() {
      return mainContentPane;
   }
   
   /**
    * Loads the file given by the user into the readerThread.
    *
    */
   public void loadFile() throws VideoExportException{
      
      // Any previous reader and player are stopped first, so a second load does not leave old
      // threads reading the earlier file.
      if (readerThread != null) {
         readerThread.stopThread();
         readerThread = null;
      }
      
      progressHandler.setLoading(25);
      
      if (videoExportPlayerThread != null) {
         videoExportPlayerThread.stopThread();
         videoExportPlayerThread = null;
      }
      
      progressHandler.setLoading(25);
      
      try {
         // Needs parametersBean and progressHandler from startTranscoding; an IOException while
         // opening the input resets the loading bar and is reported as TYPE_LOADING_FAILED.
         readerThread = new ReaderThread(parametersBean.getInputFile());
         readerThread.start();
      } catch (IOException e) {
         progressHandler.setLoading(0);
         throw new VideoExportException(VideoExportException.TYPE_LOADING_FAILED);
      }
      
      progressHandler.setLoading(100);
      
   }
   
   /**
    * Creates the temporary pictures file and starts the threads that
    * analyse the recording and write the pictures.
    *
    */
   private void startAnalising() {
      
      
      

      try {
         // If the temporary file cannot be created, a message is shown, the panel is restored and
         // analysis never starts.
         picsExportThread = new PicsExportThread (parametersBean.getProcessFile());            
      }catch (VideoExportException e) {
         JOptionPane.showMessageDialog(parent, 
               "Failed to create the temporary file");
         guiComponents.togglePanel();
         return;
      }    

      // The handler is linked to the pictures thread before the player thread starts producing
      // updates.
      progressHandler.setVideoExport(picsExportThread);
      videoExportPlayerThread = new VideoExportPlayerThread(readerThread, this, progressHandler);
      videoExportPlayerThread.start();
      picsExportThread.start();

      
      
   }
   
   protected void newScreenUpdate(ForthScreenUpdate su, long timeStamp) {
      progressHandler.newScreenUpdate(su, timeStamp);
   }
   
   /**
    * Called from the player thread at the end of the recording, so startProcessing and all
    * transcoding run on that thread rather than the Swing event thread.
    */
   protected void endAnalysing() {
      
      try{
         readerThread.stopThread();
         videoExportPlayerThread.stopThread();
         // Only stopping the pictures thread can throw here; the failure is reported as not
         // closing the temporary file, and processing is skipped.
         picsExportThread.stopThread();
      }catch (VideoExportException e) {
         JOptionPane.showMessageDialog(parent, 
               "Failed to close the temporary file");
         guiComponents.togglePanel();
         return;
      }
      
      startProcessing();
      
   }
   
   
   protected void startProcessing() {
      try {         
         // jpegToQuicktime must run first, because it stores the handler that the later isCanceled
         // checks read through getProgressHandler.
         transcoder.jpegToQuicktime(parametersBean, progressHandler);
      }catch (VideoExportException e) {
         JOptionPane.showMessageDialog(parent, 
               e.getMessage());
         guiComponents.togglePanel();
         return;
      }
      
      
      if(!transcoder.getProgressHandler().isCanceled() && parametersBean.getExportCompressed()) {
         try{
            transcoder.jpegToCompressedVideo(parametersBean, progressHandler);
         }catch(VideoExportException e) {
            JOptionPane.showMessageDialog(parent, 
                  e.getMessage());
            guiComponents.togglePanel();
            return;
         }
      }
      
      
      // Deletion is tried up to nine times, one second apart: i runs from 2 to 10, and each failed
      // attempt shows i*10 percent (20 to 100). Only an exhausted loop leaves i at 11, which
      // triggers the warning.
      if(!transcoder.getProgressHandler().isCanceled() && parametersBean.getProcessDelete()) {
         File processedFile = new File (parametersBean.getProcessFile());
         int i=1;
         while (i++ < 10) {
            // A cancel during the retries ends processing without the closing message.
            if (progressHandler.isCanceled()) {
               return;
            }
            if (!processedFile.delete()) {
               progressHandler.setCleaning(i*10);
               try{             
                  Thread.sleep(1000);
               }catch (InterruptedException e) { return; }
            }else{
               progressHandler.setCleaning(100);
               break;
            }
         }
         
         if (i > 10) {
            JOptionPane.showMessageDialog(parent, "Unable to delete the temporary file!");
         } 
      } else {
         progressHandler.setCleaning(100);
      }
      
      if(!transcoder.getProgressHandler().isCanceled()) {
         // "Finished!" is shown only when the parent is a frame or dialog, which includes the
         // standalone frame; the panel is toggled either way.
         if(parent instanceof JFrame || parent instanceof JDialog) {
            JOptionPane.showMessageDialog(parent, "Finished!");
         }
         guiComponents.togglePanel();
      }
   }
   
   
   
   
   
   
   /**
    * Loads the input file and starts analysing it. If the file cannot
    * be opened an error message is shown.
    *
    */
   public void startTranscoding(ParametersBean parametersBean) {
      this.parametersBean = parametersBean;      
      // A new handler for each run, bound to the GUI's progress panel; loadFile and startAnalising
      // both depend on it.
      progressHandler = new ProgressHandler(guiComponents.getProgressPanel());      
      
      try {
         loadFile();
      } catch (VideoExportException e) {
         guiComponents.togglePanel();
         JOptionPane.showMessageDialog(parent, 
               "Unable to open the specified file!");
         return;
      }      
      
      progressHandler.setVideoExportSize(parametersBean.getProcessSize());      
      startAnalising();      
   }
   
   
   /**
    * Stops each thread that exists, drops the references, then cancels the handler held by the
    * transcoder; before any transcoding has run that handler is null, and the NullPointerException
    * is swallowed.
    */
   public synchronized void cancelTranscoding() {
      
      if(videoExportPlayerThread != null)
         videoExportPlayerThread.stopThread();
      if(picsExportThread != null && picsExportThread.isRunning()) {
         try{
            picsExportThread.stopThread();
         }catch (VideoExportException e) {}
      }
      if(readerThread != null)
         readerThread.stopThread();     
      
      videoExportPlayerThread = null;
      picsExportThread = null;
      readerThread = null;
      
      try {
         transcoder.getProgressHandler().cancel();
      }catch (NullPointerException e) {}
      
      JOptionPane.showMessageDialog(parent, "Canceled!");
      guiComponents.togglePanel();
      
   }
   
   
   
}
