/*
 * Swing row showing one file transfer: an icon that differs for upload and download, and a
 * progress bar labelled with a shortened file name. Progress arrives either as increments through
 * newChunk or as absolute values through setProgress, and both scale the value into the bar's int
 * range. Reaching exactly the stated size marks the row finished in green, and finish(true) marks
 * an aborted one in red. The getters give the caller the id, file, start time, direction and
 * progress to find and query rows.
 */
package com.ibm.uk.greenock.ayudame.recorder;

import com.ibm.uk.greenock.ayudame.gui.IconStore;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class FileTransferLabel extends JPanel {

	private static final long serialVersionUID = -8913152375600744276L;

	private long id;
	private String fileName;
	private long sizeSoFar;
	private long size;
	private long startTime;
	private IconStore iconStore = IconStore.getInstance();
	private JLabel thingy;
	private JProgressBar progressBar;
	private boolean finished;
	private boolean upload;
	
	public FileTransferLabel(long id, long size, String fileName, boolean upload, long startTime){
		super();
		
		this.id = id;		
		this.fileName = fileName;
		sizeSoFar = 0;
		this.size = size;
		this.startTime = startTime;
		finished = false;
		this.upload = upload;
		
		thingy = new JLabel();
		if (upload){
			thingy.setIcon(iconStore.getIcon(124));
		} else {
			thingy.setIcon(iconStore.getIcon(125));
		}
		
		thingy.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 0));
		
		// The bar range is an int; sizes over Integer.MAX_VALUE are scaled down to fit, and progress
		// values are scaled the same way.
		progressBar = new JProgressBar(0, toBar(size));
		progressBar.setOpaque(false);
		progressBar.setString(format(fileName));
		progressBar.setStringPainted(true);
		progressBar.setForeground(Color.BLUE);
		progressBar.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 10));
		
		setOpaque(false);
		setLayout(new GridBagLayout());
		
		add(thingy, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(progressBar, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));	
		
	}
	
	/**
	 * Sizes up to Integer.MAX_VALUE are used as is; larger ones are divided by size /
	 * Integer.MAX_VALUE + 1. E.g. size 5,000,000,000 gives divisor 3, so the maximum becomes
	 * 1,666,666,666 and 3,000,000,000 bytes shows as 1,000,000,000.
	 */
	private int toBar(long value){
		if (size <= Integer.MAX_VALUE){
			return (int)value;
		}
		return (int)(value / (size / Integer.MAX_VALUE + 1));
	}
	
	private String format(String fileName){
		// Names over 30 characters keep their first 20 and last 4 with "..." between, so a
		// 40-character name shows as 27 characters.
		if (fileName.length() > 30){
			return new StringBuffer(fileName.substring(0, 20)).append("...")
						.append(fileName.substring(fileName.length()-4, fileName.length())).toString();
		}
		return fileName;
	}
	
	public void newChunk(long chunk){
		sizeSoFar += chunk;
		progressBar.setValue(toBar(sizeSoFar));
		// Only exact equality with the total completes the row; any other value keeps the bar
		// blue.
		if (sizeSoFar == size){
			finish(false);
		} else {
			progressBar.setForeground(Color.BLUE);
		}
	}
	
	public void setProgress(long progress){
		sizeSoFar = progress;
		progressBar.setValue(toBar(sizeSoFar));
		if (sizeSoFar == size){
			finish(false);
		} else {
			progressBar.setForeground(Color.BLUE);
		}
	}
	
	public void finish(boolean aborted){
		if (aborted){
			progressBar.setForeground(new Color(160, 0, 0));
		} else {
			// A normal finish fills the bar even if the last reported progress was below the
			// total.
			progressBar.setValue(progressBar.getMaximum());
			progressBar.setForeground(new Color(0, 160, 0));
		}
		finished = true;
	}
	
	public String getFile(){
		return fileName;
	}
	
	public long getID(){
		return id;
	}
	
	public long getStartTime(){
		return startTime;
	}
	
	public boolean isFinished(){
		return finished;
	}
	
	public long getProgress(){
		return sizeSoFar;
	}
	
	public boolean getUpload(){
		return upload;
	}
	
}
