package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import com.ibm.uk.greenock.ayudame.recorder.ReaderThread;
import com.ibm.uk.greenock.ayudame.recorder.RecorderParameters;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.swing.JFileChooser;

/**
 * Bean object that gathers all the parameters of the user selection 
 * and passes it on. 
 */
public class ParametersBean {

	private InputPanel inputPanel;
	private ProcessPanel processPanel;
	private ExportPanel exportPanel;
	private ProgressPanel progressPanel;

	//however, the file chooser and codec manager are created in the bean itself
	private JFileChooser jfc;
	private CodecManager codecManager;

	//INPUT panel fields
	private String  input_file;						//absolute path	
	private long      input_fileSize;					//in bytes
	private String  input_fileCreationDate;			//instead of creation: last modified 
	private int       input_fileCompressionMode;		
	private int       input_sessionFrames;			//the number of images recorded
	private String  input_sessionCreationDate;		//recording start time
	private String  input_sessionUser;				//recorded user name
	private String  input_sessionEndedDate;			//recording end time


	//PROCESSING panel fields
	private String  process_file;		//absolute path 
	private int       process_frameRate;
	private int[]     process_size;         //width and height
	private int       process_quality;      //(0-100)
	private boolean   process_delete;

	//EXPORT panel - compressed
	private String  export_file;
	private int       export_Content;	//1 = QuickTime, 2 = AVI
	private boolean   export_compressed;
	private String  export_compressed_file;
	private Object    export_compressed_codecChain;
	private Object    export_compressed_format;


	/*
	 * Constructor, which initialises the JFileChooser and
	 * the CodecManager
	 */
	public ParametersBean(){
		jfc = new JFileChooser(RecorderParameters.DEFAULT_DIRECTORY);
		codecManager = new CodecManager();
	}


	/*
	 * Set the input panel, which initialises to the default values
	 */
	public void setInputPanel(InputPanel newInputPanel){
		this.inputPanel = newInputPanel;
		// setInputFile also writes the size, date and session fields, but the explicit resets
		// below follow it because for an empty path the file does not exist and the fields are
		// cleared through the same setters.
		setInputFile("");
		// A negative size is the "unknown" marker; setInputFileSize then blanks the label instead
		// of showing a byte count.
		setInputFileSize(-1);
		setInputFileCreationDate("");
		// This call must stay after setInputSessionUser has given the user field a value at least
		// once, since setInputFileCompressionMode reads input_sessionUser and would throw on null.
		setInputFileCompressionMode(0);
		setInputSessionCreationDate("");
		setInputSessionEndedDate("");
		setInputSessionUser("");
		// A negative frame count is the "unknown" marker and leaves the progress bars untouched,
		// so the progress panel need not be set yet.
		setInputSessionFrames(-1);
	}


	/*
	 * Set the process panel, initialising to the default values
	 */
	public void setProcessPanel(ProcessPanel newProcessPanel){
		this.processPanel = newProcessPanel;
		setProcessFile("");
		// The size must be set before the frame rate: setProcessFrameRate reads process_size[0]
		// and [1], which would throw while the array is still null.
		setProcessSize(new int[] {320,240});
		// Both setProcessSize and setProcessFrameRate refresh the codec chains and, once an export
		// panel exists, refill the format combo box.
		setProcessFrameRate(1);
		setProcessQuality(100);
		setProcessDelete(false);
	}


	/*
	 * Set the export panel, initialising with the default values
	 */
	public void setExportPanel(ExportPanel newExportPanel){
		// The panel field has to be assigned first, because setExportContent and
		// setExportCompressed write to its components directly without a null check.
		this.exportPanel = newExportPanel;
		setExportFile("");
		// Content 1 is QuickTime; setExportContent may rename a ".avi" compressed file name to
		// ".mov".
		setExportContent(1);
		setExportCompressed(true);
		//fills the format combo box for the first codec chain,
		//using the current size and frame rate of the video
		setExportCompressedCodecChain(0,0);
		//select the first format of the first codec chain
		setExportCompressedFormat(codecManager.getFormatsForCodecChain(codecManager.getCodecChains()[0])[0]);
	}



	/*
	 * Set the progress panel
	 */
	public void setProgressPanel(ProgressPanel progressPanel) {
		this.progressPanel = progressPanel;
	}


