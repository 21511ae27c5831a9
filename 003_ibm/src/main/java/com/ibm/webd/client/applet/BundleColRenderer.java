/*
 * Renders a DBundle cell as its name text. The description becomes the tooltip only when the
 * rendered text is at least as wide as the column. Otherwise the tooltip is cleared and the
 * description goes to the accessible context instead.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMessages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BundleColRenderer extends DefaultTableCellRenderer
{
    public static final String copyright = "(c) Copyright Example Corporation 2004";

    public BundleColRenderer()
    {
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        DBundle bnd = (DBundle)value;
        super.getTableCellRendererComponent(table,bnd == null ? null : ((DBundle)bnd).getName(),isSelected,hasFocus,row,column);
        // A null cell keeps the empty text set by super and returns before any tooltip work.
        if (value == null)
            return this;
        // The column is looked up by its header title, so this key must match the header that
        // BundleTableModel gives its column 1.
        if (getPreferredSize().width >= table.getColumn(DMessages.getString("bundle")).getWidth())
            setToolTipText(((DBundle)bnd).getDescr());
        else
        {
            setToolTipText("");
            getAccessibleContext().setAccessibleDescription(((DBundle)bnd).getDescr());
        }
        return this;
    }

}
