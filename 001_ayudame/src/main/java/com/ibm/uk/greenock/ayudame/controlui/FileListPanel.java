package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Acts as a custom panel to host the filesystem list
 * 
 */
public class FileListPanel extends JPanel
{
	/**
	 * One panel shows either the local or the remote file system. The container moves focus
	 * between the two panels.
	 */
	JScrollPane scroller;
	JList fileList;
	FileListModel listModel;
	
	JPanel actionsPanel;
	JTextField pathTextField;
	
	/**
	 * Both borders are 3 pixels wide, so switching focus changes the look but not the layout size.
	 */
	Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
	Border focusBorder = BorderFactory.createLineBorder(UIManager.getColor("Button.focusBorder"),3);
	
	boolean isFocused = false;
	boolean local = false;
	
	TransferViewPanel container;

	/**
	 * Constructs a new FileListPanel instance
	 * @param container the transfer view panel hosting this panel
	 * @param listModel the JList model for the view
	 * @param local whether this panel shows the local or the remote file system
	 */
	public FileListPanel(TransferViewPanel container, FileListModel listModel, boolean local)
	{
		super();
		
		// container and local are assigned before the lazy getters run below, because
		// getActionsPanel and getFileList both read local.
		this.container = container;
		this.local = local;
		
		setBorder(emptyBorder);
		this.listModel = listModel;
		// Lets the model write its path into this panel's path field after each list update.
		listModel.setFileListPanel(this);
		
		
		setLayout(new BorderLayout());
		add(getActionsPanel(), BorderLayout.NORTH);
		
		scroller = new JScrollPane();
		// getFileList creates the list here. It needs listModel, which was assigned above.
		scroller.getViewport().add(getFileList());
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroller.getVerticalScrollBar().setFocusable(false);
		add(scroller, BorderLayout.CENTER);
		
		// Handles clicks on the panel area outside the list and the text field.
		this.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				//switch focus if need be
				if (!isFocused)
				{
					// toggleFocus is called only while this panel is unfocused, so a click here
					// gives this panel the focus and never takes it away.
					FileListPanel.this.container.toggleFocus();
				}
			}
		});
	}
	
	/**
	 * Creates the file list on first use
	 * @return the JList showing the files
	 */
	private JList getFileList()
	{
		if (fileList == null)
		{
			fileList = new JList();
			fileList.setModel(listModel);
			
			//change the width of the file list to something sensible
			fileList.setPrototypeCellValue("xxxxxxxxxxxxxxxxxxxxxxxxx");
			// A preferred height of 20 rows.
			fileList.setVisibleRowCount(20);
			fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			//set up and register cell rendereres to display the icons at each entry
			fileList.setCellRenderer(new FileItemListCellRenderer());
			
			if (local)
			{
				fileList.getAccessibleContext().setAccessibleName(
						Messages.getString("FileTransferPane.LocalListAccessibleName"));
				fileList.getAccessibleContext().setAccessibleDescription(
						Messages.getString("FileTransferPane.LocalListAccessibleDesc"));
			}
			else
			{
				fileList.getAccessibleContext().setAccessibleName(
						Messages.getString("FileTransferPane.RemoteListAccessibleName"));
				fileList.getAccessibleContext().setAccessibleDescription(
						Messages.getString("FileTransferPane.RemoteListAccessibleDesc"));
			}
			
			fileList.setDragEnabled(true);
			fileList.setTransferHandler(new FileItemTransferHandler());
			
			fileList.addMouseListener(new MouseAdapter()
			{
				public void mouseDragged(MouseEvent e)
				{
					fileList.getTransferHandler().exportAsDrag(fileList, e, TransferHandler.COPY);
				}
				
				public void mouseClicked(MouseEvent e)
				{
					//switch focus if need be
					if (!isFocused)
					{
						FileListPanel.this.container.toggleFocus();
					}
					
					// Double-click opens the entry nearest the pointer. locationToIndex gives -1
					// on an empty list, which openItemAt ignores.
					if (e.getClickCount() > 1)
					{
						listModel.openItemAt(fileList.locationToIndex(e.getPoint()));
					}
				}
			});
			
			fileList.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					// Left and right arrows move focus to the other panel.
					if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT)
					{
						FileListPanel.this.container.toggleFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_DELETE)
					{
						FileListPanel.this.container.deleteSelected();
					}
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						// With several rows selected this opens the lowest selected index. With
						// none selected, -1 is ignored.
						listModel.openItemAt(fileList.getSelectedIndex());
					}
				}
			});
		}
		
		return fileList;
	}
	
	/**
	 * Sets up the default actions panel for this JList
	 * @return a JPanel containing all the GUI components that allow users to perform actions
	 * on this JList
	 */
	private JPanel getActionsPanel()
	{
		if (actionsPanel == null)
		{
			//create a basic text field in which users can enter a path
			actionsPanel = new JPanel();
			actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.X_AXIS));
			
			JLabel label = new JLabel();
			if (local)
			{
				label.setText(Messages.getString("FileTransferPane.LocalPath"));	
			}
			else
			{
				label.setText(Messages.getString("FileTransferPane.RemotePath"));
			}
			actionsPanel.add(label);
			actionsPanel.add(Box.createHorizontalStrut(10));
			actionsPanel.add(getPathTextField());
			// getPathTextField returns the same field both times, so the label is tied to the
			// field that was added.
			label.setLabelFor(getPathTextField());
		}
				
		return actionsPanel;
	}
	
	/**
	 * Creates the path text field for this panel on first use
	 * @return the path text field
	 */
	private JTextField getPathTextField()
	{
		if (pathTextField == null)
		{
			pathTextField = new JTextField();
			
			if (local)
				pathTextField.getAccessibleContext().setAccessibleName(Messages.getString("FileTransferPane.LocalPath"));
			else
				pathTextField.getAccessibleContext().setAccessibleName(Messages.getString("FileTransferPane.RemotePath"));
			
			pathTextField.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					// Enter in the field browses to the typed path. Empty text loads the volume
					// list.
					listModel.setToPath(pathTextField.getText());
				}
			});
		}
		
		return pathTextField;
	}
	
	/**
	 * Updates the path field within here to the new one passed in
	 * @param val the new path
	 */
	public void updatePathField(String val)
	{
		getPathTextField().setText(val);
	}
	
	/**
	 * Sets whether this panel has the focus and shows the matching border
	 * @param val true if this panel is focused
	 */
	public void setFocus(boolean val)
	{
		// isFocused only records what the container last set. The panel never changes it by
		// itself.
		isFocused = val;
		if (val)
		{
			setBorder(focusBorder);
			// fileList always exists here, because the constructor creates it.
			fileList.requestFocus();
		}
		else
			setBorder(emptyBorder);	
	}
	
	/**
	 * @return whether this panel is focused
	 */
	public boolean isFocused()
	{
		return isFocused;
	}
	
	/**
	 * @return the items currently selected in the file list
	 */
	public FileTransferItem[] getSelectedList()
	{
		// An empty selection gives an empty array. Each selected value must be a FileTransferItem.
		Object[] objs = fileList.getSelectedValues();
		FileTransferItem[] returnList = new FileTransferItem[objs.length];
		for (int j = 0; j < returnList.length; j++)
		{
			returnList[j] = (FileTransferItem)objs[j];
		}
		return returnList;
	}
	
	/**
	 * @return the text of the path field
	 */
	public String getPathText()
	{
		return getPathTextField().getText();
	}
}
