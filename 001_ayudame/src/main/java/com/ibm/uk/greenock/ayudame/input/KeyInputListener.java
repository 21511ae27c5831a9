/*
 * Turns AWT key presses and releases into ForthKeyEvent values and sends each one over a
 * ForthConnection inside one reused ForthPacket. keyPressed and keyReleased both call getKeyEvent,
 * which tries three steps in order: the key's location (left, right or numpad), then the
 * special-key table, then the typed character. When the input box is enabled, ordinary character
 * keys other than space are not sent; keyTyped instead shows them in the view's text input box.
 * Send failures are logged and do not propagate, and the AWT event is consumed either way.
 */
package com.ibm.uk.greenock.ayudame.input;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthKeyEvent;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyInputListener extends KeyAdapter
{
    /**
     * Every key packet goes out on this connection; the constructor guarantees it is non-null.
     */
    private ForthConnection         forthCon            = null;
    /**
     * One packet serves both keyPressed and keyReleased; each call overwrites its key event just
     * before sending, so the packet never carries an older key.
     */
    private ForthPacket             sendPkt             = null;
    /**
     * Starts false; while true, getKeyEvent returns null for plain characters other than space,
     * and keyTyped routes them to the view instead.
     */
    private boolean                 inputBoxEnabled     = false;
    private RemoteViewPanel         view                = null;
    
    private static Logger logger = 
        Logger.getLogger(KeyInputListener.class.getName());
    
    /**
     * Searched front to back by getSpecialChars, and the first row whose vk matches wins. Shift,
     * Ctrl and Alt resolve here only when the location step in getKeyEvent has not already
     * produced a value. Only F1 to F24 have rows, and VK_CANCEL is the key sent as KEY_BREAK.
     */
    private static final KeyMapInfo[] specialKeyMap = {
        new KeyMapInfo(KeyEvent.VK_BACK_SPACE,  "Backspc",    
            InputEvent.KEY_BACKSPACE),
        new KeyMapInfo(KeyEvent.VK_TAB,         "Tab",        
            InputEvent.KEY_TAB),
        new KeyMapInfo(KeyEvent.VK_ENTER,       "Enter",      
            InputEvent.KEY_ENTER),
        new KeyMapInfo(KeyEvent.VK_SHIFT,       "Shift",      
            InputEvent.KEY_SHIFT),
        new KeyMapInfo(KeyEvent.VK_CONTROL,     "Ctrl",       
            InputEvent.KEY_CTRL),
        new KeyMapInfo(KeyEvent.VK_ALT,         "Alt",        
            InputEvent.KEY_ALT),
        new KeyMapInfo(KeyEvent.VK_ESCAPE,      "Esc",        
            InputEvent.KEY_ESC),
        new KeyMapInfo(KeyEvent.VK_PAGE_UP,     "PgUp",       
            InputEvent.KEY_PAGE_UP),
        new KeyMapInfo(KeyEvent.VK_PAGE_DOWN,   "PgDn",       
            InputEvent.KEY_PAGE_DN),
        new KeyMapInfo(KeyEvent.VK_END,         "End",        
            InputEvent.KEY_END),
        new KeyMapInfo(KeyEvent.VK_HOME,        "Home",       
            InputEvent.KEY_HOME),
        new KeyMapInfo(KeyEvent.VK_LEFT,        "Left",       
            InputEvent.KEY_LT_ARROW),
        new KeyMapInfo(KeyEvent.VK_RIGHT,       "Right",      
            InputEvent.KEY_RT_ARROW),
        new KeyMapInfo(KeyEvent.VK_UP,          "Up",         
            InputEvent.KEY_UP_ARROW),
        new KeyMapInfo(KeyEvent.VK_DOWN,        "Down",       
            InputEvent.KEY_DN_ARROW),
        new KeyMapInfo(KeyEvent.VK_PRINTSCREEN, "PtrSc",      
            InputEvent.KEY_PRTSC),
        new KeyMapInfo(KeyEvent.VK_INSERT,      "Ins",        
            InputEvent.KEY_INSERT),
        new KeyMapInfo(KeyEvent.VK_DELETE,      "Del",        
            InputEvent.KEY_DELETE),
        new KeyMapInfo(KeyEvent.VK_F1,          "F1",         
            InputEvent.KEY_F1),
        new KeyMapInfo(KeyEvent.VK_F2,          "F2",         
            InputEvent.KEY_F2),
        new KeyMapInfo(KeyEvent.VK_F3,          "F3",         
            InputEvent.KEY_F3),
        new KeyMapInfo(KeyEvent.VK_F4,          "F4",         
            InputEvent.KEY_F4),
        new KeyMapInfo(KeyEvent.VK_F5,          "F5",         
            InputEvent.KEY_F5),
        new KeyMapInfo(KeyEvent.VK_F6,          "F6",         
            InputEvent.KEY_F6),
        new KeyMapInfo(KeyEvent.VK_F7,          "F7",         
            InputEvent.KEY_F7),
        new KeyMapInfo(KeyEvent.VK_F8,          "F8",         
            InputEvent.KEY_F8),
        new KeyMapInfo(KeyEvent.VK_F9,          "F9",         
            InputEvent.KEY_F9),
        new KeyMapInfo(KeyEvent.VK_F10,         "F10",        
            InputEvent.KEY_F10),
        new KeyMapInfo(KeyEvent.VK_F11,         "F11",        
            InputEvent.KEY_F11),
        new KeyMapInfo(KeyEvent.VK_F12,         "F12",        
            InputEvent.KEY_F12),
        new KeyMapInfo(KeyEvent.VK_F13,         "F13",        
            InputEvent.KEY_F13),
        new KeyMapInfo(KeyEvent.VK_F14,         "F14",        
            InputEvent.KEY_F14),
        new KeyMapInfo(KeyEvent.VK_F15,         "F15",        
            InputEvent.KEY_F15),
        new KeyMapInfo(KeyEvent.VK_F16,         "F16",        
            InputEvent.KEY_F16),
        new KeyMapInfo(KeyEvent.VK_F17,         "F17",        
            InputEvent.KEY_F17),
        new KeyMapInfo(KeyEvent.VK_F18,         "F18",        
            InputEvent.KEY_F18),
        new KeyMapInfo(KeyEvent.VK_F19,         "F19",        
            InputEvent.KEY_F19),
        new KeyMapInfo(KeyEvent.VK_F20,         "F20",        
            InputEvent.KEY_F20),
        new KeyMapInfo(KeyEvent.VK_F21,         "F21",        
            InputEvent.KEY_F21),
        new KeyMapInfo(KeyEvent.VK_F22,         "F22",        
            InputEvent.KEY_F22),
        new KeyMapInfo(KeyEvent.VK_F23,         "F23",        
            InputEvent.KEY_F23),
        new KeyMapInfo(KeyEvent.VK_F24,         "F24",        
            InputEvent.KEY_F24),
        new KeyMapInfo(KeyEvent.VK_CAPS_LOCK,   "CapsLock",   
            InputEvent.KEY_CAPS_LOCK),
        new KeyMapInfo(KeyEvent.VK_SCROLL_LOCK, "ScrollLock", 
            InputEvent.KEY_SCROLL_LOCK),
        new KeyMapInfo(KeyEvent.VK_NUM_LOCK,    "NumLock",    
            InputEvent.KEY_NUM_LOCK),
        new KeyMapInfo(KeyEvent.VK_PAUSE,       "Pause",      
            InputEvent.KEY_PAUSE),
        new KeyMapInfo(KeyEvent.VK_CANCEL,      "Break",      
            InputEvent.KEY_BREAK)
    };
    
    /**
     * One table row: the AWT virtual key code, a short label, and the protocol key value to send.
     */
    private static class KeyMapInfo
    {
        int     vk;
        String  name;
        int     value;
        
        private KeyMapInfo(int vk, String name, int value)
        {
            this.vk = vk;
            this.name = name;
            this.value = value;
        }
    }
    
    /**
     * Rejects a null connection or view with an IllegalArgumentException that carries no message,
     * and creates its own packet instead of taking one from the caller.
     */
    public KeyInputListener(ForthConnection forthCon, RemoteViewPanel view)
    {
        if (forthCon == null || view == null) 
            throw new IllegalArgumentException();
        
        this.forthCon = forthCon;
        this.sendPkt = new ForthPacket();
        this.view = view;
        
    }
    
    /**
     * Takes effect from the next key event, because getKeyEvent and keyTyped read the flag on each
     * call.
     */
    public void enableInputBox(boolean enable)
    {
        inputBoxEnabled = enable;
    }
    
    /**
     * When getKeyEvent returns null, the method returns before consume(), so the AWT event stays
     * unconsumed.
     */
    public void keyPressed(KeyEvent e) 
    {
        ForthKeyEvent keyEvent = getKeyEvent(e);
        
        if (keyEvent == null)
            return;
        
        sendPkt.setKeyEvent(keyEvent);

        try
        {
            // Send key event packet if valid
            // AWT will call this function whenever any key is pressed
            forthCon.send(sendPkt);
        }
        catch (ForthConIOException ioEx)
        {
            logger.log(Level.WARNING, 
                Messages.getString("KeyInputListener.LogMsgErrorSendKeyPressPacket"), //$NON-NLS-1$
                ioEx);
        }
        catch (ForthConClosedException ccEx)
        {
            logger.log(Level.WARNING, 
                Messages.getString("KeyInputListener.LogMsgErrorSendKeyPressPacket"), //$NON-NLS-1$
                ccEx);
        }

        // Reached after a failed send as well, because both exceptions are only logged.
        e.consume();
    }
    
    /**
     * In input-box mode, this is the only path that puts ordinary characters on screen, one
     * character per call, passed to displayTextInputBox as a one-character string.
     */
    public void keyTyped(KeyEvent e)
    {
        // Only do this when input text box splitter is enabled
        // keyPressed event will handle normal key presses 
        if (!inputBoxEnabled)
            return;
        
        // We only want the text input event when shown
        // Ignore backspace, enter, and esc
        if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE ||
            e.getKeyChar() == KeyEvent.VK_ENTER ||
            e.getKeyChar() == KeyEvent.VK_ESCAPE)
            return;
        
        // Ignore space
        if (e.getKeyChar() == '\u0020')
            return;
        
        // Only accept characters typed without META, CTRL or ALT held down
        if ((e.getModifiers() & KeyEvent.META_MASK) == 0 &&
            (e.getModifiers() & KeyEvent.CTRL_MASK) == 0 &&
            (e.getModifiers() & KeyEvent.ALT_MASK) == 0)
        {
            // Add received character to text input box
            view.displayTextInputBox("" + e.getKeyChar());
        }
    }
    
    /**
     * Same steps as keyPressed, with a separate log message; a release that getKeyEvent rejects is
     * left unconsumed.
     */
    public void keyReleased(KeyEvent e) 
    {
        ForthKeyEvent keyEvent = getKeyEvent(e);
        
        if (keyEvent == null)
            return;
        
        sendPkt.setKeyEvent(keyEvent);
        
        try
        {
            // Send key event packet if valid
            // AWT will call this function whenever any key is released
            forthCon.send(sendPkt);
        }
        catch (ForthConIOException ioEx)
        {
            logger.log(Level.WARNING, 
                Messages.getString("KeyInputListener.LogMsgErrorSendKeyReleasepacket"), //$NON-NLS-1$
                ioEx);
        }
        catch (ForthConClosedException ccEx)
        {
            logger.log(Level.WARNING, 
                Messages.getString("KeyInputListener.LogMsgErrorSendKeyReleasepacket"), //$NON-NLS-1$
                ccEx);
        }

        e.consume();
    }
    
    /**
     * Returns null when a character key other than space is pressed while the input box is enabled,
     * because keyTyped handles that text. The key location is checked first, then the special key table,
     * then the plain character.
     */
    private ForthKeyEvent getKeyEvent(KeyEvent inputEvent)
    {
        // Only keyPressed and keyReleased call this method, so the else branch below means
        // KEY_RELEASED.
        int eventType;
        int keyType;
        int modifiers;
        int keyValue = 0;
        
        if (inputEvent.getID() == KeyEvent.KEY_PRESSED)
        {
            eventType = InputEvent.KEY_PRESS;
        }
        else
        {
            eventType = InputEvent.KEY_RELEASE;
        }
        
        // Stays 0, so no modifier flags are ever sent on the special-key paths.
        modifiers = 0;
        
        int keyCode = inputEvent.getKeyCode();
        
        // Only Shift and Ctrl resolve here, and left Shift gives KEY_SHIFT, not KEY_SHIFT_L. Any
        // other left-side key is logged and keeps keyValue 0, so it falls through to the table;
        // for example, left Alt logs a warning and is then sent as KEY_ALT (37).
        if (inputEvent.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT)
        {
            switch (keyCode)
            {
                case KeyEvent.VK_SHIFT :
                    keyValue = InputEvent.KEY_SHIFT;
                    break;
                case KeyEvent.VK_CONTROL :
                    keyValue = InputEvent.KEY_CTRL_L;
                    break;
                default :
                    logger.log(Level.WARNING, 
                        Messages.getString("KeyInputListener.LogMsgUnknownKeyLocationLeft")+ //$NON-NLS-1$
                        keyCode);
                    break;
            }
        }
        else if (inputEvent.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT)
        {
            switch (keyCode)
            {
                case KeyEvent.VK_SHIFT :
                    keyValue = InputEvent.KEY_SHIFT;
                    break;
                case KeyEvent.VK_CONTROL :
                    keyValue = InputEvent.KEY_CTRL_R;
                    break;
                default :
                    logger.log(Level.WARNING, 
                        Messages.getString("KeyInputListener.LogMsgUnknownKeyLocationRight")+ //$NON-NLS-1$
                        keyCode);
                    break;
            } 
        }
        else if (inputEvent.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
        {
            // A digit and its navigation form map to one value, so the result does not depend on
            // whether the keypad reports digits or arrows; for example, VK_8 and VK_UP both give
            // KEY_KP_UP (100). Keypad keys not listed here are logged and fall through to the
            // table and character steps.
            switch (keyCode)
            {
                case KeyEvent.VK_6 :
                case KeyEvent.VK_RIGHT :
                    keyValue = InputEvent.KEY_KP_RIGHT;
                    break;
                    
                case KeyEvent.VK_4 :
                case KeyEvent.VK_LEFT :
                    keyValue = InputEvent.KEY_KP_LEFT;
                    break;
 
                case KeyEvent.VK_5 :
                    keyValue = InputEvent.KEY_KP_CENTER;
                    break;
                    
                case KeyEvent.VK_8 :
                case KeyEvent.VK_UP :
                    keyValue = InputEvent.KEY_KP_UP;
                    break;
                    
                case KeyEvent.VK_2 :
                case KeyEvent.VK_DOWN :
                    keyValue = InputEvent.KEY_KP_DOWN;
                    break;
                    
                case KeyEvent.VK_7 :
                case KeyEvent.VK_HOME :
                    keyValue = InputEvent.KEY_KP_HOME;
                    break;
                    
                case KeyEvent.VK_1 :
                case KeyEvent.VK_END :
                    keyValue = InputEvent.KEY_KP_END;
                    break;
                    
                case KeyEvent.VK_9 :
                case KeyEvent.VK_PAGE_UP :
                    keyValue = InputEvent.KEY_KP_PGUP;
                    break;
                    
                case KeyEvent.VK_3 :
                case KeyEvent.VK_PAGE_DOWN :
                    keyValue = InputEvent.KEY_KP_PGDN;
                    break;
    
                case KeyEvent.VK_0 :
                case KeyEvent.VK_INSERT :
                    keyValue = InputEvent.KEY_KP_INSERT;
                    break;
                    
                case KeyEvent.VK_DECIMAL :
                case KeyEvent.VK_DELETE :
                    keyValue = InputEvent.KEY_KP_DELETE;
                    break;
                    
                case KeyEvent.VK_ENTER :
                    keyValue = InputEvent.KEY_KP_ENTER;
                    break;
                    
                case KeyEvent.VK_SLASH :
                    keyValue = InputEvent.KEY_KP_SLASH;
                    break;
                    
                case KeyEvent.VK_ASTERISK :
                    keyValue = InputEvent.KEY_KP_STAR;
                    break;
                    
                case KeyEvent.VK_MINUS :
                    keyValue = InputEvent.KEY_KP_MINUS;
                    break;
    
                case KeyEvent.VK_PLUS :
                    keyValue = InputEvent.KEY_KP_PLUS;
                    break;
                    
                default :
                    logger.log(Level.WARNING, 
                        Messages.getString("KeyInputListener.LogMsgUnknownKeypadKey")+keyCode); //$NON-NLS-1$
                    break;
            }
        }
        
        // If successfully resolved key value from the key location, send event
        if (keyValue != 0)
        {
            keyType = InputEvent.KEY_SPECIAL;
            return new ForthKeyEvent(eventType, keyType, keyValue, modifiers);
        }
        
        // Check for special keys first
        keyValue = getSpecialChars(keyCode);

        if (keyValue != -1) 
        {
            keyType = InputEvent.KEY_SPECIAL; 
            return new ForthKeyEvent(eventType, keyType, keyValue, modifiers);
        }
        else if (!inputBoxEnabled || keyCode == KeyEvent.VK_SPACE)
        {
            // Not a special character, and either space or not writing text to input box
            // Make the character lower case
            char keyChar = inputEvent.getKeyChar();
            // A key with no character gives KeyEvent.CHAR_UNDEFINED (0xFFFF), which passes through
            // toLowerCase unchanged. Shift+A arrives as 'A' and becomes 'a' (0x61).
            keyValue = Character.toLowerCase(keyChar);
            
            // Apply CTRL key mask
            if (inputEvent.isControlDown()) 
                keyValue += 0x60;
            
            // On this path the fourth argument is the unlowered keyChar rather than a modifiers
            // word.
            keyType = InputEvent.KEY_ASCII;
            // The fourth argument is the unicode word, which carries the character as typed.
            return new ForthKeyEvent(eventType, keyType, keyValue, keyChar);
        }
        
        return null;
    }
    
    /** Get special character for Forth */
    private int getSpecialChars(int keyCode)
    {
        int index;
        
        // A linear scan; when no row matches, the loop ends with index equal to the table length.
        for (index = 0; index < specialKeyMap.length; index++)
        {
            if (specialKeyMap[index].vk == keyCode)
                break;
        }
        
        // index equals the table length only when the loop found no match, which is why it selects
        // the -1 result.
        if (index != specialKeyMap.length)
            return specialKeyMap[index].value;
        else
            return -1;
    }
}
