/*
 * Holds the application's control icons and cursor images as ImageIcon objects in two arrays,
 * indexed by the integer constants declared below and loaded from classpath resources under
 * /resources. One shared instance is obtained through getInstance. loadIcons fills both arrays,
 * and getIcon and getCursor only read them, so callers see null for any slot not yet filled.
 * getSplashScreen and getAppIcon can each load their single image on demand before loadIcons runs
 * and wait until it has loaded. Each icon's description is set through a Messages lookup.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.MediaTracker;

import javax.swing.ImageIcon;

public class TRCIconStore {

	static String copyright() { return "\n\nCopyright Sample Vendor 2007,2009.\n\n"; }
	
	/**
	 * Icon ids are direct indices into store and are not contiguous. Ids 3, 4, 7, 8 and 60 have no
	 * constant, so those slots are never written and getIcon returns null for them even after
	 * loadIcons.
	 */
	public static final int ICON_SPLASH = 0;
	public static final int ICON_APPICON = 1;
	public static final int ICON_ABOUT = 2;
	public static final int ICON_VERT_SEPARATOR = 5;
	public static final int ICON_HOR_SEPARATOR = 6;
	public static final int ICON_CONNECTED = 9;
	public static final int ICON_CONNECTED_DISABLED = 10;
	public static final int ICON_CONNECTED_FOCUS = 11;
	public static final int ICON_CONNECTED_PRESSED = 12;
	public static final int ICON_DISCONNECTED = 13;
	public static final int ICON_DISCONNECTED_DISABLED = 14;
	public static final int ICON_DISCONNECTED_FOCUS = 15;
	public static final int ICON_DISCONNECTED_PRESSED = 16;
	public static final int ICON_INPUT_DISABLED = 17;
	public static final int ICON_INPUT = 18;
	public static final int ICON_INPUT_FOCUS = 19;
	public static final int ICON_INPUT_PRESSED = 20;
	public static final int ICON_INPUT_BLOCKED = 21;
	public static final int ICON_INPUT_BLOCKED_FOCUS = 22;
	public static final int ICON_INPUT_BLOCKED_PRESSED = 23;
	public static final int ICON_ACTIONS_OFF = 24;
	public static final int ICON_ACTIONS_ON = 25;
	public static final int ICON_ACTIONS_FOCUS = 26;
	public static final int ICON_ACTIONS_PRESSED = 27;
	public static final int ICON_SYSINFO_OFF = 28;
	public static final int ICON_SYSINFO_ON = 29;
	public static final int ICON_SYSINFO_FOCUS = 30;
	public static final int ICON_SYSINFO_PRESSED = 31;
	public static final int ICON_CHAT_OFF = 32;
	public static final int ICON_CHAT_ON = 33;
	public static final int ICON_CHAT_FOCUS = 34;
	public static final int ICON_CHAT_PRESSED = 35;
	public static final int ICON_COLLAB_OFF = 36;
	public static final int ICON_COLLAB_ON = 37;
	public static final int ICON_COLLAB_FOCUS = 38;
	public static final int ICON_COLLAB_PRESSED = 39;
	public static final int ICON_TOOLS_OFF = 40;
	public static final int ICON_TOOLS_ON = 41;
	public static final int ICON_TOOLS_FOCUS = 42;
	public static final int ICON_TOOLS_PRESSED = 43;
	public static final int ICON_RECORDER = 44;
	public static final int ICON_RECORDER_DISABLED = 45;
	public static final int ICON_RECORDER_FOCUS = 46;
	public static final int ICON_RECORDER_PRESSED = 47;
	public static final int ICON_RECORDER_STOP = 48;
	public static final int ICON_RECORDER_STOP_DISABLED = 49;
	public static final int ICON_RECORDER_STOP_FOCUS = 50;
	public static final int ICON_RECORDER_STOP_PRESSED = 51;
	public static final int ICON_TRANS_FILES_OFF = 52;
	public static final int ICON_TRANS_FILES_ON = 53;
	public static final int ICON_TRANS_FILES_FOCUS = 54;
	public static final int ICON_TRANS_FILES_PRESSED = 55;
	public static final int ICON_TRANS_CLIPBOARD_OFF = 56;
	public static final int ICON_TRANS_CLIPBOARD_ON = 57;
	public static final int ICON_TRANS_CLIPBOARD_FOCUS = 58;
	public static final int ICON_TRANS_CLIPBOARD_PRESSED = 59;
	public static final int ICON_SCROLL_DISABLED = 61;
	public static final int ICON_SCROLL_OFF = 62;
	public static final int ICON_SCROLL_ON = 63;
	public static final int ICON_SCROLL_FOCUS = 64;
	public static final int ICON_SCALE_DISABLED = 65;
	public static final int ICON_SCALE_OFF = 66;
	public static final int ICON_SCALE_ON = 67;
	public static final int ICON_SCALE_FOCUS = 68;
	public static final int ICON_TRUECOLOUR_DISABLED = 69;
	public static final int ICON_TRUECOLOUR_OFF = 70;
	public static final int ICON_TRUECOLOUR_ON = 71;
	public static final int ICON_TRUECOLOUR_FOCUS = 72;
	public static final int ICON_CONFIG_OFF = 73;
	public static final int ICON_CONFIG_ON = 74;
	public static final int ICON_CONFIG_FOCUS = 75;
	public static final int ICON_CONFIG_PRESSED = 76;
	public static final int ICON_HELP_OFF = 77;
	public static final int ICON_HELP_ON = 78;
	public static final int ICON_HELP_FOCUS = 79;
	public static final int ICON_HELP_PRESSED = 80;
	public static final int ICON_CHAT_CLOSE = 81;
	public static final int ICON_CHAT_COPY = 82;
	public static final int ICON_CHAT_PASTE = 83;
	public static final int ICON_FT_FILE = 84;
	public static final int ICON_FT_FOLDER = 85;
	public static final int ICON_FT_VOLUME = 86;
	public static final int ICON_OPEN = 87;
	public static final int ICON_OPEN_DISABLED = 88;
	public static final int ICON_OPEN_PRESSED = 89;
	public static final int ICON_OPEN_FOCUS = 90;
	public static final int ICON_FT_SEND = 91;
	public static final int ICON_FT_RECV = 92;
	public static final int ICON_CLOSE_PRESSED = 93;
	public static final int ICON_CLOSE_FOCUS = 94;
	/**
	 * Sizes the store array, so it must stay greater than the highest icon id. With 94 as the
	 * highest id, 95 gives indices 0..94. An id of 95 or more would make the matching store
	 * assignment in loadIcons throw ArrayIndexOutOfBoundsException unless this value is raised
	 * too.
	 */
	private static final int ICON_END_MARK = 95;	// NOTE: Increment manually if you add icons.
	
	/**
	 * Cursor images.
	 */
	public static final int CURSOR_TARGET = 0;
	/**
	 * Cursor ids run contiguously from 0 to 4 and index cursorStore directly.
	 */
	public static final int CURSOR_HAND = 1;
	public static final int CURSOR_HILIGHT = 2;
	public static final int CURSOR_DRAW = 3;
	public static final int CURSOR_GUIDE = 4;
	/**
	 * One past CURSOR_GUIDE, so cursorStore has exactly one slot per cursor id. A new cursor
	 * constant needs this raised by one.
	 */
	private static final int CURSOR_END_MARK = 5;
	
	/**
	 * One slot per icon id. Entries stay null until loadIcons fills them, or until getSplashScreen
	 * or getAppIcon fills their own slot.
	 */
	ImageIcon [] store = new ImageIcon[ICON_END_MARK];
	/**
	 * Filled only by loadIcons, so getCursor returns null for every id before that call.
	 */
	ImageIcon [] cursorStore = new ImageIcon[CURSOR_END_MARK];
	/**
	 * Created lazily by getInstance and never reset, so every caller shares the same arrays and
	 * the icons loaded into them.
	 */
	private static TRCIconStore instance = null;
	/*-------------------------------------------------------------------------*/
	/**
	 * Get the singleton instance of the class.
	 * @return	An instance of the class.
	 */
	public static TRCIconStore getInstance() {
		// The first call creates the store with empty arrays. Later calls return that same object,
		// so icons loaded through any caller are visible to all.
		if(instance == null) {
			instance = new TRCIconStore();
		}
		return instance;
	}
	
	/*-------------------------------------------------------------------------*/
	/**
	 * Get a control icon.
	 * @param iconID	Which icon we want, eg <code>ICON_APPICON</code>.
	 * @return 	The icon.
	 */
	public ImageIcon getIcon(int iconID) {		
		// Ids outside 0..store.length-1 return null instead of throwing. For example, -1 or 95
		// gives null. An in-range id can also yield null when its slot has no constant or
		// loadIcons has not run yet.
		if(iconID < 0 || iconID >= store.length) return null;

		return store[iconID];
	}
	
	/*-------------------------------------------------------------------------*/
	/**
	 * Get a cursor icon.
	 * @param iconID	Which cursor we want, eg <code>CURSOR_TARGET</code>.
	 * @return 	The icon.
	 */
	public ImageIcon getCursor(int iconID) {
		// Same bounds rule for cursors: for example, 5 or -1 returns null. Valid ids return null
		// until loadIcons has filled cursorStore.
		if(iconID < 0 || iconID >= cursorStore.length) return null;
		
		return cursorStore[iconID];
	}
	

	/*-------------------------------------------------------------------------*/
	
	/**
	 * Load all icons from the default location. The splash screen is only
	 *  loaded if it isn't present yet.
	 */
	public void loadIcons() {
		// The cursors.
		cursorStore[CURSOR_TARGET] = new ImageIcon(getClass().getResource("/resources/target.png"));
		// Each cursor is loaded through this class's resource lookup. The path starts with a
		// slash, so it is resolved from the classpath root rather than from this package's folder.
		cursorStore[CURSOR_HAND] = new ImageIcon(getClass().getResource("/resources/handcur.png"));
		cursorStore[CURSOR_HILIGHT] = new ImageIcon(getClass().getResource("/resources/hilight.png"));
		cursorStore[CURSOR_DRAW] = new ImageIcon(getClass().getResource("/resources/draw.png"));
		cursorStore[CURSOR_GUIDE] = new ImageIcon(getClass().getResource("/resources/guide.png"));
		
		// Splash screen.
		if(store[ICON_SPLASH] == null) {
			store[ICON_SPLASH] = new ImageIcon(getClass().getResource("/resources/splash.gif"));
		}

		// Others.
		store[ICON_ABOUT] = new ImageIcon(getClass().getResource("/resources/about.gif"));

		// Main AppIcon.
		store[ICON_APPICON] = new ImageIcon(getClass().getResource("/resources/appicon.gif"));
		// Uses the same message key as getAppIcon, so the description is the same whichever method
		// created the icon.
		store[ICON_APPICON].setDescription(Messages.getString("IconStore.ConsoleIconDesc")); //$NON-NLS-1$
		
		// Toolbar icons.
		store[ICON_VERT_SEPARATOR] = new ImageIcon(getClass().getResource("/resources/divider.gif")); //$NON-NLS-1$
		store[ICON_VERT_SEPARATOR].setDescription(Messages.getString("IconStore.VertSeparatorIconDesc")); //$NON-NLS-1$
		store[ICON_HOR_SEPARATOR] = new ImageIcon(getClass().getResource("/resources/divider_hor.gif")); //$NON-NLS-1$
		store[ICON_HOR_SEPARATOR].setDescription(Messages.getString("IconStore.HorSeparatorIconDesc")); //$NON-NLS-1$
		store[ICON_DISCONNECTED] = new ImageIcon(getClass().getResource("/resources/disconnect.gif")); //$NON-NLS-1$
		store[ICON_DISCONNECTED].setDescription(Messages.getString("IconStore.DisconnectedIconDesc")); //$NON-NLS-1$
		store[ICON_DISCONNECTED_FOCUS] = new ImageIcon(getClass().getResource("/resources/disconnect_hover.gif")); //$NON-NLS-1$
		store[ICON_DISCONNECTED_FOCUS].setDescription(Messages.getString("IconStore.ConnectOffFocusIconDesc")); //$NON-NLS-1$
		store[ICON_DISCONNECTED_PRESSED] = new ImageIcon(getClass().getResource("/resources/disconnect_press.gif")); //$NON-NLS-1$
		store[ICON_DISCONNECTED_PRESSED].setDescription(Messages.getString("IconStore.ConnectOffPressedIconDesc")); //$NON-NLS-1$
		// The disabled connect and disconnect icons get no setDescription call. They keep the
		// description the ImageIcon URL constructor gives them, which is the resource URL as a
		// string.
		store[ICON_DISCONNECTED_DISABLED] = new ImageIcon(getClass().getResource("/resources/disconnect_disable.gif")); //$NON-NLS-1$
		store[ICON_CONNECTED] = new ImageIcon(getClass().getResource("/resources/connect.gif")); //$NON-NLS-1$
		store[ICON_CONNECTED].setDescription(Messages.getString("IconStore.ConnectedIconDesc")); //$NON-NLS-1$
		store[ICON_CONNECTED_FOCUS] = new ImageIcon(getClass().getResource("/resources/connect_hover.gif")); //$NON-NLS-1$
		store[ICON_CONNECTED_FOCUS].setDescription(Messages.getString("IconStore.ConnectedFocusIconDesc")); //$NON-NLS-1$
		store[ICON_CONNECTED_PRESSED] = new ImageIcon(getClass().getResource("/resources/connect_press.gif")); //$NON-NLS-1$
		store[ICON_CONNECTED_PRESSED].setDescription(Messages.getString("IconStore.ConnectedPressedIconDesc")); //$NON-NLS-1$
		store[ICON_CONNECTED_DISABLED] = new ImageIcon(getClass().getResource("/resources/connect_disable.gif")); //$NON-NLS-1$
		store[ICON_INPUT_DISABLED] = new ImageIcon(getClass().getResource("/resources/input_disable.gif")); //$NON-NLS-1$
		store[ICON_INPUT_DISABLED].setDescription(Messages.getString("IconStore.InputDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_INPUT] = new ImageIcon(getClass().getResource("/resources/input.gif")); //$NON-NLS-1$
		store[ICON_INPUT].setDescription(Messages.getString("IconStore.InputOnIconDesc")); //$NON-NLS-1$
		store[ICON_INPUT_BLOCKED] = new ImageIcon(getClass().getResource("/resources/input_blocked.gif")); //$NON-NLS-1$
		store[ICON_INPUT_BLOCKED].setDescription(Messages.getString("IconStore.InputBlockedIconDesc")); //$NON-NLS-1$
		store[ICON_INPUT_FOCUS] = new ImageIcon(getClass().getResource("/resources/input_hover.gif")); //$NON-NLS-1$
		store[ICON_INPUT_FOCUS].setDescription(Messages.getString("IconStore.InputOffFocusIconDesc")); //$NON-NLS-1$
		store[ICON_INPUT_PRESSED] = new ImageIcon(getClass().getResource("/resources/input_press.gif")); //$NON-NLS-1$
		store[ICON_INPUT_PRESSED].setDescription(Messages.getString("IconStore.InputOffPressedIconDesc")); //$NON-NLS-1$
		// The focus and pressed slots for blocked input load the same file as ICON_INPUT_BLOCKED.
		// Each is still a separate ImageIcon object with its own description, so all three look
		// the same on screen.
		store[ICON_INPUT_BLOCKED_FOCUS] = new ImageIcon(getClass().getResource("/resources/input_blocked.gif")); //$NON-NLS-1$
		store[ICON_INPUT_BLOCKED_FOCUS].setDescription(Messages.getString("IconStore.BlockedInputFocusIconDesc")); //$NON-NLS-1$
		store[ICON_INPUT_BLOCKED_PRESSED] = new ImageIcon(getClass().getResource("/resources/input_blocked.gif")); //$NON-NLS-1$
		store[ICON_INPUT_BLOCKED_PRESSED].setDescription(Messages.getString("IconStore.BlockedInputPressedIconDesc")); //$NON-NLS-1$
		// For the action, info, chat, collaboration and tools groups, the OFF id holds the
		// disabled image and the ON id holds the plain image.
		store[ICON_ACTIONS_OFF] = new ImageIcon(getClass().getResource("/resources/performAction_disable.gif")); //$NON-NLS-1$
		store[ICON_ACTIONS_OFF].setDescription(Messages.getString("IconStore.ActionsDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_ACTIONS_ON] = new ImageIcon(getClass().getResource("/resources/performAction.gif")); //$NON-NLS-1$
		store[ICON_ACTIONS_ON].setDescription(Messages.getString("IconStore.ActionEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_ACTIONS_FOCUS] = new ImageIcon(getClass().getResource("/resources/performAction_hover.gif")); //$NON-NLS-1$
		store[ICON_ACTIONS_FOCUS].setDescription(Messages.getString("IconStore.ActionsFocusIconDesc")); //$NON-NLS-1$
		store[ICON_ACTIONS_PRESSED] = new ImageIcon(getClass().getResource("/resources/performAction_press.gif")); //$NON-NLS-1$
		store[ICON_ACTIONS_PRESSED].setDescription(Messages.getString("IconStore.ActionsPressedIconDesc")); //$NON-NLS-1$
		store[ICON_SYSINFO_OFF] = new ImageIcon(getClass().getResource("/resources/info_disable.gif")); //$NON-NLS-1$
		store[ICON_SYSINFO_OFF].setDescription(Messages.getString("IconStore.SysInfoDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_SYSINFO_ON] = new ImageIcon(getClass().getResource("/resources/info.gif")); //$NON-NLS-1$
		store[ICON_SYSINFO_ON].setDescription(Messages.getString("IconStore.SysInfoEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_SYSINFO_FOCUS] = new ImageIcon(getClass().getResource("/resources/info_hover.gif")); //$NON-NLS-1$
		store[ICON_SYSINFO_FOCUS].setDescription(Messages.getString("IconStore.SysInfoFocusIconDesc")); //$NON-NLS-1$
		store[ICON_SYSINFO_PRESSED] = new ImageIcon(getClass().getResource("/resources/info_press.gif")); //$NON-NLS-1$
		store[ICON_SYSINFO_PRESSED].setDescription(Messages.getString("IconStore.SysInfoPressedIconDesc")); //$NON-NLS-1$
		store[ICON_CHAT_OFF] = new ImageIcon(getClass().getResource("/resources/chat_disable.gif")); //$NON-NLS-1$
		store[ICON_CHAT_OFF].setDescription(Messages.getString("IconStore.ChatDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_CHAT_ON] = new ImageIcon(getClass().getResource("/resources/chat.gif")); //$NON-NLS-1$
		store[ICON_CHAT_ON].setDescription(Messages.getString("IconStore.ChatEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_CHAT_FOCUS] = new ImageIcon(getClass().getResource("/resources/chat_hover.gif")); //$NON-NLS-1$
		store[ICON_CHAT_FOCUS].setDescription(Messages.getString("IconStore.ChatFocusIconDesc")); //$NON-NLS-1$
		store[ICON_CHAT_PRESSED] = new ImageIcon(getClass().getResource("/resources/chat_press.gif")); //$NON-NLS-1$
		store[ICON_CHAT_PRESSED].setDescription(Messages.getString("IconStore.ChatPressedIconDesc")); //$NON-NLS-1$
		store[ICON_COLLAB_OFF] = new ImageIcon(getClass().getResource("/resources/multipleConsole_disable.gif")); //$NON-NLS-1$
		store[ICON_COLLAB_OFF].setDescription(Messages.getString("IconStore.CollabDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_COLLAB_ON] = new ImageIcon(getClass().getResource("/resources/multipleConsole.gif")); //$NON-NLS-1$
		store[ICON_COLLAB_ON].setDescription(Messages.getString("IconStore.CollabEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_COLLAB_FOCUS] = new ImageIcon(getClass().getResource("/resources/multipleConsole_hover.gif")); //$NON-NLS-1$
		store[ICON_COLLAB_FOCUS].setDescription(Messages.getString("IconStore.CollabFocusIconDesc")); //$NON-NLS-1$
		store[ICON_COLLAB_PRESSED] = new ImageIcon(getClass().getResource("/resources/multipleConsole_press.gif")); //$NON-NLS-1$
		store[ICON_COLLAB_PRESSED].setDescription(Messages.getString("IconStore.CollabPressedIconDesc")); //$NON-NLS-1$
		store[ICON_TOOLS_OFF] = new ImageIcon(getClass().getResource("/resources/consoleTools_disable.gif")); //$NON-NLS-1$
		store[ICON_TOOLS_OFF].setDescription(Messages.getString("IconStore.ToolsDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_TOOLS_ON] = new ImageIcon(getClass().getResource("/resources/consoleTools.gif")); //$NON-NLS-1$
		store[ICON_TOOLS_ON].setDescription(Messages.getString("IconStore.ToolsEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_TOOLS_FOCUS] = new ImageIcon(getClass().getResource("/resources/consoleTools_hover.gif")); //$NON-NLS-1$
		store[ICON_TOOLS_FOCUS].setDescription(Messages.getString("IconStore.ToolsFocusIconDesc")); //$NON-NLS-1$
		store[ICON_TOOLS_PRESSED] = new ImageIcon(getClass().getResource("/resources/consoleTools_press.gif")); //$NON-NLS-1$
		store[ICON_TOOLS_PRESSED].setDescription(Messages.getString("IconStore.ToolsPressedIconDesc")); //$NON-NLS-1$
		store[ICON_RECORDER] = new ImageIcon(getClass().getResource("/resources/record.gif")); //$NON-NLS-1$
		store[ICON_RECORDER].setDescription(Messages.getString("ToolBar.RecordButtonAccessibleDesc")); //$NON-NLS-1$
		store[ICON_RECORDER_DISABLED] = new ImageIcon(getClass().getResource("/resources/record_disable.gif")); //$NON-NLS-1$
		store[ICON_RECORDER].setDescription(Messages.getString("ToolBar.RecordButtonAccessibleDesc")); //$NON-NLS-1$
		store[ICON_RECORDER_FOCUS] = new ImageIcon(getClass().getResource("/resources/record_hover.gif")); //$NON-NLS-1$
		store[ICON_RECORDER].setDescription(Messages.getString("ToolBar.RecordButtonAccessibleDesc")); //$NON-NLS-1$
		store[ICON_RECORDER_PRESSED] = new ImageIcon(getClass().getResource("/resources/record_press.gif")); //$NON-NLS-1$
		store[ICON_RECORDER].setDescription(Messages.getString("ToolBar.RecordButtonAccessibleDesc")); //$NON-NLS-1$
		// All four stop-recording states share one tooltip message key, so their descriptions are
		// identical.
		store[ICON_RECORDER_STOP] = new ImageIcon(getClass().getResource("/resources/stop.gif")); //$NON-NLS-1$
		store[ICON_RECORDER_STOP].setDescription(Messages.getString("ToolBar.RecordingOnTooltip")); //$NON-NLS-1$
		store[ICON_RECORDER_STOP_DISABLED] = new ImageIcon(getClass().getResource("/resources/stop_disable.gif")); //$NON-NLS-1$
		store[ICON_RECORDER_STOP_DISABLED].setDescription(Messages.getString("ToolBar.RecordingOnTooltip")); //$NON-NLS-1$
		store[ICON_RECORDER_STOP_FOCUS] = new ImageIcon(getClass().getResource("/resources/stop_hover.gif")); //$NON-NLS-1$
		store[ICON_RECORDER_STOP_FOCUS].setDescription(Messages.getString("ToolBar.RecordingOnTooltip")); //$NON-NLS-1$
		store[ICON_RECORDER_STOP_PRESSED] = new ImageIcon(getClass().getResource("/resources/stop_press.gif")); //$NON-NLS-1$
		store[ICON_RECORDER_STOP_PRESSED].setDescription(Messages.getString("ToolBar.RecordingOnTooltip")); //$NON-NLS-1$
		// The file and clipboard transfer groups follow the same off, on, focus, pressed layout,
		// with distinct message keys per state.
		store[ICON_TRANS_FILES_OFF] = new ImageIcon(getClass().getResource("/resources/transfer_disable.gif")); //$NON-NLS-1$
		store[ICON_TRANS_FILES_OFF].setDescription(Messages.getString("IconStore.FileTransferDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_TRANS_FILES_ON] = new ImageIcon(getClass().getResource("/resources/transfer.gif")); //$NON-NLS-1$
		store[ICON_TRANS_FILES_ON].setDescription(Messages.getString("IconStore.FileTransferEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_TRANS_FILES_FOCUS] = new ImageIcon(getClass().getResource("/resources/transfer_hover.gif")); //$NON-NLS-1$
		store[ICON_TRANS_FILES_FOCUS].setDescription(Messages.getString("IconStore.FileTransferFocusIconDesc")); //$NON-NLS-1$
		store[ICON_TRANS_FILES_PRESSED] = new ImageIcon(getClass().getResource("/resources/transfer_press.gif")); //$NON-NLS-1$
		store[ICON_TRANS_FILES_PRESSED].setDescription(Messages.getString("IconStore.FileTransferPressedIconDesc")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_OFF] = new ImageIcon(getClass().getResource("/resources/clipboardTransfer_disable.gif")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_OFF].setDescription(Messages.getString("IconStore.TransferClipboardDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_ON] = new ImageIcon(getClass().getResource("/resources/clipboardTransfer.gif")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_ON].setDescription(Messages.getString("IconStore.TransferClipboardEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_FOCUS] = new ImageIcon(getClass().getResource("/resources/clipboardTransfer_hover.gif")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_FOCUS].setDescription(Messages.getString("IconStore.ClipboardFocusIconDesc")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_PRESSED] = new ImageIcon(getClass().getResource("/resources/clipboardTransfer_press.gif")); //$NON-NLS-1$
		store[ICON_TRANS_CLIPBOARD_PRESSED].setDescription(Messages.getString("IconStore.ClipboardPressedIconDesc")); //$NON-NLS-1$
		// For autoscroll, OFF holds the plain image and ON holds the pressed image, so the pressed
		// look marks the active state. No separate pressed id exists for this group. Scale and
		// true colour below use the same layout.
		store[ICON_SCROLL_OFF] = new ImageIcon(getClass().getResource("/resources/autoScroll.gif")); //$NON-NLS-1$
		store[ICON_SCROLL_OFF].setDescription(Messages.getString("IconStore.AutoscrollOffIconDesc")); //$NON-NLS-1$
		store[ICON_SCROLL_DISABLED] = new ImageIcon(getClass().getResource("/resources/autoScroll_disable.gif")); //$NON-NLS-1$
		store[ICON_SCROLL_OFF].setDescription(Messages.getString("IconStore.AutoscrollOffIconDesc")); //$NON-NLS-1$
		store[ICON_SCROLL_FOCUS] = new ImageIcon(getClass().getResource("/resources/autoScroll_hover.gif")); //$NON-NLS-1$
		store[ICON_SCROLL_FOCUS].setDescription(Messages.getString("IconStore.AutoscrollOnFocusIconDesc")); //$NON-NLS-1$
		store[ICON_SCROLL_ON] = new ImageIcon(getClass().getResource("/resources/autoScroll_press.gif")); //$NON-NLS-1$
		store[ICON_SCROLL_ON].setDescription(Messages.getString("IconStore.AutoscrollOnIconDesc")); //$NON-NLS-1$
		// Scale icons follow the autoscroll layout, with disabled, off, focus and on slots and the
		// pressed image as on.
		store[ICON_SCALE_OFF] = new ImageIcon(getClass().getResource("/resources/scaledView.gif")); //$NON-NLS-1$
		store[ICON_SCALE_OFF].setDescription(Messages.getString("IconStore.ScaleOffIconDesc")); //$NON-NLS-1$
		store[ICON_SCALE_DISABLED] = new ImageIcon(getClass().getResource("/resources/scaledView_disable.gif")); //$NON-NLS-1$
		store[ICON_SCALE_OFF].setDescription(Messages.getString("IconStore.ScaleOffIconDesc")); //$NON-NLS-1$
		store[ICON_SCALE_FOCUS] = new ImageIcon(getClass().getResource("/resources/scaledView_hover.gif")); //$NON-NLS-1$
		store[ICON_SCALE_FOCUS].setDescription(Messages.getString("IconStore.ScaledOnFocusIconDesc")); //$NON-NLS-1$
		store[ICON_SCALE_ON] = new ImageIcon(getClass().getResource("/resources/scaledView_press.gif")); //$NON-NLS-1$
		store[ICON_SCALE_ON].setDescription(Messages.getString("IconStore.ScaleOnIconDesc")); //$NON-NLS-1$
		// True colour OFF uses the plain image and ON the pressed image. The descriptions come
		// from their own keys, including one for the disabled slot.
		store[ICON_TRUECOLOUR_OFF] = new ImageIcon(getClass().getResource("/resources/trueColor.gif")); //$NON-NLS-1$
		store[ICON_TRUECOLOUR_OFF].setDescription(Messages.getString("IconStore.LowColourIconDesc")); //$NON-NLS-1$
		store[ICON_TRUECOLOUR_DISABLED] = new ImageIcon(getClass().getResource("/resources/trueColor_disable.gif")); //$NON-NLS-1$
		store[ICON_TRUECOLOUR_DISABLED].setDescription(Messages.getString("IconStore.TrueColourEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_TRUECOLOUR_FOCUS] = new ImageIcon(getClass().getResource("/resources/trueColor_hover.gif")); //$NON-NLS-1$
		store[ICON_TRUECOLOUR_FOCUS].setDescription(Messages.getString("IconStore.TrueColourOffFocusIconDesc")); //$NON-NLS-1$
		store[ICON_TRUECOLOUR_ON] = new ImageIcon(getClass().getResource("/resources/trueColor_press.gif")); //$NON-NLS-1$
		store[ICON_TRUECOLOUR_ON].setDescription(Messages.getString("IconStore.TrueColourIconDesc")); //$NON-NLS-1$
		// The configure button's focus slot reuses the enabled description key, while pressed has
		// its own.
		store[ICON_CONFIG_OFF] = new ImageIcon(getClass().getResource("/resources/configureConsole_disable.gif")); //$NON-NLS-1$
		store[ICON_CONFIG_OFF].setDescription(Messages.getString("IconStore.ConfigDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_CONFIG_ON] = new ImageIcon(getClass().getResource("/resources/configureConsole.gif")); //$NON-NLS-1$
		store[ICON_CONFIG_ON].setDescription(Messages.getString("IconStore.ConfigEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_CONFIG_FOCUS] = new ImageIcon(getClass().getResource("/resources/configureConsole_hover.gif")); //$NON-NLS-1$
		store[ICON_CONFIG_FOCUS].setDescription(Messages.getString("IconStore.ConfigEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_CONFIG_PRESSED] = new ImageIcon(getClass().getResource("/resources/configureConsole_press.gif")); //$NON-NLS-1$
		store[ICON_CONFIG_PRESSED].setDescription(Messages.getString("IconStore.ConfigPressedIconDesc")); //$NON-NLS-1$
		// Help ON is assigned before OFF. As elsewhere, the order has no effect because each line
		// targets its own slot.
		store[ICON_HELP_ON] = new ImageIcon(getClass().getResource("/resources/help.gif")); //$NON-NLS-1$
		store[ICON_HELP_ON].setDescription(Messages.getString("IconStore.HelpEnabledIconDesc")); //$NON-NLS-1$
		store[ICON_HELP_OFF] = new ImageIcon(getClass().getResource("/resources/help_disable.gif")); //$NON-NLS-1$
		store[ICON_HELP_OFF].setDescription(Messages.getString("IconStore.HelpDisabledIconDesc")); //$NON-NLS-1$
		store[ICON_HELP_FOCUS] = new ImageIcon(getClass().getResource("/resources/help_hover.gif")); //$NON-NLS-1$
		store[ICON_HELP_FOCUS].setDescription(Messages.getString("IconStore.HelpFocusIconDesc")); //$NON-NLS-1$
		store[ICON_HELP_PRESSED] = new ImageIcon(getClass().getResource("/resources/help_press.gif")); //$NON-NLS-1$
		store[ICON_HELP_PRESSED].setDescription(Messages.getString("IconStore.HelpPressedIconDesc")); //$NON-NLS-1$
		// The chat close, copy and paste icons and the file-transfer file, folder and drive icons
		// are single PNG images with no state variants.
		store[ICON_CHAT_CLOSE] = new ImageIcon(getClass().getResource("/resources/close16.png")); //$NON-NLS-1$
		store[ICON_CHAT_CLOSE].setDescription(Messages.getString("IconStore.CloseChatIconDesc")); //$NON-NLS-1$
		store[ICON_CHAT_COPY] = new ImageIcon(getClass().getResource("/resources/copy16.png")); //$NON-NLS-1$
		store[ICON_CHAT_COPY].setDescription(Messages.getString("IconStore.CopyIconDesc")); //$NON-NLS-1$
		store[ICON_CHAT_PASTE] = new ImageIcon(getClass().getResource("/resources/paste16.png")); //$NON-NLS-1$
		store[ICON_CHAT_PASTE].setDescription(Messages.getString("IconStore.PasteIconDesc")); //$NON-NLS-1$
		store[ICON_FT_FILE] = new ImageIcon(getClass().getResource("/resources/file.png")); //$NON-NLS-1$
		store[ICON_FT_FILE].setDescription(Messages.getString("IconStore.FTFileIconDesc")); //$NON-NLS-1$
		store[ICON_FT_FOLDER] = new ImageIcon(getClass().getResource("/resources/folder.png")); //$NON-NLS-1$
		store[ICON_FT_FOLDER].setDescription(Messages.getString("IconStore.FTFolderIconDesc")); //$NON-NLS-1$
		store[ICON_FT_VOLUME] = new ImageIcon(getClass().getResource("/resources/drive.png")); //$NON-NLS-1$
		store[ICON_FT_VOLUME].setDescription(Messages.getString("IconStore.FTVolumeIconDesc")); //$NON-NLS-1$
		// All four open-button states take their description from one tooltip key.
		store[ICON_OPEN] = new ImageIcon(getClass().getResource("/resources/open.gif")); //$NON-NLS-1$
		store[ICON_OPEN].setDescription(Messages.getString("PlayerGUI.OpenButtonTooltip")); //$NON-NLS-1$
		store[ICON_OPEN_DISABLED] = new ImageIcon(getClass().getResource("/resources/open_disable.gif")); //$NON-NLS-1$
		store[ICON_OPEN_DISABLED].setDescription(Messages.getString("PlayerGUI.OpenButtonTooltip")); //$NON-NLS-1$
		store[ICON_OPEN_FOCUS] = new ImageIcon(getClass().getResource("/resources/open_hover.gif")); //$NON-NLS-1$
		store[ICON_OPEN_FOCUS].setDescription(Messages.getString("PlayerGUI.OpenButtonTooltip")); //$NON-NLS-1$
		store[ICON_OPEN_PRESSED] = new ImageIcon(getClass().getResource("/resources/open_press.gif")); //$NON-NLS-1$
		store[ICON_OPEN_PRESSED].setDescription(Messages.getString("PlayerGUI.OpenButtonTooltip")); //$NON-NLS-1$
		// Only focus and pressed close images exist among the constants; there is no plain or
		// disabled close slot.
		store[ICON_CLOSE_FOCUS] = new ImageIcon(getClass().getResource("/resources/close_hover.gif")); //$NON-NLS-1$
		store[ICON_CLOSE_FOCUS].setDescription(Messages.getString("FileTransferPane.CancelButtonAccessibleDesc")); //$NON-NLS-1$
		store[ICON_CLOSE_PRESSED] = new ImageIcon(getClass().getResource("/resources/close_press.gif")); //$NON-NLS-1$
		store[ICON_CLOSE_PRESSED].setDescription(Messages.getString("FileTransferPane.CancelButtonAccessibleDesc")); //$NON-NLS-1$
		// The send and receive icons reuse menu item text as their descriptions.
		store[ICON_FT_SEND] = new ImageIcon(getClass().getResource("/resources/file_send.png")); //$NON-NLS-1$
		store[ICON_FT_SEND].setDescription(Messages.getString("RemoteViewPanel.SendFileMenuItem")); //$NON-NLS-1$
		store[ICON_FT_RECV] = new ImageIcon(getClass().getResource("/resources/file_recv.png")); //$NON-NLS-1$
		store[ICON_FT_RECV].setDescription(Messages.getString("RemoteViewPanel.PullFileMenuItem")); //$NON-NLS-1$
	}

	/**
	 * Gets the splash screen ImageIcon, loading from the default location
	 * synchronously if it isn't present yet (and blocking until it is loaded!).
	 * @return The splash screen ImageIcon
	 */
	public ImageIcon getSplashScreen() {
		// When loadIcons or an earlier call has already filled the slot, the icon is returned at
		// once without waiting again.
		if(store[ICON_SPLASH] == null) {
			// Not loaded yet...
			store[ICON_SPLASH] = new ImageIcon(getClass().getResource("/resources/splash.gif"));
			// Re-reads the load status on the calling thread with no sleep. It exits once the
			// status is anything other than MediaTracker.LOADING, such as COMPLETE, ERRORED or
			// ABORTED.
			while(store[ICON_SPLASH].getImageLoadStatus() == MediaTracker.LOADING) {
				// Wait.
			}
		}
		
		// A failed load still returns a non-null icon. Callers can check getImageLoadStatus for
		// MediaTracker.ERRORED before using its size.
		return store[ICON_SPLASH];
	}
	
	/**
	 * Gets the application icon ImageIcon, loading from the default location
	 * synchronously if it isn't present yet (and blocking until it is loaded!).
	 * @return The app icon ImageIcon.
	 */
	public ImageIcon getAppIcon() {
		// Loads only when the slot is empty. A later loadIcons call still replaces this slot with
		// a new ImageIcon, so a reference obtained here may differ from a later
		// getIcon(ICON_APPICON).
		if(store[ICON_APPICON] == null) {
			// Not loaded yet...
			store[ICON_APPICON] = new ImageIcon(getClass().getResource("/resources/appicon.gif"));
			// The description is set before the wait, so it is present even if the load does not
			// complete.
			store[ICON_APPICON].setDescription(Messages.getString("IconStore.ConsoleIconDesc")); //$NON-NLS-1$
			// Spins in the same way as getSplashScreen until the status leaves
			// MediaTracker.LOADING.
			while(store[ICON_APPICON].getImageLoadStatus() == MediaTracker.LOADING) {
				// Wait.
			}
		}
		
		// Returns whatever is in the slot. Once loadIcons has run, that is the icon it created
		// rather than one made here.
		return store[ICON_APPICON];
	}
}


// End of file TRCIconStore.java
