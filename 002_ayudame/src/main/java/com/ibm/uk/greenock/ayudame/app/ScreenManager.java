package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.controlui.DisplayPanel;
import com.ibm.uk.greenock.ayudame.controlui.TargetViewPanel;
import com.ibm.uk.greenock.ayudame.msglisteners.ScreenListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Class that recieves new screen data and passes it to the display
 *  of the selected screen.  Copes with the number of screens changing
 *  during a session.
 */
public class ScreenManager implements ScreenListener
{
	public static final boolean USE_TABS = false;

	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	private static final Logger tracelog = Logger.getLogger (ScreenManager.class.getName());    
	
	/** Swing component that holds the screen image panels */
	private JTabbedPane tabbedPane;
	
	/** Struct that holds just the data that needs to be held per screen */
	private class ScreenStruct
	{
		/** Thread associated with this screen */
		public Thread screenThread;
		/** DisplayPanel */
		public DisplayPanel displayPanel;
		/** TargetViewPanel - the parent panel that incudes the DisplayPanel */
		public TargetViewPanel targetViewPanel;
		
		public ScreenStruct()
		{
			targetViewPanel = new TargetViewPanel();
			displayPanel = targetViewPanel.getDisplayPanel();
		}			
	}

	/** List of ScreenStruct objects */
	private List screens = new ArrayList();
	
	/** Indicates if the screen layout is being re-arranged or not */
	private boolean rearrangingScreens;
	
	/** The screen that is displayed in a single-screen layout */
	private TargetViewPanel currentView;

	private int selectedIndex;

	/** Create a new screen manager with one starting screen */
	public ScreenManager()
	{
		// The constructor builds one screen so that screens.get(0) and getCurrentView() are usable
		// before any update arrives.
		rearrangeScreens(1);
	}

	public void activateView(byte titleID)
	{
		// Nothing to do
	}

	public void disableView()
	{
		// Nothing to do
	}

	public void disconnectedScreen()
	{
		// Nothing to do
	}

	/**
	 * Updates are matched against the selected index, but every accepted update is drawn into the
	 * first screen struct, because only one view is shown at a time.
	 */
	public synchronized void newScreenUpdate(ForthScreenUpdate msg)
	{
		int screenCount = msg.getScreenCount();
		int screenIndex = msg.getScreenId();
		
		// Need to re-arrange screen layout??
		if (screenCount != screens.size())
		{
			rearrangeScreens(screenCount);
		}
		
		if (screenIndex == selectedIndex)
		{
			ScreenStruct screen = (ScreenStruct)screens.get(0);
			screen.displayPanel.newScreenUpdate (msg);
		}
		else
		{
			tracelog.log (Level.INFO, new StringBuffer()
				.append ("Ignoring screen update because received screen update for index: [")
				.append (screenIndex)
				.append ("] but visible one is [")
				.append (selectedIndex)
				.append ("]")
				.toString());
		}
	}
	
	/**
	 * Removal and addition both work from the end of the list, so existing screens at low indexes
	 * keep their panels. A count of zero empties the list and leaves currentView at its last
	 * value.
	 */
	private synchronized void rearrangeScreens(int numberScreens)
	{
		// While this flag is set, the tab listener ignores selection changes so layout work is not
		// taken as a user choice.
		rearrangingScreens = true;
		
		if (screens.size() != 0)
		{
			tracelog.log (Level.INFO, new StringBuffer()
				.append ("Rearranging screen layout from ")
				.append (screens.size())
				.append (" to ")
				.append (numberScreens).toString());
		}
		
		// Remove any spare screen structs
		while (numberScreens < screens.size())
		{
			screens.remove(screens.size() - 1);
		}

		// Add any new screen structs
		while (numberScreens > screens.size())
		{
			ScreenStruct screen = new ScreenStruct();
			screens.add(screen);
			
			
		}
		
		// The single-screen view always tracks the first struct, which is also the one
		// newScreenUpdate draws into.
		if (screens.size() > 0)
		{
			ScreenStruct screen = (ScreenStruct)screens.get(0);
			currentView = screen.targetViewPanel;
		}

		// Reset the selection if it is no longer a valid screen
		if (selectedIndex >= screens.size())
		{
			selectedIndex = 0;
		}
		
		SessionModel.INSTANCE.setScreenCount (screens.size());
		
		rearrangingScreens = false;
	}

	public JTabbedPane getTabbedPane() 
	{
        if (tabbedPane == null)
        {
        	tabbedPane = new JTabbedPane (JTabbedPane.TOP);
	        tabbedPane.addChangeListener (new ChangeListener()
	        {
				public void stateChanged(ChangeEvent evt)
				{
					// Only user-driven tab changes are forwarded; changes during rearrangeScreens
					// are skipped.
					if (rearrangingScreens == false)
					{
						changeActiveScreen (getTabbedPane().getSelectedIndex());
					}
				}
	        });
        }
		        
        return tabbedPane;
    }

	/** Called to change the active screen (tab/view) in a multi-view session 
	 * @param selectedIndex
	 */	
	public synchronized void changeActiveScreen(int selectedIndex)
	{
		if ((this.selectedIndex != selectedIndex) )
		{
			this.selectedIndex = selectedIndex;
		
			SessionModel.INSTANCE.changeMonitorBeingCaptured(selectedIndex);   
		}
	}

	/** @return the screen that is displayed in a single-screen layout */
	public TargetViewPanel getCurrentView()
	{
		return currentView;
	}
	
	/** @return the current number of screens that will be displayed */
	public int getScreenCount()
	{
		return screens.size();
	}
	
	/** Scale the images in each screen's DisplayPanel to fill the available space
	 */
	public synchronized void scaleDisplays()
	{
		int mode = SessionModel.INSTANCE.getCurrentSessionMode();
		// Scaling is done only for session modes 1 to 4; any other mode leaves the panels
		// unchanged.
		if ((mode > 0) &&
				(mode < 5))
		{
			for (Iterator i = screens.iterator(); i.hasNext();)
			{
				ScreenStruct screen = (ScreenStruct)i.next();
				screen.targetViewPanel.scaleDisplay();
			}
		}
	}

	/** Blank all of the displayed screens */	
	public synchronized void clearScreens()
	{
		for (Iterator i = screens.iterator(); i.hasNext();)
		{
			ScreenStruct screen = (ScreenStruct)i.next();
			screen.targetViewPanel.setDisconnectedView();
		}
	}

}
