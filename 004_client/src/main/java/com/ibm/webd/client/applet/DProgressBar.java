package com.ibm.webd.client.applet;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.border.SoftBevelBorder;

/**
 * Progress bar with a range of 0 to 10000, a white background and a
 * lowered soft bevel border, which can be advanced step by step.
 */
public class DProgressBar extends JProgressBar{

    public static final String copyright = "(c) Copyright IBM Corporation 2004";

	public DProgressBar(){
		super();

		setMinimum(0);
		setMaximum(10000);
		setBackground(Color.white);
		setPreferredSize(new Dimension(400,25));
		setVisible(true);

		Color brightest = Color.lightGray;
		Color brighter = Color.lightGray;
		Color darker = Color.gray;
		Color darkest = Color.gray;

		this.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED,
			brightest, brighter,
			darker, darkest));



	}

	public void incValue(){
		incValue(1);
	}
	
	/**
	 * Once the value equals the maximum, further calls do nothing. A step that would go past 10000
	 * is clamped by JProgressBar's model.
	 */
	public void incValue(int amount){
		
		if (getValue() != getMaximum()){		
			setValue(getValue()+amount);
		}
	}

}