	/*
	 *  Returns a String representation of the current process parameters
	 *  \return complete configuration
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append(" Parameters:\t");
		sb.append(" Input file: ").append(input_file).append("\t");
		sb.append(" Input file size: ").append(input_fileSize).append("\t");
		sb.append(" Input file creation date: ").append(input_fileCreationDate).append("\t");
		sb.append(" input session creation date: ").append(input_sessionCreationDate).append("\t");
		sb.append(" input session ended date: ").append(input_sessionEndedDate).append("\t");
		sb.append(" Input session user: ").append(input_sessionUser).append("\t");
		sb.append(" Input session frames: ").append(input_sessionFrames).append("\t");

		sb.append(" Process file: ").append(process_file).append("\t");
		sb.append(" Process frame rate: ").append(process_frameRate).append("\t");
		// This assumes process_size has been set, as setProcessPanel does, or it throws.
		sb.append(" Process size: ").append(process_size[0]).append("x").append(process_size[1]).append("\t");
		sb.append(" Process quality: ").append(process_quality).append("\t");
		sb.append(" Process delete after: ").append(process_delete).append("\t");

		sb.append(" Export file: ").append(export_file).append("\t");
		sb.append(" Export type: ").append(export_Content).append("\t");
		sb.append(" Export compressed: ").append(export_compressed).append("\t");
		sb.append(" Export compressed file: ").append(export_compressed_file).append("\t");
		sb.append(" Export compressed codec chain: ").append(export_compressed_codecChain).append("\t");
		sb.append(" Export compressed format: ").append(export_compressed_format);

		return sb.toString();
	}







	/************************ Export panel functions *********************************/


	/*
	 * Sets the absolute path and filename for the uncompressed export
	 * \param export_file absolute location and filename for the export video (uncompressed)
	 */
	public void setExportFile(String export_file){
		this.export_file = export_file;
	}


	/*
	 * Returns the absolute location and filename for the export
	 * video (uncompressed)
	 * \return location of the export video (uncompressed)
	 */
	public String getExportFile(){
		return this.export_file;
	}





	/*
	 * Sets the content of the uncompressed export file
	 * This will also invoke a change in the running compressed file name
	 * \param newExportContent type of the export (QT or AVI)
	 */
	public void setExportContent(int newExportContent){
		// The file name is swapped only when it ends in the extension of the other type; for
		// example "a.avi" becomes "a.mov" for content 1, while a name with no such ending stays as
		// it is.
		this.export_Content = newExportContent;
		//update the export_compressed_file extension 
		String file = exportPanel.getCompressFileTextField().getText();
		if (newExportContent == 1 && file.endsWith(".avi"))
			exportPanel.getCompressFileTextField().setText(file.substring(0, file.length()-4)+".mov");
		else if (newExportContent == 2 && file.endsWith(".mov"))
			exportPanel.getCompressFileTextField().setText(file.substring(0, file.length()-4)+".avi");
	}


	/*
	 * Returns the content type of the uncompressed export video
	 * \return type of the export video (uncompressed)
	 */
	public int getExportContent(){
		return this.export_Content;
	}





	/*
	 * Sets whether the video should be also exported compressed
	 * This will also update the export panel components (use accordingly)
	 * \param newFlag true, if the video should be compressed
	 */
	public void setExportCompressed(boolean newFlag){
		// Compression off disables every compression control, including the content radios, since
		// content matters only for the compressed file.
		this.export_compressed = newFlag;
		exportPanel.getCompressChangeButton().setEnabled(newFlag);
		exportPanel.getCompressFileTextField().setEnabled(newFlag);
		exportPanel.getCompressCodecCombo().setEnabled(newFlag);
		exportPanel.getCompressFormatCombo().setEnabled(newFlag);
		exportPanel.getContentAVIRadio().setEnabled(newFlag);
		exportPanel.getContentQTRadio().setEnabled(newFlag);
	}


	/*
	 * Returnes whether the compression is turned on
	 * \return true if the export video should be also compressed
	 */
	public boolean getExportCompressed(){
		return this.export_compressed;
	}




	/*
	 * Sets the absolute path and filename for the compressed file
	 * \param export_compressed_file absolute location and filename for the compressed file
	 */
	public void setExportCompressedFile(String export_compressed_file){
		this.export_compressed_file = export_compressed_file;
	}


