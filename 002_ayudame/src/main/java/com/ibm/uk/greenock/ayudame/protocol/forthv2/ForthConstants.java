/*
 * Holds the protocol's wire values as static constants: version bytes, connection magic numbers,
 * encryption and authentication codes, field sizes, packet type codes, and the values carried
 * inside packets such as modes, capabilities, policies, input events and error codes. Some groups
 * are enumerations compared with ==, while others are single bits combined with | and tested with
 * &. Packing code such as ForthCryptoChallenge advances its write position by DWORD_SIZE after
 * each four-byte field.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

/**
 * Container class for constants used in parsing and packaging the packets.
 */
public final class ForthConstants {

	/**
	 * Each version part is one signed Java byte, so it must stay within 0 to 127 to read back as
	 * the same positive number.
	 */
	public static final byte  VERSION = 0x05;            // 5
    public static final byte  SUBVERSION = 0x01;         // 1
    public static final byte  REVISION = 0x02;           // 2

	// Magic numbers
	public static final int MAGIC_SIZE = 0x00000004;
	/**
	 * Each magic value is a 32-bit int and so takes MAGIC_SIZE, four bytes, on the wire, the same
	 * width as DWORD_SIZE.
	 */
	public static final int MAGIC_TARGET = 0x042bb490;
	public static final int MAGIC_CONSOLE = 0x142bb491;
	public static final int MAGIC_RELAY = 0x242bb492;
	public static final int MAGIC_SAT_RELAY = 0x342bb493;
	public static final int MAGIC_GATEWAY = 0x442bb494;
	public static final int MAGIC_GWMP = 0x542bb495;

	// Encryption Types
	public static final byte CRYPT_DHM = 0x00;
	/**
	 * Encryption codes run from 0 to 4, and ForthCryptoChallenge carries one of them in its single
	 * encryptionType byte, so they are compared rather than combined.
	 */
	public static final byte CRYPT_ELLIPTIC = 0x01;
	public static final byte CRYPT_REVERSE = 0x02;
	public static final byte CRYPT_AES_FIPS = 0x03;
	public static final byte CRYPT_AES_FIPS_REVERSE = 0x04;

	/**
	 * The userid, password and group codes are separate bits (0x10, 0x20, 0x40), so 0x10 | 0x20
	 * gives 0x30 with both still testable by &; AUTH_NOTREQUIRED is zero and sets no bit.
	 */
	public static final byte AUTH_NOTREQUIRED = 0x00;
	public static final byte AUTH_SESSIONTOKEN = 0x01;
	public static final byte AUTH_USERID = 0x10;
	public static final byte AUTH_PASSWORD = 0x20;
	public static final byte AUTH_GROUP = 0x40;

	// Sizes
	public static final int BYTE_SIZE = 1;
	/**
	 * Byte counts for the integer widths the packets use, from one byte up to an eight-byte QWORD.
	 */
	public static final int WORD_SIZE = 2;
	public static final int DWORD_SIZE = 4;
	public static final int QWORD_SIZE = 8;
	/**
	 * Aliases with identical values, so SIZEOF_DWORD and DWORD_SIZE both give 4.
	 */
	public static final int SIZEOF_WORD = WORD_SIZE;
	public static final int SIZEOF_DWORD = DWORD_SIZE;
	public static final int SIZEOF_QWORD = QWORD_SIZE;

	// encoding
	public static String ENCODING = "UTF-8";

