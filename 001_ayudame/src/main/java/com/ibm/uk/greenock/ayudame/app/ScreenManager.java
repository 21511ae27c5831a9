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

/**
 * This class acts as a layer between the connection thread and the TargetViewPanels. 
 * It maintains a JTabbedPane which is used to span the viewable areas when multiple panes are present
 */
public class ScreenManager implements ScreenListener {

    /**
     * If multiple tabbed panes should be used
     */
    public static final boolean USE_TABS = false;
    /**
     * Tabbed pane holding the screen views
     */
    private JTabbedPane tabbedPane;
    /**
     * Collection of screenviews which should be displayed
     */
    private List screens = new ArrayList();
    /**
     * Convenience accessor for saving looking up the current screenview in the list
     */
    private TargetViewPanel currentView;
    /**
     * Flag used to ensure that the changeActiveScreen method does not respond when indexes chnged by the rearrangeScreens method
     */
    private boolean rearrangingScreens;
    /**
     * Subscript into the screenstruct list for the index of the visible screen
     */
    private int selectedIndex;

    private static final Logger tracelog = Logger.getLogger(ScreenManager.class.getName());

    /**
     * Primary constructor initialises the screen count at 1
     */
    public ScreenManager() {
        super();
        // Builds one ScreenStruct before any update arrives, so screens is never empty and get(0)
        // in newScreenUpdate has an entry to deliver to.
        rearrangeScreens(1);
    }

    /**
     * Unused callback methods from the ScreenListener interface
     */
    public void disconnectedScreen() {
    }

    /**
     * Unused callback methods from the ScreenListener interface
     */
    public void activateView(byte objId) {
    }

    /**
     * Unused callback methods from the ScreenListener interface
     */
    public void disableView() {
    }

    /**
     * Callback from the ScreenListener interface called via the registered ScreenMessage listener
     */
    public synchronized void newScreenUpdate(ForthScreenUpdate msg) {
        int screenCount = msg.getScreenCount();
        int monitorIdx = msg.getScreenId();

        // if the screen count has changed update the panes
        if (screenCount != this.screens.size()) {
            // A count of zero or less empties the list, and the get(0) further down would then
            // throw.
            this.rearrangeScreens(screenCount);
        }

        // deliver this update ONLY to the attached MainView to be displayed
        if (monitorIdx == this.selectedIndex) {
            // the visible view is always the first entry in the screens collection
            ((ScreenStruct) this.screens.get(0)).displayPanel.newScreenUpdate(msg);
        }
        else {
            // Updates for screens other than the selected one are dropped, not buffered, so a
            // screen shows nothing until it is selected and a fresh update arrives.
            tracelog.log(Level.INFO, "Ignoring screen update because received screen update for index: [" + monitorIdx
                    + "] but visible one is [" + selectedIndex + "]");
        }

    }

    /**
     * Rearranges the screen list to reflect an altered screencount
     */
    private synchronized void rearrangeScreens(int screenCount) {

        // While this flag is set, the tab listener ignores selection changes, so changes made
        // during a rearrangement are not forwarded to the session as monitor changes.
        this.rearrangingScreens = true;
        // The first call from the constructor finds an empty list and is not logged.
        if (this.screens.size() != 0) {
            tracelog.log(Level.INFO, "Rearranging screen layout from " + this.screens.size() + " to " + screenCount);
        }
        // if the screencount has dropped, remove the superfluous TargetViewPanels
        while (screenCount < this.screens.size()) {
            // Removes from the tail, so the entry at index 0, which shows the visible screen,
            // survives any shrink to one or more screens.
            this.screens.remove(this.screens.size() - 1);
        }
        // if the screen count has increased, populate these at the end
        while (screenCount > this.screens.size()) {
            ScreenStruct aScreenStruct = new ScreenStruct();
            this.screens.add(aScreenStruct);
        }

        // always set the currently active view to be the 1st in the collection
        if (this.screens.size() > 0) {
            // currentView always follows the panel at index 0, which is also where newScreenUpdate
            // delivers updates.
            this.currentView = ((ScreenStruct) this.screens.get(0)).targetViewPanel;
        }

        // if the current screen selection no longer exists, set the view to zero
        if (this.selectedIndex >= this.screens.size()) {
            // Example: going from 3 screens to 2 with screen 2 selected resets the selection to 0.
            this.selectedIndex = 0;
        }

        // Publishes the adjusted count, so a count of -1 is reported as 0.
        SessionModel.INSTANCE.setScreenCount(this.screens.size());

        this.rearrangingScreens = false;
    }

    /**
     * Accessor for obtaining a reference to the tabbed pane containing all of the screens
     */
    public JTabbedPane getTabbedPane() {
        if (this.tabbedPane == null) {
            // The pane is created lazily on first access and then reused, so only one change
            // listener is ever attached.
            this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
            this.tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    if (!rearrangingScreens) {
                        // The selected tab index is passed on as a monitor index.
                        changeActiveScreen(ScreenManager.this.getTabbedPane().getSelectedIndex());
                    }
                }
            });
        }
        return this.tabbedPane;
    }

    /**
     * Called from the action listener on a tab pane change
     * 
     * @param newIdx the index of the newly selected screen
     */
    public synchronized void changeActiveScreen(int newIdx) {
        // Reselecting the current index sends nothing to the session.
        if (this.selectedIndex != newIdx) {
            this.selectedIndex = newIdx;
            SessionModel.INSTANCE.changeMonitorBeingCaptured(newIdx);
        }
    }

    /**
     * Accessor for retrieving a reference to the currently visible screenview
     */
    public TargetViewPanel getCurrentView() {
        return this.currentView;
    }

    /**
     * Accessor for the number of screens being landscaped
     */
    public int getScreenCount() {
        return screens.size();
    }

    /**
     * Redraw the display - this is for resynchronising rather than a change in zoom
     */
    public synchronized void scaleDisplays() {
        Iterator it = this.screens.iterator();
        while (it.hasNext()) {
            ((ScreenStruct) it.next()).targetViewPanel.scaleDisplay();
        }
    }

    /**
     * When the AYUDAME User has disconnected all of the screens will be cleared
     */
    public synchronized void clearScreens() {
        Iterator it = this.screens.iterator();
        while (it.hasNext()) {
            ((ScreenStruct) it.next()).targetViewPanel.setDisconnectedView();
        }
    }

    /**
     * Small inner class for tracking the thread, display panel and the containing targetviewer panel for each screen associated with a
     * session
     */
    private class ScreenStruct {

        public ScreenStruct() {
            this.targetViewPanel = new TargetViewPanel();
            this.displayPanel = this.targetViewPanel.getDisplayPanel();
        }

        /**
         * Never assigned by the code shown here.
         */
        public Thread screenThread;

        public DisplayPanel displayPanel;

        public TargetViewPanel targetViewPanel;
    }
}