	/*
	 * Returnes the absolute location and filename for the compressed file
	 * \return path and filename for the compressed file
	 */
	public String getExportCompressedFile(){
		return this.export_compressed_file;
	}





	/*
	 * Sets the actual compression codec, by updating the available chains
	 * and putting the selected one at the indicated position 
	 * NOTE: it also invokes filling of the corresponding format list!
	 * \param codecChainIndex the position on the chain list
	 * \param formatIndex selected index to be forwarded to the new filled combo box
	 */
	public void setExportCompressedCodecChain(int codecChainIndex, int formatIndex){
		// The chains are rebuilt from the current size and frame rate before indexing, so
		// codecChainIndex refers to the refreshed list; an index outside that list throws.
		codecManager.updateChains(getProcessSize()[0], getProcessSize()[1], getProcessFrameRate());
		export_compressed_codecChain = codecManager.getCodecChains()[codecChainIndex];

		Object[] formats = codecManager.getFormatsForCodecChain(export_compressed_codecChain);

		//update the export panel, by refilling the combo box
		if(exportPanel != null){
			// Removing every item may fire selection events on the combo box before it is filled
			// again.
			exportPanel.getCompressFormatCombo().removeAllItems();
			for(int i=0;i<formats.length;i++){
				exportPanel.getCompressFormatCombo().addItem(formats[i]);
			}
		}	

		// Only an index that the refilled list has is selected; this dereferences exportPanel
		// even when the null check above skipped the refill.
		if(formatIndex < exportPanel.getCompressFormatCombo().getItemCount()){
			exportPanel.getCompressFormatCombo().setSelectedIndex(formatIndex);
		}
	}


	/*
	 * Returnes the updated selected export codecChain
	 * \return export codec chain from the selection list
	 */
	public Object getExportCompressedCodecChain(){
		return this.export_compressed_codecChain;
	}





	/*
	 * Sets the selected export format
	 * \param export_compressed_format export format from the selection list
	 */
	public void setExportCompressedFormat(Object export_compressed_format){
		this.export_compressed_format = export_compressed_format;
	}


	/*
	 * Returnes the selected export format
	 * \return export format
	 */
	public Object getExportCompressedFormat(){
		return this.export_compressed_format;
	}



	/**********************Processing panel funtions ******************************/



	/*
	 * Sets the location and (temporary) filename for the processing video
	 * \param process_file Absolute path and filename
	 */
	public void setProcessFile(String process_file){
		this.process_file = process_file;
	}


	/*
	 * Returnes the location and (temporary) filename of the processing video
	 * \return location of the (temporary) processing video
	 */
	public String getProcessFile(){
		return this.process_file;
	}




	/*
	 * Sets the frame rate of the processing video
	 * Further, the chain will be updated
	 * \param framerate frame rate of the processing video
	 */
	public void setProcessFrameRate(int framerate){
		this.process_frameRate = framerate;
		// The chains are rebuilt here and then again inside setExportCompressedCodecChain; the
		// second call uses the same values.
		codecManager.updateChains(process_size[0], process_size[1], this.getProcessFrameRate());
		//update export panel
		if(exportPanel != null)
			setExportCompressedCodecChain(exportPanel.getCompressCodecCombo().getSelectedIndex(),exportPanel.getCompressFormatCombo().getSelectedIndex());
	}


	/*
	 * Returnes the frame rate of the processing video
	 * \return frame rate of the processing video
	 */
	public int getProcessFrameRate(){
		return this.process_frameRate;
	}





	/*
	 * Sets the actual size of the video
	 * \param size width and height of the video to export
	 */
	public void setProcessSize(int[] size){
		this.process_size = size;
		// Reading process_size[0] and [1] assumes a two-element array; a shorter one throws.
		codecManager.updateChains(process_size[0], process_size[1], this.getProcessFrameRate());
		//update export panel
		if(exportPanel != null)
			setExportCompressedCodecChain(exportPanel.getCompressCodecCombo().getSelectedIndex(),exportPanel.getCompressFormatCombo().getSelectedIndex());
	}


	/*
	 * Return the size of the video
	 * \return video size in an array of int of size 2; [0] = width; [1]= height
	 */
	public int[] getProcessSize(){
		return this.process_size;
	}