	// Packet types
	public static final int PKT_UNDEF_TYPE = 0x100;
	/**
	 * Packet types are plain codes compared with ==, not flags; this group starts at 0x100 and the
	 * volume and refusal codes continue at 0x149 to 0x153.
	 */
	public static final int PKT_SESSION_START = 0x101;
	public static final int PKT_SESSION_END = 0x102;
	public static final int PKT_SESSION_ACCEPTED = 0x103;
	public static final int PKT_SESSION_REFUSED = 0x104;
	public static final int PKT_SESSION_TIMEOUT = 0x105;
	public static final int PKT_PING_REQUEST = 0x106;
	public static final int PKT_PING_RESPONSE = 0x107;
	public static final int PKT_PERM_REQUEST = 0x108;
	public static final int PKT_PERM_RESPONSE = 0x109;
	public static final int PKT_SESSION_MODE = 0x10a;
	public static final int PKT_SCREEN = 0x10b;
	public static final int PKT_CHANGE_RES = 0x10c;
	public static final int PKT_ASK_UPDATE = 0x10d;
	public static final int PKT_DISABLE_ACCEL = 0x10e;
	public static final int PKT_ENABLE_ACCEL = 0x10f;
	public static final int PKT_MOUSE = 0x110;
	public static final int PKT_KEYBOARD = 0x111;
	public static final int PKT_LOCK_WORKSTATION = 0x112;
	public static final int PKT_CLEAR_MODIFIERS = 0x113;
	public static final int PKT_SYNCH_LEDS = 0x114;
	public static final int PKT_SET_PRIVACY_ON = 0x115;
	public static final int PKT_SET_PRIVACY_OFF = 0x116;
	public static final int PKT_PRIVACY_ON = 0x117;
	public static final int PKT_PRIVACY_OFF = 0x118;
	public static final int PKT_OPEN_URL = 0x119;
	public static final int PKT_BLOCKED_INPUT = 0x11a;
	public static final int PKT_UNBLOCKED_INPUT = 0x11b;
	public static final int PKT_INJECT_KEYBOARD = 0x11c;
	public static final int PKT_RUNTOOL = 0x11d;
	public static final int PKT_ADD_TOOLS = 0x11e;
	public static final int PKT_VALID_TOOLS = 0x11f;
	public static final int PKT_ASK_FILE = 0x120;
	public static final int PKT_ASK_LIST = 0x121;
	public static final int PKT_FILE_LIST = 0x122;
	public static final int PKT_PATH_CREATE = 0x123;
	public static final int PKT_PATH_DELETE = 0x124;
	public static final int PKT_FILE_START = 0x125;
	public static final int PKT_FILE_CHUNK = 0x126;
	public static final int PKT_ASK_FILE_CHUNK = 0x127;
	public static final int PKT_FILE_END = 0x128;
	public static final int PKT_ABORT_FILE = 0x129;
	public static final int PKT_FILE_ERROR = 0x12a;
	public static final int PKT_CHAT_MSG = 0x12b;
	public static final int PKT_CHAT_PRIVATE_MSG = 0x12c;
	public static final int PKT_GET_SYSINFO = 0x12d;
	public static final int PKT_SYSINFO = 0x12e;
	public static final int PKT_SYSINFO_FAILED = 0x12f;
	public static final int PKT_GET_CLIPBOARD = 0x130;
	public static final int PKT_CLIPBOARD = 0x131;
	public static final int PKT_GUIDANCE_ACTION = 0x132;
	public static final int PKT_REQUEST_CONTROL = 0x133;
	public static final int PKT_GRANT_CONTROL = 0x134;
	public static final int PKT_REVOKE_CONTROL = 0x135;
	public static final int PKT_PARTICIPANT_NOTICE = 0x136;
	public static final int PKT_GET_VOLUME_LIST = 0x149;
	public static final int PKT_VOLUME_LIST = 0x150;
	public static final int PKT_FILE_ACCEPTED = 0x151;
	public static final int PKT_SESSION_MODE_REFUSED = 0x152;
	public static final int PKT_CLIPBOARD_REFUSED = 0x153;

    /**
     * Recording, registry and gateway codes sit in their own blocks at 0x300, 0x309 to 0x312 and
     * 0x400 to 0x405, apart from the session codes.
     */
    public static final int PKT_RECORDING_START = 0x300;
    public static final int PKT_RECORDING_END = 0x301;

	public static final int PKT_REGISTRY_SHORTCUTS = 0x309;
	public static final int PKT_REGISTRY_REQUEST = 0x310;
	public static final int PKT_REGISTRY_ENUM = 0x311;
	public static final int PKT_REGISTRY_ERROR = 0x312;

	public static final int PKT_GW_CONNECT = 0x400;
	public static final int PKT_GW_ROUTE_OK = 0x401;
	public static final int PKT_GW_NO_ROUTE = 0x402;
	public static final int PKT_ID_CHECK = 0x403;
	public static final int PKT_ID_RESP = 0x404;
	public static final int PKT_GWCP_START = 0x405;

