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
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * GUI class used to allow FileList type messages to be viewed using the Player
 */
public class PlayerScrollPane extends JDialog
{
    /**
     * Serialization ID
     */
    private static final long serialVersionUID = 4020547342743312675L;
    
    // Top Level Java Swing Components:
    private JScrollPane messagesAreaScroll;
    private JTextPane messagesPane;
    
    // Text Appearance Attributes:
    private StyledDocument messageDoc;
    private SimpleAttributeSet attrib;
    
    // Store the id of the component being viewed:
    private long id;
    
    static String copyright()
    {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }
    
    /**
     * Constructor for class PlayerScrollPane
     * 
     * Build a new window to contain a simple JScrollPane.
     * 
     * @param frame the JFrame that should be owner of this new window
     * @param title the title to be given to this new window
     * @param contents the text to be displayed on the window, one line per newline-separated part
     * @param id the id of the component.  This should uniquely identify the calling component.
     */
    public PlayerScrollPane(final JFrame frame, final String title, final String contents, final long id)
    {
        super (frame, title);
        this.id = id;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);

        // Construct message area to display message to user:
        messagesPane = new JTextPane();
        messagesPane.setEditable(false);
        
        messageDoc = messagesPane.getStyledDocument();
        
        // Set the attributes:
        attrib = new SimpleAttributeSet();
        // A single tab stop at position 0 replaces the default stops for the paragraphs this
        // attribute set is applied to.
        TabStop ts = new TabStop(0);
        TabSet tabs = new TabSet(new TabStop[] {ts});
        StyleConstants.setTabSet(attrib, tabs);
    
        
        messagesAreaScroll = new JScrollPane();
        messagesAreaScroll
            .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        messagesAreaScroll.setPreferredSize(new Dimension(320, 240));
        messagesAreaScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createEmptyBorder(5, 5, 5, 5), new SoftBevelBorder(BevelBorder.LOWERED)));
        messagesAreaScroll.setViewportView(messagesPane);

        try
        {
            int index = messageDoc.getLength();
            // split drops trailing empty strings, so blank lines at the end of the contents are
            // lost. Contents of "a\nb" give two lines.
            String lines[] = contents.split("\n");
            
            StyleConstants.setForeground(attrib, Color.BLACK);
            StyleConstants.setBold(attrib, false);
            
            // The first line is inserted alone so its paragraph attributes can be set. The later
            // lines take the character attributes only.
            messageDoc.insertString(messageDoc.getLength(), lines[0] + "\n", attrib);
            // The length passed here is the whole document length measured from index, which is 0
            // for a new pane, so the range covers the full text.
            messageDoc.setParagraphAttributes(index, messageDoc.getLength(), attrib, false);
            for (int i = 1; i < lines.length; i++)
            {
                messageDoc.insertString(messageDoc.getLength(), lines[i] + "\n", attrib);
            }
            // A blank line is added after the contents. The caret is then moved to the end, which
            // scrolls the view to the bottom.
            messageDoc.insertString(messageDoc.getLength(), "\n", attrib);
            
            messagesPane.setCaretPosition(messageDoc.getLength());
        }
        catch(BadLocationException ble)
        {
            // The dialog is disposed, but the constructor still goes on to add the scroll pane and
            // call setVisible.
            this.dispose();
        }
        
        this.getContentPane().add(messagesAreaScroll, BorderLayout.CENTER);
        messagesAreaScroll.setSize(-1, -1);
        // Each dimension is the scroll pane's preferred size plus fixed margins: 420 wide by 400
        // high.
        this.setSize(320 + 100, 240 + 80 + 80);

        // Centre the window:
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle rect = this.getBounds();
        // The window is centred using the bounds set by setSize just above, so this must come
        // after setSize.
        this.setLocation((d.width - rect.width) / 2, (d.height - rect.height) / 2);
        
        setVisible(true);
    }
    
    public long getID()
    {
        return id;
    }
}
