package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.PreviousStringsModel;
import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthKeyboardString;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * A popup text entry box that allows sending commonly used strings more
 * quickly.
 *
 */

public class QuickTextInputBox
{

	JPopupMenu inputBox;

	JTextField quickInput = null;

	// Forth connection
	ForthConnection conn;

	PreviousStringsModel stringList = PreviousStringsModel.getInstance();

	int index;

	private final static Logger logger = Logger.getLogger(QuickTextInputBox.class.getName( ));

	/**
	 * Constructor for the QuickTextInputBox
     * @param forthConnection the connection on which the string will be sent
	 */
	public QuickTextInputBox(ForthConnection forthConnection)
	{
		if (forthConnection == null) throw new IllegalArgumentException();
		conn = forthConnection;
		stringList = PreviousStringsModel.getInstance();
		// Start one past the newest entry, so the first Up arrow recalls the most recent string
		// and this slot stands for an empty field.
		index = stringList.getPreviousStringsSize();
	}

	private JTextField getQuickInput()
	{
		if (quickInput == null)
		{
			quickInput = new JTextField(40);
			quickInput.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					ForthKeyboardString str = new ForthKeyboardString();
					str.setText(quickInput.getText());
					ForthPacket pkt2 = new ForthPacket();
					pkt2.setKeyboardString(str);
					try {
						conn.send(pkt2);
					} catch (ForthException e) {
						logger.log(Level.WARNING,Messages.getString("QuickTextInputBox.LogMsgErrorSendingKeyboardString"), e);
					}
					// The string is recorded even when the send failed, so a failed entry can
					// still be recalled and resent.
					stringList.addToPreviousStrings(quickInput.getText());
					// Reset the cursor to the end slot, because the list may have grown by one and
					// Up should start from the newest string again.
					index = stringList.getPreviousStringsSize();
					getInputBox().setVisible(false);
				}
			});
			quickInput.addKeyListener( new KeyAdapter( ) {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode( ) == KeyEvent.VK_UP ||  e.getKeyCode() == KeyEvent.VK_DOWN) {
						if (e.getKeyCode() == KeyEvent.VK_UP) {
							// Up stops at 0 and Down stops at the list size, so the index never
							// leaves 0..size.
							if( index > 0 )
								index--;
						}
						else
							if (index < stringList.getPreviousStringsSize( ))
								index++;
						// The slot one past the last entry has no stored string and is shown as an
						// empty field.
						if (index == stringList.getPreviousStringsSize( ))
							quickInput.setText("");
						else
							quickInput.setText( stringList.getPreviousStringByIndex(index));
						quickInput.setCaretPosition(quickInput.getText().length()); // get caret to end of entry
					}
					// Ctrl+1..Ctrl+9 give slots 0..8 and Ctrl+0 gives slot 9, matching the key
					// order on the keyboard; adding Shift stores the current text in that slot
					// instead of recalling it.
					if (e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() <= KeyEvent.VK_9 && (e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
						int loc = e.getKeyCode() - KeyEvent.VK_1;
						if (e.getKeyCode() == KeyEvent.VK_0)
							loc = 9;
						if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0)
							stringList.addFavourite(loc, quickInput.getText());
						else
						{
							quickInput.setText(stringList.getFavourite(loc));
							quickInput.setCaretPosition(quickInput.getText().length());
						}
					}
				}
			});
		}
		return quickInput;
	}

	private JPopupMenu getInputBox()
	{
		if (inputBox == null)
		{
			inputBox = new JPopupMenu();
			inputBox.add(getQuickInput());
		}
		return inputBox;
	}

	/**
	 * Displays the QuickTextInputBox
	 * @param invoker the component displaying the popup
	 * @param x menu's horizontal location (specified in the coordinate system of the invoker component, in pixels)
	 * @param y menu's vertical location (specified in the coordinate system of the invoker component, in pixels)
	 * @param defaultText default text in the box.
	 */
	public void display(Component invoker, int x, int y, String defaultText)
	{
		// show() builds the popup and the text field on first use, so quickInput is not null when
		// the lines below run.
		getInputBox().show(invoker, x, y);
		quickInput.setText(defaultText);
		quickInput.requestFocusInWindow();
		quickInput.requestFocus();
	}


}
