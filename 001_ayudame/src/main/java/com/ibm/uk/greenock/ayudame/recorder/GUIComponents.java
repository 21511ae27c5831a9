/*
 * Builds and runs the Swing window of a session-recording player: a frame with a control toolbar
 * above a scrollable display pane, and below them a dockable info bar with status indicators,
 * collaborating users, file transfers and four text tabs. Each widget is created lazily by its
 * getter on first call, so getMainFrame pulls in the whole tree. The EventPlayer changes playback
 * and session state through the setFlag methods, and button handlers read those flags to decide
 * which EventPlayer call to make. A background thread, started with the frame, redraws the
 * indicators from the flags about twenty times a second. Transfer and connection entries are held
 * in lists that match the children of their panels index for index.
 */
package com.ibm.uk.greenock.ayudame.recorder;

import com.ibm.uk.greenock.ayudame.gui.CustomToolBar;
import com.ibm.uk.greenock.ayudame.gui.IconStore;
import com.ibm.uk.greenock.ayudame.gui.MouseLookScroller;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.videoexport.VideoExporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.ScrollPaneLayout;
import javax.swing.UIManager;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class GUIComponents {
	/**
	 * Shared icon lookup; every button and indicator takes its images from here by numeric index.
	 */
	private IconStore icons = IconStore.getInstance();
	
	// Main frame components
	private JFrame mainFrame;
	private JPanel mainContentPane;
	private JPanel playerDisplayPaneNest;
	/**
	 * The display nest's size from just before fullscreen was entered, restored when leaving; it
	 * stays -1 by -1 until fullscreen is first used.
	 */
	private Dimension sizeBeforeFullscreen = new Dimension(-1,-1);
	private PlayerDisplayPane playerDisplayPane;
	private JButton autoResizeButton;
	private JScrollPane playerDisplayScrollPane;
	private MouseLookScroller mouseLook;
	
	private CustomToolBar toolbar;
	private JButton openButton;
	private JButton playButton;
	private JButton stopButton;
	private JSlider progressBarSlider;
	/**
	 * Set while the user drags the progress knob and cleared by the drag's final non-adjusting
	 * change, which is the only change that seeks; programmatic setValue calls arrive with this
	 * false and so never seek.
	 */
	private boolean progressBarWasJustAdjusting;
	/**
	 * Last knob value seen during a drag, as an offset from the recording start; the seek uses
	 * this value.
	 */
	private int progressBarWasHere;
	private JButton fullscreenButton;
	private JButton scaleButton;
	private JButton autoScrollButton;
	private JButton exportButton;
	private JButton ffButton;
	/**
	 * Number of separator labels in the built toolbar; the orientation listener restyles this many
	 * entries of separatorPositions.
	 */
	private int separators = 0;
	/**
	 * Toolbar child indexes of the separator labels; the built toolbar fills 4 of the 15 slots,
	 * with indexes 1, 3, 8 and 12.
	 */
	private int[] separatorPositions = new int[15];
	/**
	 * Toolbar child index of the glue, 14 once built; the orientation listener replaces the glue
	 * at this index and skips it when aligning.
	 */
	private int gluePosition;

	private CustomToolBar splitPanesNest;
	private JSplitPane panelsSplitPane;
	private JSplitPane panelsSplitPane2;
	private JSplitPane panelsSplitPane3;
	private JPanel flagsPanel;
	private JButton connectionButton;
	private JButton inputButton;
	private JButton collaborationButton;
	private JButton graphAccelButton;
	private JButton colorDepthButton;
	private JPanel userInControlNest;
	private JLabel userInControlLabel;
	private JPanel sessionModeNest;
	private JLabel sessionModeLabel;
	private JScrollPane collaborationScrollPane;
	private JPanel collaborationPane;
	private JScrollPane fileTransfersScrollPane;
	private JPanel fileTransfersPane;
	/**
	 * Tab titles in order; a title's position is the index writeText takes, so 0 writes to All and
	 * 3 to Advanced.
	 */
	private String[] tabNames = new String[] {"All","Connection","Chat","Advanced"};
	private JTabbedPane tabsPane;
	private JPanel[] tabPanels;
	private JScrollPane[] tabScrollPanes;
	private JTextPane[] tabTextPanes;
	private StyledDocument[] tabStyledDocuments;
	private SimpleAttributeSet[] tabAttributes;
	
	private JWindow fullScreenWindow;
	private JDialog videoExporterDialog;
	private VideoExporter videoExporter;
	
	// Flags; those that the updater thread reads are volatile, as the player thread and the
	// event thread set them
	private String flag_loadedFile;
	/**
	 * Playback status read by handlers and the updater: at 0 nothing plays; at 1 the play button
	 * resumes; at 2 and 3 it pauses; at 3 the fast-forward button resumes.
	 */
	private volatile int flag_playingStatus;
	/**
	 * Shown by the updater as Disconnected for 0, Connecting for 1 and Connected for any other
	 * value.
	 */
	private volatile int flag_connectionStatus;
	private volatile int flag_inputStatus;
	private volatile boolean flag_collaborationEnabled;
	private volatile boolean flag_graphicalAccelerationEnabled;
	private volatile int flag_depthBits;
	private String flag_sessionMode;
	private volatile String flag_userInControl;
	
	// other attributes
	private long recordindStartTime;
	/**
	 * Recording bounds, in the same units as the slider range: the slider runs from 0 to end minus
	 * start, and seeks add the start back.
	 */
	private long recordingEndTime;
	/**
	 * Parallel to the children of the file-transfers pane: entry i here is the label at component
	 * index i, so each add or remove must happen on both.
	 */
	private ArrayList transfers;
	/**
	 * Each entry is a two-string array of user and address, kept index for index with the labels
	 * of the collaboration pane.
	 */
	private ArrayList satelliteConnections;
	
	private EventPlayer eventPlayer;
	
	/**
	 * One field for the view mode, so track and lock modes exclude each other; scaleDisplay
	 * applies it.
	 */
	private int scaling = SCALLING_OFF;
	private static final int SCALLING_OFF = 0;
	private static final int SCALLING_TRACK = 1;
	private static final int SCALLING_LOCK  = 2;
	private static final int SCALLING_FREE  = 3;
	
	/**
	 * True while the display sits in the fullscreen window; callers flip it first and
	 * toggleFullScreenMode reads it to choose the direction.
	 */
	private boolean fullscreen = false;
	
	/**
	 * Keeps the player that handlers call and the updater polls; no widget exists until a getter
	 * is called.
	 */
	public GUIComponents(EventPlayer eventPlayer) {
		this.eventPlayer = eventPlayer;
	}
	
	/**
	 * Builds the frame and its whole widget tree on the first call, centres it and starts the
	 * updater thread; later calls only return the frame, so the thread starts once.
	 */
	protected JFrame getMainFrame() {
		if(mainFrame == null) {
			// if it is null, instantiate it and its elements
			mainFrame = new JFrame(" -- Player -- ");
			mainFrame.setName("mainFrame");
			
			try {
				// Runs before getMainContentPane creates the child widgets, so they take the
				// system look; a failure is only printed and the default look remains.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			mainFrame.setIconImage((new ImageIcon(getClass().getResource("/resources/console.png"))).getImage());
			mainFrame.setContentPane(getMainContentPane());
			
			mainFrame.pack();
			
			final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			final Rectangle bounds = mainFrame.getBounds();
			// Centres the packed frame: on a 1920 by 1080 screen a 1000 by 700 frame goes to 460,
			// 190.
			mainFrame.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
			
			// create a thread to update the Main Frame's information
			new Thread("MainFrame Updater") {
				public void run() {
					while(true) {
						try {
							// The refresh runs about 20 times a second. The pause comes first, so a
							// pass that throws still waits before the next one. This thread loops
							// forever and exits only when it is interrupted.
							Thread.sleep(50);
							
							// the percentage shows how full the reader's packet buffer is
							String title = " -- Player -- " + ((eventPlayer.getReaderThread() != null) ? "[" + eventPlayer.getReaderThread().getUserName() + "] - " + eventPlayer.getOpenedFile() + " - " + "(" + ((eventPlayer.getReaderThread().getNumberOfPacketsInBuffer() * 100) / 20) + "%)" : " [no file loaded]");
							
							// The title counts 20 buffered packets as full, so 5 packets show 25%.
							// An applet parent receives the title as its status line; the frame
							// title changes only when there is no parent, and a parent of another
							// type shows nothing.
							if(eventPlayer.getParent() != null) {
								if(eventPlayer.getParent() instanceof RecorderApplet) {
									((RecorderApplet)eventPlayer.getParent()).showStatus(title);
								}
							} else {
								setTitle(title);
							}
							
							// With nothing playing, every indicator is reset to its idle icon and
							// tooltip, setting both the normal and the disabled icon.
							if(flag_playingStatus == 0) { // nothing is playing
								getCollaborationButton().setDisabledIcon(icons.getIcon(98));
								getCollaborationButton().setIcon(icons.getIcon(98));
								getCollaborationButton().setToolTipText("Collaboration Mode Disabled");

								getGraphAccelButton().setIcon(icons.getIcon(128));
								getGraphAccelButton().setDisabledIcon(icons.getIcon(128));
								getGraphAccelButton().setToolTipText("Graphic Acceleration Disabled");
								getColorDepthButton().setDisabledIcon(icons.getIcon(101));
								getColorDepthButton().setIcon(icons.getIcon(101));
								getColorDepthButton().setToolTipText("No Video");
								getInputButton().setDisabledIcon(icons.getIcon(99));
								getInputButton().setIcon(icons.getIcon(99));
								getInputButton().setToolTipText("Input Disabled");
								getConnectedButton().setDisabledIcon(icons.getIcon(129));
								getConnectedButton().setIcon(icons.getIcon(129));
								getConnectedButton().setToolTipText("Disconnected");
								
								// This change never seeks, because the slider listener seeks only
								// while the status is above zero.
								getProgressBarSlider().setValue(0);
							} else {
								// During playback only disabled icons change: the indicators are
								// disabled buttons, so the disabled icon is the one drawn.
								if(flag_collaborationEnabled) {
									getCollaborationButton().setDisabledIcon(icons.getIcon(95));
									getCollaborationButton().setToolTipText("Collaboration Mode Enabled");
								} else {
									getCollaborationButton().setDisabledIcon(icons.getIcon(98));
									getCollaborationButton().setToolTipText("Collaboration Mode Disabled");
								}
								
								if(flag_graphicalAccelerationEnabled) {
									getGraphAccelButton().setDisabledIcon(icons.getIcon(126));
									getGraphAccelButton().setToolTipText("Graphic Acceleration Enabled");
								} else {
									getGraphAccelButton().setDisabledIcon(icons.getIcon(127));
									getGraphAccelButton().setToolTipText("Graphic Acceleration Disabled");
								}
								
								// Depth 0 puts a no-video text behind the display, 8 selects the
								// 8-bit indicator, and any other value is shown as 24-bit.
								if(flag_depthBits == 0) {
									getColorDepthButton().setDisabledIcon(icons.getIcon(101));
									getColorDepthButton().setToolTipText("No Video");
									getPlayerDisplayPane().setBackgroundText("No video");
								} else if(flag_depthBits == 8) {
									getColorDepthButton().setDisabledIcon(icons.getIcon(14));
									getColorDepthButton().setToolTipText("8 Bits Colour Depth");
									getPlayerDisplayPane().setBackgroundText("");
								} else {
									getColorDepthButton().setDisabledIcon(icons.getIcon(13));
									getColorDepthButton().setToolTipText("24 Bits Colour Depth");
									getPlayerDisplayPane().setBackgroundText("");
								}
								
								// Compares the user in control with the recording's user as plain
								// text. It throws if the user in control is null. That exception
								// is caught below and only printed, so the rest of this refresh
								// pass is skipped.
								if(getFlagUserInControl().equals(eventPlayer.getReaderThread().getUserName())) {
									// the user in control is the user of the recording
									if(flag_inputStatus == 2) { // the input is enabled
										getInputButton().setDisabledIcon(icons.getIcon(16));
										getInputButton().setToolTipText("Input Enabled");
										getPlayerDisplayPane().setUser(getFlagUserInControl());
										getUserInControlLabel().setText(getFlagUserInControl());
									} else if(flag_inputStatus == 1) { // blocked
										getInputButton().setDisabledIcon(icons.getIcon(17));
										getInputButton().setToolTipText("Input Blocked");
										getPlayerDisplayPane().setUser("System");
										getUserInControlLabel().setText("System");
									} else { // disabled
										getInputButton().setDisabledIcon(icons.getIcon(15));
										getInputButton().setToolTipText("Input Disabled");
										getPlayerDisplayPane().setUser("System");
										getUserInControlLabel().setText("System");
									}
								} else {
									getInputButton().setDisabledIcon(icons.getIcon(99));
									getInputButton().setToolTipText("Input Disabled");
									
									if(flag_inputStatus == 1) {
										getPlayerDisplayPane().setUser("System"); // if the input is blocked, display "System"
										getUserInControlLabel().setText("System");
									} else {
										getPlayerDisplayPane().setUser(getFlagUserInControl());
										getUserInControlLabel().setText(getFlagUserInControl());
									}
								}
								
								if(flag_connectionStatus == 0) {
									getConnectedButton().setDisabledIcon(icons.getIcon(4));
									getConnectedButton().setToolTipText("Disconnected");
								} else if(flag_connectionStatus == 1) {
									getConnectedButton().setDisabledIcon(icons.getIcon(8));
									getConnectedButton().setToolTipText("Connecting");
								} else {
									getConnectedButton().setDisabledIcon(icons.getIcon(7));
									getConnectedButton().setToolTipText("Connected");
								}
									
							}
							
							// Re-applied on every pass, so in status 3 the fast-forward button
							// keeps the status-3 icon for the current toolbar orientation even
							// after hover or focus handlers have changed it.
							if(flag_playingStatus == 3) {
								if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
									getFFButton().setIcon(icons.getIcon(138));
									getFFButton().setPressedIcon(icons.getIcon(136));
								} else {
									getFFButton().setIcon(icons.getIcon(146));
									getFFButton().setPressedIcon(icons.getIcon(144));
								}
							}
							
							// Lays the info bar out again each pass, since the label texts set
							// above can change its size.
							getSplitPanesNest().revalidate();
						} catch(Exception e) {
							// Interruption ends the thread; any other exception is printed and the
							// loop goes on to its next pass.
							if(e instanceof InterruptedException) {
								return;
							} else {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
		
		return mainFrame;
	}
	
	/**
	 * The display nest fills the centre and the dockable info bar sits along the bottom.
	 */
	protected JPanel getMainContentPane() {
		if(mainContentPane == null) {
			mainContentPane = new JPanel();
			mainContentPane.setName("mainContentPane");
			mainContentPane.setLayout(new BorderLayout());
			mainContentPane.add(getPlayerDisplayPaneNest() , BorderLayout.CENTER);
			mainContentPane.add(getSplitPanesNest()        , BorderLayout.SOUTH );
		}
		
		return mainContentPane;
	}
	
	/**
	 * Toolbar over the display scroll pane; toggleFullScreenMode moves this nest between the frame
	 * and the fullscreen window.
	 */
	protected JPanel getPlayerDisplayPaneNest() {
		if(playerDisplayPaneNest == null) {
			playerDisplayPaneNest = new JPanel();
			playerDisplayPaneNest.setName("playerDisplayPaneNest");
			playerDisplayPaneNest.setLayout(new BorderLayout());
			playerDisplayPaneNest.add(getToolbar()               ,BorderLayout.NORTH);
			playerDisplayPaneNest.add(getPlayerDisplayScrollPane(),BorderLayout.CENTER);
		}
		
		return playerDisplayPaneNest;
	}
	
	protected JScrollPane getPlayerDisplayScrollPane() {
		if(playerDisplayScrollPane == null) {
			// Created here, bound to the display pane, so scaleDisplay can attach it in track
			// mode.
			mouseLook = new MouseLookScroller(getPlayerDisplayPane());
			
			playerDisplayScrollPane = new JScrollPane();
			playerDisplayScrollPane.setName("playerDisplayScrollPane");
			playerDisplayScrollPane.setLayout(new ScrollPaneLayout());
			playerDisplayScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			playerDisplayScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			// Simple scroll mode repaints the whole viewport on each scroll rather than copying
			// pixels.
			playerDisplayScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			playerDisplayScrollPane.setViewportView(getPlayerDisplayPane());
			// The corner button resizes the frame to fit the video.
			playerDisplayScrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, getAutoResizeButton());
			// Scroll bars never take keyboard focus.
			playerDisplayScrollPane.getVerticalScrollBar().setFocusable(false);
			playerDisplayScrollPane.getHorizontalScrollBar().setFocusable(false);
			
			// Each resize of the scroll pane runs scaleDisplay again, so lock mode refits the
			// picture to the new viewport.
			playerDisplayScrollPane.addComponentListener(new ComponentListener() {
				public void componentResized(ComponentEvent e) {
					scaleDisplay();
				}
				
				public void componentHidden(ComponentEvent e) {}
				public void componentMoved(ComponentEvent e) {}
				public void componentShown(ComponentEvent e) {}
			});
		}
		
		return playerDisplayScrollPane;
	}
	
	protected PlayerDisplayPane getPlayerDisplayPane() {
		if(playerDisplayPane == null) {
			playerDisplayPane = new PlayerDisplayPane();
			playerDisplayPane.setName("playerDisplayPane");
			playerDisplayPane.setLayout(new BorderLayout());
			// Fixed 950 by 450 preferred and maximum size for the display pane.
			playerDisplayPane.setPreferredSize(new Dimension(950,450));
			playerDisplayPane.setMaximumSize(playerDisplayPane.getPreferredSize());
			playerDisplayPane.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			
			// A press anywhere on the display while in fullscreen sets the flag back to false and
			// leaves fullscreen; outside fullscreen a press does nothing here.
			playerDisplayPane.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(fullscreen) {
						fullscreen = !fullscreen;
						toggleFullScreenMode();
					}
				}
			});
}
	
		return playerDisplayPane;
	}
	
	/**
	 * One-character button for the scroll pane's corner; its only action is autoResizeMainFrame.
	 */
	protected JButton getAutoResizeButton() {
		if(autoResizeButton == null) {
			autoResizeButton = new JButton();
			autoResizeButton.setName("autoResizeButton");
			autoResizeButton.setMargin(new Insets(0,0,0,0));
			autoResizeButton.setText("@");
			autoResizeButton.setToolTipText("Match video size");
			
			autoResizeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					autoResizeMainFrame();
				}
			});
		}
		
		return autoResizeButton;
	}
	
	/**
	 * Builds the playback toolbar with buttons, slider, separators and glue, and records where the
	 * separators and the glue land so the orientation listener can restyle them later.
	 */
	protected CustomToolBar getToolbar() {
		if(toolbar == null) {
			toolbar = new CustomToolBar(JToolBar.VERTICAL);
			toolbar.setBackground(Color.BLACK);
			toolbar.setName("Controls");
			toolbar.setCursor(new Cursor(Cursor.HAND_CURSOR));
			toolbar.setOpaque(true);
			
			// On each orientation change it swaps the first label and the separator icons for the
			// matching set, turns the slider, replaces the glue with one along the new axis, and
			// grows the frame if the toolbar no longer fits.
			toolbar.addPropertyChangeListener("orientation", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// this method lets the toolbar adjust to the toolbar orientation
					Object ret = null;
					
					// JToolBar reports the new orientation as an Integer, so this cast holds.
					if(((Integer)evt.getNewValue()).intValue() == JToolBar.VERTICAL) {
						((JLabel)toolbar.getComponentAtIndex(0)).setIcon(icons.getIcon(1));
						// Index 0 and the recorded separator indexes are plain labels, so the
						// JLabel casts hold as long as the build order below is kept.
						for(int i=0;i<separators;i++) {
							((JLabel)toolbar.getComponentAtIndex(separatorPositions[i])).setIcon(icons.getIcon(41));
						}
						
						// The vertical slider is inverted so the start of the recording is at the
						// top.
						getProgressBarSlider().setOrientation(JSlider.VERTICAL);
						getProgressBarSlider().setInverted(true);
						
						// The glue is removed and its replacement inserted at the same index, so
						// all recorded indexes stay valid.
						toolbar.remove(gluePosition);
						toolbar.add(Box.createVerticalGlue(), gluePosition);
						
						// Centres every child except the glue across the vertical bar.
						for(int i=0;i<toolbar.getComponentCount();i++) {
							if(i != gluePosition) {
								((JComponent)toolbar.getComponentAtIndex(i)).setAlignmentX(0.5f);
							}
						}
						
						// If the content pane is shorter than the toolbar needs, the frame and the
						// content pane are grown to that height and the frame is packed again.
						int reqHeight = toolbar.getVerticalSize();
						if(getMainContentPane().getHeight() < reqHeight) {
							getMainFrame().setSize(getMainFrame().getWidth(), reqHeight);
							getMainContentPane().setPreferredSize(new Dimension(getMainContentPane().getWidth(),reqHeight));
							getMainFrame().pack();
						}
					} else {
						((JLabel)toolbar.getComponentAtIndex(0)).setIcon(icons.getIcon(0));
						for(int i=0;i<separators;i++) {
							((JLabel)toolbar.getComponentAtIndex(separatorPositions[i])).setIcon(icons.getIcon(40));
						}
						
						getProgressBarSlider().setOrientation(JSlider.HORIZONTAL);
						getProgressBarSlider().setInverted(false);
						
						toolbar.remove(gluePosition);
						toolbar.add(Box.createHorizontalGlue(), gluePosition);
						
						// Horizontally the needed width is the toolbar's own plus 70 pixels, so an
						// 800-wide toolbar asks for 870.
						int reqWidth = toolbar.getHorizontalSize() + 70;
						if(getMainContentPane().getWidth() < reqWidth) {
							getMainFrame().setSize(reqWidth, getMainFrame().getHeight());
							getMainContentPane().setPreferredSize(new Dimension(reqWidth,getMainContentPane().getHeight()));
							getMainFrame().pack();
						}
					}
					
					// Re-applies the current status, because the fast-forward icons differ by
					// orientation.
					setFlagPlayingStatus(flag_playingStatus);
				}
			});
			
			// i counts children as they are added and j counts separators; each add must be
			// matched by exactly one increment of i or the recorded positions drift.
			int i=0,j=0;
			toolbar.add(new JLabel(icons.getIcon(0)));
			toolbar.getComponent(i++).setFocusable(false);
				
			// start of separator
			toolbar.add(new JLabel(icons.getIcon(40)));
			toolbar.getComponent(i++).setFocusable(true);
			// The first separator is at index 1.
			separatorPositions[j++] = i - 1;
			
			toolbar.add(getOpenButton());
			i++;
			
			// start of separator
			toolbar.add(new JLabel(icons.getIcon(40)));
			separatorPositions[j++] = i++;
			
			toolbar.add(getPlayButton());
			i++;
				
			toolbar.add(getStopButton());
			i++;
			
			toolbar.add(getProgressBarSlider());
			i++;

			toolbar.add(getFFButton());
			i++;
			
			// start of separator
			toolbar.add(new JLabel(icons.getIcon(40)));
			separatorPositions[j++] = i++;

			toolbar.add(getAutoScrollButton());
			i++;
						
			toolbar.add(getScaleButton());
			i++;
			
			toolbar.add(getFullscreenButton());
			i++;
			
			// start of separator
			toolbar.add(new JLabel(icons.getIcon(40)));
			separatorPositions[j++] = i++;
			
			toolbar.add(getExportButton());
			i++;

			// Four separators were recorded, at 1, 3, 8 and 12.
			separators = j;
			
			// Horizontal glue to start with; the orientation listener replaces it when the bar
			// turns.
			toolbar.add(Box.createHorizontalGlue());
			// The glue takes index 14, between the export button and the closing label at 15.
			gluePosition = i++;
			
			toolbar.add(new JLabel(icons.getIcon(46)));
			toolbar.getComponent(i++).setFocusable(false);
		}
		
		return toolbar;
	}
	
	/**
	 * Each tab getter runs initTabs when its array is missing; initTabs creates every tab array at
	 * once, so whichever getter is called first builds them all.
	 */
	protected JTabbedPane getTabsPane() {
		if(tabsPane == null) {
			initTabs();
		}
		
		return tabsPane;
	}
	
	protected JPanel[] getTabPanels() {
		if(tabPanels == null) {
			initTabs();
		}
		
		return tabPanels;
	}

	protected JScrollPane[] getTabScrollPanes() {
		if(tabScrollPanes == null) {
			initTabs();
		}
		
		return tabScrollPanes;
	}

	protected JTextPane[] getTabTextPanes() {
		if(tabTextPanes == null) {
			initTabs();
		}
		
		return tabTextPanes;
	}

	protected StyledDocument[] getTabStyledDocuments() {
		if(tabStyledDocuments == null) {
			initTabs();
		}
		
		return tabStyledDocuments;
	}
	
	protected SimpleAttributeSet[] getTabAttributes() {
		if(tabAttributes == null) {
			initTabs();
		}
		
		return tabAttributes;
	}
	
	/**
	 * Opens a file only while nothing plays. Its hover and focus handlers keep a fixed icon while
	 * a file is loaded and playback is active.
	 */
	protected JButton getOpenButton() {
		if(openButton == null) {
			openButton = new JButton();
			openButton.setName("openButton");
			openButton.setBorder(BorderFactory.createEmptyBorder());
			openButton.setOpaque(false);
			openButton.setToolTipText("Open");
			openButton.setIcon(icons.getIcon(108));
			openButton.setPressedIcon(icons.getIcon(110));
			
			// Focus moves to the display pane before the player's openFile is called.
			openButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(flag_playingStatus == 0) {
						openButton.setIcon(icons.getIcon(108));
						openButton.setPressedIcon(icons.getIcon(110));
						getPlayerDisplayPane().requestFocus();
						eventPlayer.openFile();
					}
				}
			});
			
			// With a file loaded and a nonzero status, both icons get the index
			// setFlagPlayingStatus uses for statuses 1 to 3, so hovering changes nothing during
			// playback.
			openButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(flag_loadedFile != "" && flag_playingStatus != 0) {
						openButton.setIcon(icons.getIcon(111));
						openButton.setPressedIcon(icons.getIcon(111));
					} else {
						openButton.setIcon(icons.getIcon(109));
						openButton.setPressedIcon(icons.getIcon(110));
					}
				}
				
				public void mouseExited(MouseEvent evt) {
					if(flag_loadedFile != "" && flag_playingStatus != 0) {
						openButton.setIcon(icons.getIcon(111));
						openButton.setPressedIcon(icons.getIcon(111));
					} else {
						openButton.setIcon(icons.getIcon(108));
						openButton.setPressedIcon(icons.getIcon(110));
					}
				}
			});
			
			openButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(flag_loadedFile != "" && flag_playingStatus != 0) {
						openButton.setIcon(icons.getIcon(111));
						openButton.setPressedIcon(icons.getIcon(111));
					} else {
						openButton.setIcon(icons.getIcon(109));
						openButton.setPressedIcon(icons.getIcon(110));
					}
				}
				
				public void focusLost(FocusEvent evt) {
					if(flag_loadedFile != "" && flag_playingStatus != 0) {
						openButton.setIcon(icons.getIcon(111));
						openButton.setPressedIcon(icons.getIcon(111));
					} else {
						openButton.setIcon(icons.getIcon(108));
						openButton.setPressedIcon(icons.getIcon(110));
					}
				}
			});
		}
		
		return openButton;
	}
	
	/**
	 * A click chooses the player call from the status: play at 0, resume at 1, pause otherwise;
	 * nothing happens with no file loaded.
	 */
	protected JButton getPlayButton() {
		if(playButton == null) {
			playButton = new JButton();
			playButton.setName("playButton");
			playButton.setBorder(BorderFactory.createEmptyBorder());
			playButton.setOpaque(false);
			playButton.setToolTipText("Play");
			playButton.setIcon(icons.getIcon(115));
			playButton.setPressedIcon(icons.getIcon(115));
			
			playButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(flag_loadedFile != "") {
						if(flag_playingStatus == 0) {
							eventPlayer.play();
						} else if(flag_playingStatus == 1) {
							eventPlayer.resume();
						} else {
							eventPlayer.pause();
						}
					}
				}
			});
			
			// Hover and focus mirror the action: the tooltip names what a click would do, Play,
			// Resume or Pause, and the highlighted icon matches it.
			playButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(flag_loadedFile == "") {
						playButton.setToolTipText("Play");
						playButton.setIcon(icons.getIcon(115));
						playButton.setPressedIcon(icons.getIcon(115));
					} else if(flag_playingStatus == 0) {
						playButton.setToolTipText("Play");
						playButton.setIcon(icons.getIcon(113));
						playButton.setPressedIcon(icons.getIcon(114));
					} else if(flag_playingStatus == 1) {
						playButton.setToolTipText("Resume");
						playButton.setIcon(icons.getIcon(113));
						playButton.setPressedIcon(icons.getIcon(114));
					} else {
						playButton.setToolTipText("Pause");
						playButton.setIcon(icons.getIcon(117));
						playButton.setPressedIcon(icons.getIcon(118));
					}
				}
				
				public void mouseExited(MouseEvent evt) {
					if(flag_loadedFile == "") {
						playButton.setIcon(icons.getIcon(115));
						playButton.setPressedIcon(icons.getIcon(115));
					} else if(flag_playingStatus < 2) {
						playButton.setIcon(icons.getIcon(112));
						playButton.setPressedIcon(icons.getIcon(114));
					} else {
						playButton.setIcon(icons.getIcon(116));
						playButton.setPressedIcon(icons.getIcon(118));
					}
				}
			});
			
			playButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(flag_loadedFile == "") {
						playButton.setToolTipText("Play");
						playButton.setIcon(icons.getIcon(115));
						playButton.setPressedIcon(icons.getIcon(115));
					} else if(flag_playingStatus == 0) {
						playButton.setToolTipText("Play");
						playButton.setIcon(icons.getIcon(113));
						playButton.setPressedIcon(icons.getIcon(114));
					} else if(flag_playingStatus == 1) {
						playButton.setToolTipText("Resume");
						playButton.setIcon(icons.getIcon(113));
						playButton.setPressedIcon(icons.getIcon(114));
					} else {
						playButton.setToolTipText("Pause");
						playButton.setIcon(icons.getIcon(117));
						playButton.setPressedIcon(icons.getIcon(118));
					}
				}
				
				public void focusLost(FocusEvent evt) {
					if(flag_loadedFile == "") {
						playButton.setIcon(icons.getIcon(115));
						playButton.setPressedIcon(icons.getIcon(115));
					} else if(flag_playingStatus < 2) {
						playButton.setIcon(icons.getIcon(112));
						playButton.setPressedIcon(icons.getIcon(114));
					} else {
						playButton.setIcon(icons.getIcon(116));
						playButton.setPressedIcon(icons.getIcon(118));
					}
				}
			});
		}
		
		return playButton;
	}
	
	/**
	 * Stop acts only when the status is above zero; with a file loaded but nothing playing, hover
	 * and focus leave its icons unchanged.
	 */
	protected JButton getStopButton() {
		if(stopButton == null) {
			stopButton = new JButton();
			stopButton.setName("stopButton");
			stopButton.setBorder(BorderFactory.createEmptyBorder());
			stopButton.setOpaque(false);
			stopButton.setToolTipText("Stop");
			stopButton.setIcon(icons.getIcon(122));
			stopButton.setPressedIcon(icons.getIcon(122));
			
			stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(flag_playingStatus > 0) {
						eventPlayer.stop();
					}
				}
			});
			
			stopButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(flag_loadedFile == "") {
						stopButton.setIcon(icons.getIcon(122));
						stopButton.setPressedIcon(icons.getIcon(122));
					} else if(flag_playingStatus > 0) {
						stopButton.setIcon(icons.getIcon(120));
						stopButton.setPressedIcon(icons.getIcon(121));
					}
				}

				public void mouseExited(MouseEvent evt) {
					if(flag_loadedFile == "") {
						stopButton.setIcon(icons.getIcon(122));
						stopButton.setPressedIcon(icons.getIcon(122));
					} else if(flag_playingStatus > 0) {
						stopButton.setIcon(icons.getIcon(119));
						stopButton.setPressedIcon(icons.getIcon(121));
					}
				}
			});
			
			stopButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(flag_loadedFile == "") {
						stopButton.setIcon(icons.getIcon(122));
						stopButton.setPressedIcon(icons.getIcon(122));
					} else if(flag_playingStatus > 0) {
						stopButton.setIcon(icons.getIcon(120));
						stopButton.setPressedIcon(icons.getIcon(121));
					}
				}

				public void focusLost(FocusEvent evt) {
					if(flag_loadedFile == "") {
						stopButton.setIcon(icons.getIcon(122));
						stopButton.setPressedIcon(icons.getIcon(122));
					} else if(flag_playingStatus > 0) {
						stopButton.setIcon(icons.getIcon(119));
						stopButton.setPressedIcon(icons.getIcon(121));
					}
				}
			});
		}
		
		return stopButton;
	}
	
	/**
	 * At status 3 a click resumes normal playback, at any other nonzero status it starts
	 * fast-forward, and at 0 it does nothing. Its icons come in two sets, one for each toolbar
	 * orientation.
	 */
	protected JButton getFFButton() {
		if(ffButton == null) {
			ffButton = new JButton();
			ffButton.setName("ffButton");
			ffButton.setBorder(BorderFactory.createEmptyBorder());
			ffButton.setOpaque(false);
			ffButton.setToolTipText("Fast Forward");
			ffButton.setIcon(icons.getIcon(139));
			ffButton.setPressedIcon(icons.getIcon(139));
			
			ffButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(flag_playingStatus == 3) {
						eventPlayer.resume();
					} else if(flag_playingStatus > 0) {
						eventPlayer.fastForward();
					}
				}
			});
			
			// Each hover and focus handler picks its icon pair from the status and the toolbar
			// orientation.
			ffButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(flag_playingStatus == 0) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(139));
							ffButton.setPressedIcon(icons.getIcon(139));
						} else {
							ffButton.setIcon(icons.getIcon(147));
							ffButton.setPressedIcon(icons.getIcon(147));
						}
					} else if(flag_playingStatus == 3) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(138));
							ffButton.setPressedIcon(icons.getIcon(138));
						} else {
							ffButton.setIcon(icons.getIcon(146));
							ffButton.setPressedIcon(icons.getIcon(146));
						}
					} else {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(137));
							ffButton.setPressedIcon(icons.getIcon(137));
						} else {
							ffButton.setIcon(icons.getIcon(145));
							ffButton.setPressedIcon(icons.getIcon(145));
						}
					}
				}
				
				public void mouseExited(MouseEvent evt) {
					if(flag_playingStatus == 0) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(139));
							ffButton.setPressedIcon(icons.getIcon(139));
						} else {
							ffButton.setIcon(icons.getIcon(147));
							ffButton.setPressedIcon(icons.getIcon(147));
						}
					} else if(flag_playingStatus == 3) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(138));
							ffButton.setPressedIcon(icons.getIcon(138));
						} else {
							ffButton.setIcon(icons.getIcon(146));
							ffButton.setPressedIcon(icons.getIcon(146));
						}
					} else {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(136));
							ffButton.setPressedIcon(icons.getIcon(136));
						} else {
							ffButton.setIcon(icons.getIcon(144));
							ffButton.setPressedIcon(icons.getIcon(144));
						}
					}
				}
			});
			
			ffButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(flag_playingStatus == 0) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(139));
							ffButton.setPressedIcon(icons.getIcon(139));
						} else {
							ffButton.setIcon(icons.getIcon(147));
							ffButton.setPressedIcon(icons.getIcon(147));
						}
					} else if(flag_playingStatus == 3) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(138));
							ffButton.setPressedIcon(icons.getIcon(138));
						} else {
							ffButton.setIcon(icons.getIcon(146));
							ffButton.setPressedIcon(icons.getIcon(146));
						}
					} else {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(137));
							ffButton.setPressedIcon(icons.getIcon(137));
						} else {
							ffButton.setIcon(icons.getIcon(145));
							ffButton.setPressedIcon(icons.getIcon(145));
						}
					}
				}
				
				public void focusLost(FocusEvent evt) {
					if(flag_playingStatus == 0) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(139));
							ffButton.setPressedIcon(icons.getIcon(139));
						} else {
							ffButton.setIcon(icons.getIcon(147));
							ffButton.setPressedIcon(icons.getIcon(147));
						}
					} else if(flag_playingStatus == 3) {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(138));
							ffButton.setPressedIcon(icons.getIcon(138));
						} else {
							ffButton.setIcon(icons.getIcon(146));
							ffButton.setPressedIcon(icons.getIcon(146));
						}
					} else {
						if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
							ffButton.setIcon(icons.getIcon(136));
							ffButton.setPressedIcon(icons.getIcon(136));
						} else {
							ffButton.setIcon(icons.getIcon(144));
							ffButton.setPressedIcon(icons.getIcon(144));
						}
					}
				}

			});
		}
		
		return ffButton;
	}
	
	/**
	 * An indicator rather than a control: disabled and unfocusable, so it shows its disabled icon,
	 * which the updater swaps to show connection state.
	 */
	protected JButton getConnectedButton() {
		if(connectionButton == null) {
			connectionButton = new JButton();
			connectionButton.setName("connectionButton");
			connectionButton.setEnabled(false);
			connectionButton.setFocusable(false);
			connectionButton.setBorder(BorderFactory.createEmptyBorder());
			connectionButton.setOpaque(false);
			connectionButton.setToolTipText("Not Connected");
			connectionButton.setDisabledIcon(icons.getIcon(129));
		}
		
		return connectionButton;
	}
	
	protected JButton getInputButton() {
		if(inputButton == null) {
			inputButton = new JButton();
			inputButton.setName("inputButton");
			inputButton.setEnabled(false);
			inputButton.setFocusable(false);
			inputButton.setBorder(BorderFactory.createEmptyBorder());
			inputButton.setOpaque(false);
			inputButton.setToolTipText("Input Disabled");
			inputButton.setDisabledIcon(icons.getIcon(99));
		}
		
		return inputButton;
	}
	
	protected JButton getCollaborationButton() {
		if(collaborationButton == null) {
			collaborationButton = new JButton();
			collaborationButton.setName("collaborationButton");
			collaborationButton.setEnabled(false);
			collaborationButton.setFocusable(false);
			collaborationButton.setBorder(BorderFactory.createEmptyBorder());
			collaborationButton.setOpaque(false);
			collaborationButton.setToolTipText("collaboration Mode Disabled");
			collaborationButton.setDisabledIcon(icons.getIcon(98));
		}
		
		return collaborationButton;
	}
	
	protected JButton getGraphAccelButton() {
		if(graphAccelButton == null) {
			graphAccelButton = new JButton();
			graphAccelButton.setName("graphAccelButton");
			graphAccelButton.setEnabled(false);
			graphAccelButton.setFocusable(false);
			graphAccelButton.setBorder(BorderFactory.createEmptyBorder());
			graphAccelButton.setOpaque(false);
			graphAccelButton.setToolTipText("Graphical Acceleration Disabled");
			graphAccelButton.setDisabledIcon(icons.getIcon(128));
		}
		
		return graphAccelButton;
	}
	
	protected JButton getColorDepthButton() {
		if(colorDepthButton == null) {
			colorDepthButton = new JButton();
			colorDepthButton.setName("colorDepthButton");
			colorDepthButton.setEnabled(false);
			colorDepthButton.setFocusable(false);
			colorDepthButton.setBorder(BorderFactory.createEmptyBorder());
			colorDepthButton.setOpaque(false);
			colorDepthButton.setToolTipText("No Video");
			colorDepthButton.setDisabledIcon(icons.getIcon(100));
		}
		
		return colorDepthButton;
	}
	
	/**
	 * The info bar is a reorientable toolbar holding the nested split panes; its listeners reset
	 * the layout axis and the divider positions when it turns or moves.
	 */
	protected CustomToolBar getSplitPanesNest() {
		if(splitPanesNest == null) {
			splitPanesNest = new CustomToolBar(JToolBar.VERTICAL);
			splitPanesNest.setOpaque(true);
			splitPanesNest.setLayout(new BoxLayout(splitPanesNest,BoxLayout.LINE_AXIS));
			splitPanesNest.add(getPanelsSplitPane());
			splitPanesNest.setName("Info");
			
			// Replaces the box layout for the new axis, sets a preferred size, then reorients the
			// split panes through adjustToolbars.
			splitPanesNest.addPropertyChangeListener("orientation", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if(((Integer)evt.getNewValue()).intValue() == JToolBar.VERTICAL) {
						splitPanesNest.setLayout(new BoxLayout(splitPanesNest,BoxLayout.Y_AXIS));
						// Vertical: width is the sum of the transfers and collaboration scroll
						// panes' preferred widths, height 300.
						splitPanesNest.setPreferredSize(new Dimension((int)(getFileTransfersScrollPane().getPreferredSize().getWidth() + getCollaborationScrollPane().getPreferredSize().getWidth()),300));
					} else {
						splitPanesNest.setLayout(new BoxLayout(splitPanesNest,BoxLayout.X_AXIS));
						// Horizontal: 80 percent of the content pane's width by 150, so a
						// 1000-wide content pane gives 800 by 150.
						splitPanesNest.setPreferredSize(new Dimension((int)(getMainContentPane().getSize().getWidth() * 0.8),150));
					}
					
					adjustToolbars();
	
					splitPanesNest.revalidate();
				}
			});
			
			// The ancestor property changes when the bar is added to or removed from a parent, so
			// the dividers are placed again each time it moves into a new container.
			splitPanesNest.addPropertyChangeListener("ancestor", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					adjustToolbars();
				}
			});
		}
		
		return splitPanesNest;
	}
	
	/**
	 * Its 190-pixel minimum width goes into the divider sums in adjustToolbars.
	 */
	protected JScrollPane getFileTransfersScrollPane() {
		if(fileTransfersScrollPane == null) {
			fileTransfersScrollPane = new JScrollPane();
			fileTransfersScrollPane.setName("fileTransfersScrollPane");
			fileTransfersScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			fileTransfersScrollPane.setMinimumSize(new Dimension(190,130));
			fileTransfersScrollPane.setPreferredSize(new Dimension(200,130));
			fileTransfersScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),new SoftBevelBorder(SoftBevelBorder.LOWERED)));
			fileTransfersScrollPane.setViewportView(getFileTransfersPane());
			fileTransfersScrollPane.setToolTipText("File Transfers");
}
		
		return fileTransfersScrollPane;
	}
	
	protected JPanel getFileTransfersPane() {
		if(fileTransfersPane == null) {
			fileTransfersPane = new JPanel();
			fileTransfersPane.setName("fileTransfersPane");
			// Rows are fixed at ten, so transfer labels stack one per row and an eleventh label
			// starts a second column.
			fileTransfersPane.setLayout(new GridLayout(10,1));
			fileTransfersPane.setOpaque(true);
			fileTransfersPane.setBackground(Color.WHITE);
			fileTransfersPane.setToolTipText("File Transfers");
		}
		
		return fileTransfersPane;
	}
	
	/**
	 * Two-row nest: a fixed caption above the label that names the user in control.
	 */
	protected JPanel getUserInControlNest() {
		if(userInControlNest == null) {
			userInControlNest = new JPanel();
			userInControlNest.setName("userInControlNest");
			userInControlNest.setLayout(new GridLayout(2,1));
			userInControlNest.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			userInControlNest.setToolTipText("User Currently In Control");
			userInControlNest.setOpaque(false);
			
			JLabel label = new JLabel();
			label.setText("User in control");
			label.setFont(RecorderParameters.FONT);
			label.setToolTipText("User Currently In Control");
			label.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			userInControlNest.add(label);
			userInControlNest.add(getUserInControlLabel());
			
		}
		
		return userInControlNest;
	}
	
	protected JPanel getSessionModeNest() {
		if(sessionModeNest == null) {
			sessionModeNest = new JPanel();
			sessionModeNest.setLayout(new GridLayout(2,1));
			sessionModeNest.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			sessionModeNest.setToolTipText("Current Session Mode");
			sessionModeNest.setOpaque(false);
			
			JLabel label = new JLabel();
			label.setText("Session Mode");
			label.setFont(RecorderParameters.FONT);
			label.setToolTipText("Current Session Mode");
			label.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			sessionModeNest.add(label);
			sessionModeNest.add(getSessionModeLabel());
		}
		
		return sessionModeNest;
	}
	
	/**
	 * Starts with the current user-in-control flag, which is null if none was set yet;
	 * setFlagUserInControl and the updater change it later.
	 */
	protected JLabel getUserInControlLabel() {
		if(userInControlLabel == null) {
			userInControlLabel = new JLabel();
			userInControlLabel.setName("userInControlLabel");
			userInControlLabel.setText(flag_userInControl);
			userInControlLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			userInControlLabel.setToolTipText("User Currently In Control");
			userInControlLabel.setFont(RecorderParameters.FONT);
		}
		
		return userInControlLabel;
	}
	
	protected JLabel getSessionModeLabel() {
		if(sessionModeLabel == null) {
			sessionModeLabel = new JLabel();
			sessionModeLabel.setName("sessionModeLabel");
			sessionModeLabel.setText(flag_sessionMode);
			sessionModeLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			sessionModeLabel.setToolTipText("Current Session Mode");
			sessionModeLabel.setFont(RecorderParameters.FONT);
		}
		
		return sessionModeLabel;
	}
	
	/**
	 * Toggles lock mode, which fits the picture in the viewport; switching it on also resets the
	 * auto-scroll icons, since lock replaces track in the shared mode field.
	 */
	protected JButton getScaleButton() {
		if(scaleButton == null) {
			scaleButton = new JButton();
			scaleButton.setName("scaleButton");
			scaleButton.setToolTipText("Enable/Disable scaled view");
			scaleButton.setBorder(BorderFactory.createEmptyBorder());
			scaleButton.setOpaque(false);
			scaleButton.setIcon(icons.getIcon(22));
			scaleButton.setPressedIcon(icons.getIcon(80));
			
			scaleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(scaling != SCALLING_LOCK) {
						scaleButton.setIcon(icons.getIcon(23));
						scaleButton.setPressedIcon(icons.getIcon(78));
						getAutoScrollButton().setIcon(icons.getIcon(53));
						getAutoScrollButton().setPressedIcon(icons.getIcon(76));
						scaling = SCALLING_LOCK;
						scaleDisplay();
					} else {
						scaleButton.setIcon(icons.getIcon(22));
						scaleButton.setPressedIcon(icons.getIcon(80));
						scaling = SCALLING_OFF;
						scaleDisplay();
					}
				}
			});
			
			scaleButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(scaling == SCALLING_LOCK) {
						scaleButton.setIcon(icons.getIcon(77));
					} else {
						scaleButton.setIcon(icons.getIcon(79));
					}
				}

				public void mouseExited(MouseEvent evt) {
					if(scaling == SCALLING_LOCK) {
						scaleButton.setIcon(icons.getIcon(23));
					} else {
						scaleButton.setIcon(icons.getIcon(22));
					}
				}
			});
			
			scaleButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(scaling == SCALLING_LOCK) {
						scaleButton.setIcon(icons.getIcon(77));
					} else {
						scaleButton.setIcon(icons.getIcon(79));
					}
				}
				
				public void focusLost(FocusEvent evt) {
					if(scaling == SCALLING_LOCK) {
						scaleButton.setIcon(icons.getIcon(23));
					} else {
						scaleButton.setIcon(icons.getIcon(22));
					}
				}
			});
		}
		
		return scaleButton;
	}
	
	/**
	 * Toggles track mode, which attaches the mouse-look scroller; switching it on resets the scale
	 * icons, since track replaces lock.
	 */
	protected JButton getAutoScrollButton() {
		if(autoScrollButton == null) {
			autoScrollButton = new JButton();
			autoScrollButton.setName("autoScrollButton");
			autoScrollButton.setToolTipText("Enable/Disable auto-scroll");
			autoScrollButton.setBorder(BorderFactory.createEmptyBorder());
			autoScrollButton.setOpaque(false);
			autoScrollButton.setIcon(icons.getIcon(53));
			autoScrollButton.setPressedIcon(icons.getIcon(76));
			
			autoScrollButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(scaling != SCALLING_TRACK) {
						autoScrollButton.setIcon(icons.getIcon(54));
						autoScrollButton.setPressedIcon(icons.getIcon(74));
						getScaleButton().setIcon(icons.getIcon(22));
						getScaleButton().setPressedIcon(icons.getIcon(80));
						scaling = SCALLING_TRACK;
					} else {
						autoScrollButton.setIcon(icons.getIcon(53));
						autoScrollButton.setPressedIcon(icons.getIcon(76));
						scaling = SCALLING_OFF;
					}
					
					// Applies the new mode at once, attaching or detaching the scroller.
					scaleDisplay();
				}
			});
			
			autoScrollButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(scaling == SCALLING_TRACK) {
						autoScrollButton.setIcon(icons.getIcon(73));
					} else {
						autoScrollButton.setIcon(icons.getIcon(75));
					}
				}

				public void mouseExited(MouseEvent evt) {
					if(scaling == SCALLING_TRACK) {
						autoScrollButton.setIcon(icons.getIcon(54));
					} else {
						autoScrollButton.setIcon(icons.getIcon(53));
					}
				}
			});
			
			autoScrollButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(scaling == SCALLING_TRACK) {
						autoScrollButton.setIcon(icons.getIcon(73));
					} else {
						autoScrollButton.setIcon(icons.getIcon(75));
					}
				}

				public void focusLost(FocusEvent evt) {
					if(scaling == SCALLING_TRACK) {
						autoScrollButton.setIcon(icons.getIcon(54));
					} else {
						autoScrollButton.setIcon(icons.getIcon(53));
					}
				}
			});
		}
		
		return autoScrollButton;
	}
	
	/**
	 * A click swaps the icons to the state being entered, flips the flag, then moves the display.
	 */
	protected JButton getFullscreenButton() {
		if(fullscreenButton == null) {
			fullscreenButton = new JButton();
			fullscreenButton.setName("fullscreenButton");
			fullscreenButton.setToolTipText("Fullscreen mode");
			fullscreenButton.setBorder(BorderFactory.createEmptyBorder());
			fullscreenButton.setOpaque(false);
			fullscreenButton.setIcon(icons.getIcon(133));
			fullscreenButton.setPressedIcon(icons.getIcon(135));
				
			fullscreenButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if(fullscreen) {
						fullscreenButton.setIcon(icons.getIcon(133));
						fullscreenButton.setPressedIcon(icons.getIcon(135));
					} else {
						fullscreenButton.setIcon(icons.getIcon(130));
						fullscreenButton.setPressedIcon(icons.getIcon(132));
					}
					
					fullscreen = !fullscreen;
					toggleFullScreenMode();
				}
			});
			
			fullscreenButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(fullscreen) {
						fullscreenButton.setIcon(icons.getIcon(131));
					} else {
						fullscreenButton.setIcon(icons.getIcon(134));
					}
				}

				public void mouseExited(MouseEvent evt) {
					if(fullscreen) {
						fullscreenButton.setIcon(icons.getIcon(130));
					} else {
						fullscreenButton.setIcon(icons.getIcon(133));
					}
				}	
			});
			
			fullscreenButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(fullscreen) {
						fullscreenButton.setIcon(icons.getIcon(131));
					} else {
						fullscreenButton.setIcon(icons.getIcon(134));
					}
				}

				public void focusLost(FocusEvent evt) {
					if(fullscreen) {
						fullscreenButton.setIcon(icons.getIcon(130));
					} else {
						fullscreenButton.setIcon(icons.getIcon(133));
					}
				}
			});
		}
		
		return fullscreenButton;
	}
	
	protected JButton getExportButton() {
		if(exportButton == null) {
			exportButton = new JButton();
			exportButton.setName("exportButton");
			exportButton.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			exportButton.setOpaque(false);
			exportButton.setToolTipText("Export session as video");
			exportButton.setIcon(icons.getIcon(140));
			exportButton.setPressedIcon(icons.getIcon(142));
			
			// Opens only while nothing plays; the dialog is modal, so setVisible blocks the event
			// thread until it closes.
			exportButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(flag_playingStatus == 0) {
						getVideoExporterDialog().setVisible(true);
					}
				}				
			});

			// In other statuses the button is disabled and shows its disabled icon, so the hover
			// swaps matter only at status 0.
			exportButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent evt) {
					if(flag_playingStatus == 0) {
						exportButton.setIcon(icons.getIcon(141));
					}
				}
				
				public void mouseExited(MouseEvent evt) {
					if(flag_playingStatus == 0) {
						exportButton.setIcon(icons.getIcon(140));
					}
				}
			});
			
			exportButton.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					if(flag_playingStatus == 0) {
						exportButton.setIcon(icons.getIcon(141));
					}
				}
				
				public void focusLost(FocusEvent evt) {
					if(flag_playingStatus == 0) {
						exportButton.setIcon(icons.getIcon(140));
					}
				}
			});
		}
		
		return exportButton;
	}
	
	/**
	 * Outer split: indicators and lists on one side, text tabs on the other. Nesting is flags
	 * beside a split of collaboration and transfers, all beside the tabs.
	 */
	protected JSplitPane getPanelsSplitPane() {
		if(panelsSplitPane == null) {
			panelsSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,getPanelsSplitPane2(),getTabsPane());
			panelsSplitPane.setName("panelsSplitPane");
			panelsSplitPane.setContinuousLayout(true);
		}
		
		return panelsSplitPane;
	}
	
	protected JSplitPane getPanelsSplitPane2() {
		if(panelsSplitPane2 == null) {
			panelsSplitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,getFlagsPanel(),getPanelsSplitPane3());
			panelsSplitPane2.setName("panelsSplitPane2");
			panelsSplitPane2.setFocusable(false);
			panelsSplitPane2.setContinuousLayout(true);
		}
		
		return panelsSplitPane2;
	}
	
	protected JSplitPane getPanelsSplitPane3() {
		if(panelsSplitPane3 == null) {
			panelsSplitPane3 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,getCollaborationScrollPane(),getFileTransfersScrollPane());
			panelsSplitPane3.setName("panelsSplitPane3");
			panelsSplitPane3.setContinuousLayout(true);
		}
		
		return panelsSplitPane3;
	}
	
	/**
	 * Indicator grid whose 215 by 120 minimum size also sets the divider positions in
	 * adjustToolbars.
	 */
	protected JPanel getFlagsPanel() {
		if(flagsPanel == null) {
			flagsPanel = new JPanel(new GridBagLayout());
			flagsPanel.setName("flagsPanel");
			flagsPanel.setMinimumSize(new Dimension(215,120));
			flagsPanel.setOpaque(true);
			flagsPanel.setBackground(new Color(232,234,241));
			flagsPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
				
			// All weights are zero, so the grid keeps its natural size and extra space goes around
			// it rather than into any cell.
			GridBagConstraints gbc0 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
			GridBagConstraints gbc1 = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
			// The collaboration indicator spans two columns, making row 0 six columns wide.
			GridBagConstraints gbc2 = new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
			GridBagConstraints gbc3 = new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
			GridBagConstraints gbc4 = new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
			// In row 1 the two caption nests take three columns each and stretch vertically, inset
			// 5 pixels on both sides.
			GridBagConstraints gbc5 = new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0,5,0,5), 0, 0);
			GridBagConstraints gbc6 = new GridBagConstraints(3, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0,5,0,5), 0, 0);
			
			flagsPanel.add(getConnectedButton()      , gbc0);
			flagsPanel.add(getInputButton()          , gbc1);
			flagsPanel.add(getCollaborationButton()  , gbc2);
			flagsPanel.add(getGraphAccelButton()     , gbc3);
			flagsPanel.add(getColorDepthButton()     , gbc4);
			flagsPanel.add(getUserInControlNest()    , gbc5);
			flagsPanel.add(getSessionModeNest()      , gbc6);
		}
		
		return flagsPanel;
	}
	
	protected JScrollPane getCollaborationScrollPane() {
		if(collaborationScrollPane == null) {
			collaborationScrollPane = new JScrollPane();
			collaborationScrollPane.setName("collaborationScrollPane");
			collaborationScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			collaborationScrollPane.setMinimumSize(new Dimension(140,130));
			collaborationScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),new SoftBevelBorder(SoftBevelBorder.LOWERED)));
			collaborationScrollPane.setViewportView(getCollaborationPane());
			collaborationScrollPane.setToolTipText("Collaborating users");
		}
		
		return collaborationScrollPane;
	}
	
	/**
	 * Modal dialog owned by the main frame and built once; VideoExporter is created with it before
	 * pack, so pack sizes what that constructor adds, and getVideoExporter returns null until this
	 * has run.
	 */
	protected JDialog getVideoExporterDialog() {
		if(videoExporterDialog == null) {
			videoExporterDialog = new JDialog(getMainFrame(), "Video Export", true);
			videoExporterDialog.setName("videoExporterDialog");
			videoExporterDialog.setResizable(true);
			
			videoExporter = new VideoExporter(videoExporterDialog);
				
			videoExporterDialog.pack();
			
			videoExporterDialog.setLocationRelativeTo(getMainFrame());
		}
		
		return videoExporterDialog;
	}
	
	/**
	 * Seek slider, disabled until a file is loaded, ranged by setRecordingTimes and moved during
	 * playback by setCurrentPosition.
	 */
	protected JSlider getProgressBarSlider() {
		if(progressBarSlider == null) {
			progressBarSlider = new JSlider();
			progressBarSlider.setName("progressBarSlider");
			progressBarSlider.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
			progressBarSlider.setValue(0);
			progressBarSlider.setIgnoreRepaint(true);
			progressBarWasHere = 0;
			// Starts true, so the first non-adjusting change after creation is handled as the end
			// of a drag.
			progressBarWasJustAdjusting = true;
			progressBarSlider.setSnapToTicks(false);
			progressBarSlider.setBackground(new Color(232,234,241));
			progressBarSlider.setEnabled(false);
			progressBarSlider.setFocusable(false);
			
			progressBarSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					// While dragging only the value is recorded, so no seek happens until the knob
					// is released.
					if(progressBarSlider.getValueIsAdjusting()) {
						progressBarWasHere = progressBarSlider.getValue();
						progressBarWasJustAdjusting = true;
					} else {
						// The first non-adjusting change after a drag clears the flag and seeks
						// once to start plus the last dragged offset, if something plays; with
						// start 1000 and the knob left at 30000 it seeks to 31000.
						if(progressBarWasJustAdjusting) {
							progressBarWasJustAdjusting = false;
							if(flag_playingStatus > 0) {
								eventPlayer.seek(recordindStartTime + progressBarWasHere);
							}
						}
					}
				}
			});
		}
		
		return progressBarSlider;
	}
	
	/**
	 * One centred label per collaborating user, in the same order as satelliteConnections.
	 */
	protected JPanel getCollaborationPane() {
		if(collaborationPane == null) {
			collaborationPane = new JPanel();
			collaborationPane.setName("collaborationPane");
			collaborationPane.setLayout(new GridLayout(10,1));
			collaborationPane.setPreferredSize(new Dimension(100,100));
			collaborationPane.setOpaque(true);
			collaborationPane.setBackground(Color.WHITE);
			collaborationPane.setToolTipText("Users connected to this console");
		}
		
		return collaborationPane;
	}
	
	/**
	 * Disposes any earlier fullscreen window and returns a fresh hidden one owned by the main
	 * frame, so each entry into fullscreen gets a new window.
	 */
	protected JWindow getNewFullScreenWindow() {
		if(fullScreenWindow != null) {
			fullScreenWindow.dispose();
		}
		
		fullScreenWindow = new JWindow(mainFrame);
		fullScreenWindow.setName("fullScreenWindow");
		fullScreenWindow.setVisible(false);
		fullScreenWindow.setBackground(Color.BLACK);
		fullScreenWindow.getContentPane().setLayout(new BorderLayout());
		
		return fullScreenWindow; 
	}
	
	/**
	 * For each of the four tab names, builds a read-only text pane with its document, attribute
	 * set and scroll pane; every array shares the tab index.
	 */
	protected void initTabs() {
		tabsPane = new JTabbedPane(JTabbedPane.TOP);
		
		tabPanels = new JPanel[tabNames.length];
		tabTextPanes = new JTextPane[tabNames.length];
		tabScrollPanes = new JScrollPane[tabNames.length];
		tabStyledDocuments = new StyledDocument[tabNames.length];
		tabAttributes = new SimpleAttributeSet[tabNames.length];
		
		for(int i=0;i<tabTextPanes.length;i++) {
			tabPanels[i] = new JPanel(new BorderLayout());
			
			tabTextPanes[i] = new JTextPane();
			tabTextPanes[i].setEditable(false);
			tabTextPanes[i].setFont(Font.decode("arial-bold-16"));
			tabTextPanes[i].setBackground(Color.WHITE);
			tabTextPanes[i].setForeground(Color.RED);

			tabStyledDocuments[i] = tabTextPanes[i].getStyledDocument();
			
			tabAttributes[i] = new SimpleAttributeSet();
			
			// One tab stop at position 0, kept in the attribute set that writeText applies as
			// paragraph attributes.
			TabStop ts = new TabStop(0.0f);
			TabSet tabSet = new TabSet(new TabStop[] { ts });
			StyleConstants.setTabSet(tabAttributes[i], tabSet);
			
			tabScrollPanes[i] = new JScrollPane();
			tabScrollPanes[i].setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			tabScrollPanes[i].setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			tabScrollPanes[i].setPreferredSize(new Dimension(400,130));
			tabScrollPanes[i].setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,0,0),new SoftBevelBorder(SoftBevelBorder.LOWERED)));
			tabScrollPanes[i].setViewportView(tabTextPanes[i]);
			tabScrollPanes[i].setName(tabNames[i]);
			
			tabsPane.addTab(tabNames[i], tabScrollPanes[i]);
		}
	}
	
	/**
	 * Stores the file name and sets the play button and the slider to match it; writes the stop
	 * button's icons through its field, so getStopButton must have run.
	 */
	protected void setFlagLoadedFile(String flag_loadedFile) {
		this.flag_loadedFile = flag_loadedFile;
		
		getOpenButton().setIcon(icons.getIcon(108));
		getOpenButton().setPressedIcon(icons.getIcon(110));
		
		// Null and empty both count as no file: the slider is disabled and the play icon stays
		// idle.
		if(this.flag_loadedFile != null && !this.flag_loadedFile.equals("")) {
			getPlayButton().setIcon(icons.getIcon(112));
			getPlayButton().setPressedIcon(icons.getIcon(114));
			getProgressBarSlider().setEnabled(true);
			getProgressBarSlider().setFocusable(true);
		} else {
			getPlayButton().setIcon(icons.getIcon(115));
			getPlayButton().setPressedIcon(icons.getIcon(115));
			getProgressBarSlider().setEnabled(false);
			getProgressBarSlider().setFocusable(false);
		}
		
		stopButton.setIcon(icons.getIcon(122));
		stopButton.setPressedIcon(icons.getIcon(122));
		
		getPlayButton().setToolTipText("Play");
	}
	
	protected String getFlagLoadedFile() {
		return flag_loadedFile;
	}
	
	/**
	 * Stores the status and sets the icons of every toolbar button for it, picking the
	 * fast-forward set by orientation. Status 0 enables export; 1, 2 and 3 disable it with its
	 * disabled icon; any other value is stored with no visual change.
	 */
	protected void setFlagPlayingStatus(int flag_playingStatus) {
		this.flag_playingStatus = flag_playingStatus;
		
		if(this.flag_playingStatus == 0) {
			getOpenButton().setIcon(icons.getIcon(108));
			getOpenButton().setPressedIcon(icons.getIcon(110));
			
			if(flag_loadedFile != null && !flag_loadedFile.equals("")) {
				getPlayButton().setIcon(icons.getIcon(112));
				getPlayButton().setPressedIcon(icons.getIcon(114));
			} else {
				getPlayButton().setIcon(icons.getIcon(115));
				getPlayButton().setPressedIcon(icons.getIcon(115));
			}
			
			getStopButton().setIcon(icons.getIcon(122));
			getStopButton().setPressedIcon(icons.getIcon(122));
			
			if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
				getFFButton().setIcon(icons.getIcon(139));
				getFFButton().setPressedIcon(icons.getIcon(139));
			} else {
				getFFButton().setIcon(icons.getIcon(147));
				getFFButton().setPressedIcon(icons.getIcon(147));
			}
			
			getExportButton().setIcon(icons.getIcon(140));
			getExportButton().setPressedIcon(icons.getIcon(142));
			getExportButton().setEnabled(true);
			getExportButton().setFocusable(true);
		} else if(this.flag_playingStatus == 1) {
			getOpenButton().setIcon(icons.getIcon(111));
			getOpenButton().setPressedIcon(icons.getIcon(111));
			
			getPlayButton().setIcon(icons.getIcon(112));
			getPlayButton().setPressedIcon(icons.getIcon(114));
			
			getStopButton().setIcon(icons.getIcon(119));
			getStopButton().setPressedIcon(icons.getIcon(121));
			
			if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
				getFFButton().setIcon(icons.getIcon(136));
				getFFButton().setPressedIcon(icons.getIcon(138));
			} else {
				getFFButton().setIcon(icons.getIcon(144));
				getFFButton().setPressedIcon(icons.getIcon(146));
			}
			
			getExportButton().setEnabled(false);
			getExportButton().setFocusable(false);
			getExportButton().setDisabledIcon(icons.getIcon(143));
			getExportButton().setPressedIcon(icons.getIcon(143));
		} else if(this.flag_playingStatus == 2) {
			getOpenButton().setIcon(icons.getIcon(111));
			getOpenButton().setPressedIcon(icons.getIcon(111));
			
			getPlayButton().setIcon(icons.getIcon(116));
			getPlayButton().setPressedIcon(icons.getIcon(118));
			
			getStopButton().setIcon(icons.getIcon(119));
			getStopButton().setPressedIcon(icons.getIcon(121));

			if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
				getFFButton().setIcon(icons.getIcon(136));
				getFFButton().setPressedIcon(icons.getIcon(138));
			} else {
				getFFButton().setIcon(icons.getIcon(144));
				getFFButton().setPressedIcon(icons.getIcon(146));
			}
			
			getStopButton().setIcon(icons.getIcon(119));
			getStopButton().setPressedIcon(icons.getIcon(121));

			getExportButton().setEnabled(false);
			getExportButton().setFocusable(false);
			getExportButton().setDisabledIcon(icons.getIcon(143));
			getExportButton().setPressedIcon(icons.getIcon(143));
		} else if(this.flag_playingStatus == 3) {
			getOpenButton().setIcon(icons.getIcon(111));
			getOpenButton().setPressedIcon(icons.getIcon(111));
			
			getPlayButton().setIcon(icons.getIcon(116));
			getPlayButton().setPressedIcon(icons.getIcon(118));
			
			getStopButton().setIcon(icons.getIcon(119));
			getStopButton().setPressedIcon(icons.getIcon(121));

			if(getToolbar().getOrientation() == JToolBar.HORIZONTAL) {
				getFFButton().setIcon(icons.getIcon(138));
				getFFButton().setPressedIcon(icons.getIcon(138));
			} else {
				getFFButton().setIcon(icons.getIcon(146));
				getFFButton().setPressedIcon(icons.getIcon(146));
			}

			getExportButton().setEnabled(false);
			getExportButton().setFocusable(false);
			getExportButton().setDisabledIcon(icons.getIcon(143));
			getExportButton().setPressedIcon(icons.getIcon(143));
		}
	}
	
	protected int getFlagPlayingStatus() {
		return flag_playingStatus;
	}
	
	/**
	 * A plain volatile store; the updater shows the change on its next pass, as with the other
	 * indicator setters below.
	 */
	protected void setFlagConnectionStatus(int flag_connectionStatus) {
		this.flag_connectionStatus = flag_connectionStatus; 
	}
	
	protected int getFlagConnectionStatus() {
		return flag_connectionStatus;
	}
	
	protected void setFlagInputStatus(int flag_inputStatus) {
		this.flag_inputStatus = flag_inputStatus;
	}
	
	protected int getFlagInputStatus() {
		return flag_inputStatus;
	}
	
	protected void setFlagCollaborationEnabled(boolean flag_collaborationEnabled) {
		this.flag_collaborationEnabled = flag_collaborationEnabled;
	}
	
	protected boolean getFlagCollaborationEnabled() {
		return flag_collaborationEnabled;
	}
	
	protected void setFlagGraphicalAccelerationEnabled(boolean flag_graphicalAccelerationEnabled) {
		this.flag_graphicalAccelerationEnabled = flag_graphicalAccelerationEnabled;
	}
	
	protected boolean getFlagGraphicalAccelerationEnabled() {
		return flag_graphicalAccelerationEnabled;
	}
	
	protected void setFlagDepthBits(int flag_depthBits) {
		this.flag_depthBits = flag_depthBits;
	}
	
	protected int getFlagDepthBits() {
		return flag_depthBits;
	}
	
	/**
	 * Unlike the indicator flags, the label text changes right away.
	 */
	protected void setFlagSessionMode(String flag_sessionMode) {
		this.flag_sessionMode = flag_sessionMode;
		getSessionModeLabel().setText(flag_sessionMode);
	}
	
	protected String getFlagSessionMode() {
		return flag_sessionMode;
	}
	
	/**
	 * Updates the label and the display at once; the updater may overwrite both on its next pass,
	 * depending on the input status.
	 */
	protected void setFlagUserInControl(String flag_userInControl) {
		this.flag_userInControl = flag_userInControl;
		getUserInControlLabel().setText(flag_userInControl);
		getPlayerDisplayPane().setUser(flag_userInControl);
	}
	
	protected String getFlagUserInControl() {
		return flag_userInControl;
	}
	
	/**
	 * Creates the frame, and starts its updater thread, if it does not exist yet.
	 */
	protected void setTitle(String title) {
		getMainFrame().setTitle(title);
	}
	
	/**
	 * Places the dividers from minimum sizes so each panel opens at its smallest; the
	 * collaboration and transfers split stays horizontal in both cases.
	 */
	protected void adjustToolbars() {
		// this method lets the secondary toolbar adjust to the secondary toolbar orientation
		if(splitPanesNest.getOrientation() == JToolBar.HORIZONTAL) {
			getPanelsSplitPane().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			getPanelsSplitPane2().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				
			// Inner divider at the flags panel's minimum width, 215.
			getPanelsSplitPane2().setDividerLocation((int)getFlagsPanel().getMinimumSize().getWidth());
			
			// Outer divider after the minimum widths of collaboration, transfers and flags: 140
			// plus 190 plus 215 is 545.
			getPanelsSplitPane().setDividerLocation((int)(getCollaborationScrollPane().getMinimumSize().getWidth() + getFileTransfersScrollPane().getMinimumSize().getWidth() + getFlagsPanel().getMinimumSize().getWidth()));
		} else {
			getPanelsSplitPane().setOrientation(JSplitPane.VERTICAL_SPLIT);
			getPanelsSplitPane2().setOrientation(JSplitPane.VERTICAL_SPLIT);
				
			// Vertical: inner divider at the flags panel's minimum height, 120.
			getPanelsSplitPane2().setDividerLocation((int)getFlagsPanel().getMinimumSize().getHeight());
			
			// Outer divider at 130 plus 120, which is 250.
			getPanelsSplitPane().setDividerLocation((int)(getCollaborationScrollPane().getMinimumSize().getHeight() + getFlagsPanel().getMinimumSize().getHeight()));
		}
		
		splitPanesNest.revalidate();
	}
	
	/**
	 * Appends a timed message to one tab: the time in blue, then each line of text in red, then
	 * scrolls to the end. The index must be 0 to 3 and initTabs must have run; any failure is
	 * printed and the rest of the message is dropped. Synchronized with clearTabs.
	 */
	protected synchronized void writeText(int index, String text, String time) {
		try {
			int len = tabStyledDocuments[index].getLength();
			
			StyleConstants.setForeground(tabAttributes[index], Color.BLUE);
			tabStyledDocuments[index].insertString(len, time, tabAttributes[index]);
			// split drops trailing empty strings, so "a\nb\n" gives two lines and an empty text
			// gives one empty line; each line is written with one newline.
			String[] lines = text.split("\n");
			StyleConstants.setForeground(tabAttributes[index], Color.RED);
			StyleConstants.setBold(tabAttributes[index], false);
			tabStyledDocuments[index].insertString(tabStyledDocuments[index].getLength(), lines[0] + "\n", tabAttributes[index]);
			// Applies the tab-stop attributes to the message's paragraphs, starting where it
			// began.
			tabStyledDocuments[index].setParagraphAttributes(len, tabStyledDocuments[index].getLength(), tabAttributes[index], false);
			for(int i=1;i<lines.length;i++) {
				tabStyledDocuments[index].insertString(tabStyledDocuments[index].getLength(), lines[i] + "\n", tabAttributes[index]);
			}
			
			// Putting the caret at the end scrolls the pane to the newest text.
			tabTextPanes[index].setCaretPosition(tabStyledDocuments[index].getLength());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Off and unknown modes detach the scroller and call scale with -1, -1; track does the same
	 * scale call but attaches the scroller; lock fits the picture inside the viewport keeping its
	 * aspect ratio; free stretches it to the pane.
	 */
	protected void scaleDisplay() {
		switch(scaling) {
			case SCALLING_OFF:
				getPlayerDisplayPane().removeMouseLookScroller();
				getPlayerDisplayPane().scale(-1,-1);
				getPlayerDisplayPane().repaint();
				break;
			case SCALLING_TRACK:
				getPlayerDisplayPane().scale(-1,-1);
				getPlayerDisplayPane().setMouseLookScroller(this.mouseLook);
				break;
			case SCALLING_LOCK:
				getPlayerDisplayPane().removeMouseLookScroller();

				// Room inside the viewport, less one scroll bar and 4 pixels on each axis; a 1004
				// by 604 pane with 16-pixel bars leaves 984 by 584.
				int newX = getPlayerDisplayScrollPane().getWidth() - getPlayerDisplayScrollPane().getVerticalScrollBar().getWidth() - 4;
				int newY = getPlayerDisplayScrollPane().getHeight() - getPlayerDisplayScrollPane().getHorizontalScrollBar().getHeight() - 4;
				double factor = (double)newX/getPlayerDisplayPane().getResX();
				double newFactor = (double)newY/getPlayerDisplayPane().getResY();
				
				// The smaller ratio wins so both sides fit: for 1024 by 768, 984/1024 is about
				// 0.96 and 584/768 about 0.76, so the width becomes 1024 times 0.76, giving 778 by
				// 584.
				if(factor < newFactor) {
					newY = (int)(getPlayerDisplayPane().getResY() * (double)factor);
				} else {
					newX = (int)(getPlayerDisplayPane().getResX() * (double)newFactor);
				}
				
				// An already-applied fit is not rescaled or repainted; updateScreen calls this for
				// every update, so this check prevents a repaint each time.
				if(getPlayerDisplayPane().getScaleX() == newX && getPlayerDisplayPane().getScaleY() == newY) {
					break;
				}
				
				getPlayerDisplayPane().scale(newX, newY);
				getPlayerDisplayPane().repaint();
				break;
			case SCALLING_FREE:
				getPlayerDisplayPane().removeMouseLookScroller();
				
				int pWidth  = getPlayerDisplayScrollPane().getSize().width;
				int pHeight = getPlayerDisplayScrollPane().getSize().height;
				// Fills the pane less 2 pixels on each axis, ignoring aspect ratio.
				getPlayerDisplayPane().scale(pWidth - 2, pHeight - 2);
				getPlayerDisplayPane().repaint();
				break;
			default:
				getPlayerDisplayPane().removeMouseLookScroller();
				getPlayerDisplayPane().scale(-1,-1);
				getPlayerDisplayPane().repaint();
				break;
		}
	}
	
	/**
	 * Moves the display nest to match the flag, which the caller has already flipped; entering
	 * builds a screen-sized window, leaving puts the nest back and restores its earlier size.
	 */
	protected void toggleFullScreenMode() {
		if(fullscreen) {
			// Adding the nest to the window takes it out of the frame, since a Swing component has
			// only one parent.
			fullScreenWindow = getNewFullScreenWindow();
			fullScreenWindow.getContentPane().add(getPlayerDisplayPaneNest(),BorderLayout.CENTER);

			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			fullScreenWindow.setLocation(0,0);
			fullScreenWindow.setSize(d.width,d.height);
			// Recorded after the window is sized but before the nest's new preferred size, so it
			// holds the in-frame size that leaving restores.
			sizeBeforeFullscreen = new Dimension(getPlayerDisplayPaneNest().getWidth(), getPlayerDisplayPaneNest().getHeight());
			getPlayerDisplayPaneNest().setPreferredSize(new Dimension(d.width,d.height));
			fullScreenWindow.pack();
			fullScreenWindow.setVisible(true);
			fullscreenButton.setIcon(icons.getIcon(130));
			fullscreenButton.setPressedIcon(icons.getIcon(132));
		} else {
			if(fullScreenWindow != null) {
				fullScreenWindow.setVisible(false);
			}
			
			fullScreenWindow.dispose();
					
			// Added with no constraint, which BorderLayout places in the centre, where the nest
			// sat before.
			getMainContentPane().add(getPlayerDisplayPaneNest());
			fullscreenButton.setIcon(icons.getIcon(133));
			fullscreenButton.setPressedIcon(icons.getIcon(135));
			getPlayerDisplayPaneNest().setPreferredSize(sizeBeforeFullscreen);
			getMainContentPane().revalidate();
			this.mainContentPane.doLayout();
			JOptionPane.getFrameForComponent(this.mainContentPane).pack();
		}
	}
	
	/**
	 * Sizes the frame to the display pane plus 5 pixels and each bar along the axis it stacks on:
	 * a 950 by 450 display, a 40-high horizontal toolbar and a 150-high horizontal info bar give
	 * 955 by 645. If that exceeds the usable screen area the frame is maximised instead.
	 */
	protected void autoResizeMainFrame() {
		int width  = getPlayerDisplayPane().getWidth() + 5;
		int height = getPlayerDisplayPane().getHeight() + 5;

		if(toolbar.getOrientation() == JToolBar.HORIZONTAL) {
			height += toolbar.getHeight();
		} else {
			width += toolbar.getWidth();
		}
		
		if(splitPanesNest.getOrientation() == JToolBar.HORIZONTAL) {
			height += splitPanesNest.getHeight();
		} else {
			width += splitPanesNest.getWidth();
		}
		
		Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		
		if(width <= maxBounds.width && height <= maxBounds.height) {
			getMainContentPane().setPreferredSize(new Dimension(width, height));
			Frame owner = JOptionPane.getFrameForComponent(getMainFrame());
			owner.pack();
			
			Rectangle bounds = owner.getBounds();
			// Centres within the usable screen area, not the full screen.
			owner.setLocation((maxBounds.width - bounds.width) / 2, (maxBounds.height - bounds.height) / 2);
		} else {
			getMainFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
	}
	
	/**
	 * Rescales before drawing so lock mode follows changes in the recorded resolution.
	 */
	protected void updateScreen(ForthScreenUpdate update) {
		scaleDisplay();
		getPlayerDisplayPane().update(update);
	}
	
	/**
	 * The slider runs from 0 to end minus start, with an extent of a hundredth of that: start 1000
	 * and end 61000 give a maximum of 60000 and an extent of 600, and since value plus extent
	 * cannot pass the maximum the value stops at 59400.
	 */
	protected void setRecordingTimes(long recordindStartTime,long recordingEndTime) {
		this.recordindStartTime = recordindStartTime;
		this.recordingEndTime = recordingEndTime;
		getProgressBarSlider().setMinimum(0);
		getProgressBarSlider().setMaximum((int)(this.recordingEndTime - this.recordindStartTime));
		getProgressBarSlider().setValue(0);
		getProgressBarSlider().setExtent(((int)(recordingEndTime - recordindStartTime)) / 100);
	}
	
	/**
	 * Turns an absolute time into a slider offset; the knob is left alone while the user drags it,
	 * and an equal value is skipped.
	 */
	protected void setCurrentPosition(long currentLocation) {
		int newValue = (int)(currentLocation - recordindStartTime);
		
		if(newValue != getProgressBarSlider().getValue() && !getProgressBarSlider().getValueIsAdjusting()) {
			getProgressBarSlider().setValue(newValue);
		}
	}
	
	protected boolean getProgressBarWasJustAdjusting() {
		return progressBarWasJustAdjusting;
	}
	
	/**
	 * Synchronized with writeText, so a clear cannot fall between the parts of a message.
	 */
	protected synchronized void clearTabs() {
		for(int i=0;i<getTabTextPanes().length;i++) {
			getTabTextPanes()[i].setText("");
		}
	}
	
	/**
	 * Null until the export dialog has been built once.
	 */
	protected VideoExporter getVideoExporter() {
		return videoExporter;
	}
	
	/**
	 * Created on first use; every other method reaches the list through this getter.
	 */
	protected ArrayList getTransfers() {
		if(transfers == null) {
			transfers = new ArrayList();
		}
		
		return transfers;
	}
	
	/**
	 * Merges a snapshot of transfer labels in two passes: a known ID copies its progress to the
	 * stored and the shown label, and a new ID is appended to pane and list; then stored transfers
	 * missing from the snapshot or finished are removed, but only those that started after ts.
	 */
	protected void updateFileTransfers(ArrayList entries, long ts) {
		for(int i=0;i<entries.size();i++) {
			FileTransferLabel start = (FileTransferLabel)entries.get(i);
			boolean found = false;
			// Linear match on ID, so one call costs snapshot size times stored transfers.
			for(int j=0;j<getTransfers().size();j++) {
				FileTransferLabel ft = (FileTransferLabel)getTransfers().get(j); 
				if(ft.getID() == start.getID()) {
					ft.setProgress(start.getProgress());
					((FileTransferLabel)getFileTransfersPane().getComponent(j)).setProgress(start.getProgress());
					found = true;
					break;
				}
			}
			
			// The snapshot's own label is added to the pane, so pane and list hold the same object
			// at each index.
			if(!found) {
				getFileTransfersPane().add(start);
				getTransfers().add(start);
			}
		}
		
		for(int j=0;j<getTransfers().size();j++) {
			FileTransferLabel ft = (FileTransferLabel)getTransfers().get(j);
			boolean found = false;
			for(int i=0;i<entries.size();i++) {
				if(((FileTransferLabel)entries.get(i)).getID() == ft.getID()) {
					found = true;
					break;
				}
			}
			
			// With ts at 5000, a finished transfer that started at 6000 is removed, while one that
			// started at 4000 stays.
			if((!found || ft.isFinished()) && ft.getStartTime() > ts) {
				getTransfers().remove(j);
				getFileTransfersPane().remove(j);
				// Steps back because removing shifts the next entry into this index.
				j--;
			} 
		}
		
		getFileTransfersPane().repaint();
	}
	
	/**
	 * Clears list and pane together so they stay aligned.
	 */
	protected void resetFileTransfers() {
		getTransfers().clear();
		getFileTransfersPane().removeAll();
		getFileTransfersPane().repaint();
		getFileTransfersPane().doLayout();
	}
	
	/**
	 * Appends to pane and list together, giving the label the same index in both.
	 */
	protected void startTransfer(FileTransferLabel entry) {
		getFileTransfersPane().add(entry);
		getTransfers().add(entry);
		
		getFileTransfersPane().repaint();
	}
	
	/**
	 * Finishes the first transfer with this ID, both the list entry and the pane component at that
	 * index; an unknown ID only causes a repaint.
	 */
	protected void endTransfer(long id,boolean success) {
		for(int i=0;i<getTransfers().size();i++) {
			FileTransferLabel ft = (FileTransferLabel)getTransfers().get(i); 
			if(ft.getID() == id) {
				((FileTransferLabel)getFileTransfersPane().getComponent(i)).finish(success);
				ft.finish(success);
				break;
			}
		}
		
		getFileTransfersPane().repaint();
	}
	
	/**
	 * Adds a chunk to the matching transfer, then copies its new progress to the pane label at the
	 * same index.
	 */
	protected void chunckTranfer(long id, long amount) {
		for(int i=0;i<getTransfers().size();i++) {
			FileTransferLabel ft = (FileTransferLabel)getTransfers().get(i); 
			if(ft.getID() == id) {
				ft.newChunk(amount);
				((FileTransferLabel)getFileTransfersPane().getComponent(i)).setProgress(ft.getProgress());
				break;
			}
		}
	}

	/**
	 * Created on first use; every other method reaches the list through this getter.
	 */
	protected ArrayList getSatelliteConnections() {
		if(satelliteConnections == null) {
			satelliteConnections = new ArrayList();
		}
		
		return satelliteConnections;
	}
	
	/**
	 * Clears list and collaboration pane together.
	 */
	protected void resetSatelliteConnections() {
		getSatelliteConnections().clear();
		getCollaborationPane().removeAll();
		getCollaborationPane().repaint();
		getCollaborationPane().doLayout();
		
	}
	
	/**
	 * Same two-pass merge as updateFileTransfers, keyed on user and address together: new pairs
	 * get a centred label with the address as tooltip, and stored pairs missing from the snapshot
	 * are removed with their label.
	 */
	protected void updateSatelliteConnections(ArrayList entries) {
		for(Object entry : entries) {
			String[] trans = (String[])entry;
			boolean found = false;
			for(Object conn : getSatelliteConnections()) {
				String[] ft = (String[])conn;
				if(ft[0].equals(trans[0]) && ft[1].equals(trans[1])) {
					found = true;
					break;
				}
			}
			
			if(!found) {
				JLabel label = new JLabel(trans[0],JLabel.CENTER);
				label.setToolTipText(trans[1]);
				getCollaborationPane().add(label);
				getSatelliteConnections().add(trans);
			}
		}
		
		// Walks by index so the list entry and the pane label removed are at the same position.
		for(int j=0;j<getSatelliteConnections().size();j++) {
			String[] ft = (String[])getSatelliteConnections().get(j);
			boolean found = false;
			for(Object conn : entries) {
				String[] trans = (String[])conn;
				if(ft[0].equals(trans[0]) && ft[1].equals(trans[1])) {
					found = true;
					break;
				}
			}
			
			if(!found) {
				getSatelliteConnections().remove(j);
				getCollaborationPane().remove(j);
				j--;
			} 
		}
		
		getCollaborationPane().repaint();
	}
	
	/**
	 * Appends without looking for an existing pair, so one user and address can appear twice.
	 */
	protected void newSatelliteConnection(String  user,String  address) {
		JLabel label = new JLabel(user,JLabel.CENTER);
		label.setToolTipText(address);
		getCollaborationPane().add(label);
		getSatelliteConnections().add(new String[] {user,address});
		getCollaborationPane().repaint();
	}
	
	/**
	 * Removes only the first entry matching both user and address, together with its label at that
	 * index.
	 */
	protected void removeSatelliteConnection(String  user,String  address) {
		for(int j=0;j<getSatelliteConnections().size();j++) {
			String[] ft = (String[])getSatelliteConnections().get(j);
			if(ft[0].equals(user) && ft[1].equals(address)) {
				getSatelliteConnections().remove(j);
				getCollaborationPane().remove(j);
				break;
			} 
		}
		
		getCollaborationPane().repaint();
	}
}
