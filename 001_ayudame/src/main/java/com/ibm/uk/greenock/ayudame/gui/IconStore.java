/*
 * Builds one shared table of Swing ImageIcons, indexed by the int constants below, so GUI code can
 * fetch an image by id instead of loading files itself. getInstance creates the single instance on
 * first use, and its constructor fills the table in a fixed order. First loadAyudame sets the logo
 * and splash slots. Then loadCommon loads every other image from the classpath folder /resources
 * and attaches a description looked up through Messages. Last, loadLocalized overwrites selected
 * slots with French images when the default locale's language is "fr". getIcon is the read path
 * and returns null for ids outside the table.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Class to hold all the image icons used in the application
 */
public class IconStore
{
    /**
     * Logger for this class, fetched once in the constructor under the fully qualified class name.
     */
    private Logger logger;
    
    /**
     * Application text logo icon
     */
	public static final int ICON_APP_LOGO = 0;

	/**
     * Application vertical text logo icon
     */
	public static final int ICON_APP_VERT_LOGO = 1;

	/**
     * Console icon
     */
	public static final int ICON_CONSOLE = 2;

	/**
     * Splash icon
     */
	public static final int ICON_SPLASH = 3;
	
	/**
     * Disconnected icon
     */
	public static final int ICON_CONNECT_OFF = 4;

	/**
     * Connected icon
     */
	public static final int ICON_CONNECT_ON = 5;

	/**
     * Connected (bad performance) icon
     */
	public static final int ICON_CONNECT_RED = 6;

	/**
     * Connected (good performance) icon
     */
	public static final int ICON_CONNECT_GREEN = 7;

	/**
     * Connected (medium performance) icon
     */
	public static final int ICON_CONNECT_AMBER = 8;

	/**
     * Connected sec icon
     */
	public static final int ICON_CONNECT_SEC = 9;

	/**
     * Connected sec (bad performance) icon
     */
	public static final int ICON_CONNECT_SEC_RED = 10;

	/**
     * Connected sec (good performance) icon
     */
	public static final int ICON_CONNECT_SEC_GREEN = 11;

	/**
     * Connected sec (medium performance) icon
     */
	public static final int ICON_CONNECT_SEC_AMBER = 12;

	/**
     * Lowres icon
     */
	public static final int ICON_LOWRES_OFF = 13;

	/**
     * Lowres icon
     */
	public static final int ICON_LOWRES_ON = 14;

	/**
     * Input icon
     */
	public static final int ICON_INPUT_OFF = 15;
	
	/**
     * Input icon
     */
	public static final int ICON_INPUT_ON = 16;

	/**
     * Input icon
     */
	public static final int ICON_INPUT_BLOCKED = 17;

	/**
     * Chat icon
     */
	public static final int ICON_CHAT_OFF = 18;

	/**
     * Chat icon
     */
	public static final int ICON_CHAT_ON = 19;
	
	/**
     * Actions icon
     */
	public static final int ICON_ACTIONS_OFF = 20;

	/**
     * Actions icon
     */
	public static final int ICON_ACTIONS_ON = 21;

    /**
     * Scaling icon
     */
	public static final int ICON_SCALE_OFF = 22;

    /**
     * Scaling icon
     */
	public static final int ICON_SCALE_ON = 23;

   /**
     * SysInfo icon
     */
	public static final int ICON_SYSINFO_OFF = 24;

   /**
     * SysInfo icon
     */
	public static final int ICON_SYSINFO_ON = 25;

   /**
     * File transfer icon
     */
	public static final int ICON_TRANS_FILES_OFF = 26;

   /**
     * File transfer icon
     */
	public static final int ICON_TRANS_FILES_ON = 27;

    /**
     * Send files icon
     */
	public static final int ICON_SEND_FILES_OFF = 28;

    /**
     * Send files icon
     */
	public static final int ICON_SEND_FILES_ON = 29;

    /**
     * Receive files icon
     */
	public static final int ICON_RECV_FILES_OFF = 30;

    /**
     * Receive FIles icon
     */
	public static final int ICON_RECV_FILES_ON = 31;

    /**
     * Transfer dir icon
     */
	public static final int ICON_TRANSFER_DIR_OFF = 32;

    /**
     * Transfer dir icon
     */
	public static final int ICON_TRANSFER_DIR_ON = 33;

   /**
     * Cboard transfer icon
     */
	public static final int ICON_TRANS_CLIPBOARD_OFF = 34;

   /**
     * Cboard transfer icon
     */
	public static final int ICON_TRANS_CLIPBOARD_ON = 35;

    /**
     * Send cboard icon
     */
	public static final int ICON_SEND_CLIPBOARD_OFF = 36;

    /**
     * Send cboard icon
     */
	public static final int ICON_SEND_CLIPBOARD_ON = 37;

    /**
     * Pull cboard icon
     */
	public static final int ICON_PULL_CLIPBOARD_OFF = 38;

    /**
     * Pull cboard icon
     */
	public static final int ICON_PULL_CLIPBOARD_ON = 39;

    /**
     * Vertical separator icon
     */
	public static final int ICON_VERT_SEPARATOR = 40;

    /**
     * Horizontal separator icon
     */
	public static final int ICON_HOR_SEPARATOR = 41;

    /**
     * Configuration dialog icon
     */
	public static final int ICON_CONFIG_OFF = 42;

    /**
     * Configuration dialog icon
     */
	public static final int ICON_CONFIG_ON = 43;

    /**
     * Help icon
     */
	public static final int ICON_HELP_OFF = 44;

    /**
     * Help icon
     */
	public static final int ICON_HELP_ON = 45;

    /**
     * IBM horizontal icon
     */
	public static final int ICON_IBM_LOGO = 46;

    /**
     * IBM vertical icon
     */
	public static final int ICON_IBM_LOGO_VERT = 47;

    /**
     * Tools icon
     */
	public static final int ICON_TOOLS_OFF = 48;

    /**
     * Tools icon
     */
	public static final int ICON_TOOLS_ON = 49;

    /**
     * Close chat icon
     */
	public static final int ICON_CHAT_CLOSE = 50;

    /**
     * Copy chat icon
     */
	public static final int ICON_CHAT_COPY = 51;

    /**
     * Paste chat icon
     */
	public static final int ICON_CHAT_PASTE = 52;

    /**
     * Autoscroll icon
     */
	public static final int ICON_AUTOSCROLL_OFF = 53;

    /**
     * Autoscroll icon
     */
	public static final int ICON_AUTOSCROLL_ON = 54;

    /**
     * Connect off icon
     */
	public static final int ICON_CONNOFF_FOCUS = 55;

    /**
     * Connect off icon
     */
	public static final int ICON_CONNOFF_PRESSED = 56;

    /**
     * Chat icon
     */
	public static final int ICON_CHAT_FOCUS = 57;

    /**
     * Chat icon
     */
	public static final int ICON_CHAT_PRESSED = 58;

    /**
     * Actions icon
     */
	public static final int ICON_ACTIONS_FOCUS = 59;

    /**
     * Actions icon
     */
	public static final int ICON_ACTIONS_PRESSED = 60;

    /**
     * Config icon
     */
	public static final int ICON_CONFIG_FOCUS = 61;

    /**
     * Config icon
     */
	public static final int ICON_CONFIG_PRESSED = 62;

    /**
     * Help icon
     */
	public static final int ICON_HELP_FOCUS = 63;

    /**
     * Help icon
     */
	public static final int ICON_HELP_PRESSED = 64;

    /**
     * Sysinfo icon
     */
	public static final int ICON_SYSINFO_FOCUS = 65;

    /**
     * Sysinfo icon
     */
	public static final int ICON_SYSINFO_PRESSED = 66;

    /**
     * Tools icon
     */
	public static final int ICON_TOOLS_FOCUS = 67;

    /**
     * Tools icon
     */
	public static final int ICON_TOOLS_PRESSED = 68;

