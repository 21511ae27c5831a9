package com.ibm.uk.greenock.ayudame.playerui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * PlayerScrollPane displays the instructions sent at the start of a 
 * session or when a new window appears.
 */

public class PlayerScrollPane extends JDialog {

	private static final long serialVersionUID = 4020547342743312675L;
	
	/* Stores the id for the pane */
	private long id;

	private JScrollPane messagesAreaScroll;
	private JTextPane messagesPane;
	private StyledDocument messageDoc;
	private SimpleAttributeSet attrib;

	/**
	 * Constructor takes the owner frame, the title and the instructions as
	 * parameters. After the frame is invoked it is visible. 
	 * 
	 * @param owner 		the owner frame, onto which the dialog will be placed
	 * @param title 		the title for the new frame.
	 * @param instructions 	the instructions to be displayed.
	 */
	public PlayerScrollPane(JFrame owner, String title, String instructions, long id) 
	{		
		/**
		 * Set the message window owner and title
		 */
		super(owner, title);
		this.id = id;
				
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(true);
				
		/**
		 * Create the messages pane
		 */
		messagesPane = new JTextPane();
		messagesPane.setEditable(false);
		messageDoc	= messagesPane.getStyledDocument();
		
		/**
		 * Set a tab stop setting to let the pane handle tabs.
		 */
		attrib = new SimpleAttributeSet();
	    TabStop tab = new TabStop(0f);
	    TabSet tSet=new TabSet(new TabStop[]{tab});
	    StyleConstants.setTabSet(attrib, tSet);
	    
		/**
		 * Create the scroll pane.
		 */
		messagesAreaScroll = new JScrollPane();
		messagesAreaScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		messagesAreaScroll.setPreferredSize(new Dimension(320, 240));  
		messagesAreaScroll.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5), 
				new SoftBevelBorder(SoftBevelBorder.LOWERED)));   
		
		messagesAreaScroll.setViewportView(messagesPane);
		
		try {

			int desiredIndex = messageDoc.getLength();

			// With no newline the split gives one element, so bits[0] always exists; trailing
			// empty pieces are dropped by split.
			String[] bits = instructions.split("\n");		

			StyleConstants.setForeground(attrib, Color.BLACK);
			StyleConstants.setBold(attrib, false);			
			messageDoc.insertString(messageDoc.getLength(), bits[0] + "\n", attrib);
			// The paragraph attributes carry the single tab stop at 0, and they are applied from
			// the start of the first line onwards.
			messageDoc.setParagraphAttributes(desiredIndex, messageDoc.getLength(), attrib, false);

			for (int i = 1; i < bits.length; i++) {
				messageDoc.insertString(messageDoc.getLength(), bits[i] + "\n", attrib);
			}
			
			// The extra empty line leaves a blank gap after the instructions, and the caret moves
			// to the end of the text.
			messageDoc.insertString(messageDoc.getLength(), "\n", attrib);
			messagesPane.setCaretPosition(messageDoc.getLength());
		}
		catch (BadLocationException e) {
			// A failed insert closes the dialog, yet the constructor carries on laying it out and
			// showing it afterwards.
			dispose();
		}
				
		/**
		 * Add the scroll pane and set size and position.
		 */ 
		getContentPane().add(messagesAreaScroll, BorderLayout.CENTER);
		messagesAreaScroll.setSize(-1, -1);
		setSize(420, 500);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle repChatBounds = getBounds();
		// This centres the dialog on the screen using its 420 by 500 size; for example, on a 1920
		// by 1080 screen it is placed at 750, 290.
		setLocation((screenSize.width - repChatBounds.width) / 2, (screenSize.height - repChatBounds.height) / 2);
		// The constructor shows the dialog itself, so callers need not call setVisible.
		setVisible(true);
	}
	
	/**
	 * Getter for the id.
	 * @return the id of the pane
	 */
	public long getID() {
		return id;
	}
}
