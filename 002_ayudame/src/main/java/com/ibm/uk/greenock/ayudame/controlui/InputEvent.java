/*
 * Collects integer constants for describing keyboard and mouse input: message types, keystroke
 * schemes, modifier bits, key codes, whole-combination codes and mouse button bits. The class
 * holds no state and has no behavior beyond these constants and a notice string. Groups reuse
 * small numbers, so a value only has meaning together with the group it is read as. For example, 1
 * is KEY_PRESS, KEY_ASCII and KEY_F1 alike.
 */
package com.ibm.uk.greenock.ayudame.controlui;

//
// Keyboard and mouse input event codes and constants.
//
public class InputEvent {
    // Input message types
    public static final int KEY_PRESS     = 1;
    public static final int KEY_RELEASE   = 2;
    public static final int KEY_KEYSTROKE = 3;

    public static final int MOUSE_DOWN    = 3;
    public static final int MOUSE_UP      = 4;
    public static final int MOUSE_MOVED   = 5;
    public static final int MOUSE_WHEEL   = 6;

    public static final int MOUSE_CLICK   = 7;
    public static final int MOUSE_DBL_CLICK = 8;

    // Special key combinations
    public static final int KEY_ALT_F4    = 253;
    /**
     * The combination codes take 253 to 255, above the highest single-key code (KEY_DEAD at 160),
     * so the same byte can carry either kind without a clash.
     */
    public static final int KEY_ALT_TAB   = 254;
    public static final int KEY_CTRL_ALT_DEL = 255;

    // Key scheme used to communicate keystrokes
    public static final int KEY_ASCII     = 1;  // ASCII 8-bit
    /**
     * The scheme values 1, 2 and 4 are separate bits, so one scheme can be tested with a mask,
     * e.g. (scheme & KEY_UNICODE) != 0.
     */
    public static final int KEY_SPECIAL   = 0x00000002;    // Special key e.g. F1 press
    public static final int KEY_UNICODE   = 0x00000004;

    // Modifier flags
    public static final int KEY_SHIFT_ON = 0x00000100;
    /**
     * Each modifier is its own bit in the second byte, 0x100 through 0x800, clear of every code up
     * to 255. A code and its modifiers can therefore be ORed into one int and split again by
     * masking: KEY_F4 | KEY_ALT_ON is 0x404, and 0x404 & 0xFF gives back 4.
     */
    public static final int KEY_CTRL_ON  = 0x00000200;
    public static final int KEY_ALT_ON   = 0x00000400;
    public static final int KEY_META_ON  = 0x00000800; // Windows key down

