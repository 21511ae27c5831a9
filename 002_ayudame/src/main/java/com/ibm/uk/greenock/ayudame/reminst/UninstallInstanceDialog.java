package com.ibm.uk.greenock.ayudame.reminst;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class represents a dialog displaying a list of installed instances
 * from which instances can be selected for uninstall.
 */
public class UninstallInstanceDialog
{
    // MEMBERS
    /**
     * The dialog object
     */
    private JDialog dialog;

    /**
     * The dialog's content pane
     */
    private JPanel contentPane;

    /**
     * The information label
     */
    private JLabel infoLabel;

    /**
     * The instance list
     */
    private JList list;

    /**
     * The list model
     */
    private DefaultListModel listModel;

    /**
     * The 'OK' button
     */
    private JButton okButton;

    /**
     * The format used to display instance install dates
     */
    private DateFormat dateFormat;

    /**
     * The parent frame of the dialog
     */
    private Frame owner;

    /**
     * The list of instances found.
     */
    private List installedInstances;

    // Methods
    static String copyright()
    {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * Constructor
     * 
     * @param frame the dialog's parent
     * @param installedInstances The list of installed instances.
     */
    public UninstallInstanceDialog(Frame frame,
            List installedInstances)
    {
        // Set instance variables
        this.owner = frame;
        // The list is read only when the model is first built. Changes made to it after the dialog
        // is first shown are not reflected.
        this.installedInstances = installedInstances;
    }

    /**
     * Gets the uninstallation dialog.
     *
     * @return The uninstallation dialog.
     */
    private JDialog getDialog()
    {
        if (dialog == null)
        {
            // Create the dialog
            dialog = new JDialog(owner, Messages
                    .getString("UninstallInstanceDialog.DialogTitle"),
                    true);
            dialog.getAccessibleContext().setAccessibleName(Messages
                    .getString("UninstallInstanceDialog.DialogAccessibleName")); //$NON-NLS-1$
            // Set other dialog properties
            dialog.setContentPane(getContentPane());
            // DO_NOTHING hands closing to the listener. Unlike OK, that listener hides the dialog
            // whatever the selection state.
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Closing is handled by the window listener.
            dialog.addWindowListener(new WindowAdapter()
            {
                // Closing the window clears the current selection, so callers receive an empty
                // selection from getSelectedInstanceIndexes when OK was not pressed.
                public void windowClosing(WindowEvent e)
                {
                    // Clear the selection and close the dialog
                    getList().clearSelection();
                    getDialog().setVisible(false);
                }
            });
            // Match window to contents (i.e. set the size) and locate relative to parent window.
            dialog.pack();
            // Initialisation runs after the widgets exist, so the OK button starts disabled even
            // if it was built earlier.
            dialog.setLocationRelativeTo(owner);
            // Initialise the dialog
            initialize();
        }
        // Return the dialog
        return dialog;
    }

    /**
     * Initialises the dialog to a known state.
     */
    private void initialize()
    {
        // OK should be disabled until something is selected.
        getOkButton().setEnabled(false);
    }

    /**
     * Gets the content pane.
     *
     * @return The content pane.
     */
    private JPanel getContentPane()
    {
        if (contentPane == null)
        {
            // Create the panel
            contentPane = new JPanel(new GridBagLayout());
            // Add widgets
            contentPane.add(getInfoLabel(),
                            new GridBagConstraints(1,
                                                   1,
                                                   1,
                                                   1,
                                                   1.0,
                                                   0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(20, 20, 5, 5),
                                                   0,
                                                   0));
            // The list fills its cell but has zero vertical weight. The empty panel in the row
            // below takes the extra height instead.
            contentPane.add(getList(),
                            new GridBagConstraints(1,
                                                   3,
                                                   1,
                                                   1,
                                                   1.0,
                                                   0.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(5, 20, 5, 5),
                                                   0,
                                                   0));
            // Add blank panel to take up extra space (hack).
            contentPane.add(new JPanel(), new GridBagConstraints(1,
                                                                 4,
                                                                 1,
                                                                 1,
                                                                 1.0,
                                                                 1.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.BOTH,
                                                                 new Insets(5, 20, 20, 5),
                                                                 0,
                                                                 0));
            // Add OK button
            contentPane.add(getOkButton(),
                            new GridBagConstraints(3,
                                                   1,
                                                   1,
                                                   4,
                                                   0.0,
                                                   0.0,
                                                   GridBagConstraints.NORTHEAST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(20, 5, 20, 20),
                                                   0,
                                                   0));
        }
        // Return the content-pane
        return contentPane;
    }

    /**
     * Gets the information label for the uninstall dialog.
     *
     * @return The information label.
     */
    private JLabel getInfoLabel()
    {
        if (infoLabel == null)
        {
            // Label text
            infoLabel = new JLabel(Messages.getString("UninstallInstanceDialog.LabelText")); //$NON-NLS-1$
        }
        // Return the label
        return infoLabel;
    }

    /**
     * Gets the instance list for the uninstall dialog.
     *
     * @return The list.
     */
    private JList getList()
    {
        // The model is built before the list, so the list is never attached to an empty model.
        if (list == null)
        {
            // Create the list
            list = new JList(getListModel());
            // Several instances may be chosen at once, so callers receive an index array rather
            // than a single index.
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            list.setCellRenderer(new InstanceCellRender());
            // Set the border to 1-pixel solid black line.
            list.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
            // Add list selection listener.
            list.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Check that enough selections/options have been selected.
                    checkSelection();
                }
            });
        }
        // Return the list
        return list;
    }

    /**
     * Gets the model for the instance list.
     *
     * @return The list model.
     */
    private DefaultListModel getListModel()
    {
        // A null installedInstances would fail here on first display.
        if (listModel == null)
        {
            // Add each item
            listModel = new DefaultListModel();
            // The model copies the instance list once, in order. Selected indices therefore match
            // positions in the installedInstances list that was passed in.
            for (Iterator iter = installedInstances.iterator(); iter.hasNext();)
            {
                listModel.addElement(iter.next());
            }
        }
        // Return the model
        return listModel;
    }

    /**
     * Gets the 'Ok' button for the dialogue.
     *
     * @return The 'Ok' button.
     */
    private JButton getOkButton()
    {
        if (okButton == null)
        {
            // Create the button
            okButton = new JButton(Messages.getString("UninstallInstanceDialog.OkButton")); //$NON-NLS-1$
            okButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("UninstallInstanceDialog.OkButtonAccessibleName")); //$NON-NLS-1$
            // The fixed size matches the progress dialog's buttons regardless of the label text.
            okButton.setPreferredSize(new Dimension(100, 22));
            // Add listener for 'Ok' button press.
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Close dialogue
                    getDialog().setVisible(false);
                }
            });
        }
        // Return the button
        return okButton;
    }

    /**
     * Gets the date format
     * 
     * @return The date format.
     */
    private DateFormat getDateFormat()
    {
        // The format is created once and reused for every tooltip, following the locale at first
        // use.
        if (dateFormat == null)
        {
            // Create the relevent date format
            Locale locale = Messages.getLocale();
            // The medium style is taken from the application's message locale when one is set, and
            // from the JVM default otherwise.
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, (null == locale ? Locale.getDefault() : locale));
        }
        // Return the format
        return dateFormat;
    }

    /**
     * Sets whether the dialogue is visible, or not.
     * 
     * @param visible Set 'true' to make visible, 'false' otherwise.
     */
    public void setVisible(boolean visible)
    {
        getDialog().setVisible(visible);
    }

    /**
     * Gets selected instance indexes.
     * 
     * @return The indexes of the selected instances.
     */
    public int[] getSelectedInstanceIndexes()
    {
        // The indices refer to positions in the constructor's instance list. An empty array means
        // nothing was selected, including when the dialog was closed without OK.
        return getList().getSelectedIndices();
    }

    /**
     * Checks selection/options selected and adjusts dialog state.
     */
    private void checkSelection()
    {
        // Need to run on the event dispatch thread - so used a runnable.
        SwingUtilities.invokeLater(new Runnable()
        {
            // This is deferred to the EDT so it reads the selection after it settles.
            // Multiple-interval selection can fire several events during one gesture.
            public void run()
            {
                // If one or more selected, enable OK, otherwise, disable.
                if ((getList().getSelectedIndices() != null)
                        && (getList().getSelectedIndices().length > 0))
                {
                    // OK is enabled only while at least one instance is selected. Without this
                    // guard, OK would return an empty selection exactly as the close box does.
                    getOkButton().setEnabled(true);
                }
                else
                {
                    getOkButton().setEnabled(false);
                }
            }
        });
    }

    /**
     * This class is a custom cell-render for the instance list, that displays a tool-tip
     * with the install date (in a human-readable form).
     */
    private class InstanceCellRender
            extends DefaultListCellRenderer
    {
        // Methods
        /**
         * {@inheritDoc}
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean
                cellHasFocus)
        {
            // Each item is expected to be a String array.
            String[] instStrings = (String[])value;
            // Get regular render component
            JLabel labelItem = (JLabel)(super.getListCellRendererComponent(list, instStrings[0], index, isSelected,
                    cellHasFocus));
            // Add the date in human-readable form (in the relevant locale) as a tool tip
            if (labelItem != null)
            {
                // Get instance install date from item 3 of the array. Format is yyyyMMdd.
                DateFormat df = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
                // The parser is recreated for each rendered cell. SimpleDateFormat is not
                // thread-safe, and a local instance avoids sharing it.
                try
                {
                    // The stored date is item index 2 and is expected as yyyyMMdd, for example
                    // "20080315". It is reformatted in the medium style of the messages locale.
                    // Text that does not parse is shown unchanged.
                    labelItem.setToolTipText(getDateFormat().format(df.parse(instStrings[2])));
                }
                catch (ParseException pe)
                {
                    // Just output the raw date string
                    labelItem.setToolTipText(instStrings[2]);
                }
            }
            // Set the accessible name to the installation name
            labelItem.getAccessibleContext().setAccessibleName(instStrings[0]);
            list.getAccessibleContext().setAccessibleName(instStrings[0]);
            // Each list element must be a String array with at least 3 entries. Index 0 is the
            // display and accessible name, and index 2 is the date.
            return labelItem;
        }
    }
}
