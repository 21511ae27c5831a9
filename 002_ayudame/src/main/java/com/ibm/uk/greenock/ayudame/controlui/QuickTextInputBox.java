package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.PreviousStringsModel;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.JWindow;

public class QuickTextInputBox {

	/**
	 * Created on the first display call with that call's frame as owner, then reused, so later
	 * parents only change where it is placed.
	 */
	JWindow inputBox;
	JTextField quickInput = null;	
	/**
	 * Looked up by this class's name, so the history and favourites are the ones stored under that
	 * key.
	 */
	PreviousStringsModel stringList = PreviousStringsModel.getInstance(QuickTextInputBox.class.getName());
	/**
	 * History cursor, kept between 0 and the history size; a value equal to the size means "past
	 * the newest entry", which shows an empty field.
	 */
	int index;
	
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	public QuickTextInputBox() {
		stringList = PreviousStringsModel.getInstance(QuickTextInputBox.class.getName());
		// Starting at the size means the first Up press moves to entry size-1.
		index = stringList.getPreviousStringsSize();
	}

	/**
	 * Built once; the null check also ensures the three listeners are registered only once, so
	 * each key is not handled twice.
	 */
	private JTextField getQuickInput() {
		// Check if we have already created this one
		if (this.quickInput == null) {

			// Create a JTextField to handle the key press
			this.quickInput = new JTextField(40);

			// Give the text field an accessible name
			this.quickInput.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.QuickTextInputMenuItemAccessibleName")); //$NON-NLS-1$

			// Now add functionality to the text box (when we hit return)
			this.quickInput.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {					
					if ( quickInput.getText().startsWith("/*") ) {
						ParseForKeys(quickInput.getText());
					} else {
						SessionModel.INSTANCE.sendInjectString(quickInput.getText());
					}
					stringList.addToPreviousStrings(quickInput.getText());
					index = stringList.getPreviousStringsSize();
					quickInput.setText("");
					inputBox.setVisible(false);
					// Hands focus back to the session after a submit; Escape does the same, but
					// the focus-lost path does not.
					SessionModel.INSTANCE.resetFocus();
				}
			});
			this.quickInput.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {         
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						quickInput.setText("");
						inputBox.setVisible(false);
						SessionModel.INSTANCE.resetFocus();
					}
					// Example with 3 stored strings and index 3 (blank field): Up gives index 2
					// and shows entry 2; Down returns to 3 and blanks the field; a further Down
					// stays at 3. With an empty history both keys leave index 0 and the field
					// blank.
					if ( (e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_DOWN) ) {
						if (e.getKeyCode() == KeyEvent.VK_UP ) {
							if (index > 0) {
								index--;
							}							
						} else {
							if (index < stringList.getPreviousStringsSize()) {
								index++;
							}														
						}
						if ( index == stringList.getPreviousStringsSize() ) {
							quickInput.setText("");							
						} else {
							quickInput.setText(stringList.getPreviousStringByIndex(index));		
						}
						// Moving the caret to the end lets the user keep typing after the recalled
						// text.
						quickInput.setCaretPosition(quickInput.getText().length());
					}
					