    public static final int KEY_NONE            = 0;
    /**
     * Function keys use codes equal to their number, F1 = 1 through F30 = 30. Code 31 is skipped
     * before the lock keys start at 32.
     */
    public static final int KEY_F1              = 1;
    public static final int KEY_F2              = 2;
    public static final int KEY_F3              = 3;
    public static final int KEY_F4              = 4;
    public static final int KEY_F5              = 5;
    public static final int KEY_F6              = 6;
    public static final int KEY_F7              = 7;
    public static final int KEY_F8              = 8;
    public static final int KEY_F9              = 9;
    public static final int KEY_F10             = 10;
    public static final int KEY_F11             = 11;
    public static final int KEY_F12             = 12;
    public static final int KEY_F13             = 13;
    public static final int KEY_F14             = 14;
    public static final int KEY_F15             = 15;
    public static final int KEY_F16             = 16;
    public static final int KEY_F17             = 17;
    public static final int KEY_F18             = 18;
    public static final int KEY_F19             = 19;
    public static final int KEY_F20             = 20;
    public static final int KEY_F21             = 21;
    public static final int KEY_F22             = 22;
    public static final int KEY_F23             = 23;
    public static final int KEY_F24             = 24;
    public static final int KEY_F25             = 25;
    public static final int KEY_F26             = 26;
    public static final int KEY_F27             = 27;
    public static final int KEY_F28             = 28;
    public static final int KEY_F29             = 29;
    public static final int KEY_F30             = 30;
    public static final int KEY_CAPS_LOCK       = 32;
    public static final int KEY_NUM_LOCK        = 33;
    public static final int KEY_SCROLL_LOCK     = 34;
    public static final int KEY_SHIFT           = 35;
    public static final int KEY_CTRL            = 36;
    public static final int KEY_ALT             = 37;
    public static final int KEY_META            = 38;
    /**
     * Each left-hand variant aliases the generic key, so KEY_SHIFT_L == KEY_SHIFT == 35 and a
     * check for one matches the other. Only the right-hand variants, 39 to 42, get codes of their
     * own.
     */
    public static final int KEY_SHIFT_L         = KEY_SHIFT;
    public static final int KEY_SHIFT_R         = 39;
    public static final int KEY_CTRL_L          = KEY_CTRL;
    public static final int KEY_CTRL_R          = 40;
    public static final int KEY_ALT_L           = KEY_ALT;
    public static final int KEY_ALT_R           = 41;
    public static final int KEY_META_L          = KEY_META;
    public static final int KEY_META_R          = 42;
    /**
     * Codes jump from 42 to 48 here and later from 57 to 64, so key codes are not contiguous and
     * any range test has to allow for the gaps.
     */
    public static final int KEY_BACKSPACE       = 48;
    public static final int KEY_TAB             = 49;
    public static final int KEY_UP_ARROW        = 50;
    public static final int KEY_DN_ARROW        = 51;
    public static final int KEY_LT_ARROW        = 52;
    public static final int KEY_RT_ARROW        = 53;
    public static final int KEY_PAGE_UP         = 54;
    public static final int KEY_PAGE_DN         = 55;
    public static final int KEY_HOME            = 56;
    public static final int KEY_END             = 57;
    public static final int KEY_INSERT          = 64;
    public static final int KEY_DELETE          = 65;
    public static final int KEY_ENTER           = 66;
    public static final int KEY_ESC             = 67;
    public static final int KEY_MENU            = 68;
    public static final int KEY_PAUSE           = 69;
    public static final int KEY_BREAK           = 70;
    public static final int KEY_SYSRQ           = 71;
    public static final int KEY_PRTSC           = 72;
    public static final int KEY_CLEAR           = 73;
    public static final int KEY_SELECT          = 74;
    public static final int KEY_UNDO            = 75;
    public static final int KEY_REDO            = 76;
    public static final int KEY_CUT             = 77;
    public static final int KEY_COPY            = 78;
    public static final int KEY_PASTE           = 79;
    /**
     * Keypad keys get their own block, 80 to 95, separate from main-block keys of the same
     * meaning: KEY_KP_ENTER is 84 while KEY_ENTER is 66.
     */
    public static final int KEY_KP_SLASH        = 80;
    public static final int KEY_KP_STAR         = 81;
    public static final int KEY_KP_MINUS        = 82;
    public static final int KEY_KP_PLUS         = 83;
    public static final int KEY_KP_ENTER        = 84;
    public static final int KEY_KP_INSERT       = 85;
    public static final int KEY_KP_DELETE       = 86;
    public static final int KEY_KP_END          = 87;
    public static final int KEY_KP_DOWN         = 88;
    public static final int KEY_KP_PGDN         = 89;
    public static final int KEY_KP_LEFT         = 90;
    public static final int KEY_KP_CENTER       = 91;
    public static final int KEY_KP_RIGHT        = 92;
    public static final int KEY_KP_HOME         = 93;
    public static final int KEY_KP_UP           = 94;
    public static final int KEY_KP_PGUP         = 95;
    public static final int KEY_ALTGR           = 112;
    public static final int KEY_SYSREQ          = 113;
    public static final int KEY_SLEEP           = 114;
    public static final int KEY_APPS            = 115;
    public static final int KEY_ZOOM            = 116;
    public static final int KEY_STOP            = 128;
    /**
     * KEY_CANCEL aliases KEY_STOP; both are 128, so the two cannot be told apart once encoded.
     */
    public static final int KEY_CANCEL          = KEY_STOP;
    public static final int KEY_PROPS           = 129;
    public static final int KEY_FRONT           = 130;
    public static final int KEY_OPEN            = 131;
    public static final int KEY_FIND            = 132;
    public static final int KEY_VOL_UP          = 133;
    public static final int KEY_VOL_DN          = 134;
    public static final int KEY_MUTE            = 135;
    public static final int KEY_POWER           = 136;
    public static final int KEY_CONTRAST_UP     = 137;
    public static final int KEY_CONTRAST_DN     = 144;
    public static final int KEY_BRIGHT_UP       = 145;
    public static final int KEY_BRIGHT_DN       = 146;
    public static final int KEY_DEGAUSS         = 147;
    public static final int KEY_POWEROFF        = 148;
    public static final int KEY_DEAD            = 160;

    /**
     * Mouse buttons are separate bits, so buttons held together combine by OR: left plus right is
     * 0x4 | 0x1 = 0x5. The extra buttons skip 0x8 and start at 0x10.
     */
    public static final int MOUSE_RIGHT   = 0x00000001;
    public static final int MOUSE_MIDDLE  = 0x00000002;
    public static final int MOUSE_LEFT    = 0x00000004;
    public static final int MOUSE_EXTRA_1 = 0x00000010;
    public static final int MOUSE_EXTRA_2 = 0x00000020;

    /**
     * The wheel bit, 0x1000, lies well above every button bit, so it can be set in the same mask
     * as the buttons.
     */
    public static final int MOUSE_WHEELB  = 0x00001000;



    /**
     * Returns a fixed notice string; being package-private, it is reachable only from classes in
     * this package.
     */
    static String copyright() {
        return "\n\nCopyright IBM Corp. 2007,2009.\n\n";  //$NON-NLS-1$
    }
}
