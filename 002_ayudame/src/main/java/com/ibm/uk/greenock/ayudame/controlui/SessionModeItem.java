package com.ibm.uk.greenock.ayudame.controlui;

import javax.swing.ImageIcon;

/**
 * Specific class used to identify different items that should be added to the
 * Session mode combo box list. Showing the combo box items renders the label
 * of this class on screen.
 */
public class SessionModeItem
{
    /**
     * Combo box item: toString() returns the label, so the combo box renders that text. The id and
     * icon are carried for the code that handles the selection.
     */
    private int sessionModeId;
    private String label = ""; //$NON-NLS-1$
    private ImageIcon itemIcon;

    static String copyright()
    {
        String copyrightText;
        copyrightText = "\n\nCopyright Example Corp. 2007,2009.\n\n";
        return copyrightText;
    }

    /**
     * JComboBox's default renderer uses toString(), so changing this changes the displayed text.
     */
    public String toString()
    {
        return label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getSessionModeId()
    {
        return sessionModeId;
    }

    public void setSessionModeId(int sessionModeId)
    {
        this.sessionModeId = sessionModeId;
    }

    public void setItemIcon(ImageIcon icon)
    {
        itemIcon = icon;
    }

    public ImageIcon getItemIcon()
    {
        return itemIcon;
    }
}
