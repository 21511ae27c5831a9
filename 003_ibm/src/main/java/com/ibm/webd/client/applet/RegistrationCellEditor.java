/*
 * Cell editor for the registration table that starts on a single click and fills its shared text
 * field with the edited Field's current value each time editing begins.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Field;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RegistrationCellEditor extends DefaultCellEditor {
    public static final String copyright =
        "(c) Copyright Example Co. 2004";

    public RegistrationCellEditor() {
        super(new JTextField());

        // One click, instead of the default two, opens the editor.
        setClickCountToStart(1);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                    boolean isSelected, int row, int column) {

        // The cell value must be a Field, since its text is read straight from it.
        Field f = (Field)value;

        ((JTextField)editorComponent).setText(f.getValue());

        return editorComponent;
    }
}
