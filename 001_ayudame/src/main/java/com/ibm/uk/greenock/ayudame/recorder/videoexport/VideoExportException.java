/*
 * Exception that carries one of the numeric TYPE codes below to identify the export stage that
 * failed. getMessage turns the code into a sentence for the user unless a message was given
 * explicitly. The single-argument constructor stores an empty message, and that empty message is
 * what selects the built-in text.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

public class VideoExportException extends Exception{

   private static final long serialVersionUID = -6082875750526576826L;
   
   public static final int TYPE_LOADING_FAILED = 0;
   public static final int TYPE_ZIP_FILE_CREATION_FAILED = 1;
   public static final int TYPE_ZIP_FILE_CLOSE_FAILED = 2;
   public static final int TYPE_TRANSCODE_PROCESSOR_CREATION_FAILED = 3;
   public static final int TYPE_TRANSCODE_PROCESSOR_CONFIGURATION_FAILED = 4;
   public static final int TYPE_TRANSCODE_MUX_SUPPORTED_FORMATS = 5;
   public static final int TYPE_TRANSCODE_PROCESSOR_REALIZATION_FAILED = 6;
   public static final int TYPE_TRANSCODE_DATASINK_CREATION_FAILED = 7;
   public static final int TYPE_TRANSCODE_PROCESSING_ERROR = 8;
   public static final int TYPE_TRANSCODE_UNSUPPORTED_CODEC = 9;
   public static final int TYPE_BEAN_VALIDATION = 10;
   
   
   /**
    * One of the TYPE constants; getType exposes it so callers can branch on the stage without
    * parsing text.
    */
   private int type;

   public VideoExportException(int type){
      super("");
      this.type = type;
   }
   
   public VideoExportException(int type, String message){
      super(message);
      this.type = type;
   }
   
   /**
    * @return Returns the type.
    */
   public int getType() {
      return this.type;
   }

   /* (non-Javadoc)
    * @see java.lang.Throwable#getMessage()
    */
   public String getMessage() {
      
      // An empty stored message selects the text for the type, and several processor-related types
      // share the same sentence; a non-empty message is returned unchanged.
      if (super.getMessage().equals(""))
         switch(this.type) {
            case TYPE_LOADING_FAILED:
               return "Unable to load the selected input file!";
            case TYPE_ZIP_FILE_CREATION_FAILED:
               return "Unable to create the temporary file";
            case TYPE_ZIP_FILE_CLOSE_FAILED:
               return "Unable to release the temporary file!"; 
            case TYPE_TRANSCODE_PROCESSOR_CREATION_FAILED:
               return "Unable to create a processor for the current configuration!";
            case TYPE_TRANSCODE_PROCESSOR_CONFIGURATION_FAILED:
               return "Unable to create a processor for the current configuration!";
            case TYPE_TRANSCODE_MUX_SUPPORTED_FORMATS:
               return "The selected codec does not support the current content type!";
            case TYPE_TRANSCODE_PROCESSOR_REALIZATION_FAILED:
               return "Unable to create a processor for the current configuration!";
            case TYPE_TRANSCODE_DATASINK_CREATION_FAILED:
               return "Unable to create the compressed output file!";
            case TYPE_TRANSCODE_PROCESSING_ERROR:
               return "An internal error has occured while compressing the video!";
            case TYPE_TRANSCODE_UNSUPPORTED_CODEC:
               return "The selected codec cannot handle the current configuration";
            case TYPE_BEAN_VALIDATION:
               return "The current configuration has invalid fields";
         }
      else return super.getMessage();

      
      // Reached only when the message is empty and the type matches none of the constants, for
      // example a negative or unknown code.
      return "";
   }

   
   
   
}
