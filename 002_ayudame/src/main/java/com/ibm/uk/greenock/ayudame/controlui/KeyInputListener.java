package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthKeyboard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Adapter to pass {@link KeyEvent}s from the target display panel to the target
 * server.
 */
public class KeyInputListener extends KeyAdapter {

	/**
	 * Flag to indicate if typed characters should be passed to the text input
	 * box rather than sent to the remote session as key events.
	 */
	boolean enableTypingEvents = false;

	/**
	 * Flag to indicate that a recent key in the "number pad" was pressed.
	 */
	boolean pressedKeyInNumpad = false;

	
	/**
	 * One entry of the special key map: an AWT virtual key code, a display name, and the FORTH key
	 * code sent for it.
	 */
	private static class KeyMapInfo {
		int vk;
		String name;
		int value;
		
		private KeyMapInfo(int vk, String name, int value)
		{
			this.vk = vk;
			this.name = name;
			this.value = value;
		}
	}
	
	/*
	 * Default key map from AWT virtual key codes to FORTH key codes.
	 * The order of the entries doesn't matter, the map is searched by virtual key code.
	 */
	private static final KeyMapInfo specialKeyMap[] = {
		new KeyMapInfo(KeyEvent.VK_BACK_SPACE,   "Backspc", 0x30),
		new KeyMapInfo(KeyEvent.VK_TAB,          "Tab", 0x31),
		new KeyMapInfo(KeyEvent.VK_ENTER,        "Enter", 0x42),     
		new KeyMapInfo(KeyEvent.VK_SHIFT,        "Shift", 0x23),
		new KeyMapInfo(KeyEvent.VK_CONTROL,      "Ctrl", 0x24),
		new KeyMapInfo(KeyEvent.VK_ALT,          "Alt", 0x25),
		new KeyMapInfo(KeyEvent.VK_ESCAPE,       "Esc", 0x43),
		new KeyMapInfo(KeyEvent.VK_PAGE_UP,      "PgUp", 0x36),
		new KeyMapInfo(KeyEvent.VK_PAGE_DOWN,    "PgDn", 0x37),
		new KeyMapInfo(KeyEvent.VK_END,          "End", 0x39),
		new KeyMapInfo(KeyEvent.VK_HOME,         "Home", 0x38),
		new KeyMapInfo(KeyEvent.VK_LEFT,         "Left", 0x34),
		new KeyMapInfo(KeyEvent.VK_RIGHT,        "Right", 0x35),
		new KeyMapInfo(KeyEvent.VK_UP,           "Up", 0x32),
		new KeyMapInfo(KeyEvent.VK_DOWN,         "Down", 0x33),
		new KeyMapInfo(KeyEvent.VK_PRINTSCREEN,  "PtrSc", 0x48),
		new KeyMapInfo(KeyEvent.VK_INSERT,       "Ins", 0x40),
		new KeyMapInfo(KeyEvent.VK_DELETE,       "Del", 0x41),

		new KeyMapInfo(KeyEvent.VK_F1,           "F1", 0x01),
		new KeyMapInfo(KeyEvent.VK_F2,           "F2", 0x02),
		new KeyMapInfo(KeyEvent.VK_F3,           "F3", 0x03),
		new KeyMapInfo(KeyEvent.VK_F4,           "F4", 0x04),
		new KeyMapInfo(KeyEvent.VK_F5,           "F5", 0x05),
		new KeyMapInfo(KeyEvent.VK_F6,           "F6", 0x06),
		new KeyMapInfo(KeyEvent.VK_F7,           "F7", 0x07),
		new KeyMapInfo(KeyEvent.VK_F8,           "F8", 0x08),
		new KeyMapInfo(KeyEvent.VK_F9,           "F9", 0x09),
		new KeyMapInfo(KeyEvent.VK_F10,          "F10", 0x0A),
		new KeyMapInfo(KeyEvent.VK_F11,          "F11", 0x0B),
		new KeyMapInfo(KeyEvent.VK_F12,          "F12", 0x0C),
		new KeyMapInfo(KeyEvent.VK_F13,          "F13", 0x0D),
		new KeyMapInfo(KeyEvent.VK_F14,          "F14", 0x0E),
		new KeyMapInfo(KeyEvent.VK_F15,          "F15", 0x0F),
		new KeyMapInfo(KeyEvent.VK_F16,          "F16", 0x10),
		new KeyMapInfo(KeyEvent.VK_F17,          "F17", 0x11),
		new KeyMapInfo(KeyEvent.VK_F18,          "F18", 0x12),
		new KeyMapInfo(KeyEvent.VK_F19,          "F19", 0x13),
		new KeyMapInfo(KeyEvent.VK_F20,          "F20", 0x14),
		new KeyMapInfo(KeyEvent.VK_F21,          "F21", 0x15),
		new KeyMapInfo(KeyEvent.VK_F22,          "F22", 0x16),
		new KeyMapInfo(KeyEvent.VK_F23,          "F23", 0x17),
		new KeyMapInfo(KeyEvent.VK_F24,          "F24", 0x18),
		
		new KeyMapInfo(KeyEvent.VK_CAPS_LOCK,    "CapsLock", 0x20),
		new KeyMapInfo(KeyEvent.VK_SCROLL_LOCK,  "ScrollLock", 0x22),
		new KeyMapInfo(KeyEvent.VK_NUM_LOCK,     "NumLock", 0x21),
		new KeyMapInfo(KeyEvent.VK_PAUSE,        "Pause",  0x45),
		new KeyMapInfo(KeyEvent.VK_CANCEL,       "Break", 0x46),
	                	
		// dead keys, all sent as the same FORTH key code:
		new KeyMapInfo(KeyEvent.VK_DEAD_ABOVEDOT,      "Dead1",  0xA0),
		new KeyMapInfo(KeyEvent.VK_DEAD_ABOVERING,     "Dead2",  0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_ACUTE,         "Dead3",  0xA0),
		new KeyMapInfo(KeyEvent.VK_DEAD_BREVE,         "Dead4",  0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_CARON,         "Dead5",  0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_CEDILLA,       "Dead6",  0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_CIRCUMFLEX,    "Dead7",  0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_DIAERESIS,     "Dead8",  0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_DOUBLEACUTE,   "Dead9",  0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_GRAVE,         "Dead10", 0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_IOTA,          "Dead11", 0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_MACRON,        "Dead12", 0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_OGONEK,        "Dead13", 0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_SEMIVOICED_SOUND, "Dead14", 0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_TILDE,         "Dead15", 0xA0), 
		new KeyMapInfo(KeyEvent.VK_DEAD_VOICED_SOUND,  "Dead16", 0xA0), 
	};