    /**
     * Cboard transfer icon
     */
	public static final int ICON_TRANS_CLIPBOARD_FOCUS = 69;

    /**
     * Cboard transfer icon
     */
	public static final int ICON_TRANS_CLIPBOARD_PRESSED = 70;

    /**
     * File XFer icon
     */
	public static final int ICON_TRANS_FILES_FOCUS = 71;

    /**
     * File XFer icon
     */
	public static final int ICON_TRANS_FILES_PRESSED = 72;

    /**
     * Autoscroll icon
     */
	public static final int ICON_AUTOSCROLL_ON_FOCUS = 73;

    /**
     * Autoscroll icon
     */
	public static final int ICON_AUTOSCROLL_ON_PRESSED = 74;

    /**
     * Autoscroll icon
     */
	public static final int ICON_AUTOSCROLL_OFF_FOCUS = 75;

    /**
     * Autoscroll icon
     */
	public static final int ICON_AUTOSCROLL_OFF_PRESSED = 76;

    /**
     * Scale icon
     */
	public static final int ICON_SCALE_ON_FOCUS = 77;

    /**
     * Scale icon
     */
	public static final int ICON_SCALE_ON_PRESSED = 78;

    /**
     * Scale icon
     */
	public static final int ICON_SCALE_OFF_FOCUS = 79;

    /**
     * Scale icon
     */
	public static final int ICON_SCALE_OFF_PRESSED = 80;

    /**
     * TrueColour icon
     */
	public static final int ICON_LOWRES_ON_FOCUS = 81;

    /**
     * TrueColour icon
     */
	public static final int ICON_LOWRES_ON_PRESSED = 82;

    /**
     * TrueColour icon
     */
	public static final int ICON_LOWRES_OFF_FOCUS = 83;

    /**
     * TrueColour icon
     */
	public static final int ICON_LOWRES_OFF_PRESSED = 84;

    /**
     * Input icon
     */
	public static final int ICON_INPUT_OFF_FOCUS = 85;

    /**
     * Input icon
     */
	public static final int ICON_INPUT_OFF_PRESSED = 86;

    /**
     * Input icon
     */
	public static final int ICON_INPUT_ON_FOCUS = 87;

    /**
     * Input icon
     */
	public static final int ICON_INPUT_ON_PRESSED = 88;

    /**
     * Input icon
     */
	public static final int ICON_INPUT_BLOCKED_FOCUS = 89;

    /**
     * Input icon
     */
	public static final int ICON_INPUT_BLOCKED_PRESSED = 90;

    /**
     * Connect icon
     */
	public static final int ICON_CONNON_FOCUS = 91;

    /**
     * Connect icon
     */
	public static final int ICON_CONNON_PRESSED = 92;

    /**
     * Connect icon
     */
	public static final int ICON_CONNSEC_FOCUS = 93;

    /**
     * Connect icon
     */
	public static final int ICON_CONNSEC_PRESSED = 94;

    /**
     * Collaboration icon
     */
	public static final int ICON_COLLAB_ON = 95;

    /**
     * Collaboration icon
     */
	public static final int ICON_COLLAB_FOCUS = 96;

    /**
     * Collaboration icon
     */
	public static final int ICON_COLLAB_PRESSED = 97;

    /**
     * Collaboration icon
     */
	public static final int ICON_COLLAB_OFF = 98;

    /**
     * Input icon
     */
	public static final int ICON_INPUT_DISABLED = 99;

    /**
     * TrueColour disabled icon
     */
	public static final int ICON_LOWRES_OFF_DISABLED = 100;

    /**
     * TrueColour disabled icon
     */
	public static final int ICON_LOWRES_ON_DISABLED = 101;

    /**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_OFF = 102;

	/**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_ON = 103;
	
	/**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_ON_FOCUS = 104;
	
	/**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_ON_PRESSED = 105;

	/**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_OFF_FOCUS = 106;
	
	/**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_OFF_PRESSED = 107;
	
	/**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_CRASHED = 123;
	
	
	/**
	 * Recorder icon
	 */
	public static final int ICON_RECORDER_DISABLED = 148;
	
	/**
	 * Player options icon
	 */
	public static final int ICON_PLAYER_OPEN = 108;
	
	/**
	 * Player options icon
	 */
	public static final int ICON_PLAYER_OPEN_FOCUS = 109;
	
	/**
	 * Player options icon
	 */
	public static final int ICON_PLAYER_OPEN_PRESSED = 110;
	
	/**
	 * Player options icon
	 */
	public static final int ICON_PLAYER_OPEN_DISABLED = 111;
	
	/**
     * Player play icon
     */
	public static final int ICON_PLAYER_PLAY = 112;
	
	/**
     * Player play icon
     */
	public static final int ICON_PLAYER_PLAY_FOCUS = 113;
	
	/**
     * Player play icon
     */
	public static final int ICON_PLAYER_PLAY_PRESSED = 114;
	
	/**
     * Player play icon
     */
	public static final int ICON_PLAYER_PLAY_DISABLED = 115;
	
	/**
     * Player pause icon
     */
	public static final int ICON_PLAYER_PAUSE = 116;
	
	/**
     * Player pause icon
     */
	public static final int ICON_PLAYER_PAUSE_FOCUS = 117;
	
	/**
     * Player pause icon
     */
	public static final int ICON_PLAYER_PAUSE_PRESSED = 118;
	
	/**
     * Player stop icon
     */
	public static final int ICON_PLAYER_STOP = 119;
	
	/**
     * Player stop icon
     */
	public static final int ICON_PLAYER_STOP_FOCUS = 120;
	
	/**
     * Player stop icon
     */
	public static final int ICON_PLAYER_STOP_PRESSED = 121;
	
	/**
     * Player stop icon
     */
	public static final int ICON_PLAYER_STOP_DISABLED = 122;
	
	/**
     * saved sessions upload icon
     */
	public static final int ICON_UPLOAD = 124;
	/**
     * saved sessions download icon
     */
	public static final int ICON_DOWNLOAD = 125;
	
	/**
     * player graphAccel icon
     */
	public static final int ICON_PLAYER_GRAPHACCEL_ON = 126;
	
	/**
     * player graphAccel icon
     */
	public static final int ICON_PLAYER_GRAPHACCEL_OFF = 127;
	
	/**
     * player graphAccel icon
     */
	public static final int ICON_PLAYER_GRAPHACCEL_DISABLED = 128;
	
	/**
     * player connect icon
     */
	public static final int ICON_PLAYER_CONN_DISABLED = 129;
	
	
	/**
	 * Fullscreen icon
	 */
	public static final int ICON_FULLSCREEN_ON = 130;
	
	/**
	 * Fullscreen icon
	 */
	public static final int ICON_FULLSCREEN_ON_FOCUS = 131;
	
	/**
	 * Fullscreen icon
	 */
	public static final int ICON_FULLSCREEN_ON_PRESSED = 132;
	
	/**
	 * Fullscreen icon
	 */
	public static final int ICON_FULLSCREEN_OFF = 133;
	
	/**
	 * Fullscreen icon
	 */
	public static final int ICON_FULLSCREEN_OFF_FOCUS = 134;
	
	/**
	 * Fullscreen icon
	 */
	public static final int ICON_FULLSCREEN_OFF_PRESSED = 135;
	
	/**
	 * Fast forward icon
	 */
	public static final int ICON_FAST_FORWARD = 136;
	
	/**
	 * Fast forward icon
	 */
	public static final int ICON_FAST_FORWARD_FOCUS = 137;
	
	/**
	 * Fast forward icon
	 */
	public static final int ICON_FAST_FORWARD_PRESSED = 138;
	
	/**
	 * Fast forward icon
	 */
	public static final int ICON_FAST_FORWARD_DISABLED = 139;
	
	/**
	 * Player export icon
	 */
	public static final int ICON_PLAYER_EXPORT = 140;
	
