/*
 * Builds one shared table of Swing ImageIcon objects, indexed by the small integer ICON_ constants
 * and loaded from images under /resources/ on the classpath. Callers get the single instance with
 * getInstance, must call loadIcons before getIcon returns anything but null, and then fetch icons
 * by constant. Some icons also get a localized description looked up through Messages by key. The
 * table lives in one array that both loadIcons and getIcon index directly by ID.
 */
package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import javax.swing.ImageIcon;

/**
 * Singleton class designed to contain all the user interface icons used by the
 * console.
 */
public class PlayerIconStore
{
    static String copyright()
    {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * Each ID doubles as an index into store. The IDs start at 1, so slot 0 is never filled and
     * getIcon(0) always returns null.
     */
    public static final int ICON_APPICON = 1;
    public static final int ICON_VERT_SEPARATOR = 2;
    public static final int ICON_HOR_SEPARATOR = 3;
    public static final int ICON_INPUT = 4;
    public static final int ICON_COLLAB = 5;
    public static final int ICON_STOP = 6;
    public static final int ICON_STOP_DISABLED = 7;
    public static final int ICON_STOP_FOCUS = 8;
    public static final int ICON_STOP_PRESSED = 9;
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
    public static final int ICON_OPEN = 29;
    public static final int ICON_OPEN_DISABLED = 30;
    public static final int ICON_OPEN_PRESSED = 31;
    public static final int ICON_OPEN_FOCUS = 32;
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
     * Sets the length of store and must stay one above the largest ID (42 gives 43). A new icon ID
     * equal to or above this value would make its store assignment in loadIcons throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int ICON_END_MARK = 43;

    /**
     * Has one slot per ID, and every slot stays null until loadIcons assigns it.
     */
    ImageIcon store[] = new ImageIcon[ICON_END_MARK];

    /**
     * Stays null until the first getInstance call; later calls reuse the same object.
     */
    private static PlayerIconStore instance = null;

    /**
     * Get an instance of the IconStore
     */
    public static PlayerIconStore getInstance()
    {
        // Creating the instance loads no images, so a new instance returns null for every ID until
        // loadIcons runs.
        if (instance == null)
        {
            instance = new PlayerIconStore();
        }

        return instance;
    }

    /**
     * Get a reference to the icon identified
     */
    public ImageIcon getIcon(int iconID)
    {
        // Out-of-range IDs return null instead of throwing. For example, getIcon(43) and
        // getIcon(-1) give null, and so does any valid ID before loadIcons.
        if (iconID >= 0 && iconID < store.length)
        {
            return store[iconID];
        }
        else
        {
            return null;
        }
    }

    /**
     * Load all the icons up
     */
    public void loadIcons()
    {
        // The leading slash makes Class.getResource resolve each name from the classpath root, not
        // from this class's package. Each call builds new ImageIcon objects for every slot, so a
        // second call replaces the earlier ones.
        store[ICON_APPICON] =
            new ImageIcon(getClass().getResource("/resources/" + "appicon.gif"));
        // Only some icons get a description from Messages. The rest keep the description that the
        // ImageIcon URL constructor sets.
        store[ICON_APPICON]
            .setDescription(Messages.getString("IconStore.ConsoleIconDesc"));

        store[ICON_VERT_SEPARATOR] =
            new ImageIcon(getClass().getResource("/resources/" + "divider.gif"));
        store[ICON_VERT_SEPARATOR]
            .setDescription(Messages.getString("IconStore.VertSeparatorIconDesc"));

        store[ICON_HOR_SEPARATOR] =
            new ImageIcon(getClass().getResource("/resources/" + "divider_hor.gif"));
        store[ICON_HOR_SEPARATOR]
            .setDescription(Messages.getString("IconStore.HorSeparatorIconDesc"));

        store[ICON_INPUT] = new ImageIcon(getClass().getResource("/resources/" + "input.gif"));
        store[ICON_INPUT].setDescription(Messages.getString("IconStore.InputOnIconDesc"));

        store[ICON_COLLAB] =
            new ImageIcon(getClass().getResource("/resources/" + "multipleConsole.gif"));
        store[ICON_COLLAB].setDescription(Messages.getString("IconStore.CollabEnabledIconDesc"));

        // Stop, play, pause, rewind, forward and open each have four images: normal, disabled,
        // focus (the _hover file) and pressed (the _press file).
        store[ICON_STOP] = new ImageIcon(getClass().getResource("/resources/" + "stop.gif"));

        store[ICON_STOP_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "stop_disable.gif"));

        store[ICON_STOP_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "stop_hover.gif"));

        store[ICON_STOP_PRESSED] =
            new ImageIcon(getClass().getResource("/resources/" + "stop_press.gif"));

        // Reads the same stop.gif file as ICON_STOP, but into its own ImageIcon object.
        store[ICON_SESSION_MODE] = new ImageIcon(getClass().getResource("/resources/" + "stop.gif"));