	/*
	 * Sets the actual quality of the video
	 * \param quality quality percentage of the video
	 */
	public void setProcessQuality(int quality){
		this.process_quality = quality;
		// Quality is shown as a percentage, so 75 shows as "75%".
		processPanel.getQualityValueLabel().setText(new StringBuffer().append(String.valueOf(quality)).append("%").toString());
	}


	/*
	 * Returnes the actual quality of the video
	 * \return quality setting of the video
	 */
	public int getProcessQuality(){
		return this.process_quality;
	}





	/*
	 * Sets the flag whether the processing file should be deleted after the
	 * export compression
	 * \param newFlag true, if the file should be deleted
	 */
	public void setProcessDelete(boolean newFlag){
		this.process_delete = newFlag;
	}

	/*
	 * Returns whether the file should be deleted after export
	 * \return delete after export flag
	 */
	public boolean getProcessDelete(){
		return this.process_delete;
	}










	/********************** Input panel functions **************************************/

	/*
	 * Sets the size in bytes of the session recording file and
	 * also updates the panel
	 * \param size the actual size of the input file
	 */
	public void setInputFileSize(long size){
		this.input_fileSize = size;
		// Negative sizes mean "no file" and clear the label.
		if(size < 0)
			inputPanel.getInputSizeLabel().setText("");
		else
			inputPanel.getInputSizeLabel().setText(new StringBuffer().append(String.valueOf(size / 1000)).append(" kb").toString());
	}


	/*
	 * Returnes the size of the input file
	 * \return input file size in bytes
	 */
	public long getInputFileSize(){
		return this.input_fileSize;
	}




	/*
	 * Sets the creation date of the input file, that is, the streamed
	 * recording file and updates the panel
	 * \param creationDate the date of file creation
	 */
	public void setInputFileCreationDate(String creationDate){
		this.input_fileCreationDate = creationDate;
		inputPanel.getInputFileCreationDateLabel().setText(creationDate);
	}


	/*
	 * Returnes the file creation date in a String
	 * \return creation date of the input file
	 */
	public String getInputFileCreationDate(){
		return this.input_fileCreationDate;
	}






	/*
	 * Sets the session creation date of the input file, as it was recorded
	 * and updates the panel
	 * \param creationDate the date of session recording
	 */
	public void setInputSessionCreationDate(String creationDate){
		this.input_sessionCreationDate = creationDate;
		inputPanel.getInputSessionCreationDateLabel().setText(creationDate);
	}


	/*
	 * Returns the session creation date of the input file
	 * \return creation date of the input file
	 */
	public String getInputSessionCreationDate(){
		return this.input_sessionCreationDate;
	}






	/*
	 * Sets the session ended date of the input file, as it was recorded
	 * and updates the panel
	 * \param endedDate the date of session recording
	 */
	public void setInputSessionEndedDate(String endedDate){
		this.input_sessionEndedDate = endedDate;
		inputPanel.getInputSessionEndedDateLabel().setText(endedDate);
	}


	/*
	 * Returns the session ended date of the input file
	 * \return ended date of the input file
	 */
	public String getInputSessionEndedDate(){
		return this.input_sessionEndedDate;
	}







	/*
	 * Sets the session recording user, as it was recorded
	 * and updates the panel
	 * \param sessionUser name of the user who was recorded
	 */
	public void setInputSessionUser(String sessionUser){
		this.input_sessionUser = sessionUser;
		inputPanel.getInputSessionUserLabel().setText(sessionUser);
	}


	/*
	 * Returns the session user name
	 * \return session user name
	 */
	public String getInputSessionUser(){
		return this.input_sessionUser;
	}








	/*
	 * Sets the session frames recorded and updates the panel.
	 * As a consequence, also updates the maximum value
	 * for the progress bars
	 * \param sessionFrames nr. of frames of the session
	 */
	public void setInputSessionFrames(int sessionFrames){
		this.input_sessionFrames = sessionFrames;
		// Negative counts mean "no session"; the progress bars keep their earlier maxima.
		if(sessionFrames < 0)
			inputPanel.getInputSessionFramesLabel().setText("");
		else{
			inputPanel.getInputSessionFramesLabel().setText(String.valueOf(sessionFrames));
			
			// The bar maxima are sessionFrames-1 because frame indices run from 0; 100 frames give
			// a maximum of 99. This needs the progress panel set whenever a real count arrives.
			progressPanel.getAnalysingBar().setMaximum(sessionFrames -1);
			progressPanel.getProcessingBar().setMaximum(sessionFrames -1);
			progressPanel.getCompressingBar().setMaximum(sessionFrames -1);
		}
	}


