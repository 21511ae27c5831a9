package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthRegistryEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**This class implements the behaviour of a custom cell render
 * appropriate to be used in the listboxes of the settings panel,
 * that show the results of a registry map.
 */
public class RegistryRequestCellRender extends JLabel 
implements ListCellRenderer{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 
	 * @return A string with the copyright data for this class.
	 */
	static String copyright(){
		return "\n\nCopyright Sample Vendor 2007,2009.\n\n";
	}

	private JLabel requestNameLabel, requestKeyLabel,
		requestHowManyLabel;
	
	/**
	 * Creates a cell render for registry request lists
	 */
	public RegistryRequestCellRender(){
		super();
		this.setLayout(new GridBagLayout());
		this.setOpaque(true);
		this.setBackground(Color.WHITE);
		this.requestNameLabel = new JLabel();
		this.requestKeyLabel = new JLabel();
		this.requestHowManyLabel = new JLabel();
		requestKeyLabel.setForeground(Color.GRAY);
		requestHowManyLabel.setForeground(Color.GRAY);
		GridBagConstraints constraints = new GridBagConstraints(1, 1,
			3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(2, 2, 2, 2), 0, 0);
		GridBagConstraints kconstraints = new GridBagConstraints(1, 3,
			1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(2, 2, 2, 2), 0, 0);
		GridBagConstraints nconstraints = new GridBagConstraints(3, 3,
			1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(2, 2, 2, 2), 0, 0);
		this.add(requestNameLabel, constraints);
		this.add(requestKeyLabel, kconstraints);
		this.add(requestHowManyLabel, nconstraints);
		// The fixed preferred height of 40 pixels sets the list row height.
		this.setPreferredSize(new Dimension(30, 40));
	}
	
	/**
	 * Paints the information when the component is being rendered
	 */
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		// Empty cells, such as those rendered for String[] values, get no separator line.
		if((requestNameLabel.getText() == null) || 
			(requestNameLabel.getText().equals("")))
			return;
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.LIGHT_GRAY);
		// Draws a one pixel separator along the bottom edge of each filled cell.
		g2.drawLine(1, this.getHeight() - 1, this.getWidth() - 1, 
			this.getHeight() - 1);
		
	}
	
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Any value that is not a String[] is cast to ForthRegistryEnum[] below; other types throw
		// ClassCastException.
		if(value instanceof String[]){
			// a String[] value is rendered as an empty cell
			this.requestNameLabel.setText("");
			this.requestKeyLabel.setText("");
			this.requestHowManyLabel.setText("");
			this.setBorder(BorderFactory.createEmptyBorder());
			this.setBackground(Color.WHITE);
			return this;
		}
		// The array must have at least two slots. The count adds up the responses of both entries,
		// and the key shown comes from the second entry when both are present. For example, 2 and
		// 3 responses display "5".
		ForthRegistryEnum[] enums = (ForthRegistryEnum[])value;
		// The name label therefore always receives null from this path.
		String name = null;
		String val = null;
		int key = 0;
		if(enums[0] != null){
			key += enums[0].getResponses().length;
			val = enums[0].getKey();
		}if(enums[1] != null){
			key += enums[1].getResponses().length;
			val = enums[1].getKey();
		}
		this.updateValues(name, val, String.valueOf(key), isSelected, cellHasFocus);
		return this;
	}
	
	/**Updates the labels of the cell render with the specified values
	 * @param name The name of the label
	 * @param key The value associated to the label.
	 * @param number The number of responses this entry represents
	 * @param selected The component is selected
	 * @param hasFocus The component has the focus
	 */
	private void updateValues(String name, String key, String number,
		boolean selected, boolean hasFocus){
		this.requestNameLabel.setText(name);
		this.requestKeyLabel.setText(key);
		this.requestHowManyLabel.setText(number);
		// The focus border is only shown on unselected cells; otherwise a 1 pixel empty border
		// keeps the size the same.
		this.setBorder(hasFocus && !selected ? 
			UIManager.getBorder("List.focusCellHighlightBorder") :
			BorderFactory.createEmptyBorder(1, 1, 1, 1));
		this.setBackground(selected ? 
			new Color(0, 0, 240, 40) : Color.WHITE);
	}
}
