package com.ibm.webd.client.common;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
* <p>dbmFrame extends JFrame</P>
*  contains any generic functionality used by all the other dbm JFrame.
*/


public class dbmFrame extends JFrame implements WindowListener
{

	/**
	 * Base frame that sets the system look and feel and tracks whether it is iconified.
	 */
	public static final String copyright =
		"(c) Copyright IBM Corporation 2004";

	protected boolean isiconified;

	/**
	* <p>The constructor initializes this frame to have an empty title.</P>
	*/
	public dbmFrame()
	{
		this("");
	}

	/**
	* <p>The constructor initializes this frame with the given title. </P>
	*/
	public dbmFrame(String title)
	{
		super(title);
		addWindowListener(this);
		// The look and feel is set after super(title), so it applies only to components created
		// after this point. A failure just prints a warning and the frame keeps the default.
		setLookAndFeel();
		isiconified = false;
	}

	public void deIconify()
	{
		show();
		toFront();
	}

	public boolean isIconified()
	{
		return isiconified;
	}

	protected void setLookAndFeel()
	{
		String curLookAndFeel = UIManager.getSystemLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel( curLookAndFeel );
		}
		catch ( UnsupportedLookAndFeelException ex )
		{
			System.err.println( "Warning: UnsupportedLookAndFeel: " + curLookAndFeel );
		}
		catch (Exception ex) {
			System.err.println("Warning: Error loading lookAndFeel : " + curLookAndFeel + ": " + ex);
		}
	}


	public void windowClosing(WindowEvent e)
	{
		dispose();
    	// Closing any frame built on this class ends the whole JVM, not just the window.
    	System.exit(0);
  	}
	  
	// remaining WindowListener callbacks
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	  	// isiconified is updated only by these window events.
	  	isiconified = false;
	}
	public void windowIconified(WindowEvent e)
	{
	  	isiconified = true;
	}
	public void windowOpened(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}

}
