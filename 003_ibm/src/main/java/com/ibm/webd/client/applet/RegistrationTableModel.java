/*
 * Adapts a growing list of Field objects to a Swing table with one row per field and three
 * localized columns. getValueAt hands the whole Field to every column, so the renderers decide
 * what each cell shows. Only the value column accepts edits, and setValueAt writes the edited
 * String back into the Field. add and addAll fire no event, so callers must call finishAdds once
 * they are done adding for the table to repaint. requiredFieldsHaveValues then checks the edited
 * fields.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.Field;

import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class RegistrationTableModel extends DefaultTableModel {

    /**
     * Rows in insertion order; every read casts an element to Field, so anything else added here
     * fails when the row is read.
     */
    Vector fields = new Vector();

    /**
     * Header texts are looked up once, when the class loads; position 2 is the value column and
     * must stay in step with VALUE_COLUMN.
     */
    static String[] columnIDs = { DMessages.getString("field"), 
                                  DMessages.getString("required"),
                                  DMessages.getString("value"), 
                                  };
    private static final int VALUE_COLUMN = 2;

	/**
	 * Appends without notifying listeners; call finishAdds afterwards so the table picks up the
	 * new rows.
	 */
	public void addAll(Collection fields) {
		this.fields.addAll(fields);
	}

	public void add(Field f) {
		fields.add(f);
	}

	public void addTableModelListener(TableModelListener listener) {
		super.addTableModelListener(listener);
	}

	/**
	 * A TableModelEvent built from the model alone marks all rows as changed, so the JTable
	 * re-reads the row count and every cell.
	 */
	public void finishAdds() {
        fireTableChanged( new TableModelEvent(this));
	}

	/**
	 * Notifies at once, because an emptied list leaves fewer rows than the table may still show.
	 */
	public void clear() {
		fields.clear();
		finishAdds();
	}

	/**
	 * Stops at the first required field whose value is null or has length 0. Fields that are not
	 * required never fail the check, and an empty list returns true.
	 */
	public boolean requiredFieldsHaveValues() {
		for (int i=0; i<fields.size(); i++) {
			Field f = (Field) fields.get(i);
			if (f.isRequired() && (f.getValue() == null || f.getValue().length() < 1)) {
				return false;
			}
		}
		return true;
	}

	public int getColumnCount() {
		return columnIDs.length;
	}

	/**
	 * An index outside the header array falls back to DefaultTableModel's generated column names.
	 */
	public String getColumnName(int colslot) {
		if (columnIDs == null ||
			colslot >= columnIDs.length ||
			colslot < 0) {
			return super.getColumnName( colslot);
		} else {
			return columnIDs[colslot];
		}
	} // getColumnName

	/**
	 * A null list is reported as zero rows.
	 */
	public int getRowCount() {
		if (fields == null) return 0;
		return fields.size();
	} // end getRowCount

	/**
	 * The column index is ignored: each column of a row gets the same Field object.
	 */
	public Object getValueAt(int rowslot, int colslot) {
		return (Field) this.fields.get( rowslot);
	} // ...getValueAt()

	/**
	 * With VALUE_COLUMN = 2, columns 0 and 1 are read-only and only column 2 is editable.
	 */
	public boolean isCellEditable(int rowslot, int colslot) {
		// Only the value column is editable.
		if(colslot!=VALUE_COLUMN)
			return false;
		return true;
	} // ...isCellEditable()

	/**
	 * Writes to other columns are dropped silently. The cell value is cast to String, so an editor
	 * that returns any other type throws ClassCastException here.
	 */
	public void setValueAt(Object cellValue, int rowslot, int colslot) {
		if( colslot != VALUE_COLUMN) return;
		Field f = (Field) this.fields.get(rowslot);
		String value = (String) cellValue;
		f.setValue( value);
	}


    // CellEditor-style methods ....
    public Object getCellEditorValue() {
       return null;
    }
    public boolean isCellEditable(EventObject anEvent){
        return true;
    }
    public boolean shouldSelectCell(EventObject anEvent){
        return true;
    }

    /**
     * Standalone demo with four required fields. The shared renderer draws all three columns, and
     * RegistrationCellEditor edits the value column.
     */
    public static void main(String[] args) {
        JFrame jf = new JFrame();
        jf.setSize(400,300);
        RegistrationTableModel jtm = new RegistrationTableModel();
        Field name = new Field();
        name.setLabel("Nombre");
        name.setName("name");
        name.setRequired(true);
        jtm.add(name);
        Field email = new Field();
        email.setLabel("Direcion de E-carta");
        email.setName("email");
        email.setRequired(true);
        jtm.add( email);
        Field pwd = new Field();
        pwd.setLabel("Contraseña");
        pwd.setName("password");
        pwd.setRequired(true);
        jtm.add( pwd);
        Field cpwd = new Field();
        cpwd.setLabel("Confirmar Contraseña");
        cpwd.setName("confPassword");
        cpwd.setRequired(true);
        jtm.add( cpwd);
        JTable jt = new JTable( jtm);
        RegistrationCellRenderer render = new RegistrationCellRenderer();
        // Columns are found by their header text, so these lookups must use the same DMessages
        // keys as columnIDs.
        jt.getColumn( DMessages.getString("field")).setCellRenderer(render);
        jt.getColumn( DMessages.getString("required")).setCellRenderer(render);
        TableColumn valueCol = jt.getColumn( DMessages.getString("value"));
        valueCol.setCellRenderer( render);
        valueCol.setCellEditor( new RegistrationCellEditor());
        jf.getContentPane().add( new JScrollPane(jt));
        jf.setVisible(true);

        try {
            Thread.sleep(0);
        } catch (InterruptedException ie) {
        }
    }
}