	/*
	 * Returns the number of frames in the session recording file
	 * \return session nr of frames
	 */
	public int getInputSessionFrames(){
		return this.input_sessionFrames;
	}




	/*
	 * Sets the input file compression mode, i.e. whether recording was
	 * made with compression or not and whether, recording was done
	 * using an output stream or a Zip file
	 * \param compressionMode nr. from 0..3 indicating how the file was recorded
	 */
	public void setInputFileCompressionMode(int compressionMode){
		this.input_fileCompressionMode = compressionMode;
		//labels
		if(!input_sessionUser.matches("")){
			// Modes 0 and 2 are uncompressed, 1 is deflated and 3 is zipped; any other value
			// leaves the compression label as it was.
			switch(compressionMode){
				case 0:
				case 2:
					inputPanel.getInputFileCompressionModeLabel().setText("None");
					break;
				case 1: inputPanel.getInputFileCompressionModeLabel().setText("Deflated");
				break;
				case 3: inputPanel.getInputFileCompressionModeLabel().setText("Zipped");
				break;
			}
			// Modes 2 and 3 support random access and 0 and 1 are streamed.
			if(compressionMode > 1)
				inputPanel.getInputFileAccessLabel().setText("Random");
			else
				inputPanel.getInputFileAccessLabel().setText("Stream");

		}else{ //we have an invalid file or something exceptional
			inputPanel.getInputFileCompressionModeLabel().setText("");
			inputPanel.getInputFileAccessLabel().setText("");
		}

	}


	/*
	 * Returns the setting of the compression mode, i.e. whether recording was
	 * made with compression or not and whether, recording was done
	 * using an output stream or a Zip file
	 * \return nr. from 0..3 indicating how the file was recorded
	 */
	public int getInputFileCompressionMode(){
		return this.input_fileCompressionMode;
	}






	/*
	 * Sets the actual absolutepath and filename of the chosen input file and
	 * calls all the other setters, if opening and reading the file is successful
	 * (thus updating the panel and filling in default file names on the processing
	 * and export panel, if these are still empty)
	 * \param inputFile path and filename of the input file
	 */
	public void setInputFile(String inputFile){
		this.input_file = inputFile;

		//check if file exists, then reset to default values, if not
		File file = new File(inputFile);

		if(file.exists()){
			setInputFileSize(file.length());
			GregorianCalendar gc = new GregorianCalendar();
			// The file's last modified time is shown, since java.io.File exposes no creation time.
			gc.setTimeInMillis(file.lastModified());

			// The default pattern of the default locale is used, so the output depends on the
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat();
			setInputFileCreationDate(sdf.format(gc.getTime()));

			//use the reader to read the data
			ReaderThread rt;
			try {
				rt = new ReaderThread(inputFile);
			} catch (IOException e) {
				// An unreadable recording clears only the session fields; the file size and date
				// already shown stay in place.
				setInputSessionCreationDate("");
				setInputSessionEndedDate("");
				setInputSessionUser("");
				setInputSessionFrames(-1);
				return;
			}
			//read values and set them
			gc.setTimeInMillis(rt.getRecordingStartTime());
			setInputSessionCreationDate(sdf.format(gc.getTime()));
			gc.setTimeInMillis(rt.getRecordingEndTime());
			setInputSessionEndedDate(sdf.format(gc.getTime()));
			setInputSessionUser(rt.getUserName());
			setInputSessionFrames(rt.getFrames());
			setInputFileCompressionMode(rt.getCompressionMode());

			//update processing panel textboxes
			if(process_file.equals("")){
				// process_file has to be non-null here, which setProcessPanel ensures by setting
				// it to "".
				processPanel.getFileTextField().setText(input_file + ".tmp");
			}
			//update export panel and compressed panel
			if(export_file == null || export_file.equals("")){
				exportPanel.getFileValueTextField().setText(input_file + ".uncompressed.mov");
			}
			if(export_compressed_file == null || export_compressed_file.equals("")){
				exportPanel.getCompressFileTextField().setText(
					input_file + (export_Content == 1 ? ".mov" : ".avi"));
			}

		}else{ // file does not exist, so all values will be reset
			setInputFileSize(-1);
			setInputFileCreationDate("");
			setInputSessionCreationDate("");
			setInputSessionEndedDate("");
			setInputSessionUser("");
			setInputSessionFrames(-1);
			setInputFileCompressionMode(0);
		}
	}


