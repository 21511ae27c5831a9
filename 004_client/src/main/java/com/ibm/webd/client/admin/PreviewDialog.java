/*
 * Shows a window that previews what an action on several packages will need: each package's size,
 * a total, and the missing files with the packages that need them. Create the frame, then call
 * setInfo with a map from package to Long size and a map from missing name to a Vector of
 * packages. setInfo rewrites the text area, shows the frame and focuses the close button, and
 * closing only hides it, so one instance can be filled again.
 */
package com.ibm.webd.client.admin;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This utility class creates a form that
 * previews the results of an install, uninstall,
 * or other action that may affect multiple packages:
 * the space needed per package, the total space and
 * the missing files with the packages that need them.
 */

public class PreviewDialog extends JFrame implements ActionListener {
	
    public static final String copyright = "(c) Copyright IBM Corporation 2004";


	protected JTextArea messageArea;

	protected JButton closeButton;

		
	//gui formatting variables
	public static final Dimension FRAME_SIZE = new Dimension(400,300);
	public static final Dimension TEXTFIELD_SIZE = new Dimension(400,250);
	

	PreviewDialog(){
		initialize();
	}
	
	PreviewDialog(Component parent){
		//create the form
		initialize();
		
		//set its location
		this.setLocationRelativeTo(parent);
		
		
	}
	
	protected void initialize(){
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
		this.setSize(FRAME_SIZE);
		Box horizontalBox;
		
		messageArea = new JTextArea();
		messageArea.setEditable(false);
		JScrollPane sp = new JScrollPane(messageArea);
		sp.setPreferredSize(TEXTFIELD_SIZE);
		this.getContentPane().add(sp);
		
		closeButton = new JButton(DMessages.getString("close"));
		closeButton.addActionListener(this);
		closeButton.setToolTipText(DMessages.getString("close_this_window"));
		
		
		horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(closeButton);
		horizontalBox.add(Box.createHorizontalStrut(30));

		this.getContentPane().add(horizontalBox);
		
		
		// The title-bar close hides the frame, like the close button does, rather than disposing
		// it.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

	}
	
	public void setInfo(Map pkgSizesHash, Map missingPackages){
		
		
		messageArea.setText(DMessages.getString("space_per_package")+"\n");
		
		long totalSize = 0;
		String displaySize;
		//put space per package
		for (Iterator i = pkgSizesHash.keySet().iterator();i.hasNext();){
			pkgBase pkg = (pkgBase)i.next();
			
			long size = ((Long)pkgSizesHash.get(pkg)).longValue();
			
			// Negative sizes are listed as unknown and left out of the total.
			if (size >= 0){
				totalSize += size;
				
				
				
				
				//convert size to MB
				size /= 1000;
				// Integer division truncates: 2500 becomes 2, and 800 becomes 0, which is shown as
				// "< 1".
				displaySize = (size != 0 ? (Long.toString(size)) : "< 1");
				
				messageArea.append(pkg.pkgName()+": "+displaySize+" MB\n");
			} else{
				messageArea.append(pkg.pkgName()+": "+ DMessages.getString("size_unknown")+"\n");
			}
				
		}
		// The total is divided once from the undivided sum, so two packages of 800 each show "< 1"
		// but add up to a total of 1.
		messageArea.append(DMessages.getString("total_space")+ (totalSize/1000)+" MB\n");
		
		
		
		Iterator j = missingPackages.keySet().iterator();
		
		messageArea.append("\n"+DMessages.getString("missing_files")+":\n");
		
		
		while(j.hasNext()){
			String missingPackName = (String)j.next();
			Vector missingPacks = (Vector) missingPackages.get(missingPackName);
			
			
			// No newline is added after this message; each needing package follows on its own
			// indented line.
			messageArea.append(DMessages.getMessage("x_needed_by",missingPackName));
			for (int i = 0; i < missingPacks.size();i++){
				pkgBase pkg = (pkgBase) missingPacks.get(i);
				
				messageArea.append("        "+pkg.pkgName()+"\n");
			
			}	
			
		}
		
		
		this.setVisible(true);
		closeButton.requestFocus();
	}
	
	/**
	 * Only the close button registers this listener, so any event hides the window.
	 */
	public void actionPerformed(ActionEvent e){
		this.setVisible(false);
	}
	
}
