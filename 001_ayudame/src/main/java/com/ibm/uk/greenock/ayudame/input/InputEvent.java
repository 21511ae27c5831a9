/*
 * Holds the integer codes that the input code shares for event kinds, key categories, modifier and
 * mouse-button bits, and key values; KeyInputListener picks from these when it builds a
 * ForthKeyEvent. Every member is a public static final int compile-time constant, so callers get
 * the values inlined and must be recompiled if a number here changes.
 */
package com.ibm.uk.greenock.ayudame.input;

public class InputEvent
{
    /* -- Keyboard Event Types -- */
    public static final int KEY_PRESS       = 1;
    public static final int KEY_RELEASE     = 2;
    public static final int KEY_KEYSTROKE   = 3;
    
    /* -- Mouse Event Types -- */
    public static final int MOUSE_DOWN       = 3;
    public static final int MOUSE_UP         = 4;
    public static final int MOUSE_MOVED      = 5;
    public static final int MOUSE_WHEEL      = 6;
    public static final int MOUSE_CLICK      = 7;
    public static final int MOUSE_DBL_CLICK  = 8;

    /* -- Special Key Sequences -- */
    public static final int KEY_ALT_F4     = 0xFD;
    public static final int KEY_ALT_TAB    = 0xFE;
    public static final int KEY_CTRL_ALT_DEL = 0xFF;
    
    /* -- ASCII Type -- */
    public static final int KEY_ASCII   = 1;
    public static final int KEY_SPECIAL = 2;
    
    /* -- Key Modifiers -- */
    public static final int KEY_SHIFT_ON     = 0x01;
    public static final int KEY_CTRL_ON      = 0x02;
    public static final int KEY_ALT_ON       = 0x04;
    public static final int KEY_META_ON      = 0x08;

    /* -- Special Keys -- */
    public static final int KEY_F1  = 1;
    public static final int KEY_F2  = 2;
    public static final int KEY_F3  = 3;
    public static final int KEY_F4  = 4;
    public static final int KEY_F5  = 5;
    public static final int KEY_F6  = 6;
    public static final int KEY_F7  = 7;
    public static final int KEY_F8  = 8;
    public static final int KEY_F9  = 9;
    public static final int KEY_F10 = 10;
    public static final int KEY_F11 = 11;
    public static final int KEY_F12 = 12;
    public static final int KEY_F13 = 13;
    public static final int KEY_F14 = 14;
    public static final int KEY_F15 = 15;
    public static final int KEY_F16 = 16;
    public static final int KEY_F17 = 17;
    public static final int KEY_F18 = 18;
    public static final int KEY_F19 = 19;
    public static final int KEY_F20 = 20;
    public static final int KEY_F21 = 21;
    public static final int KEY_F22 = 22;
    public static final int KEY_F23 = 23;
    public static final int KEY_F24 = 24;
    public static final int KEY_F25 = 25;
    public static final int KEY_F26 = 26;
    public static final int KEY_F27 = 27;
    public static final int KEY_F28 = 28;
    public static final int KEY_F29 = 29;
    public static final int KEY_F30 = 30;
    
    public static final int KEY_CAPS_LOCK    = 32;
    public static final int KEY_NUM_LOCK     = 33;
    public static final int KEY_SCROLL_LOCK  = 34;
    
    /**
     * KeyInputListener sends KEY_SHIFT for either Shift key and uses the left and right variants
     * only for Ctrl.
     */
    public static final int KEY_SHIFT        = 35;
    public static final int KEY_CTRL         = 36;
    public static final int KEY_ALT          = 37;
    public static final int KEY_META         = 38;
    public static final int KEY_SHIFT_L      = 39;
    public static final int KEY_SHIFT_R      = 40;
    public static final int KEY_CTRL_L       = 41;
    public static final int KEY_CTRL_R       = 42;
    
    public static final int KEY_BACKSPACE    = 48;
    public static final int KEY_TAB          = 49;
    
    public static final int KEY_UP_ARROW       = 50;
    public static final int KEY_DN_ARROW       = 51;
    public static final int KEY_LT_ARROW       = 52;
    public static final int KEY_RT_ARROW       = 53;
    public static final int KEY_PAGE_UP        = 54;
    public static final int KEY_PAGE_DN        = 55;
    public static final int KEY_HOME           = 56;
    public static final int KEY_END            = 57;
    
    public static final int KEY_INSERT         = 64;
    public static final int KEY_DELETE         = 65;
    public static final int KEY_ENTER          = 66;
    public static final int KEY_ESC            = 67;
    public static final int KEY_MENU           = 68;
    public static final int KEY_PAUSE          = 69;
    public static final int KEY_BREAK          = 70;
    public static final int KEY_SYSRQ          = 71;
    public static final int KEY_PRTSC          = 72;
    
    /**
     * KeyInputListener maps both the digit form and the navigation form of a keypad key to one
     * value here; for example, keypad 8 and keypad Up both give KEY_KP_UP (100).
     */
    public static final int KEY_KP_SLASH    = 80;
    public static final int KEY_KP_STAR     = 81;
    public static final int KEY_KP_MINUS    = 82;
    public static final int KEY_KP_PLUS     = 83;
    public static final int KEY_KP_ENTER    = 84;
    public static final int KEY_KP_INSERT   = 85;
    public static final int KEY_KP_DELETE   = 86;
    public static final int KEY_KP_END      = 87;
    public static final int KEY_KP_DOWN     = 88;
    public static final int KEY_KP_PGDN     = 89;
    
    public static final int KEY_KP_LEFT     = 96;
    public static final int KEY_KP_CENTER   = 97;
    public static final int KEY_KP_RIGHT    = 98;
    public static final int KEY_KP_HOME     = 99;
    public static final int KEY_KP_UP       = 100;
    public static final int KEY_KP_PGUP     = 101;

    /* -- Mouse Buttons -- */
    public static final int MOUSE_RIGHT      = 1;
    public static final int MOUSE_MIDDLE     = 2;
    public static final int MOUSE_LEFT       = 4;
    public static final int MOUSE_WHEELB     = 4096;
}