	/*
	 * Returns the absolute path and filename of the input file
	 * \return input file name
	 */
	public String getInputFile(){
		return this.input_file;
	}







	/*
	 * Returns the JFileChooser, so that all panels can use the same
	 * chooser
	 * \return jfc the file chooser (containing last modified path)
	 */
	public JFileChooser getFileChooser(){
		return this.jfc;
	}

	/*
	 * Returns the codec manager, which handles all the codecs and formats
	 * It is created only one time, when the bean is created
	 */
	public CodecManager getCodecManager(){
		return codecManager;
	}




	/**
	 * Checks, whether the user parameters are valid and consistent,
	 * by reading all set values from this class.
	 * If errors occur, detailed information is given.
	 * \return true, if all parameters are valid and ok
	 */
	public boolean isValid() throws VideoExportException
	{

		String msg;

		//validate the input file: user available & at least one frame
		if(input_sessionUser.matches(""))
			throw new VideoExportException(10,
				"The input file is not a valid session recording!");
		if(input_sessionFrames < 1)
		throw new VideoExportException(10,
				"The input file is a valid session recording but does not contain any video frames!");


		//input and process file: check for no overwriting
		if(System.getProperty("os.name").startsWith("W")){
			if(input_file.equalsIgnoreCase(process_file))
				throw new VideoExportException(10, 
						"The selected temporary file will overwrite the original session file!");
		}else{
			if(input_file.equals(process_file))
				throw new VideoExportException(10,
						"The selected temporary file will overwrite the original session file!");
		}

		//check for valid size
		if(process_size[0] < 1 ||				
			process_size[0] > 2048 ||				
			process_size[1] < 1 ||			
			process_size[1] > 2048){			
			msg = "The current video dimensions are invalid!\n"+
			"Minimum size is 1x1 and maximum size is 2048x2048";
			throw new VideoExportException(10, msg);

		}

		//check for valid frame rates
		if(process_frameRate < 1 ||
			process_frameRate > 60){
			msg = "Frame rate can must be a number between 1 and 60!";
			throw new VideoExportException(10, msg);

		}

		//export file: check for no overwriting
		if(System.getProperty("os.name").startsWith("W")){
			if(input_file.equalsIgnoreCase(export_file))
				throw new VideoExportException(10,
						"The export video will overwrite the original session file!");
			if(process_file.equalsIgnoreCase(export_file))
				throw new VideoExportException(10,
						"The temporary file will overwrite the export video!");
		}else{
			if(input_file.equals(export_file))
				throw new VideoExportException(10,
						"The export video will overwrite the original session file!");
			if(process_file.equals(export_file))
				throw new VideoExportException(10,
						"The temporary file will overwrite the export video!");
		}

		//compressed file: check for overwriting
		if(export_compressed == true){
			if(System.getProperty("os.name").startsWith("Windows")){
				if(input_file.equalsIgnoreCase(export_compressed_file))
					throw new VideoExportException(10,
							"The compressed video will overwrite the original session file!");
				if(process_file.equalsIgnoreCase(export_compressed_file))
					throw new VideoExportException(10,
							"The compressed video cannot overwrite the temporary file!");
				if(export_file.equalsIgnoreCase(export_compressed_file))
					throw new VideoExportException(10,
							"The compressed video will overwrite the export video!");
			}else{
				if(input_file.equals(export_compressed_file))
					throw new VideoExportException(10,
							"The compressed video will overwrite the original session file!");
				if(process_file.equals(export_compressed_file))
					throw new VideoExportException(10,
							"The compressed video cannot overwrite the temporary file!");
				if(export_file.equals(export_compressed_file))
					throw new VideoExportException(10,
							"The compressed video will overwrite the export video!");
			}
		}


		return true;
	}





}