	// Session modes
	public static final int MODE_CHAT = 0x00000001;
	/**
	 * Each mode is one bit, so modes combine into a mask: MODE_CHAT | MODE_FILETRANSFER is 0x21,
	 * and (mask & MODE_ACTIVE) != 0 tests for one mode.
	 */
	public static final int MODE_MONITOR = 0x00000002;
	public static final int MODE_GUIDANCE = 0x00000004;
	public static final int MODE_ACTIVE = 0x00000008;
	public static final int MODE_RESTRICTED = 0x00000010;
	public static final int MODE_FILETRANSFER = 0x00000020;
	public static final int MODE_CMDPROMPT = 0x00000040;
	public static final int MODE_REBOOT = 0x00000080;

	// Capabilities
	public static final int CAP_ADMIN = 0x00000001;
	/**
	 * These are also one bit each; the audio bits are 0x100 and 0x200, so the bits from 0x20 to
	 * 0x80 are not used in this set.
	 */
	public static final int CAP_LOCK = 0x00000002;
	public static final int CAP_CTRLALTDEL = 0x00000004;
	public static final int CAP_SIGLITE = 0x00000008;
	public static final int CAP_EGATHERER = 0x00000010;
	public static final int CAP_AUDIO_REC = 0x00000100;
	public static final int CAP_AUDIO_PLAY = 0x00000200;

	// Policies
	public static final long POLICY_ENCRYPT = 0x00000001;
	/**
	 * Policies are declared long, so a mask built with | from them is a long even though the
	 * largest value here, 0x800000, fits in an int.
	 */
	public static final long POLICY_FORCE_RECORD = 0x00000002;
	public static final long POLICY_AUDIT_SERVER = 0x00000004;
	public static final long POLICY_AUDIT_FILE = 0x00000008;
	public static final long POLICY_COLLABORATION = 0x00000010;
	public static final long POLICY_CHAT_MODE = 0x00000020;
	public static final long POLICY_MONITOR = 0x00000040;
	public static final long POLICY_GUIDANCE = 0x00000080;
	public static final long POLICY_RESTRICTED = 0x00000100;
	public static final long POLICY_ACTIVE = 0x00000200;
	public static final long POLICY_FILE_TRANSFER = 0x000000400;
	public static final long POLICY_CMD_PROMPT = 0x000000800;
	public static final long POLICY_REBOOT = 0x000001000;
	public static final long POLICY_ALLOW_RECORD = 0x000002000;
	public static final long POLICY_TARGET_LOCK = 0x000004000;
	public static final long POLICY_INSESSION_CHAT = 0x000008000;
	public static final long POLICY_INSESSION_FT_SEND = 0x000010000;
	public static final long POLICY_INSESSION_FT_RECV = 0x000020000;
	public static final long POLICY_FT_SEND = 0x000400000;
	public static final long POLICY_FT_PULL = 0x000800000;
	public static final long POLICY_CLIPBOARD = 0x000100000;

	public static final long POLICY_RRV_LIST = 0x000200000;
	public static final long POLICY_RRV_LOOKUP = 0x000400000;
	public static final long POLICY_LOCK_COLOURS = 0x000800000;

	// Flags
	public static final long POLICY_NOT_IN_CONTROL = 0x01;

	// Perm responses
	public static final byte PERM_DEFAULT = 0x00;
	public static final byte PERM_COLLABORATION = 0x01;
	public static final byte PERM_RECORDING = 0x02;

	// Screen
	public final static int SCREEN_MAX_RES = 4096;
	/**
	 * SCREEN_BLK_PIXELS is SCREEN_BLK_SCAN squared: 32 × 32 = 1024.
	 */
	public static final int SCREEN_BLK_SCAN = 32;
	public static final int SCREEN_BLK_PIXELS = 1024;
	// Colour depth
	public static final int DEPTH_TRUECOLOUR = 24;
	public static final int DEPTH_LOWCOLOUR = 8;
	/**
	 * 255 does not fit a signed Java byte: held in a byte it reads -1, so it must be masked with
	 * 0xff before it equals DEPTH_IGNORE as an int.
	 */
	public static final int DEPTH_IGNORE = 255;

	// Mouse events
	public static final byte MOUSE_DOWN = 0x01;
	/**
	 * Mouse event kinds are consecutive codes 1 to 7, one per event, unlike the button values
	 * below.
	 */
	public static final byte MOUSE_UP = 0x02;
	public static final byte MOUSE_MOVED = 0x03;
	public static final byte MOUSE_WHEEL_UP = 0x04;
	public static final byte MOUSE_WHEEL_DOWN = 0x05;
	public static final byte MOUSE_CLICK = 0x06;
	public static final byte MOUSE_DBL_CLICK = 0x07;