	/**
	 * Player export icon
	 */
	public static final int ICON_PLAYER_EXPORT_FOCUS = 141;
	
	/**
	 * Player export icon
	 */
	public static final int ICON_PLAYER_EXPORT_PRESSED = 142;
	
	/**
	 * Player export icon
	 */
	public static final int ICON_PLAYER_EXPORT_DISABLED = 143;
	
	/**
	 * Fast forward (vertical) icon
	 */
	public static final int ICON_FAST_FORWARD_VERTICAL = 144;
	
	/**
	 * Fast forward (vertical) icon
	 */
	public static final int ICON_FAST_FORWARD_VERTICAL_FOCUS = 145;
	
	/**
	 * Fast forward (vertical) icon
	 */
	public static final int ICON_FAST_FORWARD_VERTICAL_PRESSED = 146;
	
	/**
	 * Fast forward (vertical) icon
	 */
	public static final int ICON_FAST_FORWARD_VERTICAL_DISABLED = 147;
	
	
	

	/**
	 * Length of the store array, so valid ids run from 0 to 148. It must stay one above the
	 * largest constant, which is ICON_RECORDER_DISABLED at 148, not the constant declared last.
	 * The constants are not in numeric order: 123 and 148 sit among the recorder ids, before the
	 * player ids 108 to 122. A new icon given id 149 without raising this value to 150 would make
	 * its load line throw ArrayIndexOutOfBoundsException inside the constructor.
	 */
	private static final int ICON_END_MARK = 149; // increment when adding icon

    /**
     * Icon array
     */
   ImageIcon store[] = new ImageIcon[ICON_END_MARK];

	// singleton instance
	private static IconStore instance = null;
 
