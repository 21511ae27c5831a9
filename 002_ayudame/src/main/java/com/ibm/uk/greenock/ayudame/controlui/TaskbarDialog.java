/*
 * Gives a dialog its own taskbar entry by parenting it to a zero-sized frame placed off-screen.
 * Title, icon and visibility changes are passed on to that frame, and the frame is disposed when
 * the dialog closes or is hidden.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A dialog which appears on the windows taskbar by way of an invisible,
 * off-screen parent frame.
 */
public class TaskbarDialog extends JDialog 
	{
		private static final long serialVersionUID = 1L;
    	/**
    	 * Field initialisers run after the super constructor, so getParent() here already returns
    	 * the new frame passed to super.
    	 */
    	private JFrame invisibleParent = (JFrame)getParent();

    	public TaskbarDialog() 
    	{
        	super(new JFrame());
        	invisibleParent.setBounds(1,-300,0,0);
        	invisibleParent.setVisible(true);
        	addWindowListener(new WindowAdapter() 
        	{
            	public void windowClosing(WindowEvent we) 
            	{
                	invisibleParent.dispose();
        		}
            	public void windowClosed(WindowEvent we) 
            	{
                	invisibleParent.dispose();
        		}
    		});
		}
    	public void setVisible(boolean b) 
    	{
        	// The parent frame is disposed each time the dialog is hidden, so it is shown again
        	// before the dialog itself.
        	if (b) invisibleParent.setVisible(true);
        	super.setVisible(b);
        	if (!b) invisibleParent.dispose();
		}
    	public void setTitle(String x) 
    	{
        	super.setTitle(x);
        	invisibleParent.setTitle(x);    
		}
    	public void setIconImage(Image x) 
    	{
        	// Only the parent frame gets the icon; the dialog's own icon is left unchanged.
        	invisibleParent.setIconImage(x);    
		}
	}
