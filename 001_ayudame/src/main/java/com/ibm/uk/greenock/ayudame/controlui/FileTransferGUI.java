/*
 * Builds a non-modal dialog that lists file transfer entries, each held in the list model as a
 * FileTransferLabel, above a button that asks SessionModel to show the file transfer folder. The
 * constructor builds everything once, show() displays the dialog, and addFileTransferLabel puts
 * new entries at the top. JList only paints its cells and does not host them as live components,
 * so key, click and mouse motion events are turned into coordinates inside the cell under the
 * pointer and passed on to that entry's label. Resizing the scroll pane calls resizeName on every
 * entry.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Provides the GUI front for the viewer to present information for the
 * individual filetransfer items in the list.
 * 
 */
public class FileTransferGUI
{
  private JDialog ftWindow;
  private JScrollPane ftPanel;
  private JList transfersList;

  //frame components
  private JButton openButton;

  /**
   * Creates the file transfer window
   */
  public FileTransferGUI()
  {
    initialize();
  }

  /**
   * Initializes the main window, setting up the panels and components for looking at file transfers
   */
  private void initialize()
  {
    //defaultlist model to store the contents
    DefaultListModel model = new DefaultListModel();
	  
    //set up the JList
    transfersList = new JList(model);
    // The list's cell renderer is itself a FileTransferLabel, so that class must implement
    // ListCellRenderer. Every cast in the listeners below assumes each model element is a
    // FileTransferLabel.
    transfersList.setCellRenderer(new FileTransferLabel(null, false));
    transfersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	transfersList.addKeyListener(new KeyAdapter()
	{
		// If space is pressed, the selected element performs its item action
		public void keyReleased(KeyEvent e)
		{
			// The check runs on key release. getSelectedValue returns null when nothing is
			// selected, hence the null check.
			if (e.getKeyCode()==KeyEvent.VK_SPACE)
			{
				FileTransferLabel p = (FileTransferLabel)transfersList.getSelectedValue();
				if (p!=null) p.itemAction();
			}
		}
	});
    transfersList.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {

        FileTransferLabel p = (FileTransferLabel)transfersList.getSelectedValue();
        
        // The index is -1 when nothing is selected. The guard also keeps p from being used while
        // it is null.
        int i = transfersList.getSelectedIndex();
        
        if(i!=-1) {
	        int startx = (int)transfersList.getCellBounds(i,i).getX();
	        int starty = (int)transfersList.getCellBounds(i,i).getY();
	  
	        // Translates the click into the cell's own space. For example, a click at (50,130) on
	        // a cell whose bounds start at (0,120) reaches the label as (50,10).
	        p.actionClick(e.getX()-startx, e.getY()-starty);
        }
      }
    });
    transfersList.addMouseMotionListener(new MouseMotionListener()
    {
      public void mouseDragged(MouseEvent e)
      {
        //get the FileTransferItemEntry and make action on it
        for(int i=transfersList.getFirstVisibleIndex();i!=-1 && i<=transfersList.getLastVisibleIndex();i++)
        {
          FileTransferLabel p = (FileTransferLabel)transfersList.getModel().getElementAt(i);
          
          if(transfersList.getCellBounds(i,i).contains(e.getPoint()))
            {
              int startx = (int)transfersList.getCellBounds(i,i).getX();
              int starty = (int)transfersList.getCellBounds(i,i).getY();
              // The third argument tells the label whether the event reports a pressed button.
              p.actionFocus(e.getX()-startx, e.getY()-starty, e.getButton()!=MouseEvent.NOBUTTON);
              break;
            }
        }
      }

      public void mouseMoved(MouseEvent e)
      {
        for(int i=transfersList.getFirstVisibleIndex();i!=-1 && i<=transfersList.getLastVisibleIndex();i++)
        {
          FileTransferLabel p = (FileTransferLabel)transfersList.getModel().getElementAt(i);
          
          if(transfersList.getCellBounds(i,i).contains(e.getPoint()))
          {
            int startx = (int)transfersList.getCellBounds(i,i).getX();
            int starty = (int)transfersList.getCellBounds(i,i).getY();
            // Moving the mouse with no drag always passes false, so only mouseDragged can report a
            // pressed button.
            p.actionFocus(e.getX()-startx,e.getY()-starty, false);
            break;
          }
        }
      }
    });

    ftPanel = new JScrollPane();
    ftPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    ftPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    ftPanel.getVerticalScrollBar().setFocusable(false);
    ftPanel.setPreferredSize(new Dimension(280,160));
    ftPanel.setViewportView(transfersList);
    // An empty outer border of 10 on the top and sides surrounds a 1-pixel line border.
    ftPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,0,10),BorderFactory.createLineBorder(new Color(0xa1a5c7),1)));
    ftPanel.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        if(transfersList.getModel().getSize() == 0)
          return;

        // This loop covers every model element, including rows that are scrolled out of view, so
        // every name is resized for the new width.
        for(int i=0;i<transfersList.getModel().getSize();i++)
        {
          FileTransferLabel p = (FileTransferLabel)transfersList.getModel().getElementAt(i);
          p.resizeName();
        }
      }
    });

    ftWindow = new JDialog();
    ftWindow.setModal(false);
    ftWindow.setTitle(Messages.getString("FileTransferPane.DialogTitle"));
    
    //embed the panel containing the list in the frame
    ftPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    ftPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    ftPanel.setViewportView(transfersList);
    
    JPanel contentPane = new JPanel(new GridBagLayout());
    // The list starts at column 1, spans two columns and has weight 1.0 on both axes, so it takes
    // all extra space when the dialog grows.
    contentPane.add(this.ftPanel, new GridBagConstraints(1,1,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
    // The button sits in row 2, column 1, with no fill, anchored west, with a 15-pixel left inset.
    contentPane.add(this.getOpenButton(),new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5,15,5,5),0,0));
    
    ftWindow.setContentPane(contentPane);
    
    //pack the window
    ftWindow.pack();
    
    // This call comes last, after the list is fully configured.
    FileTransferLabel.setParent(transfersList);
  }

  //does nothing
  private void addKeyListener(KeyAdapter adapter)
  {

  }

  /**
   * Makes the FileTransfer window visible and brings to the front.
   */
  public void show()
  {
    ftWindow.setVisible(true);
    // If the dialog is already visible, setVisible does nothing new, and toFront still raises it
    // above other windows.
    ftWindow.toFront();
  }

  /**
   * Adds the FileTransferLabel object to the viewable list of items
   * @param p the new FileTransferLabel
   */
  public void addFileTransferLabel(FileTransferLabel p)
  {
    //always add at the top position and repaint
    ((DefaultListModel)transfersList.getModel()).add(0,p);
    ftWindow.repaint();
  }

  /**
   * Gets the "open" button placed below the transfers list, which opens the file transfer folder
   */
  public JButton getOpenButton()
  {
	//Creates a button for opening the file transfer folder
	if (openButton == null)
	{
	  openButton = new JButton(TRCIconStore.getInstance().getIcon(87));
	  openButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	  openButton.setToolTipText(Messages.getString("RemoteViewPanel.OpenFolderMenuItem"));
	  openButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.OpenFolderMenuItemAccessibleName"));
	  openButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.OpenFolderMenuItem"));
	  openButton.setOpaque(false);
	  // Mouse hover and keyboard focus both switch to the same alternate icon. Leaving the button
	  // or losing focus restores the default icon, and the pressed state uses a third icon.
	  openButton.setPressedIcon(TRCIconStore.getInstance().getIcon(89));
	  
	  openButton.addActionListener(new ActionListener()
	  {
		public void actionPerformed(ActionEvent e)
		{
		  SessionModel.INSTANCE.showFileTransferFolder();
		}
	  });
	  
	  openButton.addMouseListener(new MouseAdapter()
	  {
		public void mouseEntered(MouseEvent e)
		{
		 openButton.setIcon(TRCIconStore.getInstance().getIcon(90));
		}

		public void mouseExited(MouseEvent e)
		{
		 openButton.setIcon(TRCIconStore.getInstance().getIcon(87));
		}
	  });
	  
	  openButton.addFocusListener(new FocusListener()
	  {
		public void focusGained(FocusEvent e)
		{
		  openButton.setIcon(TRCIconStore.getInstance().getIcon(90));
		}
		public void focusLost(FocusEvent e)
		{
		  openButton.setIcon(TRCIconStore.getInstance().getIcon(87));
		}
	  });
	}

	return openButton;
  }
}