	// Mouse buttons
	public static final byte MOUSE_BTN_NONE = 0x00;
	/**
	 * Buttons are bits, so a state with left and right set is 0x04 | 0x01 = 0x05, and
	 * MOUSE_BTN_NONE is the empty mask.
	 */
	public static final byte MOUSE_BTN_RIGHT = 0x01;
	public static final byte MOUSE_BTN_MIDDLE = 0x02;
	public static final byte MOUSE_BTN_LEFT = 0x04;
	public static final byte MOUSE_BTN_WHEEL = 0x08;

	// Key press
	public static final byte KEY_PRESS = 0x01;
	/**
	 * Press, release and keystroke are codes 1 to 3; the char and special type codes reuse 0x01
	 * and 0x02, so a byte alone does not tell which set it belongs to.
	 */
	public static final byte KEY_RELEASE = 0x02;
	public static final byte KEY_KEYSTROKE = 0x03;
	public static final byte KEY_TYPE_CHAR = 0x01;
	public static final byte KEY_TYPE_SPECIAL = 0x02;
	// key lock
	public static final byte KEY_LED_SCRLK = 0x01;
	/**
	 * The lock LEDs are bits, so all three set is 0x01 | 0x02 | 0x04 = 0x07.
	 */
	public static final byte KEY_LED_NUMLK = 0x02;
	public static final byte KEY_LED_CAPSLK = 0x04;

	// special keys
	public static final byte KEY_CTRL_ESC = (byte)0xf0;
	/**
	 * Values above 0x7f need the (byte) cast to fit a signed byte, so these hold negatives: 0xfa
	 * is -6 and 0xff is -1. Compare a received byte with these constants, not with an int literal
	 * such as 0xfa.
	 */
	public static final byte KEY_ALT_ENTER = (byte)0xfa;
	public static final byte KEY_ALT_TAB_START = (byte)0xfb;
	public static final byte KEY_ALT_TAB_END = (byte)0xfc;
	public static final byte KEY_ALT_F4 = (byte)0xfd;
	public static final byte KEY_ALT_TAB = (byte)0xfe;
	public static final byte KEY_CTRL_ALT_DEL = (byte)0xff;

	// Guidance actions
	public static final byte GUIDANCE_MOVE = 0x00;
	/**
	 * Guidance actions are consecutive codes 0 to 9, one action per value, not flags.
	 */
	public static final byte GUIDANCE_CLICK = 0x01;
	public static final byte GUIDANCE_DCLICK = 0x02;
	public static final byte GUIDANCE_DRAW_MOVE = 0x03;
	public static final byte GUIDANCE_DRAW_TO = 0x04;
	public static final byte GUIDANCE_HLIGHT_MOVE = 0x05;
	public static final byte GUIDANCE_HLIGHT_TO = 0x06;
	public static final byte GUIDANCE_DRAG_START = 0x07;
	public static final byte GUIDANCE_DRAG_END = 0x08;
	public static final byte GUIDANCE_CLEAR = 0x09;

	// Clipboard
	public static final byte CONTENT_PLAINTEXT = 0x00;
	public static final byte CONTENT_BITMAP = 0x01;

	//File types
	public static final byte FILE_REGULAR = 0x00;
	public static final byte FILE_DIR = 0x01;

	// File transfer errors
	public static final byte FILE_ERROR_UNKNOWN = 0x00;
	/**
	 * Error codes are consecutive from 0 to 5 and compared as single values.
	 */
	public static final byte FILE_ERROR_SPACE = 0x01;
	public static final byte FILE_ERROR_NOT_ALLOWED = 0x02;
	public static final byte FILE_ERROR_READ = 0x03;
	public static final byte FILE_ERROR_WRITE = 0x04;
	public static final byte FILE_ERROR_OPEN = 0x05;

	// Sysinfo source
	public static final byte SYSINFO_SIGLITE = 0;
	/**
	 * The source codes are written in decimal but are the same small byte values, 0 and 1.
	 */
	public static final byte SYSINFO_EG2 = 1;

	// Sysinfo error
	public static final byte SYSINFO_ERROR_UNKNOWN = 0x00;
	public static final byte SYSINFO_ERROR_EGATH = 0x01;

    // Reg Enum types
	public static final byte REG_ENUM_SUBKEY = 0x01;
	public static final byte REG_ENUM_VALUE	 = 0x02;

	// This class should not be instantiated
	private ForthConstants() {};
}
