package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DownloadMonitor;
import com.ibm.webd.client.common.GUIValues;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 *
 * This dialog shows the progress of a download of several files:
 * the URL of the current file, a progress bar for that file and a cancel button.
 * 
 * There is no progress bar for ALL of the files downloaded, but the X of y will show the number of files
 */


public class MultiDownloadDialog extends JDialog implements ActionListener, DownloadMonitor{

    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    
	JLabel URLlabel;
	JProgressBar currentProgress;
	JLabel status;
	JButton cancel;

	/**
	 * currentFile starts at -1, so the first nextFile call raises it to 0 before the status is
	 * shown.
	 */
	int numFiles = 0;
	int currentFile = -1;

	boolean cancelPressed = false;

	static final Dimension DIALOG_SIZE = new Dimension(400,150);

	public MultiDownloadDialog(JFrame parent){
		super(parent, DMessages.getString("multiple_file_download"), false);

		this.setSize(DIALOG_SIZE);


		Dimension screensize = this.getToolkit().getScreenSize();
		// This centres the dialog on the screen. For example, on a 1024x768 screen it is placed at
		// (312,309).
		this.setLocation((int)(screensize.getWidth()-DIALOG_SIZE.getWidth())/2,
					(int)(screensize.getHeight()-DIALOG_SIZE.getHeight())/2);
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(),BoxLayout.Y_AXIS));

		this.getContentPane().add(GUIValues.getDialogBanner());


		URLlabel = new JLabel();
		currentProgress = new JProgressBar();
		status = new JLabel("       ");
		cancel = new JButton(DMessages.getString("cancel"));
		cancel.addActionListener(this);

		//add the url
		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(URLlabel);
		horizontalBox.add(Box.createHorizontalGlue());
		this.getContentPane().add(horizontalBox);

		//add the Progress bar
		this.getContentPane().add(currentProgress);

		//add the X of y
		horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(status);
		horizontalBox.add(Box.createHorizontalGlue());
		this.getContentPane().add(horizontalBox);

		this.getContentPane().add(Box.createVerticalGlue());

		//add the cancel button
		horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(cancel);
		horizontalBox.add(Box.createHorizontalStrut(10));

		this.getContentPane().add(horizontalBox);


	}

	/**
	 * Both showing and hiding reset the file counter and the bar. cancelPressed is not reset, so a
	 * cancel stays in effect for the life of the dialog.
	 */
	public void setVisible(boolean b){

		//reset the file counter and the progress
		currentFile = -1;
		setBytesRead(0);

		super.setVisible(b);

	}

	public void setNumFiles(int num){

		numFiles = num;

	}
	/**
	 * The counter is raised before the status is updated, so the status reads the number of files
	 * already completed, starting with 0 of N.
	 */
	public void nextFile(String filename){
		URLlabel.setText(filename);
		currentFile++;
		updateStatus();
		setBytesRead(0);
	}

	public void updateStatus(){
		status.setText(DMessages.getMessage("x_of_y_files_downloaded", new Integer(currentFile), new Integer(numFiles)));
	}

	public void setFileSize(long size){

		// The size is cast to int, so files larger than Integer.MAX_VALUE bytes would give a wrong
		// maximum.
		currentProgress.setMaximum((int)size);
	}
	public void setBytesRead(long bytes){
		currentProgress.setValue((int)bytes);

	}

	//checks if the cancel button was pressed
	public boolean isInterrupted(){
		return(cancelPressed);
	}

	public void actionPerformed(ActionEvent e){
		cancelPressed = true;
	}

	//TESTING:
	public static void main(String args[]){
		MultiDownloadDialog d = new MultiDownloadDialog(null);

		d.setVisible(true);

		try{
			Thread.sleep(10000);
		}
		catch (InterruptedException e){
			e.printStackTrace();
		}
	}

}
