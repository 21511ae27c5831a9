package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class FileItemListCellRenderer extends JLabel implements ListCellRenderer {
	
	/** default serialiser ID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * @return embedded copyright string
	 */
	static String copyright() {
		return "\n\nCopyright Acme Works 2007,2009.\n\n"; //$NON-NLS-1$
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		FileTransferItem item;
		
		//if we are passed something that isnt a FileTransferItem then it is
		//not 'displayable', so fill out the bits of the JLabel that are
		//required and then just return here
		setOpaque(true);
		
		if (!(value instanceof FileTransferItem)) {
			// Non-item values keep whatever colours, border and icon the label last held.
			setText(value.toString());
			getAccessibleContext().setAccessibleName(value.toString());
			return this;
		} else {
			item = (FileTransferItem) value;
		}
		
		//set the string to be used to identify this item
		setText(item.getItemName());
		getAccessibleContext().setAccessibleName(item.getItemName());
		
		//select the appropriate foreground and background colours
		setForeground(isSelected? list.getSelectionForeground() : list.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());

		//set the component boundary appropriately
		setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder")
				: BorderFactory.createEmptyBorder(1, 1, 1, 1));
		
		//add the icon to use for this item type
		if (item.getType() == 1 ||
				item.getType() == 5) {
			setIcon(TRCIconStore.getInstance().getIcon(85));
		} else if (item.getType() == 2) {
			setIcon(TRCIconStore.getInstance().getIcon(86));
		} else {
			setIcon(TRCIconStore.getInstance().getIcon(84));
		}
		
		return this;
	}
}
