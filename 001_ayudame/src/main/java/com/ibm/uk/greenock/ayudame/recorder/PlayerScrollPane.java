/*
 * Shows a block of text in a read-only, scrollable dialog that is centred on the screen and made
 * visible as soon as it is built. The constructor does all the work: it fills a styled document
 * line by line, wraps the pane in a bordered scroll pane, sizes the window and shows it; the
 * stored id is only handed back by getID.
 */
package com.ibm.uk.greenock.ayudame.recorder;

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
 * This is the dialog that shows a block of text in a scrollable, read only pane
 */
public class PlayerScrollPane extends JDialog
{

	private static final long serialVersionUID = 4020547342743312675L;
	private JScrollPane messagesAreaScroll;
	private JTextPane messagesPane;
	private StyledDocument messageDoc;
	private SimpleAttributeSet attrib;
	/**
	 * Not used for layout or content; kept only so that getID can return it.
	 */
	private long id;

	/**
	 * Creates and shows a centred dialog containing the given text, one line per line of the text
	 * @param frame
	 * @param title
	 * @param s
	 * @param id
	 */
	public PlayerScrollPane(JFrame frame, String title, String s, long id)
	{
		
		super(frame, title);
		this.id=id;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(true);

		messagesPane = new JTextPane();
		messagesPane.setEditable(false);

		messageDoc = messagesPane.getStyledDocument();
		attrib = new SimpleAttributeSet();
		TabStop TabOne = new TabStop(0);
		TabSet one = new TabSet(new TabStop[] { TabOne });
        attrib.addAttribute(StyleConstants.TabSet, one);

		messagesAreaScroll = new JScrollPane();
		messagesAreaScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		messagesAreaScroll.setPreferredSize(new Dimension(320, 240));
		messagesAreaScroll.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 5, 5, 5), new SoftBevelBorder(SoftBevelBorder.LOWERED)));
		messagesAreaScroll.setViewportView(messagesPane);

		try
		{
			// The document is new, so start is 0 here.
			int start = messageDoc.getLength();
			// split drops trailing empty lines, and an empty string still gives one element, so
			// content[0] always exists for a non-null string.
			String[] content = s.split("\n");
            StyleConstants.setForeground(attrib, Color.BLACK);
            StyleConstants.setBold(attrib, false);
            messageDoc.insertString(messageDoc.getLength(), content[0] + "\n", attrib);
            // Only text inserted so far is covered, so the single tab stop at 0 applies to the
            // first line's paragraph.
            messageDoc.setParagraphAttributes(start, messageDoc.getLength(), attrib, false);
            for(int i=1; i<content.length; i++)
            {
                messageDoc.insertString(messageDoc.getLength(), content[i] + "\n", attrib);
            }
            messageDoc.insertString(messageDoc.getLength(), "\n", attrib);
			// Putting the caret at the end makes the view scroll to the last line.
			messagesPane.setCaretPosition(messageDoc.getLength());
		}
		catch (BadLocationException e)
		{
			this.dispose();
		}

		getContentPane().add(messagesAreaScroll, BorderLayout.CENTER);
		messagesAreaScroll.setSize(-1,-1);
		setSize(420,500);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();    
		// The bounds already hold the 420x500 size, so on a 1920x1080 screen the dialog lands at
		// (750, 290).
		Rectangle frameSize = getBounds();
		setLocation((screen.width - frameSize.width) / 2, (screen.height - frameSize.height) / 2);
		setVisible(true);
	}

	public long getID()
	{
		return id;
	}

}
