/*
 * Keeps the player GUI's images in one array indexed by the integer constants, so callers look an
 * icon up by number instead of loading files themselves. getInstance hands out a shared store that
 * it creates on the first call. The array starts empty, so getIcon returns null for every id until
 * loadIcons has run. loadIcons reads each image from the classpath under /resources and gives some
 * of them a localized description from Messages.
 */
package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import javax.swing.ImageIcon;

/**
 * Class to store the icons required for the GUI.
 * Implemented as a singleton.
 */

public class PlayerIconStore {
	/**
	 * Constants to reference specific icons
	 */
	public static final int ICON_APPICON = 1;
	public static final int ICON_VERT_SEPARATOR = 2;
	public static final int ICON_HOR_SEPARATOR = 3;
	public static final int ICON_INPUT = 4;
	public static final int ICON_COLLAB = 5;

	/**
	 * For the stop, play, pause, rewind and fast forward groups the ids follow one pattern: base,
	 * base+1 disabled, base+2 focus, base+3 pressed. For example, ICON_PLAY is 13 and
	 * ICON_PLAY_PRESSED is 16.
	 */
	public static final int ICON_STOP = 6;
	public static final int ICON_STOP_DISABLED = 7;
	public static final int ICON_STOP_FOCUS = 8;
	public static final int ICON_STOP_PRESSED = 9;

	/**
	 * These three ids sit between the stop and play groups, so the button groups are not spaced
	 * evenly from 1.
	 */
	public static final int ICON_SESSION_MODE = 10;
	public static final int ICON_FILE_SENT = 11;
	public static final int ICON_FILE_RECV = 12;
	
	public static final int ICON_PLAY = 13;
	public static final int ICON_PLAY_DISABLED = 14;
	public static final int ICON_PLAY_FOCUS = 15;
	public static final int ICON_PLAY_PRESSED = 16;

	public static final int ICON_PAUSE = 17;
	public static final int ICON_PAUSE_DISABLED = 18;
	public static final int ICON_PAUSE_FOCUS = 19;
	public static final int ICON_PAUSE_PRESSED = 20;

	public static final int ICON_RWD = 21;
	public static final int ICON_RWD_DISABLED = 22;
	public static final int ICON_RWD_FOCUS = 23;
	public static final int ICON_RWD_PRESSED = 24;

	public static final int ICON_FWD = 25;
	public static final int ICON_FWD_DISABLED = 26;
	public static final int ICON_FWD_FOCUS = 27;
	public static final int ICON_FWD_PRESSED = 28;
	
	/**
	 * The open group breaks the button pattern: pressed is base+2 and focus is base+3. Offsets
	 * from ICON_OPEN can't be carried over from the other groups.
	 */
	public static final int ICON_OPEN = 29;
	public static final int ICON_OPEN_DISABLED = 30;
	public static final int ICON_OPEN_PRESSED = 31;
	public static final int ICON_OPEN_FOCUS = 32;

	/**
	 * The scale and scroll groups begin with their disabled id, and they have on/off states where
	 * the other buttons have a pressed state.
	 */
	public static final int ICON_SCALE_DISABLED = 33;
	public static final int ICON_SCALE_OFF = 34;
	public static final int ICON_SCALE_ON = 35;
	public static final int ICON_SCALE_FOCUS = 36;

	public static final int ICON_SCROLL_DISABLED = 37;
	public static final int ICON_SCROLL_OFF = 38;
	public static final int ICON_SCROLL_ON = 39;
	public static final int ICON_SCROLL_FOCUS = 40;

	public static final int ICON_TRUECOLOUR_OFF = 41;
	public static final int ICON_TRUECOLOUR_ON = 42;

	/**
	 * Sets the array length, so it must stay one more than the highest id. With 42 as the top id
	 * it is 43, which gives indexes 0 to 42. Index 0 is never assigned and stays null.
	 */
	private static final int ICON_END_MARK = 43;
	
	/**
	 * Instance variables.
	 */ 
	ImageIcon[] store;
	/**
	 * Holds the store returned by getInstance. The constructor is public, so a store made with new
	 * is separate from this one and has no icons until its own loadIcons call.
	 */
	private static PlayerIconStore instance = null;

	/**
	 * Constructor to create the icon array.
	 */ 
	public PlayerIconStore()
	{
		/**
		 * Create the array with one entry for each defined icon. 
		 */ 
		store = new ImageIcon [ICON_END_MARK];								
	}
	