					// Now lets handle CTRL-SHIFT-num (store favourite) and CTRL-num (recall favourite)
					if ( (e.getKeyCode() >= KeyEvent.VK_0) && (e.getKeyCode() <= KeyEvent.VK_9) 
							 && ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0)
							 && ((e.getModifiers() & KeyEvent.ALT_MASK) == 0) ) {

						// The digit key codes are consecutive, so VK_1 to VK_9 give slots 0 to 8;
						// VK_0 would give -1 and is moved to slot 9, following the keyboard's
						// digit row.
						int indexval = (e.getKeyCode() - KeyEvent.VK_1);
						if (e.getKeyCode() == KeyEvent.VK_0) {
							indexval = 9;
						}
						// With Shift the current text is stored in the slot and the field is left
						// as it is; without Shift the slot's text replaces the field's contents. A
						// held Alt key excludes both cases through the test above.
						if ((e.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
							stringList.addFavourite(indexval, quickInput.getText());
						} else {
							quickInput.setText(stringList.getFavourite(indexval));
							quickInput.setCaretPosition(quickInput.getText().length());
						}
					}
				}
			});
			
			this.quickInput.addFocusListener(new FocusAdapter() {
				// Losing focus throws away the typed text without sending it and without calling
				// resetFocus.
				public void focusLost(FocusEvent e) {
					quickInput.setText("");
					inputBox.setVisible(false);
				}
			});
		}
		return this.quickInput;
	}

	private JWindow getInputBox(Frame parent) {
		// Check if we have already created this one
		if (this.inputBox == null) {
			// There is no existing box so create it
			this.inputBox = new JWindow(parent);
			// pack sizes the window to the 40-column field, so the window has no other content or
			// border.
			this.inputBox.getContentPane().add(getQuickInput());
			this.inputBox.pack();
		}
		return this.inputBox;
	}

	public void display(Frame parent, int myX, int myY, String initialValue)
	{
		getInputBox(parent);

		// Position the Quick Text Input box relative to the parent frame.
		this.inputBox.setLocation(parent.getX() + (int)myX, parent.getY() + (int)myY);
		// initialValue is appended rather than set; every hiding path clears the field, so
		// normally the result is just initialValue, but calling display while the box is showing
		// adds to the text already there.
		getQuickInput().setText(getQuickInput().getText() + initialValue);
		this.inputBox.setVisible(true);
		this.inputBox.toFront();
		// Focus is requested for the window and then twice for the field, so that keystrokes reach
		// the text field rather than the parent frame.
		this.inputBox.requestFocus();
		getQuickInput().requestFocus();
		getQuickInput().requestFocusInWindow();
	}
	
    /**
     * pressRelease 1 sends a press, 2 a release and 3 a press followed by a release; any other
     * value sends nothing. The location is always the left position and the character is 0, so the
     * session gets only the code.
     */
    private void SendKey(int pressRelease, int key) {
    	int location = KeyEvent.KEY_LOCATION_LEFT;
    	
    	if (pressRelease == 1) {
    		SessionModel.INSTANCE.sendKeyPress(location, key, (char)0);	
    	} else if (pressRelease == 2) {
    		SessionModel.INSTANCE.sendKeyRelease(location, key, (char)0);
    	} else if (pressRelease == 3) {
    		SessionModel.INSTANCE.sendKeyPress(location, key, (char)0);	
    		SessionModel.INSTANCE.sendKeyRelease(location, key, (char)0);
    	}
    }
    
    /**
     * The character's value is used as both key code and character, at the numpad location, and a
     * press and a release are always sent; for example 'a' is sent with code 97.
     */
    private void SendNKey(char theKey) {
		SessionModel.INSTANCE.sendKeyPress(KeyEvent.KEY_LOCATION_NUMPAD, (int)theKey, theKey);
		SessionModel.INSTANCE.sendKeyRelease(KeyEvent.KEY_LOCATION_NUMPAD, (int)theKey, theKey);
    }
    
    /**
     * pressRelease is tested as two bits: 1 presses, 2 releases, 3 sets both bits and so presses
     * then releases, and 0 sends nothing.
     */
    private void SendNKey(char theKey, int pressRelease) {
    	if ((pressRelease & 1) == 1) {
    		SessionModel.INSTANCE.sendKeyPress(KeyEvent.KEY_LOCATION_NUMPAD, (int)theKey, theKey);
    	}
    	if ((pressRelease & 2) == 2 ) {
    		SessionModel.INSTANCE.sendKeyRelease(KeyEvent.KEY_LOCATION_NUMPAD, (int)theKey, theKey);
    	}
    }
    
    // Maps a key name to the key code sent to the session (these are not AWT virtual key codes)
    private void ProcessSpecialString(String theString, int pressRelease ) {
    	// Names are matched exactly and are case-sensitive, and the first match wins; several
    	// names share a code, such as CTRL and CTRLL, or ALT and ALTL.
    	if (theString.equals("CTRLL")) {
    		SendKey(pressRelease, 36);
    	} else if (theString.equals("CTRL")) {
    		SendKey(pressRelease, 36);
    	} else if (theString.equals("CTRLR")) {
    		SendKey(pressRelease, 40);
     	} else if (theString.equals("ALT")) {
     		SendKey(pressRelease, 37);
     	} else if (theString.equals("ALTL")) {
     		SendKey(pressRelease, 37);
     	} else if (theString.equals("ALTR")) {
     		SendKey(pressRelease, 41);
     	} else if (theString.equals("SHIFT")) {
     		SendKey(pressRelease, 35);
     	} else if (theString.equals("SHIFTL")) {
     		SendKey(pressRelease, 35);
     	} else if (theString.equals("SHIFTR")) {
     		SendKey(pressRelease, 39);
     	} else if (theString.equals("META")) {
     		SendKey(pressRelease, 38);
     	} else if (theString.equals("METAL")) {
     		SendKey(pressRelease, 38);
     	} else if (theString.equals("METAR")) {
     		SendKey(pressRelease, 42);
    	} else if (theString.equals("SPECIAL")) {
    		SendKey(pressRelease, 2);
    	} else if (theString.equals("F1")) {
    		SendKey(pressRelease, 1);
    	} else if (theString.equals("F2")) {
    		SendKey(pressRelease, 2);
    	} else if (theString.equals("F3")) {
    		SendKey(pressRelease, 3);
    	} else if (theString.equals("F4")) {
    		SendKey(pressRelease, 4);
    	} else if (theString.equals("F5")) {
    		SendKey(pressRelease, 5);
    	} else if (theString.equals("F6")) {
    		SendKey(pressRelease, 6);
    	} else if (theString.equals("F7")) {
    		SendKey(pressRelease, 7);
    	} else if (theString.equals("F8")) {
    		SendKey(pressRelease, 8);
    	} else if (theString.equals("F9")) {
    		SendKey(pressRelease, 9);
    	} else if (theString.equals("F10")) {
    		SendKey(pressRelease, 10);
    	} else if (theString.equals("F11")) {
    		SendKey(pressRelease, 11);
    	} else if (theString.equals("F12")) {
    		SendKey(pressRelease, 12);
    	} else if (theString.equals("F13")) {
    		SendKey(pressRelease, 13);
    	} else if (theString.equals("F14")) {
    		SendKey(pressRelease, 14);
    	} else if (theString.equals("F15")) {
    		SendKey(pressRelease, 15);
    	} else if (theString.equals("F16")) {
    		SendKey(pressRelease, 16);
    	} else if (theString.equals("F17")) {
    		SendKey(pressRelease, 17);
    	} else if (theString.equals("F18")) {
    		SendKey(pressRelease, 18);
    	} else if (theString.equals("F19")) {
    		SendKey(pressRelease, 19);
    	} else if (theString.equals("F20")) {
    		SendKey(pressRelease, 20);
    	} else if (theString.equals("F21")) {
    		SendKey(pressRelease, 21);
    	} else if (theString.equals("F22")) {
    		SendKey(pressRelease, 22);
    	} else if (theString.equals("F23")) {
    		SendKey(pressRelease, 23);
    	} else if (theString.equals("F24")) {
    		SendKey(pressRelease, 24);
    	} else if (theString.equals("F25")) {
    		SendKey(pressRelease, 25);
    	} else if (theString.equals("F26")) {
    		SendKey(pressRelease, 26);   	
     	} else if (theString.equals("F27")) {
     		SendKey(pressRelease, 27);
     	} else if (theString.equals("F28")) {
     		SendKey(pressRelease, 28);
     	} else if (theString.equals("F29")) {
     		SendKey(pressRelease, 29);
     	} else if (theString.equals("F30")) {
     		SendKey(pressRelease, 30);
    	} else if (theString.equals("CAPS")) {
    		SendKey(pressRelease, 32);
    	} else if (theString.equals("SCROLL")) {
    		SendKey(pressRelease, 34);
    	} else if (theString.equals("NUM")) {
    		SendKey(pressRelease, 33);
    	} else if (theString.equals("BACKSPACE")) {
    		SendKey(pressRelease, 48);
    	} else if (theString.equals("TAB")) {
    		SendKey(pressRelease, 49);
    	} else if (theString.equals("UP")) {
    		SendKey(pressRelease, 50);
    	} else if (theString.equals("DOWN")) {
    		SendKey(pressRelease, 51);	
     	} else if (theString.equals("RIGHT")) {
     	    SendKey(pressRelease, 53);	    		
     	} else if (theString.equals("LEFT")) {
     	    SendKey(pressRelease, 52);	    	
    	} else if (theString.equals("PGDN")) {
    		SendKey(pressRelease, 55);
    	} else if (theString.equals("PGUP")) {
    		SendKey(pressRelease, 54);
    	} else if (theString.equals("HOME")) {
    		SendKey(pressRelease, 56);
    	} else if (theString.equals("END")) {
    		SendKey(pressRelease, 57);
    	} else if (theString.equals("ENTER")) {
    		SendKey(pressRelease, 66);
    	} else if (theString.equals("ESC")) {
    		SendKey(pressRelease, 67);
    	} else if (theString.equals("INS")) {
    		SendKey(pressRelease, 64);
    	} else if (theString.equals("DEL")) {
    		SendKey(pressRelease, 65);
    	} else if (theString.equals("MENU")) {
    		SendKey(pressRelease, 68);
    	} else if (theString.equals("PAUSE")) {
    		SendKey(pressRelease, 69);
    	} else if (theString.equals("BREAK")) {
    		SendKey(pressRelease, 70);
    	} else if (theString.equals("SYSRQ")) {
    		SendKey(pressRelease, 71);
    	} else if (theString.equals("PRTSC")) {
    		SendKey(pressRelease, 72);
    	} else if (theString.equals("CLEAR")) {
    		SendKey(pressRelease, 73);
    	} else if (theString.equals("SELECT")) {
    		SendKey(pressRelease, 74);
    	} else if (theString.equals("UNDO")) {
    		SendKey(pressRelease, 75);
    	} else if (theString.equals("REDO")) {
    		SendKey(pressRelease, 76);
    	} else if (theString.equals("CUT")) {
    		SendKey(pressRelease, 77);
    	} else if (theString.equals("COPY")) {
    		SendKey(pressRelease, 78);
    	} else if (theString.equals("PASTE")) {
    		SendKey(pressRelease, 79);
     	} else if (theString.equals("KPSLASH")) {
     		SendKey(pressRelease, 80);
    	} else if (theString.equals("KPSTAR")) {
    		SendKey(pressRelease, 81);
    	} else if (theString.equals("KPMINUS")) {
    		SendKey(pressRelease, 82);
    	} else if (theString.equals("KPPLUS")) {
    		SendKey(pressRelease, 83);
    	} else if (theString.equals("KPENTER")) {
    		SendKey(pressRelease, 84);
    	} else if (theString.equals("KPINS")) {
    		SendKey(pressRelease, 85);
    	} else if (theString.equals("KPDEL")) {
    		SendKey(pressRelease, 86);
    	} else if (theString.equals("KPEND")) {
    		SendKey(pressRelease, 87);
    	} else if (theString.equals("KPDOWN")) {
    		SendKey(pressRelease, 88);
    	} else if (theString.equals("KPPGDN")) {
    		SendKey(pressRelease, 89);
    	} else if (theString.equals("KPLEFT")) {
    		SendKey(pressRelease, 90);
    	} else if (theString.equals("KPCENTER")) {
    		SendKey(pressRelease, 91);
    	} else if (theString.equals("KPRIGHT")) {
    		SendKey(pressRelease, 92);
    	} else if (theString.equals("KPHOME")) {
    		SendKey(pressRelease, 93);
    	} else if (theString.equals("KPUP")) {
    		SendKey(pressRelease, 94);
    	} else if (theString.equals("KPPGUP")) {
    		SendKey(pressRelease, 95);
    	} else if (theString.equals("ALTGR")) {
    		SendKey(pressRelease, 112);
    	} else if (theString.equals("SYSREQ")) {
    		SendKey(pressRelease, 113);
    	} else if (theString.equals("SLEEP")) {
    		SendKey(pressRelease, 114);
    	} else if (theString.equals("APPS")) {
    		SendKey(pressRelease, 115);
    	} else if (theString.equals("ZOOM")) {
    		SendKey(pressRelease, 116);
    	} else if (theString.equals("STOP")) {
    		SendKey(pressRelease, 128);
    	} else if (theString.equals("CANCEL")) {
    		SendKey(pressRelease, 128);
    	} else if (theString.equals("PROPS")) {
    		SendKey(pressRelease, 129);
    	} else if (theString.equals("FRONT")) {
    		SendKey(pressRelease, 130);
    	} else if (theString.equals("OPEN")) {
    		SendKey(pressRelease, 131);
    	} else if (theString.equals("FIND")) {
    		SendKey(pressRelease, 132);
    	} else if (theString.equals("VOLUP")) {
    		SendKey(pressRelease, 133);
    	} else if (theString.equals("VOLDN")) {
    		SendKey(pressRelease, 134);
    	} else if (theString.equals("MUTE")) {
    		SendKey(pressRelease, 135);
    	} else if (theString.equals("POWER")) {
    		SendKey(pressRelease, 136);
    	} else if (theString.equals("MUTE")) {
    		SendKey(pressRelease, 135);
    	} else if (theString.equals("POWER")) {
    		SendKey(pressRelease, 136);
    	} else if (theString.equals("CONTRAST_UP")) {
    		SendKey(pressRelease, 137);
    	} else if (theString.equals("CONTRAST_DN")) {
    		SendKey(pressRelease, 144);
    	} else if (theString.equals("BRIGHT_UP")) {
    		SendKey(pressRelease, 145);
    	} else if (theString.equals("BRIGHT_DN")) {
    		SendKey(pressRelease, 146);
    	} else if (theString.equals("DEGAUSS")) {
    		SendKey(pressRelease, 147);
    	} else if (theString.equals("[")) {
    		SendNKey('[');	
    	} else if (theString.length() > 0) {
    		SendNKey(theString.charAt(0), pressRelease);
    	}
   	
    	theString = "";
	
    }
    
    
    
	/**
	 * This method will process a string in to pieces.
	 * Text is sent as is.
	 * Everything in a [] set is "moved" to another method to be processed and sent.
	 *  
	 * Take the text until a [] comes along
	 * Pass the contents to another method to be processed
	 * @param theString
	 */
	private void ParseForKeys(String theString) {
		
		// This method of parsing a string:
		
		// Go char by char as we do not know if this char is the start of square bracket.
		
		// Note: The first 2 characters are /* so we can skip those
		
		int MODE_NONE = 0;
		// MODE_CONTENT means characters are being collected into a bracket group.
		int MODE_CONTENT = 1;
		// Set only for the rest of the loop pass that saw '[', so the bracket itself is not stored
		// in the group and collecting starts with the next character.
		int MODE_NEXT_AFTER_CONTENT = 2;
		
		int mode = MODE_NONE;
		boolean endbracketfound = false;
		
		// 3 means press and release, used unless a group ends with + or -.
		int pressRelease = 3;
	
		String char_set = "";
		String special = "";
		
		for (int i = 2; i < theString.length() ; i++) {
			char char_c = theString.charAt(i);
			
			// A '[' met inside a group is not a new group start; it is added to the group name by
			// the branch below. A ']' outside any group fails the first three tests and is typed
			// as ordinary text.
			if ( (mode == MODE_NONE) && (char_c == '[') ) {
				mode = MODE_NEXT_AFTER_CONTENT;
				endbracketfound = false;
			} else if ( (mode == MODE_CONTENT) && (endbracketfound == false) && (char_c == ']') ) {
				mode = MODE_NONE;
				endbracketfound = true;
				
			} else if ( (mode == MODE_CONTENT) && (endbracketfound == false) ) {
				// Need to store the bits of text
				special = special + char_c;
				
			} else if ( (mode == MODE_NONE) && (endbracketfound == false) ) {
				// Move directly to the method which sends each char
				SendNKey(char_c);
			}																			
			
			// Test this separately so it takes effect from the next character.
			if (mode == MODE_NEXT_AFTER_CONTENT) {
				mode = MODE_CONTENT;
				char_set = "";
			}
			
			// Test this separately so the bracket contents are handled as soon as the closing bracket is seen.
			if (endbracketfound == true) {				
				endbracketfound = false;
				// Reset the pressRelease counter
				pressRelease = 3;
				// Check if there is a + or - at the end
				if ( special.endsWith("+") ) {
					// A trailing + means press only and is cut from the name before lookup.
					pressRelease = 1;
					special = special.substring(0,  special.length()-1 );
				} else if ( special.endsWith("-") ) {
					// A trailing - means release only, so a group can let go of a key that an
					// earlier "+" group held down.
					pressRelease = 2;
					special = special.substring(0,  special.length()-1 );
				}

				// Writes each group's name and mode to standard output as it is handled.
				System.out.println("Special string is ["+special+"]"+"["+pressRelease+"]");

				// An empty name (an empty group "[]", or two spaces in a group) sends nothing.
				if (special.indexOf(" ") == -1) {
					// Normally this is just a single key
	    			ProcessSpecialString(special, pressRelease);
	    			// Cleared so the next group starts collecting from an empty name.
	    			special = "";					
	    			
				} else {
					// There were spaces so separate out the strings, press each in turn, then release them
					String[] items = special.split(" ");
					// Any + or - suffix was cut off above, but this assignment replaces its mode,
					// so a spaced group always presses every key and then releases them. For
					// example "[CTRL ALT DEL]" presses CTRL, ALT and DEL in that order, then
					// releases DEL, ALT and CTRL.
					pressRelease = 1;

					int l = items.length;

					// Press in order, then release in reverse order.
					for (int q = 0 ; q < l ; q++) {
						ProcessSpecialString(items[q], pressRelease);
					}
					for (int q = l-1 ; q >=0 ; q--) {
						// Release order is the reverse of press order, so the first key pressed,
						// such as a modifier, is the last one let go.
						ProcessSpecialString(items[q], 2);
					}	
					special = "";
				}

			}
		}
	}

}