	static String copyright() {
		return "\n\nCopyright Sample Holdings 2007,2009.\n\n";
	}

	/**
	 * Create a KeyListener.
	 */
	public KeyInputListener() {
		super();
	}

	/**
	 * Flag to indicate if typed characters should be passed to the text input
	 * box rather than sent to the remote session as key events.
	 * 
	 * @return Is the user text entered enabled?
	 */
	public boolean isEnableTypingEvents() {
		return enableTypingEvents;
	}

	/**
	 * Flag to indicate if typed characters should be passed to the text input
	 * box rather than sent to the remote session as key events.
	 * 
	 * @param enableTypingEvents
	 *            Should user text be enabled?
	 */
	public void setEnableTypingEvents(boolean enableTypingEvents) {
		this.enableTypingEvents = enableTypingEvents;
	}

	/**
	 * Handle a key pressed event.
	 * 
	 * @param event the key event that occurred.
	 */
	public void keyPressed(KeyEvent event) {
		ForthKeyboard keyEvent = getKeyEvent(event);
		if (keyEvent != null) {
			// The first argument 2 marks this as a non-character key event, as opposed to the 4
			// used for typed characters in keyTyped.
			SessionModel.INSTANCE.sendKeyPress(2, keyEvent.getKey(), '\0');
			// Remember a number pad press so keyTyped can drop the digit or operator the same key
			// also produces as a typed character.
			if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
				pressedKeyInNumpad = true;
			}
		}
	}

	
	
	/**
	 * Handle a key released event.
	 * 
	 * @param event the key event that occurred.
	 */
	public void keyReleased(KeyEvent event) {
		ForthKeyboard keyEvent = getKeyEvent(event);
		if (keyEvent != null) {
			// Only a number pad release clears the flag, so a non-numpad release while a numpad
			// key is held leaves typed digits suppressed.
			SessionModel.INSTANCE.sendKeyRelease(2, keyEvent.getKey(), '\0');
			if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
				pressedKeyInNumpad = false;
			}
		}
	}
	
	/**
	 * Return false for digits and arithmetic characters typed while a number pad
	 * key is held down, as the number pad key has already been sent as a key event.
	 * @param keyChar the char that Java provides
	 * @return false for all characters to exclude.
	 */
	private boolean typeableKey(char keyChar) {
		// Only the digits and the six number pad operator characters are filtered; every other
		// character stays typeable even while a numpad key is down.
		boolean isTypeable = true;
		if (pressedKeyInNumpad) {
			if (   keyChar >= '0' && keyChar <= '9'){
				isTypeable=false;
			} else {
				if (   keyChar == '/'
					|| keyChar == '*'
					|| keyChar == '-'
					|| keyChar == '+'
					|| keyChar == '.'
					|| keyChar == ','){
					
					isTypeable=false;
				}
			}
		}
		return isTypeable;
	}
	

	/**
	 * Handle a key typed event.
	 * 
	 * @param event the key event that occurred.
	 */
	public void keyTyped(KeyEvent event) {
		// DEL is not sent as a typed character
		 if ( event.getKeyChar() == (char) 0x7f) return; 
		 // Numpad keys were already sent in keyPressed, so their typed characters are dropped here
		 // to avoid sending them twice.
		 if (! typeableKey(event.getKeyChar())) return;

		// Printable characters with no Ctrl, Alt or Meta go to the text input box only when typing
		// events are enabled; anything else is sent as a key press and release pair.
		if (enableTypingEvents && !event.isControlDown()
				&& !event.isAltDown() && !event.isMetaDown()
				&& event.getKeyChar() > 32) {
			SessionModel.INSTANCE.displayTextInputBox(Character.toString(event.getKeyChar()));
		} else {
			char keyChar = event.getKeyChar();
			// Control characters below 32 are sent only when Ctrl is held, shifted up by 64 to the
			// matching letter, so Ctrl+A (1) is sent as 'A' (65). Without Ctrl, such characters
			// are dropped.
			if (event.getKeyChar() < 32) {
				if (event.isControlDown()) {
					keyChar += 64;
				} else {
					return;
				}
			}
			// Press and release are sent together because a typed event has no separate release of
			// its own.
			SessionModel.INSTANCE.sendKeyPress(4, event.getKeyCode(), keyChar);
			SessionModel.INSTANCE.sendKeyRelease(4, event.getKeyCode(), keyChar);
		}
	}

	/**
	 * This function converts a key event into a valid command, based on the default key map.
	 * If the key isn't handled by the key map, a null is returned.
	 * @param event the key that was originally pressed/released.
	 * @return a FORTH Keyboard event.
	 */
	private ForthKeyboard getKeyEvent(KeyEvent event)
	{
		// Any event that is not KEY_PRESSED, including KEY_RELEASED, is sent as action 2.
		int eventType = event.getID() == KeyEvent.KEY_PRESSED
				? 1
				: 2;
		int key   = 0;
		
		// Get the key code from the KeyEvent
		int keyCode = event.getKeyCode();
		
		// Location-specific codes are checked before the special key map, so left and right Ctrl
		// are told apart here (36 versus 40); the map alone would give both 0x24.
		if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT) {
			switch (keyCode) {
				case KeyEvent.VK_SHIFT:
					key = 35;
					break;
				case KeyEvent.VK_CONTROL:
					key = 36;
					break;
			}
			
		} else if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
			
			switch (keyCode) {
				case KeyEvent.VK_SHIFT:
					key = 35;
					break;
				case KeyEvent.VK_CONTROL:
					key = 40;
					break;
			}
			
		} else if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
			// On the number pad, navigation keys map to the same codes as the special key map, but
			// Enter maps to 84 instead of 0x42 and the digits get their own codes.
			switch (keyCode) {
				case KeyEvent.VK_NUMPAD0: 
					key = 85;
					break;
				case KeyEvent.VK_NUMPAD1: 
					key = 87;
					break;
				case KeyEvent.VK_NUMPAD2: 
					key = 88;
					break;
				case KeyEvent.VK_NUMPAD3: 
					key = 89;
					break;
				case KeyEvent.VK_NUMPAD4: 
					key = 90;
					break;
				case KeyEvent.VK_NUMPAD5: 
					key = 91;
					break;
				case KeyEvent.VK_NUMPAD6:
					key = 92;
					break;
				case KeyEvent.VK_NUMPAD7:
					key = 93;
					break;
				case KeyEvent.VK_NUMPAD8:
					key = 94;
					break;
				case KeyEvent.VK_NUMPAD9:
					key = 95;
					break;
				case KeyEvent.VK_DECIMAL:
					key = 86;
					break;
				case KeyEvent.VK_DIVIDE:
					key = 80;
					break;
				case KeyEvent.VK_MULTIPLY:
					key = 81;
					break;
				case KeyEvent.VK_SUBTRACT:
					key = 82;
					break;
				case KeyEvent.VK_ADD:
					key = 83;
					break;
				case KeyEvent.VK_ENTER:
					key = 84;
					break;
	
				case KeyEvent.VK_HOME:
					key = 56;
					break;
				case KeyEvent.VK_KP_UP:
					key = 50;
					break;
				case KeyEvent.VK_PAGE_UP:
					key = 54;
					break;
				case KeyEvent.VK_KP_LEFT:
					key = 52;
					break;
				case KeyEvent.VK_KP_RIGHT:
					key = 53;
					break;
				case KeyEvent.VK_END:
					key = 57;
					break;
				case KeyEvent.VK_KP_DOWN:
					key = 51;
					break;
				case KeyEvent.VK_PAGE_DOWN:
					key = 55;
					break;
				case KeyEvent.VK_INSERT:
					key = 64;
					break;
				case KeyEvent.VK_DELETE:
					key = 65;
					break;
			}
		}
		
		// Zero means no location-specific mapping matched; none of the codes above is zero.
		if (key != 0) {
			ForthKeyboard keyEvent = new ForthKeyboard();
			
			keyEvent.setAction((byte)eventType);
			keyEvent.setEventType((byte)2);
			keyEvent.setKey(key);
			keyEvent.setUnicodeChar('\0');
			
			return keyEvent;
		}
		
		key = getSpecialChars(keyCode);	
		// -1 from the lookup means the virtual key code is not in the special key map.
		if (key !=-1 ) {
			
			ForthKeyboard keyEvent = new ForthKeyboard();
			
			keyEvent.setAction((byte)eventType);
			keyEvent.setEventType((byte)2);
			keyEvent.setKey(key);
			keyEvent.setUnicodeChar('\0');
			
			return keyEvent;
		}
		
		/*
		 * A key event with no key code while Ctrl and Alt are held down
		 * (e.g. via AltGr) is sent as key 160.
		 */
		if (event.getKeyCode() == 0 && event.isAltDown() && event.isControlDown()) {
			ForthKeyboard keyEvent = new ForthKeyboard();
			
			keyEvent.setAction((byte)eventType);
			keyEvent.setEventType((byte)2);
			keyEvent.setKey(160);
			keyEvent.setUnicodeChar('\0');
			
			return keyEvent;
		}	
		
		return null;
	}
	
	/**
	 * Look up a virtual key code in the special key map.
	 * 
	 * @param vk the virtual key code
	 * @return The FORTH key code, or -1 if not found
	 */
	private int getSpecialChars(int vk) {
		int index = 0;
		
		// Linear search that returns the first match; if a virtual key code were listed twice, the
		// later entry would never be used.
		while (index < specialKeyMap.length && specialKeyMap[index].vk != vk) {
			index++;
		}
		
		if (index == specialKeyMap.length) {
			return -1;
		}
		
		return specialKeyMap[index].value;
	}
	
}