	/**
	 * Method called to return the instance of the class.  
	 * 
	 * @return	reference to the instance of the class
	 */ 
	public static PlayerIconStore getInstance() 
	{
		// The store is created lazily on the first call, and later calls return that same object.
		// Creating it does not load any images.
		if (instance == null) {
			instance = new PlayerIconStore();
		}
		return instance;
	}
	  
	/** 
	 * Returns the required icon from the store.
	 * 
	 * @return	ImageIcon to display
	 */ 
	public ImageIcon getIcon(int id)
	{
		// Any id outside 0 to 42 gives null rather than an exception. An id in range can still
		// give null, either because it is 0 or because loadIcons has not run yet.
		if ((id >= 0) && (id < store.length)) {
			return store[id];
		}
		return null;
	}
	
	/**
	 * Loads icons from file and store in the icon array.
	 */ 
	public void loadIcons() 
	{	 
		/**
		 * The application icon
		 */ 
		store[ICON_APPICON] = new ImageIcon(getClass().getResource("/resources/appicon.gif"));   
		// Only some icons get a description from Messages. The stop, play, pause, rewind, fast
		// forward and open images, and the disabled scale and scroll images, are left with
		// whatever ImageIcon sets by default.
		store[ICON_APPICON].setDescription(Messages.getString("IconStore.ConsoleIconDesc"));    
		
		/**
		 * Divider icons for the console
		 */ 
		store[ICON_VERT_SEPARATOR] = new ImageIcon(getClass().getResource("/resources/divider.gif"));   
		store[ICON_VERT_SEPARATOR].setDescription(Messages.getString("IconStore.VertSeparatorIconDesc"));    

		store[ICON_HOR_SEPARATOR] = new ImageIcon(getClass().getResource("/resources/divider_hor.gif"));   
		store[ICON_HOR_SEPARATOR].setDescription(Messages.getString("IconStore.HorSeparatorIconDesc"));    

		store[ICON_INPUT] = new ImageIcon(getClass().getResource("/resources/input.gif"));   
		store[ICON_INPUT].setDescription(Messages.getString("IconStore.InputOnIconDesc"));    
	
		store[ICON_COLLAB] = new ImageIcon(getClass().getResource("/resources/multipleConsole.gif"));   
		store[ICON_COLLAB].setDescription(Messages.getString("IconStore.CollabEnabledIconDesc"));    
		
		/**
		 * Stop buttons.
		 */ 
		store[ICON_STOP] = new ImageIcon(getClass().getResource("/resources/stop.gif"));   
		// The disabled, hover and pressed images for each button are separate files, so all four
		// ids of a group must be filled for the button to show every state.
		store[ICON_STOP_DISABLED] = new ImageIcon(getClass().getResource("/resources/stop_disable.gif"));   
		store[ICON_STOP_FOCUS] = new ImageIcon(getClass().getResource("/resources/stop_hover.gif"));   
		store[ICON_STOP_PRESSED] = new ImageIcon(getClass().getResource("/resources/stop_press.gif"));   
		
		// The session mode id reuses the same stop.gif file as ICON_STOP, but it is loaded as a
		// separate ImageIcon object.
		store[ICON_SESSION_MODE] = new ImageIcon(getClass().getResource("/resources/stop.gif"));   		
		// The file transfer icons are PNG files, while the other images are GIFs.
		store[ICON_FILE_SENT] = new ImageIcon(getClass().getResource("/resources/file_send.png"));   		
		store[ICON_FILE_RECV] = new ImageIcon(getClass().getResource("/resources/file_recv.png"));   		
		
		/**
		 * Play buttons.
		 */ 
		store[ICON_PLAY] = new ImageIcon(getClass().getResource("/resources/play.gif"));   
		store[ICON_PLAY_DISABLED] = new ImageIcon(getClass().getResource("/resources/play_disable.gif"));   
		store[ICON_PLAY_FOCUS] = new ImageIcon(getClass().getResource("/resources/play_hover.gif"));   
		store[ICON_PLAY_PRESSED] = new ImageIcon(getClass().getResource("/resources/play_press.gif"));   
	
		/**
		 * Pause buttons.
		 */ 
		store[ICON_PAUSE] = new ImageIcon(getClass().getResource("/resources/pause.gif"));   
		store[ICON_PAUSE_DISABLED] = new ImageIcon(getClass().getResource("/resources/pause_disable.gif"));   
		store[ICON_PAUSE_FOCUS] = new ImageIcon(getClass().getResource("/resources/pause_hover.gif"));   
		store[ICON_PAUSE_PRESSED] = new ImageIcon(getClass().getResource("/resources/pause_press.gif"));   
		
		/**
		 * Rewind buttons.
		 */ 
		store[ICON_RWD] = new ImageIcon(getClass().getResource("/resources/rwd.gif"));   
		store[ICON_RWD_DISABLED] = new ImageIcon(getClass().getResource("/resources/rwd_disable.gif"));   
		store[ICON_RWD_FOCUS] = new ImageIcon(getClass().getResource("/resources/rwd_hover.gif"));   
		store[ICON_RWD_PRESSED] = new ImageIcon(getClass().getResource("/resources/rwd_press.gif"));   
		
		/**
		 * Fast forward buttons.
		 */ 
		store[ICON_FWD] = new ImageIcon(getClass().getResource("/resources/fwd.gif"));   
		store[ICON_FWD_DISABLED] = new ImageIcon(getClass().getResource("/resources/fwd_disable.gif"));   
		store[ICON_FWD_FOCUS] = new ImageIcon(getClass().getResource("/resources/fwd_hover.gif"));   
		store[ICON_FWD_PRESSED] = new ImageIcon(getClass().getResource("/resources/fwd_press.gif"));   
	
		/**
		 * Open buttons.
		 */ 
		store[ICON_OPEN] = new ImageIcon(getClass().getResource("/resources/open.gif"));   
		store[ICON_OPEN_DISABLED] = new ImageIcon(getClass().getResource("/resources/open_disable.gif"));   
		store[ICON_OPEN_FOCUS] = new ImageIcon(getClass().getResource("/resources/open_hover.gif"));   
		store[ICON_OPEN_PRESSED] = new ImageIcon(getClass().getResource("/resources/open_press.gif"));   

		/**
		 * Scale view buttons.
		 */ 
		store[ICON_SCALE_OFF] = new ImageIcon(getClass().getResource("/resources/scaledView.gif"));   
		// The off state of the scale button uses the plain image, and its description is set right
		// after it is created.
		store[ICON_SCALE_OFF].setDescription(Messages.getString("IconStore.ScaleOffIconDesc"));    

		store[ICON_SCALE_DISABLED] = new ImageIcon(getClass().getResource("/resources/scaledView_disable.gif"));   
		store[ICON_SCALE_FOCUS] = new ImageIcon(getClass().getResource("/resources/scaledView_hover.gif"));   
		store[ICON_SCALE_FOCUS].setDescription(Messages.getString("IconStore.ScaledOnFocusIconDesc"));    
		
		// The on state is drawn with the pressed image, so pressed and on look the same for this
		// toggle.
		store[ICON_SCALE_ON] = new ImageIcon(getClass().getResource("/resources/scaledView_press.gif"));   
		store[ICON_SCALE_ON].setDescription(Messages.getString("IconStore.ScaleOnIconDesc"));    

		/**
		 * Auto-scroll buttons
		 */ 
		store[ICON_SCROLL_OFF] = new ImageIcon(getClass().getResource("/resources/autoScroll.gif"));   
		store[ICON_SCROLL_OFF].setDescription(Messages.getString("IconStore.AutoscrollOffIconDesc"));    

		store[ICON_SCROLL_DISABLED] = new ImageIcon(getClass().getResource("/resources/autoScroll_disable.gif"));   
		store[ICON_SCROLL_FOCUS] = new ImageIcon(getClass().getResource("/resources/autoScroll_hover.gif"));   
		store[ICON_SCROLL_FOCUS].setDescription(Messages.getString("IconStore.AutoscrollOnFocusIconDesc"));    
		
		// Like the scale toggle, auto-scroll uses its pressed image for the on state.
		store[ICON_SCROLL_ON] = new ImageIcon(getClass().getResource("/resources/autoScroll_press.gif"));   
		store[ICON_SCROLL_ON].setDescription(Messages.getString("IconStore.AutoscrollOnIconDesc"));    
		
		/**
		 * True colour buttons
		 */ 
		store[ICON_TRUECOLOUR_OFF] = new ImageIcon(getClass().getResource("/resources/trueColor.gif"));   
		store[ICON_TRUECOLOUR_OFF].setDescription(Messages.getString("IconStore.LowColourIconDesc"));    

		// The true colour toggle has only off and on images, with no disabled or focus ids.
		store[ICON_TRUECOLOUR_ON] = new ImageIcon(getClass().getResource("/resources/trueColor_press.gif"));   
		store[ICON_TRUECOLOUR_ON].setDescription(Messages.getString("IconStore.TrueColourIconDesc"));    
	};
}
