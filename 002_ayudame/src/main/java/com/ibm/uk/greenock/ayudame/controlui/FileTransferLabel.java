package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.FileTransferModel;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * 
 * Label Component added into the JList. Used as a Cell Renderer to display
 * information and controls on the file transfers of this session.
 * 
 */
public class FileTransferLabel extends JPanel implements
		ListCellRenderer {

	private static final long serialVersionUID = 1608125138383571859L;
	/**
	 * Static, so every label repaints through whichever list was passed last to setParent; it must
	 * be set before any progress, finish, cancel, hover or resize call, or those calls fail on a
	 * null list.
	 */
	private static javax.swing.JList ourJList;
	private FileTransferProgressBar progressBar;
	private JLabel nameLabel;
	private JLabel progressLabel;
	private JLabel iconLabel;
	private JLabel actionLabel;
	private FileTransferModel model;
	/**
	 * Status values: a label starts transferring and moves to finished or cancelled; itemAction
	 * and actionFocus only tell finished from not finished.
	 */
	private final int status_transfering = 0;
	private final int status_finished = 1;
	private final int status_cancelled = 2;
	private int status;
	private AccessibleContext context;

	/**
	 * Returns the copyright statement.
	 * 
	 * @return java.lang.String The copyright
	 */
	static String copyright() {
		return "\n\nCopyright Sample Works 2007,2009.\n\n";
	}

	/**
	 * Sets the ourJList.
	 * 
	 * @param ourJList
	 *            The ourJList to set
	 */
	public static void setParent(javax.swing.JList ourJList) {
		FileTransferLabel.ourJList = ourJList;
	}

	/**
	 * Creates the label for the given transfer.
	 */
	public FileTransferLabel(FileTransferModel model, boolean outgoing) {
		super();
		setLayout(new GridBagLayout());
		status = status_transfering;
		this.model = model;
		setBorder(BorderFactory.createEmptyBorder(10, 5, 8, 5));
		// A null model leaves the name blank and the progress maximum at 1, but showProgress,
		// showFinished, resizeName, itemAction and the accessible name all read the model and need
		// it set.
		if (model == null)
			nameLabel = new JLabel("");
		else
			nameLabel = new JLabel(shrink(model.getTransferFile().getName()));
		nameLabel.setOpaque(false);
		iconLabel = new JLabel();
		if (outgoing) {
			iconLabel.setIcon(TRCIconStore.getInstance().getIcon(91));
			iconLabel.getAccessibleContext().setAccessibleName(
					TRCIconStore.getInstance().getIcon(91)
							.getDescription());
		} else {
			iconLabel.setIcon(TRCIconStore.getInstance().getIcon(92));
			iconLabel.getAccessibleContext().setAccessibleName(
					TRCIconStore.getInstance().getIcon(92)
							.getDescription());
		}
		// A zero size would give a maximum of zero and a division by zero in the bar's fill width,
		// so 1 stands in. The long size is cast to int, so only sizes up to Integer.MAX_VALUE
		// bytes map to the bar correctly.
		if (model == null || model.getTransferSize() == 0)
			progressBar = new FileTransferProgressBar(0, 0, 1);
		else
			progressBar = new FileTransferProgressBar(0, 0, (int) model
					.getTransferSize());
		iconLabel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		progressBar.setOpaque(true);
		progressBar.setBorder(BorderFactory.createEmptyBorder());
		progressBar.setIgnoreRepaint(false);
		actionLabel = new JLabel();
		actionLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		actionLabel.setOpaque(false);
		actionLabel.setIcon(TRCIconStore.getInstance().getIcon(81));
		actionLabel.getAccessibleContext().setAccessibleName(
				Messages.getString("FileTransferPane.CancelButtonAccessibleName"));
		actionLabel.setFocusable(true);
		// Mouse clicks on the action label cancel a running transfer or open the folder once it
		// has finished.
		actionLabel.addMouseListener(new MouseAdapter() {
			/**
			 * Fires itemAction when mouse is clicked.
			 */
			public void mouseClicked(MouseEvent e) {
				itemAction();
			}
		});
		progressLabel = new JLabel();
		progressLabel.setOpaque(false);
		// Add the components
		add(nameLabel, new GridBagConstraints(1, 1, 3, 1, 1.0d, 0.0d,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		add(iconLabel, new GridBagConstraints(1, 3, 1, 1, 0.0d, 0.0d,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));
		add(progressBar, new GridBagConstraints(2, 3, 1, 1, 1.0d, 0.0d,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		add(progressLabel, new GridBagConstraints(1, 5, 4, 1, 1.0d,
				0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		add(actionLabel, new GridBagConstraints(3, 3, 1, 1, 0.0d, 0.0d,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));

		setOpaque(true);
		// The panel answers accessibility queries with this context, whose name is rebuilt from
		// the icon, file name and progress text on every call.
		context = new AccessibleFileTransferLabel();
	}

	/**
	 * Gets the listCellRendererComponent property (javax.swing.ListCellRenderer)
	 * value.
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// The list holds the labels themselves, so the value is cast and restyled; this instance
		// is only the renderer, and a value of another type throws ClassCastException.
		FileTransferLabel lab = (FileTransferLabel) value;
		if (isSelected == true) {
			lab.setBackground(list.getSelectionBackground());
			lab.nameLabel.setForeground(list.getSelectionForeground());
			lab.progressLabel.setForeground(list.getSelectionForeground());
		} else {
			lab.setBackground(list.getBackground());
			lab.nameLabel.setForeground(list.getForeground());
			lab.progressLabel.setForeground(list.getForeground());
		}

		return lab;
	}

	/**
	 * Names of 30 characters or more keep their first 27 characters, placed into the localized
	 * shrink pattern. Single quotes are doubled so MessageFormat prints them literally.
	 */
	private String shrink(String name) {
		if (name.length() < 30)
			return name;
		String format = Messages.getString("FileTransfer.FileLabelShrinked")
				.replaceAll("'", "''");
		Object[] params = { name.substring(0, 27) };
		Messages.getFormatter().applyPattern(format);
		return Messages.getFormatter().format(params);
	}

	/**
	 * Called when progress is reported by the model, updates the progress bar
	 * 
	 * @param size
	 *            long number of bytes transferred so far
	 */
	public void showProgress(long size) {
		// The old name is read before any change so the property change event carries both the
		// previous and the new text.
		String oldName = getAccessibleName();
		// The bar value is an int, so byte counts above Integer.MAX_VALUE wrap.
		progressBar.setValue((int) size);
		progressBar.setDoubleBuffered(true);
		String format;
		Object[] params;
		format = Messages.getString("FileTransfer.ProgressText").replaceAll(
				"'", "''");
		// Both the bytes done and the total go through toHigh, for example 1536 of 3145728 bytes
		// gives 1.5 KB of 3 MB in the localized pattern.
		params = new Object[] { toHigh(size), toHigh(model.getTransferSize()) };
		Messages.getFormatter().applyPattern(format);
		progressLabel.setText(Messages.getFormatter().format(params));

		ourJList.repaint();
		getAccessibleContext().firePropertyChange("AccessibleName", oldName,
				getAccessibleName());
	}

	/**
	 * Formats a byte count with one decimal, truncated rather than rounded: 1500 bytes gives
	 * 1500*10/1024 = 14, shown as 1.4 KB; 5 000 000 bytes gives 47, shown as 4.7 MB. Counts under
	 * 1024 stay whole bytes.
	 */
	private String toHigh(long size) {

		String format = null;
		Object[] params = null;
		if (size < 1024) {
			format = Messages.getString("FileTransfer.TransferSizeBytes")
					.replaceAll("'", "''");
			params = new Object[1];
			params[0] = new Long(size);
		} else if (size < 1048576) {
			format = Messages.getString("FileTransfer.TransferSizeKBytes")
					.replaceAll("'", "''");
			params = new Object[1];
			size = size * 10 / 1024;
			params[0] = new Float(((int) size) / 10f);
		} else {
			format = Messages.getString("FileTransfer.TransferSizeMBytes")
					.replaceAll("'", "''");
			params = new Object[1];
			size = size * 10 / 1048576;
			params[0] = new Float(((int) size) / 10f);
		}

		String temp = "";
		if (format != null) {
			// The formatter is shared, so pattern and format run under its lock to keep another
			// thread from swapping the pattern between the two calls. Any formatting failure
			// returns an empty string.
			synchronized (Messages.getFormatter()) {
				try {
					Messages.getFormatter().applyPattern(format);
					temp = Messages.getFormatter().format(params);
				} catch (Exception ex) {
				}
			}
		}
		return temp;
	}

	/**
	 * Called when the transfer is finished. Sets the transfer to 100% and shows
	 * the completed size.
	 * 
	 */
	public void showFinished() {
		String oldName = getAccessibleName();
		// Completion fills the bar to its maximum whatever value was last reported.
		progressBar.setValue(progressBar.getMaximum());
		progressBar.setForeground(new Color(0, 160, 0));
		progressBar.repaint();
		Object[] params = { toHigh(model.getTransferSize()) };
		String format = Messages.getString("FileTransfer.Completed")
				.replaceAll("'", "''");
		Messages.getFormatter().applyPattern(format);
		progressLabel.setText(Messages.getFormatter().format(params));
		status = status_finished;
		actionLabel.setIcon(TRCIconStore.getInstance().getIcon(87));
		// The action label is hidden once finished, even though its finished icon is set first;
		// the folder action stays reachable through actionClick.
		actionLabel.setVisible(false);
		ourJList.repaint();
		getAccessibleContext().firePropertyChange("AccessibleName", oldName,
				getAccessibleName());
	}

	/**
	 * Called when the transfer is cancelled. Colours the progress bar as
	 * cancelled and shows the cancelled text.
	 */
	public void showCancelled() {
		String oldName = getAccessibleName();
		actionLabel.setVisible(false);
		progressBar.useAlternativeColor(new Color(160, 0, 0));
		progressBar.repaint();
		progressLabel.setText(Messages.getString("FileTransfer.Cancelled"));
		status = status_cancelled;
		ourJList.repaint();
		getAccessibleContext().firePropertyChange("AccessibleName", oldName,
				getAccessibleName());
	}

	public String getFile() {
		return nameLabel.getText();
	}

	private String getAccessibleName() {
		StringBuffer name = new StringBuffer();
		name.append(iconLabel.getAccessibleContext().getAccessibleName());
		name.append(" ");
		name.append(model.getTransferFile().getName());
		name.append(" ");
		name.append(progressLabel.getText());

		return name.toString();
	}

	/**
	 * Tries to fit the file's name into the panel. Iterates through the name
	 * and cuts out enough letters that it will fit into the available space.
	 * 
	 */
	public void resizeName() {
		String fileName = model.getTransferFile().getName();
		if (fileName.length() == 0)
			return;

		// The list's visible width, less 10 pixels and never below zero, is the room for the name.
		int dx = (int) ourJList.getVisibleRect().getWidth();
		dx = Math.max(0, dx - 10);
		// This will determine the number of pixels needed for the string
		FontMetrics met = nameLabel.getFontMetrics(nameLabel.getFont());
		if (met.stringWidth(fileName) > dx) { // Check if we actually need to
			// shrink the name
			// Iterate through the string, adding one char at a time
			// and check for stringwidth > available. If it is, go back and
			// truncate one char off, and redraw to the label
			for (int task = 1; task < fileName.length(); task++) {
				Object[] params = { fileName.substring(0, task) };
				String format = Messages.getString(
						"FileTransfer.FileLabelShrinked").replaceAll("'", "''");
				Messages.getFormatter().applyPattern(format);
				if (met.stringWidth(Messages.getFormatter().format(params)) > dx) {
					params[0] = fileName.substring(0, task - 1);
					Messages.getFormatter().applyPattern(format);
					format = Messages.getFormatter().format(params);
					nameLabel.setText(format);

					return;
				}
			}
		} else
			nameLabel.setText(fileName);
	}

	/**
	 * Opens the transfer folder when finished, otherwise aborts the transfer.
	 */
	public void itemAction() {
		if (status == status_finished) {
			// Finished, show the directory
			SessionModel.INSTANCE.showFileTransferFolder();
		} else {
			// Cancel the transfer
			model.abortTransfer();
		}
	}

	/**
	 * Runs the item action if the click sits within the action label.
	 * 
	 * @param x
	 * @param y
	 */
	public void actionClick(int x, int y) {
		// Coordinates are tested against the action label's bounds in this panel with strict
		// bounds, so a click on the exact edge does nothing.
		if (x > actionLabel.getX()
				&& x < actionLabel.getX() + actionLabel.getWidth()
				&& y > actionLabel.getY()
				&& y < actionLabel.getY() + actionLabel.getHeight())
			itemAction();
	}

	/**
	 * Updates the action label's icon depending on whether the mouse is over it.
	 * 
	 * @param x
	 * @param y
	 * @param focus
	 */
	public void actionFocus(int x, int y, boolean focus) {
		// Check if mouse hovers over button, if so, show the hover image
		if (x > actionLabel.getX()
				&& x < actionLabel.getX() + actionLabel.getWidth()
				&& y > actionLabel.getY()
				&& y < actionLabel.getY() + actionLabel.getHeight()) {
			// Finished labels use the folder icons and others the cancel icons; focus picks the
			// hover variant.
			if (status == status_finished) {
				if (focus == true)
					actionLabel.setIcon(TRCIconStore.getInstance().getIcon(89));
				else
					actionLabel.setIcon(TRCIconStore.getInstance().getIcon(90));
			} else {
				if (focus == true)
					actionLabel.setIcon(TRCIconStore.getInstance().getIcon(93));
				else
					actionLabel.setIcon(TRCIconStore.getInstance().getIcon(94));

			}
			ourJList.repaint();
		} else {
			// Mouse has left the button, reset image
			if (status == status_finished)
				actionLabel.setIcon(TRCIconStore.getInstance().getIcon(87));
			else
				actionLabel.setIcon(TRCIconStore.getInstance().getIcon(81));
			ourJList.repaint();
		}
	}

	public AccessibleContext getAccessibleContext() {
		return context;
	}

	/**
	 * A flat context: no children, index 0 in the parent and an empty state set, so screen readers
	 * get one label built from the file name and progress text.
	 */
	protected class AccessibleFileTransferLabel extends AccessibleContext
			implements Accessible {

		@Override
		public AccessibleContext getAccessibleContext() {
			return this;
		}

		@Override
		public Accessible getAccessibleChild(int index) {
			return null;
		}

		@Override
		public int getAccessibleChildrenCount() {
			return 0;
		}

		@Override
		public int getAccessibleIndexInParent() {
			return 0;
		}

		@Override
		public AccessibleStateSet getAccessibleStateSet() {
			return new AccessibleStateSet();
		}

		@Override
		public Locale getLocale() throws IllegalComponentStateException {
			return FileTransferLabel.this.getLocale();
		}

		public String getAccessibleName() {
			return FileTransferLabel.this.getAccessibleName();
		}

		@Override
		public AccessibleRole getAccessibleRole() {
			return AccessibleRole.LABEL;
		}

		@Override
		public String getAccessibleDescription() {
			StringBuffer desc = new StringBuffer();
			desc.append(iconLabel.getAccessibleContext()
					.getAccessibleName());
			desc.append(".");
			desc.append(progressLabel.getText());

			return desc.toString();
		}
	}

}
