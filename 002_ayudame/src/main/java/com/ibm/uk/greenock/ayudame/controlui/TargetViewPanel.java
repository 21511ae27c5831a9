package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The panel which contains the screen display for the target.
 */
public class TargetViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

    /** Scroll pane control for the display panel */
    private JScrollPane remoteViewScroll = null;

    /** The panel on which the target display and user input capture occurs */
    private DisplayPanel displayPanel = null;

    /** Button located at the bottom corner of the display panel which sets
    	the display panel to match the size of the target display */
    private JButton autoResizeButton = null;

    private QuickTextInputBox inputBox;

    /** UI menu container for the guidance actions menu */
    private GuidanceContextMenu guidanceMenu;

    /** Cursors for different user modes */
    private Cursor cursorTarget, cursorGuidance, cursorDrawing, cursorHighlight;
    
    /** Keep the display panel scaled to the available window size */
    private int scaling = 0;
    private static final int SCALLING_OFF = 0;
    private static final int SCALLING_TRACK = 1;
    private static final int SCALLING_LOCK = 2;
    private static final int SCALLING_FREE = 3;
    
    /** Border settings for the main panel. Requires a different border on focus
     * in order to highlight the active view.
     */
    Border emptyBorder, focusBorder;

    /** Scroller - only used when the display is auto scrolled */
    private MouseLookScroller mouseLook = null;
    
    /**
     * Default Constructor
     */
    public TargetViewPanel() {
        super();
        initialise();
    }

    /**
     * Routine to set up all the required gui components on startup
     */
    private void initialise() {

    	emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    	// The focus border has the same 3 pixel width as the empty border, so gaining or losing
    	// focus doesn't shift the layout.
    	focusBorder = BorderFactory.createLineBorder(UIManager.getColor("Button.focusBorder"), 3);

    	Toolkit tk = Toolkit.getDefaultToolkit();
    	
    	// The hotspot is the pixel in the cursor image that marks the click point; the target
    	// cursor uses its centre, the others near their top-left corner.
    	cursorTarget = tk.createCustomCursor(TRCIconStore.getInstance().getCursor(0).getImage(), 	new Point(15,15), "Target");
    	cursorGuidance = tk.createCustomCursor(TRCIconStore.getInstance().getCursor(4).getImage(), 	new Point(6,6), "Guidance");
    	cursorDrawing = tk.createCustomCursor(TRCIconStore.getInstance().getCursor(3).getImage(), 		new Point(6,6), "Drawing");
    	cursorHighlight = tk.createCustomCursor(TRCIconStore.getInstance().getCursor(2).getImage(), 	new Point(6,6), "Highlight");
 	
        this.setLayout(new BorderLayout());
        this.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.PanelAccessibleName"));
        this.add(getRemoteViewScroll());
        this.setBorder(emptyBorder);
    }
    
    /**
     * Set target view panel in a mode where the target has become disconnected or lost
     */
    public void setDisconnectedView() {
    	displayPanel.setDisconnectedView();
    }

    /**
     * Set target view panel in a mode where display is suspended
     */
    public void setSuspendedView() {
    	displayPanel.setSuspendedView();
    }
    
    /**
     * Set the view back to a default setting, when the target is connected
     */
    public void setConnectedView() {
    	displayPanel.setConnectedView();
    	displayPanel.setCursor(cursorTarget);
    }
    
    /**
     * Set the user mode cursor; unknown modes use the target cursor
     */
    public void setCursor(int userMode) {
		// The mode numbers match the cursor image indexes except guidance, which uses image 4 for
		// mode 2, and highlight, which uses image 2 for mode 4.
		switch(userMode) {
			case 2: displayPanel.setCursor(cursorGuidance); break;
			case 3: displayPanel.setCursor(cursorDrawing); break;
			case 4: displayPanel.setCursor(cursorHighlight); break;
			default: displayPanel.setCursor(cursorTarget); break;
		}	
    }
    
    /**
     * Get scroll pane 
     * @return The scroll pane containing the remote display panel
     */
    public JScrollPane getRemoteViewScroll() {
        if (remoteViewScroll == null) {
        	 
        	// create a scroller used in auto scroll mode
        	mouseLook = new MouseLookScroller(getDisplayPanel());
        	
            remoteViewScroll = new JScrollPane();
            remoteViewScroll.setPreferredSize(new Dimension(640, 480));
            remoteViewScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            remoteViewScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            // Simple scroll mode repaints the whole view on each scroll instead of blitting, so
            // the remote image isn't copied in stale pieces.
            remoteViewScroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
            remoteViewScroll.setViewportView(getDisplayPanel());
            // The corner is only painted because both scroll bars are always shown; with an
            // as-needed policy the button could disappear.
            remoteViewScroll.setCorner(JScrollPane.LOWER_RIGHT_CORNER, getAutoResizeButton());
        
		    // the scroll bars must not take the keyboard focus
			remoteViewScroll.getVerticalScrollBar().setFocusable(false);
			remoteViewScroll.getHorizontalScrollBar().setFocusable(false);
        }
        return remoteViewScroll;
    }

    /**
     * Get the display panel 
     * @return The display panel along with the event listeners
     */
    public DisplayPanel getDisplayPanel() {
        if (displayPanel == null) {
            displayPanel = new DisplayPanel();
            displayPanel.setFocusable(true);
            displayPanel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DisplayPaneAccessibleName"));
            displayPanel.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.DisplayPaneAccessibleDesc"));
            displayPanel.setParent(this);
            
        	// The border goes on this outer panel, not the display panel, so the highlight stays
        	// visible around the scrolled view.
        	displayPanel.addFocusListener(new FocusAdapter() {
        		public void focusGained(FocusEvent evt) {
        			setBorder(focusBorder);
        		}
        		public void focusLost(FocusEvent evt) {
        			setBorder(emptyBorder);
        		}
        	});
        }
            
        return displayPanel;
    }

    /**
     * Shows the guidance context menu at a point on the display
     */
    public void showGuidanceActionsMenu() {

    	if (guidanceMenu == null) {
            guidanceMenu = new GuidanceContextMenu();
        }

    	int x, y;
        // Without a mouse listener the menu opens at (10, 10); the 5 pixel x offset keeps it from
        // covering the pointer.
        if (displayPanel.getMouseInputListener() != null) {
	        x = displayPanel.getMouseInputListener().getLocalX();
	        y = displayPanel.getMouseInputListener().getLocalY();
		} else {
			x=10; y=10;	// use default location
		}
        guidanceMenu.getMenu().show(displayPanel, (x+5), y);
    }

    /**
     * Enables or disables the text input box
     * @param enabled true if the input box should be enabled to accept user
     *                keypress events, false otherwise.
     */
    public void setInputBoxEnabled(boolean enabled) {
        displayPanel.getKeyInputListener().setEnableTypingEvents(enabled);
    }

    /**
     * Displays the input box over the display panel window to allow text entry
     * @param  initialText initial string to display as preset text for the input box
     */
    public void displayTextInputBox(String initialText) {

    	int x = 10;
    	int y = 10;
     
        if (inputBox == null) {
            inputBox = new QuickTextInputBox();
        }
        
        if (displayPanel.getMouseInputListener() != null) {
        	x = displayPanel.getMouseInputListener().getLocalX();
        	y = displayPanel.getMouseInputListener().getLocalY();
        }

        // The position is in display panel coordinates but is passed with the controller frame as
        // owner.
        inputBox.display(SessionModel.INSTANCE.getControllerViewFrame(), x + 5, y, initialText);
    }

    /**
     * Get the button that auto resizes the containing frame to the size of the display panel
     * @return The frame button
     */
    private JButton getAutoResizeButton() {
        if (autoResizeButton == null) {
            autoResizeButton = new JButton();
            autoResizeButton.setMargin(new Insets(0, 0, 0, 0));
            autoResizeButton.setText(Messages.getString("RemoteViewPanel.MatchScreenButton"));
            autoResizeButton.setToolTipText(Messages.getString("RemoteViewPanel.MatchScreenButtonTooltip"));
            autoResizeButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.MatchScreenButtonAccessibleName"));
            autoResizeButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.MatchScreenButtonAccessibleDesc"));
            autoResizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Focus goes back to the display panel first so keyboard input returns to the
                    // target after the button click.
                    displayPanel.requestFocusInWindow();
                	autoResize();
                }
            });
        }
        return autoResizeButton;
    }

    /**
     * Sizes the window to show the whole target screen at native size, or maximises it when that
     * won't fit. For example, a 1024x768 target with 17 pixel scroll bars needs 1051x795.
     */
    public void autoResize() {
    	// current resolution
    	int scrwidth = displayPanel.getResX();
    	int scrheight = displayPanel.getResY();
    	// plus scroll bars and gaps
   		int requiredWidth = scrwidth + remoteViewScroll.getVerticalScrollBar().getWidth() + 10;
        int requiredHeight = scrheight + remoteViewScroll.getHorizontalScrollBar().getHeight() + 10;  	
        Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Uses the frame that holds this panel; the whole window is packed or maximised, not just
        // this panel.
        Frame frame = JOptionPane.getFrameForComponent(this);
        // apply the resize
        if(requiredWidth <= maxBounds.width && requiredHeight <= maxBounds.height) {
			// we can make it bigger!
			frame.setExtendedState(Frame.NORMAL);
			setPreferredSize(new Dimension(requiredWidth,requiredHeight));
			frame.pack();
    	} else {
			//we need to go into MAXIMIZED mode
			frame.setExtendedState(Frame.MAXIMIZED_BOTH);
       	}    	
    }


    /**
     * Set the display to be scaled to fit the viewer, or back to its native size
     * @param track Whether scaling is required
     */
    public void setScaledDisplay(boolean track) {
        // Scaling and auto scroll share one mode field, so turning either off also ends the other.
        if (track) {
            scaling = SCALLING_LOCK;
        } else {
            scaling = SCALLING_OFF;
        }
        scaleDisplay();
    }

    /**
     * Set tracking to scroll the display on moving the mouse to the edge with
     * the display at it's native size. Otherwise stop scrolling.
     * @param track Whether autoscroll is required
     */
    public void setAutoScrollDisplay(boolean track) {
        if (track) {
            scaling = SCALLING_TRACK;
        } else {
            scaling = SCALLING_OFF;
        }
        scaleDisplay();        
    }

    /**
     * Respond to a size change of the containing panel and
     * event to keep the display at its maximum size
     */
    public void scaleDisplay() {

    	// don't rescale if there is no screen to show
    	if (displayPanel.isClearScreen())
    		return;
    	
    	switch(scaling) {
    	
    	case SCALLING_OFF:
    		displayPanel.removeMouseLookScroller();
        	// -1, -1 asks for native size.
        	displayPanel.scale(-1,-1);
        	displayPanel.repaint();
    		break;
    		
    	case SCALLING_TRACK:
        	displayPanel.scale(-1,-1);
    		displayPanel.setMouseLookScroller(mouseLook);
    		break;
    		
    	case SCALLING_LOCK:
            displayPanel.removeMouseLookScroller();
                        
            // Subtracts the vertical bar width and a 4 pixel margin so the scaled image fits
            // without starting to scroll.
            int availWidth = remoteViewScroll.getWidth() - remoteViewScroll.getVerticalScrollBar().getWidth() - 4;
            int availHeight = remoteViewScroll.getHeight() - remoteViewScroll.getHorizontalScrollBar().getHeight() - 4;
 
            double factorX = (double)availWidth / displayPanel.getResX();
            double factorY = (double)availHeight / displayPanel.getResY();
            
            // keep the aspect ratio by using the smaller factor for both sides
            if(factorX < factorY) {
                	availHeight = (int) (displayPanel.getResY() * factorX);
            } else {
 					availWidth = (int) (displayPanel.getResX() * factorY);
            }
 
         	displayPanel.scale(availWidth,availHeight);
        	displayPanel.repaint();
       		break;
       		
    	case SCALLING_FREE:
    		// set the size of the display panel to the scroll pane size
			displayPanel.removeMouseLookScroller();
    		// The 2 pixel margin allows for the scroll pane border. Aspect ratio is not kept in
    		// this mode.
    		int width = remoteViewScroll.getSize().width - 2;
    		int height = remoteViewScroll.getSize().height - 2;
    		displayPanel.scale(width,height);
        	displayPanel.repaint();
        	break;
   		
    	// Any unknown mode behaves like OFF.
    	default:
    		displayPanel.removeMouseLookScroller();
    		displayPanel.scale(-1,-1);
    		displayPanel.repaint();
    		break;
    	
    	}
    }

}
