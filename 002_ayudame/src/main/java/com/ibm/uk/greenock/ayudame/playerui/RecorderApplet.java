package com.ibm.uk.greenock.ayudame.playerui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;

/**
 This class is designed to execute in an web applet environment.
 Its job is to create the SessionPlayer.  If a URL for a client collab
 recording is provided as a parameter, the recording will be opened up.
 */
public class RecorderApplet extends Applet
{
    private static final long serialVersionUID = 8907102648374003531L;

    private SessionPlayer eventPlayer;

    static String copyright()
    {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * Method that overrides the base Applet init() method. This method is executed when the applet
     * is loaded. All that is done here is Player display is built and then, if a parameter is
     * specified, the file it points to will be opened.
     */
    public void init()
    {
        super.init();

        this.setBackground(Color.BLACK);
        this.setLayout(new BorderLayout());

        // Load the eventPlayer GUI into the applet:
        eventPlayer = new SessionPlayer(this, false);
        this.doLayout();

        // Check for a URL:
        String url = this.getParameter("url");
        // Without a url parameter the player GUI is built but nothing is opened.
        if (url != null)
        {
            eventPlayer.loadFromURL(url);

            // Set the display up to show the player:
            eventPlayer.setAppletPlayerView();

            // Start the player
            if (eventPlayer.getOpenedFile() != null)
            {
                eventPlayer.play();
            }
        }
    }

    /**
     * Method used to stop the applet. This should allow threads etc. used by the player to stop
     * appropriately.
     */
    public void destroy()
    {
        // Guards against destroy running when init never got as far as creating the player.
        // Stopping the player lets its threads end.
        if (eventPlayer != null)
        {
            eventPlayer.stop();
        }
    }
}
