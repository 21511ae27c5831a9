package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Class to handle instantiating the splash screen.
 * 
 */
class SplashScreen extends JWindow
{	
    /**
     * Resource splash screen file name.
     */
    public static String START_SPLASH = "/resources/about_c.png";

    /**
     * Resource splash screen file name.
     */
    public static String START_SPLASH_FR = "/resources/fr/about_c.png";

    /**
     * Splash image to display.
     */
    public static String AOS_SPLASH = "/resources/aos_c.png";

    /**
     * Splash image to display.
     */
    public static String VOS_SPLASH = "/resources/vos_c.png";

    /**
     * Splash image to display.
     */
    public static String AOC_SPLASH = "/resources/aoc_c.png";

    /**
     * Splash image to display.
     */
    public static String CONNECTION_SPLASH = "/resources/conndlg.png";
    
    /**
     * Panel that holds splash label.
     */
    JPanel splashPanel;

    /**
     * Text that can be displayed along with
     * the splash screen.
     */
	String text = null;
	
	/**
	 * Application icon to be displayed in application.
	 */
	JLabel image = null;
	
    /**
     * Size of label.
     */
    Dimension labelSize;

    /**
     * Splash image loaded from a resource.
     */
    ImageIcon icon;

    /**
     * Create and display with splash image.
     * 
     * @param image the image
     * @param text text to display above splash screen
     * @param closeOnClick whether to dismiss the window when the dialog is clicked
     */
    public SplashScreen(ImageIcon image, String text, boolean closeOnClick)
    {
        // Without an owner the window is not tied to any frame, so it does not follow a frame when
        // that frame is minimised or closed.
        super();
        display(image, text, closeOnClick);
    }

    /**
     * Create and display with splash image.
     * 
     * @param image the image
     * @param text text to display above splash screen
     * @param owner frame that owns the splash window
     * @param closeOnClick whether to dismiss the window when the dialog is clicked
     */
    public SplashScreen(ImageIcon image, String text, Frame owner, boolean closeOnClick)
    {
        super(owner);
        display(image, text, closeOnClick);
    }

    /**
     * Create and display with splash image.
     * 
     * @param imageResourceName resource name of the image
     * @param text text to display above splash screen
     * @param closeOnClick whether to dismiss the window when the dialog is clicked
     */
    public SplashScreen(String imageResourceName, String text, boolean closeOnClick)
    {
        super();
        
        // getResource returns null when the resource name is not on the classpath, so a wrong name
        // fails here before anything is shown.
        icon = new ImageIcon(getClass().getResource(imageResourceName));
        icon.setDescription(Messages.getString("SplashScreen.SplashIconDescription")); //$NON-NLS-1$
        
        // Wait for image to finish loading
        while (icon.getImageLoadStatus() == MediaTracker.LOADING);
        // Loading has finished by this point, so the label's preferred size in display()
        // reflects the real image size.
        display(icon, text, closeOnClick);
    }

    /**
     * Create and display with splash image.
     * 
     * @param imageResourceName resource name of the image
     * @param text text to display above splash screen
     * @param owner frame that owns the splash window
     * @param closeOnClick whether to dismiss the window when the dialog is clicked
     */
    public SplashScreen(String imageResourceName, String text, Frame owner, boolean closeOnClick)
    {
        super(owner);
        
        // Same lookup as the ownerless constructor; the name must start with "/" to resolve from
        // the classpath root, as the constants do.
        icon = new ImageIcon(getClass().getResource(imageResourceName));
        icon.setDescription(Messages.getString("SplashScreen.SplashIconDescription")); //$NON-NLS-1$
        
        // Wait for image to finish loading
        while (icon.getImageLoadStatus() == MediaTracker.LOADING);
        // Loading has finished here, so centring in display() uses the true image size.
        display(icon, text, closeOnClick);
    }

    /**
     * Create the splash screen and display it.
     * 
     * @param image the image
     * @param text text to display above splash screen
     * @param closeOnClick whether to dismiss the window when the dialog is clicked
     */
	private void display(ImageIcon image, String text, boolean closeOnClick)
	{
        // The window position is worked out from the label's preferred size, so the label must
        // exist before the window is placed.
        SplashLabel splash = new SplashLabel(image, text);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        labelSize = splash.getPreferredSize();

        splashPanel = new JPanel();

        // Use layout manager to center
        splashPanel.setLayout(new BorderLayout());
        splashPanel.add(splash, BorderLayout.CENTER);

        getContentPane().add(splashPanel);
        // Centres the label on the screen; for example, a 1024x768 screen and a 400x300 label give
        // a location of (312, 234).
        setLocation(screenSize.width/2 - (labelSize.width/2),
                    screenSize.height/2 - (labelSize.height/2));
        // pack sizes the window to its content after it has been placed, so the top-left corner
        // stays where it was set.
        pack();

        if (closeOnClick)
        {
            // The listener is on the window itself, so a press anywhere over the splash closes it.
            addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    close();
                }
            });
        }

        setVisible(true);
        // Brings the splash in front of any windows that were opened before it.
        this.toFront();
	}
	
	/**
	 * Close the dialog.
	 */
	public void close()
	{
		// Hides the window before disposing of it so it disappears at once; dispose frees the
		// native resources, and a later setVisible(true) would create them again.
		setVisible(false);
		dispose();
	}
}