	/**
	 * Get singleton instance
	 */
	public static IconStore getInstance()
	{
		// The instance is created on the first call, not when the class loads, so all resource
		// lookups and both locale checks happen then. Whatever default locale is set at that
		// moment decides which French images are used for the rest of the run.
		if (instance == null)
		{
			// The constructor does all the loading before the reference is stored. If loading
			// throws, the assignment never happens, instance stays null, and the next call starts
			// the whole load again.
			instance = new IconStore();
		}
		// Every later call returns this same object, so all callers share one set of ImageIcon
		// objects. A change made to a returned icon, for example a new description, is seen by
		// every component that asked for that id.
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain a store, and the table is filled once per
	 * instance by the three calls below.
	 */
	private IconStore()
	{
	    // get logger
	    logger = Logger.getLogger(IconStore.class.getName());
	    
		// loadAyudame fills only slots 0, 1 and 3, which hold the two text logos and the splash.
		// loadCommon fills every other slot, 2 and 4 to 148. After these two calls, no slot in the
		// table is left null.
		loadAyudame();
		// Must stay before loadLocalized. loadCommon writes the default images into the input,
		// lowres, scale and autoscroll slots, and loadLocalized replaces some of them. If the two
		// calls were reversed, loadCommon would overwrite the French images with the default ones.
		loadCommon();
        // Runs last so its French images win over the defaults. Under any language other than "fr"
        // it changes nothing, and the table keeps what loadCommon loaded.
        loadLocalized();
	}


    /**
     * Get icon for given id
     * @param icon id
     */
    public ImageIcon getIcon(int icon)
    {
        // Starts as null so that an id outside the table falls through to a null return instead of
        // raising an exception.
        ImageIcon result = null;
        // The bounds test uses the array length, which equals ICON_END_MARK. For example,
        // getIcon(148) reads the last slot, while getIcon(149) or getIcon(-1) skips the read and
        // returns null. A caller passing a computed id therefore has to handle a null result.
        if (icon >= 0 && icon < store.length)
        {
            // An in-range id returns the ImageIcon object held in the table itself, not a copy, so
            // the same object may be returned to many callers.
            result = store[icon];
        }
        return result;
    }

    /**
     * Load icons for AOS
     */
	private void loadAOS()
	{
        // Fills the same three branding slots as loadAyudame, the text logo, vertical text logo
        // and splash at indexes 0, 1 and 3, from its own image files. Whichever branding loader
        // runs last decides what those slots hold. loadCommon never writes slots 0, 1 or 3, so it
        // cannot undo this choice.
        store[ICON_APP_LOGO] = new ImageIcon(getClass().getResource("/resources/aos_txt.png"));
        store[ICON_APP_VERT_LOGO] = new ImageIcon(getClass().getResource("/resources/aos_txt_vert.png"));

        // Unlike loadAyudame, this method has no French variant of the splash; the same file is
        // used for every locale.
        store[ICON_SPLASH] = new ImageIcon(getClass().getResource("/resources/aos_c.png"));

        // Descriptions are set only after all three icons exist, because each setDescription call
        // dereferences the slot filled above. Each text is fetched from Messages by key, so the
        // key strings must exist wherever Messages reads them from.
        store[ICON_APP_LOGO].setDescription(Messages.getString("IconStore.AOSLogoIconDesc"));
        store[ICON_APP_VERT_LOGO].setDescription(Messages.getString("IconStore.AOSVertLogoIconDesc"));
        store[ICON_SPLASH].setDescription(Messages.getString("IconStore.AOSSplashIconDesc"));
	}

    /**
     * Load icons for VOS
     */
	private void loadVOS()
	{
        // Same layout as loadAOS, with its own image files and description keys, again touching
        // only slots 0, 1 and 3. A call to it after the constructor replaces the branding icons
        // set by loadAyudame.
        store[ICON_APP_LOGO] = new ImageIcon(getClass().getResource("/resources/vos_txt.png"));
        store[ICON_APP_VERT_LOGO] = new ImageIcon(getClass().getResource("/resources/vos_txt_vert.png"));

        store[ICON_SPLASH] = new ImageIcon(getClass().getResource("/resources/vos_c.png"));

        // As in loadAOS, the descriptions are attached after the three slots are filled, using the
        // keys under the IconStore.VOS prefix.
        store[ICON_APP_LOGO].setDescription(Messages.getString("IconStore.VOSLogoIconDesc"));
        store[ICON_APP_VERT_LOGO].setDescription(Messages.getString("IconStore.VOSVertLogoIconDesc"));
        store[ICON_SPLASH].setDescription(Messages.getString("IconStore.VOSSplashIconDesc"));
	}

    /**
     * Load icons for Ayudame
     */
	private void loadAyudame()
	{
        // The branding loader the constructor runs first. It fills only slots 0, 1 and 3, leaving
        // slot 2 and the rest of the table for loadCommon.
        store[ICON_APP_LOGO] = new ImageIcon(getClass().getResource("/resources/logotxt.png"));
        store[ICON_APP_VERT_LOGO] = new ImageIcon(getClass().getResource("/resources/logotxt_vert.png"));

        // Compares only the language part of the default locale. So fr_FR, fr_CA and a plain fr
        // locale all take the French splash, while en_GB yields "en" and takes the default one.
        // The locale is read once at construction, so changing it later does not reload this
        // image.
        if (Locale.getDefault().getLanguage().equals("fr"))
        {
            // The French image lives in a fr subfolder under the same file name as the default
            // image, which is the layout loadLocalized also uses.
            store[ICON_SPLASH] = new ImageIcon(getClass().getResource("/resources/fr/about_c.png"));
        }
        else
        {
            // Every language other than "fr" falls back to this image; there is no lookup for any
            // other language.
            store[ICON_SPLASH] = new ImageIcon(getClass().getResource("/resources/about_c.png"));
        }

        // The description is set on whichever splash image was chosen above, so both branches
        // share one description key.
        store[ICON_APP_LOGO].setDescription(Messages.getString("IconStore.AyudameLogoIconDesc"));
        store[ICON_APP_VERT_LOGO].setDescription(Messages.getString("IconStore.AyudameVertLogoIconDesc"));
        store[ICON_SPLASH].setDescription(Messages.getString("IconStore.AyudameSplashIconDesc"));

	}

    /**
     * Load common icons
     */
    public void loadCommon()
    {
        // console icon
        store[ICON_CONSOLE] = new ImageIcon(getClass().getResource("/resources/console.png"));

        // connected/disconnected icon
        store[ICON_CONNECT_OFF] = new ImageIcon(getClass().getResource("/resources/connoff.png"));
        // loadCommon writes every slot except 0, 1 and 3, each from a file under /resources found
        // through Class.getResource. That lookup returns null for a path that is not on the
        // classpath, so each file named here has to be packaged with the class. Because the method
        // is public, a second call replaces all these icons with new objects. Under a French
        // locale, that second call also puts the default images back into the slots loadLocalized
        // had replaced, since this method does not call loadLocalized itself.
        store[ICON_CONNECT_ON] = new ImageIcon(getClass().getResource("/resources/connon.png"));
        // The red, green and amber variants of the connected icon share the connon base name with
        // the _r, _g and _a suffixes. Ids 5 to 8 hold plain, red, green and amber in that order.
        store[ICON_CONNECT_RED] = new ImageIcon(getClass().getResource("/resources/connon_r.png"));
        store[ICON_CONNECT_GREEN] = new ImageIcon(getClass().getResource("/resources/connon_g.png"));
        store[ICON_CONNECT_AMBER] = new ImageIcon(getClass().getResource("/resources/connon_a.png"));

        // secure connected icon
        store[ICON_CONNECT_SEC] = new ImageIcon(getClass().getResource("/resources/connons.png"));
        // The secure set at 9 to 12 follows the same order with the connons base name. In both
        // sets, red is the plain id plus one, green plus two and amber plus three; for example,
        // secure green is 9 + 2 = 11.
        store[ICON_CONNECT_SEC_RED] = new ImageIcon(getClass().getResource("/resources/connons_r.png"));
        store[ICON_CONNECT_SEC_GREEN] = new ImageIcon(getClass().getResource("/resources/connons_g.png"));
        store[ICON_CONNECT_SEC_AMBER] = new ImageIcon(getClass().getResource("/resources/connons_a.png"));

        // Chat icons
        store[ICON_CHAT_OFF] = new ImageIcon(getClass().getResource("/resources/chatoff.png"));
        // The chat pair uses consecutive ids with off first, 18 for off and 19 for on, and its
        // focus and pressed forms are loaded further down at 57 and 58.
        store[ICON_CHAT_ON] = new ImageIcon(getClass().getResource("/resources/chaton.png"));

        // lowres icons
        store[ICON_LOWRES_OFF] = new ImageIcon(getClass().getResource("/resources/lowresoff.png"));
        // The lowres pair at 13 and 14 is among the slots loadLocalized replaces under French. A
        // change to these two file names therefore affects only non-French sessions, because
        // French sessions load the files of the same names from /resources/fr.
        store[ICON_LOWRES_ON] = new ImageIcon(getClass().getResource("/resources/lowreson.png"));
 
       // Input icons
        store[ICON_INPUT_OFF] = new ImageIcon(getClass().getResource("/resources/inputoff.png"));
        store[ICON_INPUT_ON] = new ImageIcon(getClass().getResource("/resources/inputon.png"));
        // All three input states, off, on and blocked at 15 to 17, are replaced by French images
        // in loadLocalized. The disabled input image, loaded later at 99, is not replaced.
        store[ICON_INPUT_BLOCKED] = new ImageIcon(getClass().getResource("/resources/inputblocked.png"));
        
        // Actions icons
        store[ICON_ACTIONS_OFF] = new ImageIcon(getClass().getResource("/resources/actionsoff.png"));
        store[ICON_ACTIONS_ON] = new ImageIcon(getClass().getResource("/resources/actionson.png"));

        // Scale icons
        store[ICON_SCALE_OFF] = new ImageIcon(getClass().getResource("/resources/scaleoff.png"));
        // The scale pair at 22 and 23 is also replaced under French, together with its four focus
        // and pressed forms at 77 to 80.
        store[ICON_SCALE_ON] = new ImageIcon(getClass().getResource("/resources/scaleon.png"));

        // Sysinfo icons
        store[ICON_SYSINFO_OFF] = new ImageIcon(getClass().getResource("/resources/sysinfoff.png"));
        store[ICON_SYSINFO_ON] = new ImageIcon(getClass().getResource("/resources/sysinfon.png"));

        // Transfer Files icons
        store[ICON_TRANS_FILES_OFF] = new ImageIcon(getClass().getResource("/resources/trans_off.png"));
        // The file transfer pair at 26 and 27 has focus and pressed forms at 71 and 72, loaded
        // further down; the send, receive and directory pairs that follow have none.
        store[ICON_TRANS_FILES_ON] = new ImageIcon(getClass().getResource("/resources/trans_on.png"));

        // Send Files icons
        store[ICON_SEND_FILES_OFF] = new ImageIcon(getClass().getResource("/resources/sendoff.png"));
        store[ICON_SEND_FILES_ON] = new ImageIcon(getClass().getResource("/resources/sendon.png"));

        // Recv Files icons
        store[ICON_RECV_FILES_OFF] = new ImageIcon(getClass().getResource("/resources/recvoff.png"));
        store[ICON_RECV_FILES_ON] = new ImageIcon(getClass().getResource("/resources/recvon.png"));

        // Transfer dir icons
        store[ICON_TRANSFER_DIR_OFF] = new ImageIcon(getClass().getResource("/resources/targetoff.png"));
        // The transfer directory pair at 32 and 33 is read from files whose base name is target,
        // so a search for the image by constant name will not match the file name.
        store[ICON_TRANSFER_DIR_ON] = new ImageIcon(getClass().getResource("/resources/targeton.png"));

        // Transfer Clipboard icons
        store[ICON_TRANS_CLIPBOARD_OFF] = new ImageIcon(getClass().getResource("/resources/transcb_off.png"));
        store[ICON_TRANS_CLIPBOARD_ON] = new ImageIcon(getClass().getResource("/resources/transcb_on.png"));

        // Send Clipboard icons
        store[ICON_SEND_CLIPBOARD_OFF] = new ImageIcon(getClass().getResource("/resources/sendcb_off.png"));
        store[ICON_SEND_CLIPBOARD_ON] = new ImageIcon(getClass().getResource("/resources/sendcb_on.png"));

        // Pull Clipboard icons
        store[ICON_PULL_CLIPBOARD_OFF] = new ImageIcon(getClass().getResource("/resources/pullcb_off.png"));
        store[ICON_PULL_CLIPBOARD_ON] = new ImageIcon(getClass().getResource("/resources/pullcb_on.png"));
        
        // vertical separator icon
        store[ICON_VERT_SEPARATOR] = new ImageIcon(getClass().getResource("/resources/vseparator.png"));

        // horizontal separator icon
        store[ICON_HOR_SEPARATOR] = new ImageIcon(getClass().getResource("/resources/hseparator.png"));

        // Config icons
        store[ICON_CONFIG_OFF] = new ImageIcon(getClass().getResource("/resources/configoff.png"));
        store[ICON_CONFIG_ON] = new ImageIcon(getClass().getResource("/resources/configon.png"));

        // Help icons
        store[ICON_HELP_OFF] = new ImageIcon(getClass().getResource("/resources/helpoff.png"));
        store[ICON_HELP_ON] = new ImageIcon(getClass().getResource("/resources/helpon.png"));

        // IBM horizontal logo icon
        store[ICON_IBM_LOGO] = new ImageIcon(getClass().getResource("/resources/ibm_logo.png"));

        // IBM vertical logo icon
        store[ICON_IBM_LOGO_VERT] = new ImageIcon(getClass().getResource("/resources/ibm_logo.png"));
        
        // Tools icons
        store[ICON_TOOLS_OFF] = new ImageIcon(getClass().getResource("/resources/toolsoff.png"));
        // The tools pair at 48 and 49 has its focus and pressed forms at 67 and 68, loaded further
        // down.
        store[ICON_TOOLS_ON] = new ImageIcon(getClass().getResource("/resources/toolson.png"));
        
        // Close/Copy/Paste chat icons
        store[ICON_CHAT_CLOSE] = new ImageIcon(getClass().getResource("/resources/close16.png"));
        // The close, copy and paste images at 50 to 52 are single images with no off, on, focus or
        // pressed variants.
        store[ICON_CHAT_COPY] = new ImageIcon(getClass().getResource("/resources/copy16.png"));
        store[ICON_CHAT_PASTE] = new ImageIcon(getClass().getResource("/resources/paste16.png"));
        
        // Autoscroll icons
        store[ICON_AUTOSCROLL_OFF] = new ImageIcon(getClass().getResource("/resources/scrolloff.png"));
        store[ICON_AUTOSCROLL_ON] = new ImageIcon(getClass().getResource("/resources/scrollon.png"));
                
        // Connect icons
        store[ICON_CONNOFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/connoff_focus.png"));
        // Focus and pressed looks are stored as separate slots and separate files, with _focus and
        // _press suffixes, not derived from the base image. A control showing all three looks
        // therefore uses three ids, for example 4, 55 and 56 for the disconnected state.
        store[ICON_CONNOFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/connoff_press.png"));
        
        // Chat icons
        store[ICON_CHAT_FOCUS] = new ImageIcon(getClass().getResource("/resources/chat_focus.png"));
        store[ICON_CHAT_PRESSED] = new ImageIcon(getClass().getResource("/resources/chat_press.png"));
        
        // SysInfo icons
        store[ICON_SYSINFO_FOCUS] = new ImageIcon(getClass().getResource("/resources/sysinf_focus.png"));
        store[ICON_SYSINFO_PRESSED] = new ImageIcon(getClass().getResource("/resources/sysinf_press.png"));
        
        // Actions icons
        store[ICON_ACTIONS_FOCUS] = new ImageIcon(getClass().getResource("/resources/actions_focus.png"));
        store[ICON_ACTIONS_PRESSED] = new ImageIcon(getClass().getResource("/resources/actions_press.png"));
        
        // Config icons
        store[ICON_CONFIG_FOCUS] = new ImageIcon(getClass().getResource("/resources/config_focus.png"));
        store[ICON_CONFIG_PRESSED] = new ImageIcon(getClass().getResource("/resources/config_press.png"));
        
        // Tools icons
        store[ICON_TOOLS_FOCUS] = new ImageIcon(getClass().getResource("/resources/tools_focus.png"));
        store[ICON_TOOLS_PRESSED] = new ImageIcon(getClass().getResource("/resources/tools_press.png"));
        
        // Help icons
        store[ICON_HELP_FOCUS] = new ImageIcon(getClass().getResource("/resources/help_focus.png"));
        store[ICON_HELP_PRESSED] = new ImageIcon(getClass().getResource("/resources/help_press.png"));
        
        // Clipboard icons
        store[ICON_TRANS_CLIPBOARD_FOCUS] = new ImageIcon(getClass().getResource("/resources/transcb_focus.png"));
        store[ICON_TRANS_CLIPBOARD_PRESSED] = new ImageIcon(getClass().getResource("/resources/transcb_press.png"));
        
        // Filetrans icons
        store[ICON_TRANS_FILES_FOCUS] = new ImageIcon(getClass().getResource("/resources/trans_focus.png"));
        store[ICON_TRANS_FILES_PRESSED] = new ImageIcon(getClass().getResource("/resources/trans_press.png"));

        // Scale icons
        store[ICON_SCALE_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/scaleoff_focus.png"));
        // Scale has focus and pressed slots for both its off and on states, four in all at 77 to
        // 80. loadLocalized later swaps all four together with the base pair at 22 and 23.
        store[ICON_SCALE_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/scaleoff_press.png"));
        store[ICON_SCALE_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/scaleon_focus.png"));
        store[ICON_SCALE_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/scaleon_press.png"));
        
        // Autoscroll icons
        store[ICON_AUTOSCROLL_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/scrolloff_focus.png"));
        // Autoscroll follows the same four-slot layout at 73 to 76. Under French, all six
        // autoscroll slots, the base pair and these four, are replaced.
        store[ICON_AUTOSCROLL_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/scrolloff_press.png"));
        store[ICON_AUTOSCROLL_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/scrollon_focus.png"));
        store[ICON_AUTOSCROLL_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/scrollon_press.png"));
        
        // Truecolour icons
        store[ICON_LOWRES_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/lowresoff_focus.png"));
        // Lowres focus and pressed slots at 81 to 84 sit alongside the disabled forms at 100 and
        // 101. All eight lowres slots come from the fr folder under a French locale.
        store[ICON_LOWRES_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/lowresoff_press.png"));
        store[ICON_LOWRES_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/lowreson_focus.png"));
        store[ICON_LOWRES_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/lowreson_press.png"));
 
		// Input icons
        store[ICON_INPUT_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/inputoff_focus.png"));
        // Input has focus and pressed slots for each of its three states, six in all at 85 to 90.
        // Together with the three base slots, these are the nine input slots loadLocalized
        // replaces.
        store[ICON_INPUT_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/inputoff_press.png"));
        store[ICON_INPUT_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/inputon_focus.png"));
        store[ICON_INPUT_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/inputon_press.png"));
        store[ICON_INPUT_BLOCKED_FOCUS] = new ImageIcon(getClass().getResource("/resources/inputblocked_focus.png"));
        store[ICON_INPUT_BLOCKED_PRESSED] = new ImageIcon(getClass().getResource("/resources/inputblocked_press.png"));

   		// Connected icons
        store[ICON_CONNON_FOCUS] = new ImageIcon(getClass().getResource("/resources/connon_focus.png"));
        // Focus and pressed images exist only for the plain and secure connected states, 91 to 94.
        // The red, green and amber variants have no slots of this kind.
        store[ICON_CONNON_PRESSED] = new ImageIcon(getClass().getResource("/resources/connon_press.png"));
        store[ICON_CONNSEC_FOCUS] = new ImageIcon(getClass().getResource("/resources/connons_focus.png"));
        store[ICON_CONNSEC_PRESSED] = new ImageIcon(getClass().getResource("/resources/connons_press.png"));

		// Collab icons
        store[ICON_COLLAB_ON] = new ImageIcon(getClass().getResource("/resources/collab_on.png"));
        // Collaboration ids run 95 to 98 in the order on, focus, pressed, off, so here off has the
        // highest id rather than the lowest.
        store[ICON_COLLAB_FOCUS] = new ImageIcon(getClass().getResource("/resources/collab_focus.png"));
        store[ICON_COLLAB_PRESSED] = new ImageIcon(getClass().getResource("/resources/collab_press.png"));
        store[ICON_COLLAB_OFF] = new ImageIcon(getClass().getResource("/resources/collab_off.png"));

        // Input disabled icon
        store[ICON_INPUT_DISABLED] = new ImageIcon(getClass().getResource("/resources/inputdisabled.png"));

        // lowres icons
        store[ICON_LOWRES_OFF_DISABLED] = new ImageIcon(getClass().getResource("/resources/lowresoff_disabled.png"));
        // The two disabled lowres slots at 100 and 101 are loaded here and replaced again by
        // loadLocalized under French.
        store[ICON_LOWRES_ON_DISABLED] = new ImageIcon(getClass().getResource("/resources/lowreson_disabled.png"));

        
        // recorder icons
        store[ICON_RECORDER_OFF] = new ImageIcon(getClass().getResource("/resources/recorderoff.png"));
        // Recorder ids 102 to 107 hold the on and off states with their focus and pressed forms.
        // The crashed and disabled forms sit apart, at 123 and 148.
        store[ICON_RECORDER_ON] = new ImageIcon(getClass().getResource("/resources/recorderon.png"));
        store[ICON_RECORDER_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/recorderon_focus.png"));
        store[ICON_RECORDER_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/recorderon_press.png"));
        store[ICON_RECORDER_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/recorderoff_focus.png"));
        store[ICON_RECORDER_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/recorderoff_press.png"));
        store[ICON_RECORDER_CRASHED] = new ImageIcon(getClass().getResource("/resources/recorder_crashed.png"));
        // Slot 148 is the highest id in the table and fills its last element, which is why
        // ICON_END_MARK is 149.
        store[ICON_RECORDER_DISABLED] = new ImageIcon(getClass().getResource("/resources/recorderdisabled.png"));

        // player options icons
        store[ICON_PLAYER_OPEN] = new ImageIcon(getClass().getResource("/resources/player_open.png"));
        // Open, play and stop each have four slots, for base, focus, pressed and disabled; open
        // uses 108 to 111.
        store[ICON_PLAYER_OPEN_FOCUS] = new ImageIcon(getClass().getResource("/resources/player_open_focus.png"));
        store[ICON_PLAYER_OPEN_PRESSED] = new ImageIcon(getClass().getResource("/resources/player_open_press.png"));
        store[ICON_PLAYER_OPEN_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_open_disabled.png"));
               
        // player play icons
        store[ICON_PLAYER_PLAY] = new ImageIcon(getClass().getResource("/resources/player_play.png"));
        store[ICON_PLAYER_PLAY_FOCUS] = new ImageIcon(getClass().getResource("/resources/player_play_focus.png"));
        store[ICON_PLAYER_PLAY_PRESSED] = new ImageIcon(getClass().getResource("/resources/player_play_press.png"));
        store[ICON_PLAYER_PLAY_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_play_disabled.png"));
       
        
        // player pause icons
        store[ICON_PLAYER_PAUSE] = new ImageIcon(getClass().getResource("/resources/player_pause.png"));
        // Pause has only three slots, 116 to 118, and no disabled id, unlike play at 112 to 115
        // and stop at 119 to 122.
        store[ICON_PLAYER_PAUSE_FOCUS] = new ImageIcon(getClass().getResource("/resources/player_pause_focus.png"));
        store[ICON_PLAYER_PAUSE_PRESSED] = new ImageIcon(getClass().getResource("/resources/player_pause_press.png"));
        

        
        // player stop icons
        store[ICON_PLAYER_STOP] = new ImageIcon(getClass().getResource("/resources/player_stop.png"));
        store[ICON_PLAYER_STOP_FOCUS] = new ImageIcon(getClass().getResource("/resources/player_stop_focus.png"));
        store[ICON_PLAYER_STOP_PRESSED] = new ImageIcon(getClass().getResource("/resources/player_stop_press.png"));
        store[ICON_PLAYER_STOP_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_stop_disabled.png"));
              
        // upload/download saved sessions icons
        store[ICON_UPLOAD] = new ImageIcon(getClass().getResource("/resources/upload.png"));
        // The upload and download images at 124 and 125 are single images with no state variants.
        store[ICON_DOWNLOAD] = new ImageIcon(getClass().getResource("/resources/download.png"));
        
        
        // player graphics acceleration icons
        store[ICON_PLAYER_GRAPHACCEL_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_graphaccel_disabled.png"));
        // The graphics acceleration slots 126 to 128 are loaded disabled first. Load order does
        // not matter, because each line writes only its own index.
        store[ICON_PLAYER_GRAPHACCEL_ON] = new ImageIcon(getClass().getResource("/resources/player_graphaccel_on.png"));
        store[ICON_PLAYER_GRAPHACCEL_OFF] = new ImageIcon(getClass().getResource("/resources/player_graphaccel_off.png"));
        
        // player connect disabled icon
        store[ICON_PLAYER_CONN_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_conn_disabled.png"));
        
        // Fullscreen icons
        store[ICON_FULLSCREEN_ON] = new ImageIcon(getClass().getResource("/resources/fullscreenon.png"));
        // Fullscreen has on and off states, each with focus and pressed forms, six slots at 130 to
        // 135, and no disabled slot.
        store[ICON_FULLSCREEN_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/fullscreenon_focus.png"));
        store[ICON_FULLSCREEN_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/fullscreenon_press.png"));
        store[ICON_FULLSCREEN_OFF] = new ImageIcon(getClass().getResource("/resources/fullscreenoff.png"));
        store[ICON_FULLSCREEN_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/fullscreenoff_focus.png"));
        store[ICON_FULLSCREEN_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/fullscreenoff_press.png"));
        
         // fastforward icons
        store[ICON_FAST_FORWARD] = new ImageIcon(getClass().getResource("/resources/player_fast_forward.png"));
        // Fast forward uses the four-slot layout of base, focus, pressed and disabled at 136 to
        // 139. The vertical variant repeats it at 144 to 147 with the same file names plus
        // _vertical.
        store[ICON_FAST_FORWARD_FOCUS] = new ImageIcon(getClass().getResource("/resources/player_fast_forward_focus.png"));
        store[ICON_FAST_FORWARD_PRESSED] = new ImageIcon(getClass().getResource("/resources/player_fast_forward_press.png"));
        store[ICON_FAST_FORWARD_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_fast_forward_disabled.png"));
        
         //export icons
        store[ICON_PLAYER_EXPORT] = new ImageIcon(getClass().getResource("/resources/player_export.png"));
        // Export follows the same four-slot layout at 140 to 143.
        store[ICON_PLAYER_EXPORT_FOCUS] = new ImageIcon(getClass().getResource("/resources/player_export_focus.png"));
        store[ICON_PLAYER_EXPORT_PRESSED] = new ImageIcon(getClass().getResource("/resources/player_export_press.png"));
        store[ICON_PLAYER_EXPORT_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_export_disabled.png"));
        
        // fastforward (vertical) icons
        store[ICON_FAST_FORWARD_VERTICAL] = new ImageIcon(getClass().getResource("/resources/player_fast_forward_vertical.png"));
        // These four slots close the contiguous run of ids below 148, leaving 148 for the recorder
        // disabled image.
        store[ICON_FAST_FORWARD_VERTICAL_FOCUS] = new ImageIcon(getClass().getResource("/resources/player_fast_forward_vertical_focus.png"));
        store[ICON_FAST_FORWARD_VERTICAL_PRESSED] = new ImageIcon(getClass().getResource("/resources/player_fast_forward_vertical_press.png"));
        store[ICON_FAST_FORWARD_VERTICAL_DISABLED] = new ImageIcon(getClass().getResource("/resources/player_fast_forward_vertical_disabled.png"));
        
        
        
        
        // Set descriptions for common icons
        store[ICON_CONSOLE].setDescription(Messages.getString("IconStore.ConsoleIconDesc"));
        // Descriptions are set in a second pass, once every image in this method has been created,
        // and each text is looked up through Messages by key. The keys are passed exactly as
        // written, so renaming one here needs the same change wherever Messages reads its texts.
        store[ICON_CONNECT_OFF].setDescription(Messages.getString("IconStore.DisconnectedIconDesc"));
        store[ICON_CONNECT_ON].setDescription(Messages.getString("IconStore.ConnectedIconDesc"));
        store[ICON_CONNECT_RED].setDescription(Messages.getString("IconStore.ConnectedBadPerfIconDesc"));
        store[ICON_CONNECT_GREEN].setDescription(Messages.getString("IconStore.ConnectedGoodPerfIconDesc"));
        store[ICON_CONNECT_AMBER].setDescription(Messages.getString("IconStore.ConnectedMedPerfIconDesc"));
        store[ICON_CONNECT_SEC].setDescription(Messages.getString("IconStore.ConnectedSecureIconDesc"));
        store[ICON_CONNECT_SEC_RED].setDescription(Messages.getString("IconStore.ConnectedSecBadPerfIconDesc"));
        store[ICON_CONNECT_SEC_GREEN].setDescription(Messages.getString("IconStore.ConnectedSecGoodPerfIconDesc"));
        store[ICON_CONNECT_SEC_AMBER].setDescription(Messages.getString("IconStore.ConnectedSecMedPerfIconDesc"));
        store[ICON_CHAT_OFF].setDescription(Messages.getString("IconStore.ChatDisabledIconDesc"));
        store[ICON_CHAT_ON].setDescription(Messages.getString("IconStore.ChatEnabledIconDesc"));
        store[ICON_LOWRES_OFF].setDescription(Messages.getString("IconStore.TrueColourIconDesc"));
        store[ICON_LOWRES_ON].setDescription(Messages.getString("IconStore.LowColourIconDesc"));
        store[ICON_INPUT_OFF].setDescription(Messages.getString("IconStore.InputOffIconDesc"));
        store[ICON_INPUT_ON].setDescription(Messages.getString("IconStore.InputOnIconDesc"));
        store[ICON_INPUT_BLOCKED].setDescription(Messages.getString("IconStore.InputBlockedIconDesc"));
        store[ICON_ACTIONS_OFF].setDescription(Messages.getString("IconStore.ActionsDisabledIconDesc"));
        store[ICON_ACTIONS_ON].setDescription(Messages.getString("IconStore.ActionEnabledIconDesc"));
        store[ICON_SCALE_OFF].setDescription(Messages.getString("IconStore.ScaleOffIconDesc"));
        store[ICON_SCALE_ON].setDescription(Messages.getString("IconStore.ScaleOnIconDesc"));
        store[ICON_SYSINFO_OFF].setDescription(Messages.getString("IconStore.SysInfoDisabledIconDesc"));
        store[ICON_SYSINFO_ON].setDescription(Messages.getString("IconStore.SysInfoEnabledIconDesc"));
        store[ICON_TRANS_FILES_OFF].setDescription(Messages.getString("IconStore.FileTransferDisabledIconDesc"));
        store[ICON_TRANS_FILES_ON].setDescription(Messages.getString("IconStore.FileTransferEnabledIconDesc"));
        store[ICON_SEND_FILES_OFF].setDescription(Messages.getString("IconStore.SendFilesOffIcondesc"));
        store[ICON_SEND_FILES_ON].setDescription(Messages.getString("IconStore.SendFilesOnIconDesc"));
        store[ICON_RECV_FILES_OFF].setDescription(Messages.getString("IconStore.RecvFilesOffIconDesc"));
        store[ICON_RECV_FILES_ON].setDescription(Messages.getString("IconStore.RecvFilesOnIconDesc"));
        store[ICON_TRANSFER_DIR_OFF].setDescription(Messages.getString("IconStore.TrasferDirOffIconDesc"));
        store[ICON_TRANSFER_DIR_ON].setDescription(Messages.getString("IconStore.TransferDirOnIconDesc"));
        store[ICON_TRANS_CLIPBOARD_OFF].setDescription(Messages.getString("IconStore.TransferClipboardDisabledIconDesc"));
        store[ICON_TRANS_CLIPBOARD_ON].setDescription(Messages.getString("IconStore.TransferClipboardEnabledIconDesc"));
        store[ICON_SEND_CLIPBOARD_OFF].setDescription(Messages.getString("IconStore.SendClipboardOffIconDesc"));
        store[ICON_SEND_CLIPBOARD_ON].setDescription(Messages.getString("IconStore.SendClipboardOnIconDesc"));
        store[ICON_PULL_CLIPBOARD_OFF].setDescription(Messages.getString("IconStore.RecvClipboardOffIconDesc"));
        store[ICON_PULL_CLIPBOARD_ON].setDescription(Messages.getString("IconStore.RecvClipboardOnIconDesc"));
        store[ICON_VERT_SEPARATOR].setDescription(Messages.getString("IconStore.VertSeparatorIconDesc"));
        store[ICON_HOR_SEPARATOR].setDescription(Messages.getString("IconStore.HorSeparatorIconDesc"));
        store[ICON_CONFIG_OFF].setDescription(Messages.getString("IconStore.ConfigDisabledIconDesc"));
        store[ICON_CONFIG_ON].setDescription(Messages.getString("IconStore.ConfigEnabledIconDesc"));
        store[ICON_HELP_OFF].setDescription(Messages.getString("IconStore.HelpDisabledIconDesc"));
        store[ICON_HELP_ON].setDescription(Messages.getString("IconStore.HelpEnabledIconDesc"));
        // The two logo slots at 46 and 47 are loaded from the same file but are distinct ImageIcon
        // objects, so each keeps its own description set here.
        store[ICON_IBM_LOGO].setDescription(Messages.getString("IconStore.IBMLogoIconDesc"));
        store[ICON_IBM_LOGO_VERT].setDescription(Messages.getString("IconStore.IBMVertLogoIconDesc"));
        store[ICON_TOOLS_OFF].setDescription(Messages.getString("IconStore.ToolsDisabledIconDesc"));
        store[ICON_TOOLS_ON].setDescription(Messages.getString("IconStore.ToolsEnabledIconDesc"));
        store[ICON_CHAT_CLOSE].setDescription(Messages.getString("IconStore.CloseChatIconDesc"));
        store[ICON_CHAT_COPY].setDescription(Messages.getString("IconStore.CopyIconDesc"));
        store[ICON_CHAT_PASTE].setDescription(Messages.getString("IconStore.PasteIconDesc"));
        store[ICON_AUTOSCROLL_OFF].setDescription(Messages.getString("IconStore.AutoscrollOffIconDesc"));
        store[ICON_AUTOSCROLL_ON].setDescription(Messages.getString("IconStore.AutoscrollOnIconDesc"));
        store[ICON_CONNOFF_FOCUS].setDescription(Messages.getString("IconStore.ConnectOffFocusIconDesc"));
        store[ICON_CONNOFF_PRESSED].setDescription(Messages.getString("IconStore.ConnectOffPressedIconDesc"));
        store[ICON_CHAT_FOCUS].setDescription(Messages.getString("IconStore.ChatFocusIconDesc"));
        store[ICON_CHAT_PRESSED].setDescription(Messages.getString("IconStore.ChatPressedIconDesc"));
        store[ICON_SYSINFO_FOCUS].setDescription(Messages.getString("IconStore.SysInfoFocusIconDesc"));
        store[ICON_SYSINFO_PRESSED].setDescription(Messages.getString("IconStore.SysInfoPressedIconDesc"));
        store[ICON_ACTIONS_FOCUS].setDescription(Messages.getString("IconStore.ActionsFocusIconDesc"));
        store[ICON_ACTIONS_PRESSED].setDescription(Messages.getString("IconStore.ActionsPressedIconDesc"));
        store[ICON_CONFIG_FOCUS].setDescription(Messages.getString("IconStore.ConfigFocusIconDesc"));
        store[ICON_CONFIG_PRESSED].setDescription(Messages.getString("IconStore.ConfigPressedIconDesc"));
        store[ICON_TOOLS_FOCUS].setDescription(Messages.getString("IconStore.ToolsFocusIconDesc"));
        store[ICON_TOOLS_PRESSED].setDescription(Messages.getString("IconStore.ToolsPressedIconDesc"));
        store[ICON_HELP_FOCUS].setDescription(Messages.getString("IconStore.HelpFocusIconDesc"));
        store[ICON_HELP_PRESSED].setDescription(Messages.getString("IconStore.HelpPressedIconDesc"));
        store[ICON_TRANS_CLIPBOARD_FOCUS].setDescription(Messages.getString("IconStore.ClipboardFocusIconDesc"));
        store[ICON_TRANS_CLIPBOARD_PRESSED].setDescription(Messages.getString("IconStore.ClipboardPressedIconDesc"));
        store[ICON_TRANS_FILES_FOCUS].setDescription(Messages.getString("IconStore.FileTransferFocusIconDesc"));
        store[ICON_TRANS_FILES_PRESSED].setDescription(Messages.getString("IconStore.FileTransferPressedIconDesc"));
        store[ICON_SCALE_OFF_FOCUS].setDescription(Messages.getString("IconStore.ScaledOffFocusIconDesc"));
        store[ICON_SCALE_OFF_PRESSED].setDescription(Messages.getString("IconStore.ScaledOffPressedIconDesc"));
        store[ICON_SCALE_ON_FOCUS].setDescription(Messages.getString("IconStore.ScaledOnFocusIconDesc"));
        store[ICON_SCALE_ON_PRESSED].setDescription(Messages.getString("IconStore.ScaledOnPressedIconDesc"));
        store[ICON_AUTOSCROLL_OFF_FOCUS].setDescription(Messages.getString("IconStore.AutoscrollOffFocusIconDesc"));
        store[ICON_AUTOSCROLL_OFF_PRESSED].setDescription(Messages.getString("IconStore.AutoscrollOffPressedIconDesc"));
        store[ICON_AUTOSCROLL_ON_FOCUS].setDescription(Messages.getString("IconStore.AutoscrollOnFocusIconDesc"));
        store[ICON_AUTOSCROLL_ON_PRESSED].setDescription(Messages.getString("IconStore.AutoscrollOnPressedIconDesc"));
        store[ICON_LOWRES_OFF_FOCUS].setDescription(Messages.getString("IconStore.TrueColourOnFocusIconDesc"));
        store[ICON_LOWRES_OFF_PRESSED].setDescription(Messages.getString("IconStore.TrueColourOnPressedIconDesc"));
        store[ICON_LOWRES_ON_FOCUS].setDescription(Messages.getString("IconStore.TrueColourOffFocusIconDesc"));
        store[ICON_LOWRES_ON_PRESSED].setDescription(Messages.getString("IconStore.TrueColourOffPressedIconDesc"));
        store[ICON_INPUT_OFF_FOCUS].setDescription(Messages.getString("IconStore.InputOffFocusIconDesc"));
        store[ICON_INPUT_OFF_PRESSED].setDescription(Messages.getString("IconStore.InputOffPressedIconDesc"));
        store[ICON_INPUT_ON_FOCUS].setDescription(Messages.getString("IconStore.InputOnFocusIconDesc"));
        store[ICON_INPUT_ON_PRESSED].setDescription(Messages.getString("IconStore.InputOnPressedIconDesc"));
        store[ICON_INPUT_BLOCKED_FOCUS].setDescription(Messages.getString("IconStore.BlockedInputFocusIconDesc"));
        store[ICON_INPUT_BLOCKED_PRESSED].setDescription(Messages.getString("IconStore.BlockedInputPressedIconDesc"));
        store[ICON_CONNON_FOCUS].setDescription(Messages.getString("IconStore.ConnectedFocusIconDesc"));
        store[ICON_CONNON_PRESSED].setDescription(Messages.getString("IconStore.ConnectedPressedIconDesc"));
        store[ICON_CONNSEC_FOCUS].setDescription(Messages.getString("IconStore.ConnectedSecFocusIconDesc"));
        store[ICON_CONNSEC_PRESSED].setDescription(Messages.getString("IconStore.ConnectedSecPressedIconDesc"));
        store[ICON_COLLAB_ON].setDescription(Messages.getString("IconStore.CollabEnabledIconDesc"));
        store[ICON_COLLAB_FOCUS].setDescription(Messages.getString("IconStore.CollabFocusIconDesc"));
        store[ICON_COLLAB_PRESSED].setDescription(Messages.getString("IconStore.CollabPressedIconDesc"));
        store[ICON_COLLAB_OFF].setDescription(Messages.getString("IconStore.CollabDisabledIconDesc"));
        store[ICON_INPUT_DISABLED].setDescription(Messages.getString("IconStore.InputDisabledIconDesc"));
        store[ICON_LOWRES_OFF_DISABLED].setDescription(Messages.getString("IconStore.TrueColourDisabledIconDesc"));
        store[ICON_LOWRES_ON_DISABLED].setDescription(Messages.getString("IconStore.TrueColourEnabledIconDesc"));
        
	}

    /**
     * Load locale-specific icons if locale is supported
     */
    void loadLocalized()
    {
        // Package-private and called by the constructor after loadCommon. It checks only the
        // language code, as loadAyudame does for the splash, so at construction time the two
        // checks always agree.
        if (Locale.getDefault().getLanguage().equals("fr"))
        {
            // Each replaced slot gets a new ImageIcon from the fr subfolder, under the same file
            // name as its default image. Adding a French variant therefore takes one file in that
            // folder and one line here with the matching slot.
            store[ICON_INPUT_OFF] = new ImageIcon(getClass().getResource("/resources/fr/inputoff.png"));
            store[ICON_INPUT_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/inputoff_focus.png"));
            store[ICON_INPUT_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/inputoff_press.png"));
            
            store[ICON_INPUT_ON] = new ImageIcon(getClass().getResource("/resources/fr/inputon.png"));
            store[ICON_INPUT_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/inputon_focus.png"));
            store[ICON_INPUT_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/inputon_press.png"));

            // This completes the nine input slots: off, on and blocked, each with focus and
            // pressed forms. Slot 99, the disabled input image, keeps its default file.
            store[ICON_INPUT_BLOCKED] = new ImageIcon(getClass().getResource("/resources/fr/inputblocked.png"));
            store[ICON_INPUT_BLOCKED_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/inputblocked_focus.png"));
            store[ICON_INPUT_BLOCKED_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/inputblocked_press.png"));
            
            // For lowres, both disabled slots are replaced as well, eight slots in all, unlike
            // input, whose disabled slot is left alone.
            store[ICON_LOWRES_OFF] = new ImageIcon(getClass().getResource("/resources/fr/lowresoff.png"));
            store[ICON_LOWRES_OFF_DISABLED] = new ImageIcon(getClass().getResource("/resources/fr/lowresoff_disabled.png"));
            store[ICON_LOWRES_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/lowresoff_focus.png"));
            store[ICON_LOWRES_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/lowresoff_press.png"));

            store[ICON_LOWRES_ON] = new ImageIcon(getClass().getResource("/resources/fr/lowreson.png"));
            store[ICON_LOWRES_ON_DISABLED] = new ImageIcon(getClass().getResource("/resources/fr/lowreson_disabled.png"));
            store[ICON_LOWRES_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/lowreson_focus.png"));
            store[ICON_LOWRES_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/lowreson_press.png"));
            
            // Scale swaps its base, focus and pressed slots for both states, six in all; there is
            // no disabled scale slot to replace.
            store[ICON_SCALE_OFF] = new ImageIcon(getClass().getResource("/resources/fr/scaleoff.png"));
            store[ICON_SCALE_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/scaleoff_focus.png"));
            store[ICON_SCALE_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/scaleoff_press.png"));

            store[ICON_SCALE_ON] = new ImageIcon(getClass().getResource("/resources/fr/scaleon.png"));
            store[ICON_SCALE_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/scaleon_focus.png"));
            store[ICON_SCALE_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/scaleon_press.png"));
            
            // The six autoscroll slots are swapped in the same way, and the other slots in the
            // table keep what loadCommon loaded.
            store[ICON_AUTOSCROLL_OFF] = new ImageIcon(getClass().getResource("/resources/fr/scrolloff.png"));
            store[ICON_AUTOSCROLL_OFF_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/scrolloff_focus.png"));
            store[ICON_AUTOSCROLL_OFF_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/scrolloff_press.png"));
            store[ICON_AUTOSCROLL_ON] = new ImageIcon(getClass().getResource("/resources/fr/scrollon.png"));
            store[ICON_AUTOSCROLL_ON_FOCUS] = new ImageIcon(getClass().getResource("/resources/fr/scrollon_focus.png"));
            store[ICON_AUTOSCROLL_ON_PRESSED] = new ImageIcon(getClass().getResource("/resources/fr/scrollon_press.png"));
        }
    }
    
}
