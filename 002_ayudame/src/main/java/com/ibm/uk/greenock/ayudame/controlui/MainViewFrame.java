package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.ScreenManager;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The main window that displays the session, toolbar
 * and chat window. This is the primary view that represents
 * the connection with the target server.
 */
public class MainViewFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private ToolBar buttonToolBar ;
	private ScreenManager screenManager;
	private ChatPanel chatPanel;
	private TransferViewPanel ftView;
	
	private JComponent viewComponent;

	static String copyright() {
		return "\n\nCopyright Sample Holdings 2007,2009.\n\n";
	}

	/**
	 * This is the default constructor
	 */
	public MainViewFrame(){
		super();
		initialize();
	}
	
	/**
	 * Builds the contents of the frame.
	 */
	private void initialize() {
		this.getAccessibleContext().setAccessibleName(Messages.getString("MainWindow.ConsoleViewAccessibleName")); //$NON-NLS-1$
		TRCIconStore.getInstance().loadIcons();
		buttonToolBar = new ToolBar();
		screenManager = new ScreenManager();
		chatPanel = new ChatPanel();
		
		// The content pane overrides addImpl so that a tool bar added with any constraint other
		// than North or South is forced to the north edge and laid out horizontally.
		setContentPane(new JPanel() {
			private static final long serialVersionUID = 1L;
		
			protected void addImpl(Component comp, Object constraints, int index) {
				// Force the tool bar to always be a North Constraint
				if (comp instanceof JToolBar && !("North".equals(constraints) || "South".equals(constraints))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					constraints = "North"; //$NON-NLS-1$
					((JToolBar)comp).setOrientation(SwingConstants.HORIZONTAL);
				}
				super.addImpl(comp, constraints, index);
			}
		});
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonToolBar.getButtonToolBar(), "North");
		
		getContentPane().add(screenManager.getCurrentView(), BorderLayout.CENTER);
		// viewComponent tracks which panel is in the center slot; each set*View method removes it
		// before adding the replacement, so BorderLayout.CENTER holds only one panel.
		viewComponent = screenManager.getCurrentView();
		
		// Empty components on the east and west edges
		getContentPane().add(new JComponent() {
			}, BorderLayout.EAST);
		getContentPane().add(new JComponent() {
			}, BorderLayout.WEST);
		
		this.setIconImage(TRCIconStore.getInstance().getIcon(1).getImage());
		
		this.setTitle(CompileTimeConstants.getAppName());
        // pack must run before centering so that getBounds returns the packed size. For example, a
        // 1024x768 screen with an 800x600 window gives a location of (112, 84).
        this.pack();
        
        // Center the window
        Dimension paneSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle winSize = this.getBounds();
        this.setLocation( ( paneSize.width-winSize.width ) / 2, ( paneSize.height-winSize.height ) / 2);
        
        // Closing is routed through the session model so the user can confirm; the frame itself
        // never closes directly.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent arg0) {
        		SessionModel.INSTANCE.setExitOnDisconnect();
        		SessionModel.INSTANCE.confirmSessionClose();
        	}
        });
        
        this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
            	if (screenManager != null) {
            		screenManager.scaleDisplays();
            	}
            }
        });
        
	}

	public ScreenManager getScreenManager() {
		return screenManager;
	}
	/**
	 * @return Returns the buttonToolBar.
	 */
	public ToolBar getButtonToolBar() {
		return buttonToolBar;
	}
	
	// - Accessor methods to access the various types of panels

	/**
	 * Proxies to the screenManager to get the
	 * current panel being displayed.
	 * 
	 * @return the target view panel for the current display.
	 */
	public TargetViewPanel getTargetView() {
		return screenManager.getCurrentView();
	}
	
	/**
	 * Accessor method to access ChatPanel directly.
	 * 
	 * @return Chat panel for the current display.
	 */
	public ChatPanel getChatPanel() {
		return chatPanel;
	}
	
	public TransferViewPanel getFtView() {
		return ftView;
	}

	// - Change panel members
	
	/**
	 * Show the chat window, replacing the current panel.
	 */
	public void setChatView() {
		if ( viewComponent == chatPanel.getChatPanel() ){
			return;
		}
		// The chat panel is detached from its current container before being placed in the center
		// slot, because a Swing component can belong to only one parent.
		chatPanel.detachChatPanel();				// Removes the chat panel from whatever pane its currently in
		
		getContentPane().remove(viewComponent);		// Remove the current panel
		viewComponent = chatPanel.getChatPanel();	// Replace the central display with the new panel
		getContentPane().add(viewComponent, BorderLayout.CENTER);
		pack();
		chatPanel.resetFocus();
	}
	
	/**
	 * Show the current target display panel, replacing the current panel.
	 */
	public void setTargetView() {
		if ( viewComponent == screenManager.getCurrentView()){
			return;
		}
		
		getContentPane().remove(viewComponent);
		// Leaving the chat view hands the chat panel back to its usual place.
		chatPanel.restoreChatPanel();
		viewComponent = screenManager.getCurrentView();
		getContentPane().add(viewComponent, BorderLayout.CENTER);
		pack();
	
	}
	
	public void setFileTransferView( ) {
		// ftView stays null until setFtView is called; calling this first would add null to the
		// content pane and fail when resetFocus is called.
		if ( viewComponent == ftView){
			return;
		}
		getContentPane().remove(viewComponent);
		chatPanel.restoreChatPanel();
		viewComponent = ftView;
		getContentPane().add(viewComponent, BorderLayout.CENTER);
		pack();
		ftView.resetFocus();		// Give the transfer panel the focus
	}

	public void setFtView(TransferViewPanel ftViewTmp) {
		this.ftView = ftViewTmp;
	}
}