        // These two entries load PNG files, while the other entries here load GIFs.
        store[ICON_FILE_SENT] =
            new ImageIcon(getClass().getResource("/resources/" + "file_send.png"));

        store[ICON_FILE_RECV] =
            new ImageIcon(getClass().getResource("/resources/" + "file_recv.png"));

        store[ICON_PLAY] = new ImageIcon(getClass().getResource("/resources/" + "play.gif"));

        store[ICON_PLAY_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "play_disable.gif"));

        store[ICON_PLAY_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "play_hover.gif"));

        store[ICON_PLAY_PRESSED] =
            new ImageIcon(getClass().getResource("/resources/" + "play_press.gif"));

        store[ICON_PAUSE] = new ImageIcon(getClass().getResource("/resources/" + "pause.gif"));

        store[ICON_PAUSE_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "pause_disable.gif"));

        store[ICON_PAUSE_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "pause_hover.gif"));

        store[ICON_PAUSE_PRESSED] =
            new ImageIcon(getClass().getResource("/resources/" + "pause_press.gif"));

        store[ICON_RWD] = new ImageIcon(getClass().getResource("/resources/" + "rwd.gif"));

        store[ICON_RWD_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "rwd_disable.gif"));

        store[ICON_RWD_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "rwd_hover.gif"));

        store[ICON_RWD_PRESSED] =
            new ImageIcon(getClass().getResource("/resources/" + "rwd_press.gif"));

        store[ICON_FWD] = new ImageIcon(getClass().getResource("/resources/" + "fwd.gif"));

        store[ICON_FWD_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "fwd_disable.gif"));

        store[ICON_FWD_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "fwd_hover.gif"));

        store[ICON_FWD_PRESSED] =
            new ImageIcon(getClass().getResource("/resources/" + "fwd_press.gif"));

        store[ICON_OPEN] = new ImageIcon(getClass().getResource("/resources/" + "open.gif"));

        store[ICON_OPEN_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "open_disable.gif"));

        store[ICON_OPEN_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "open_hover.gif"));

        // ICON_OPEN_PRESSED is 31 and ICON_OPEN_FOCUS is 32, the reverse of the other groups'
        // order. Assignment goes by constant, so the order of these statements has no effect on
        // the result.
        store[ICON_OPEN_PRESSED] =
            new ImageIcon(getClass().getResource("/resources/" + "open_press.gif"));

        // Scale and scroll act as toggles. OFF uses the base image, ON uses the _press image,
        // FOCUS uses the _hover image and DISABLED uses the _disable image.
        store[ICON_SCALE_OFF] =
            new ImageIcon(getClass().getResource("/resources/" + "scaledView.gif"));
        store[ICON_SCALE_OFF].setDescription(Messages.getString("IconStore.ScaleOffIconDesc"));

        store[ICON_SCALE_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "scaledView_disable.gif"));

        store[ICON_SCALE_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "scaledView_hover.gif"));
        store[ICON_SCALE_FOCUS]
            .setDescription(Messages.getString("IconStore.ScaledOnFocusIconDesc"));

        store[ICON_SCALE_ON] =
            new ImageIcon(getClass().getResource("/resources/" + "scaledView_press.gif"));
        store[ICON_SCALE_ON].setDescription(Messages.getString("IconStore.ScaleOnIconDesc"));

        store[ICON_SCROLL_OFF] =
            new ImageIcon(getClass().getResource("/resources/" + "autoScroll.gif"));
        store[ICON_SCROLL_OFF].setDescription(Messages.getString("IconStore.AutoscrollOffIconDesc"));

        store[ICON_SCROLL_DISABLED] =
            new ImageIcon(getClass().getResource("/resources/" + "autoScroll_disable.gif"));

        store[ICON_SCROLL_FOCUS] =
            new ImageIcon(getClass().getResource("/resources/" + "autoScroll_hover.gif"));
        store[ICON_SCROLL_FOCUS]
            .setDescription(Messages.getString("IconStore.AutoscrollOnFocusIconDesc"));

        store[ICON_SCROLL_ON] =
            new ImageIcon(getClass().getResource("/resources/" + "autoScroll_press.gif"));
        store[ICON_SCROLL_ON].setDescription(Messages.getString("IconStore.AutoscrollOnIconDesc"));

        // True colour has only off and on images, with no disabled or focus image. The off state's
        // description comes from the LowColourIconDesc key.
        store[ICON_TRUECOLOUR_OFF] =
            new ImageIcon(getClass().getResource("/resources/" + "trueColor.gif"));
        store[ICON_TRUECOLOUR_OFF].setDescription(Messages.getString("IconStore.LowColourIconDesc"));

        store[ICON_TRUECOLOUR_ON] =
            new ImageIcon(getClass().getResource("/resources/" + "trueColor_press.gif"));
        store[ICON_TRUECOLOUR_ON].setDescription(Messages.getString("IconStore.TrueColourIconDesc"));
    }
}
