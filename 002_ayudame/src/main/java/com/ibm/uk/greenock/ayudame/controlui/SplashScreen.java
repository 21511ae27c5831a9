/*
 * Shows an undecorated frame centred on the screen that holds a SplashLabel, either built from an
 * icon and text or passed in ready-made. Every constructor ends in display, which builds the label
 * if none was given, sizes and centres the frame, and shows it. The path-based constructors first
 * load the image from a class resource. When closeOnClick is set, a mouse click or key release on
 * the label hides and disposes the frame.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplashScreen extends JFrame
{
    static String copyright() {
        return"\n\nCopyright Example Corp. 2007,2009.\n\n";
    }
    
    private static final long serialVersionUID = 1L;
    JPanel splashPanel;
    String text = null;
    JLabel image = null;
    Dimension labelSize;
    ImageIcon icon;
    Frame parentFrame;
    
    SplashLabel splashLabel = null;
    
    public SplashScreen(ImageIcon icon, String text, boolean closeOnClick)
    {
        super();
        display(icon, text, closeOnClick);
    }
    
    public SplashScreen(ImageIcon icon, String text, Frame parentFrame, boolean closeOnClick)
    {
        super();
        this.parentFrame = parentFrame;
        display(icon, text, closeOnClick);
    }
    
    /**
     * The given label is kept, so display skips making its own and the null icon and text go
     * unused.
     */
    public SplashScreen(SplashLabel splashLabel, Frame parentFrame, boolean closeOnClick)
    {
        this.parentFrame = parentFrame;
        this.splashLabel = splashLabel;
        display(null, null, closeOnClick);
    }
    
    /**
     * The path is resolved against this class, so a relative path is looked up in its package and
     * a leading slash starts from the classpath root.
     */
    public SplashScreen(String imageResourcePath, String text, boolean closeOnClick)
    {
        icon = new ImageIcon(this.getClass().getResource(imageResourcePath));
        icon.setDescription(Messages.getString("SplashScreen.SplashIconDescription")); //$NON-NLS-1$
        // Busy-waits while the image is still loading, so the label below gets the real size; an
        // image that errors or aborts ends the wait too.
        while (icon.getImageLoadStatus() ==MediaTracker.LOADING) {
        	//Waiting to load
        }
        display(icon, text, closeOnClick);
    }
    
    public SplashScreen(String imageResourcePath, String text, Frame parentFrame, boolean closeOnClick)
    {
        this.parentFrame = parentFrame;
        icon = new ImageIcon(this.getClass().getResource(imageResourcePath));
        icon.setDescription(Messages.getString("SplashScreen.SplashIconDescription")); //$NON-NLS-1$
        while (icon.getImageLoadStatus() ==MediaTracker.LOADING) {
        	//Waiting to load
        }
        display(icon, text, closeOnClick);
    }    
    
    private void display(ImageIcon imageIcon, String text, boolean closeOnClick)
    {
        // Remove all decorations from the frame
        this.setUndecorated(true);
        
        // setUndecorated above must stay before pack and setVisible, which make the frame
        // displayable; changing decoration after that throws.
        if (splashLabel == null)
            splashLabel = new SplashLabel(imageIcon, text, 0, 0,false);
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        labelSize = splashLabel.getPreferredSize();
        
        splashPanel = new JPanel();
        splashPanel.setLayout(new BorderLayout());
        splashPanel.add(splashLabel, BorderLayout.CENTER);

        getContentPane().add(splashPanel);
        
        // Centres on the label's preferred size, which the undecorated frame matches after pack: a
        // 1920x1080 screen and a 400x300 label give location 760, 390.
        setLocation(screenSize.width / 2 - (labelSize.width / 2), screenSize.height / 2 - (labelSize.height / 2));
        if(closeOnClick)
        {
            splashLabel.addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        close();
                    }
                });
            splashLabel.addKeyListener(new KeyAdapter()
                {
                    @Override
                    public void keyReleased(KeyEvent e)
                    {
                        close();
                    }     
                });
        }
       pack();
       this.setVisible(true);
       setIconImage((TRCIconStore.getInstance().getAppIcon()).getImage());  
       toFront();
       // Focus is requested last, once the frame is packed and visible, since a key listener only
       // hears the component that holds keyboard focus.
       splashLabel.requestFocus();
    }

    public void close()
    {
        // Called by the click and key listeners or by callers; dispose releases the frame's native
        // resources after hiding it.
        this.setVisible(false);
        this.dispose();
    }
}
