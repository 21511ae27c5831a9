/*
 * Renders every cell of the registration table from a Field object. Column 0 shows the label, or
 * the name when the label is null or empty. Column 1 shows a localized required or optional word,
 * and column 2 shows the value, with password fields masked. Only the value column follows the
 * table's selection colours; the other columns are black on light grey. Focus adds the
 * look-and-feel highlight border and, for editable cells, the focus colours, and each non-null
 * cell gets a tooltip saying whether its field is required.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.Field;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class RegistrationCellRenderer extends DefaultTableCellRenderer {
    public static final String copyright =
        "(c) Copyright Example Co. 2004";

    public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {

        // Column 2 is the value column, the only one meant to look like an input area.
        if (column == 2) {
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
        } else {
            super.setForeground(Color.black);
            super.setBackground(Color.lightGray);
        }

        // Focus handling runs after the base colours, so the focus colours override selection
        // colours on an editable cell.
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            if (table.isCellEditable(row, column)) {
                super.setForeground(UIManager
                                .getColor("Table.focusCellForeground"));
                super.setBackground(UIManager
                                .getColor("Table.focusCellBackground"));
            }
        } else {
            setBorder(noFocusBorder);
        }

        Field f = (Field)value;
        // A null value skips the tooltip update and renders an empty cell.
        if (value != null) {
            String lead, label;
            lead = f.isRequired()?"field_x_is_required":"field_x_is_not_required";
            label = (f.getLabel() != null && f.getLabel().length() > 0)?f.getLabel():f.getName();
            this.setToolTipText(DMessages.getMessage(lead,label));

            switch (column) {
            case 0:
                setValue(label);
                break;
            case 1:
                setValue(f.isRequired()?DMessages.getString("required"):DMessages.getString("optional"));
                break;
            case 2:
                // no value entered yet
                if (f.getValue() == null) {
                    setValue("");
                    break;
                }
                // A name with "assword" anywhere after its first character, such as
                // "userPassword", is masked: replaceAll with the pattern "." turns each character
                // into "*", so "abc" shows as "***".
                if (f.getName().indexOf("assword") > 0) {
                    // hide the user password
                    setValue(f.getValue().replaceAll(".", "*"));
                } else {
                    setValue(f.getValue());
                }
                break;
            default:
                setValue("");
                break;
            }
        } else {
            setValue("");
        }

        return this;
    }

    public static void main(String args[]) {
    }
}
