/*
 * Builds a form with one labelled input per RelaySessionDetailItem, and on OK copies the typed
 * text back into the items, refusing to close while any field is blank. The constructors store the
 * array and build the content pane through getters that each create their panel once. The OK and
 * Cancel listeners record which button closed the dialog in buttonHitted and dispose it. The
 * details array is state shared by the panel builder and the OK listener: dataFields is sized from
 * it and walked in step, so slot i always belongs to details[i]. Callers read getButtonHitted and
 * the items once the dialog has closed.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.RelaySessionDetailItem;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class RelaySessionCreateDialog extends JDialog
{
	public static final int CANCEL = 0;
	public static final int OK = 1;
	
	/**
	 * Starts as CANCEL, so closing the window from its frame instead of a button still reports
	 * CANCEL.
	 */
	private int buttonHitted = CANCEL;
	private JPanel jContentPane = null;
	private JPanel labelPanel = null;
	private JPanel detailsPanel = null;
	private RelaySessionDetailItem[] details;
	private JPanel buttonsPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JComponent dataFields[] = null;

	public RelaySessionCreateDialog(RelaySessionDetailItem[] details)
	{
		// No owner and no modal flag, so the dialog is modeless and showing it does not block the
		// caller.
		super();
		initialize(details);
	}
	
	public RelaySessionCreateDialog(Frame owner, RelaySessionDetailItem[] details)
	{
		// Modal with an owner, so setVisible(true) blocks until one of the buttons disposes the
		// dialog.
		super(owner, true);
		initialize(details);
	}
	
	private void initialize(RelaySessionDetailItem[] details)
	{
		// Must be stored before getJContentPane runs, because getDetailsPanel reads details.length
		// to size dataFields.
		this.details = details;
		
		this.setTitle(Messages.getString("RelaySessionCreateDialog.DialogTitle"));
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		this.getAccessibleContext().setAccessibleName(Messages.getString("RelaySessionCreateDialog.DialogAccessibleName"));
		// Relies on the content pane built two lines above: getButtonsPanel creates okButton
		// there, so moving this line earlier would pass null and Enter would not trigger OK.
		this.getRootPane().setDefaultButton(okButton);
		
		this.pack();
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}
	
	private JPanel getJContentPane()
	{
		if(jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));

			jContentPane.add(getLabelPanel());
			jContentPane.add(getDetailsPanel());
			jContentPane.add(getButtonsPanel());
		}
		
		return jContentPane;
	}
	
	private JPanel getLabelPanel()
	{
		if(labelPanel == null)
		{
			labelPanel = new JPanel();
			
			JLabel sessionPromptLabel = new JLabel(Messages.getString("RelaySessionCreateDialog.DialogLabel"));
			
			labelPanel.add(sessionPromptLabel);
		}
		
		return labelPanel;
	}
	
	private JPanel getDetailsPanel()
	{
		if(detailsPanel == null)
		{
			//create the array of data fields corresponding to the length parameter
			//in the array of relaySessionDetailItems that has been passed as argument
			dataFields = new JComponent[details.length];
			
			detailsPanel = new JPanel();
			
			detailsPanel.getAccessibleContext().setAccessibleName(Messages.getString("RelaySessionCreateDialog.DetailsPanelAccessibleName"));
			
			detailsPanel.setLayout(new GridBagLayout());
			
			// countRows advances by two per item, so items land on even grid rows: three items use
			// rows 0, 2 and 4.
			int countRows = 0;
			
			//create a row per each data required         
			for(int counter = 0; counter < details.length; counter++, countRows++, countRows++)
			{
				JLabel detailLabel = new JLabel(details[counter].getTitle());
				detailLabel.getAccessibleContext().setAccessibleName(details[counter].getTitle());
				
				GridBagConstraints detailLabelConstraints = new GridBagConstraints();
				
				detailLabelConstraints.gridx = 0;
				detailLabelConstraints.gridy = countRows;
				detailLabelConstraints.insets = new Insets(5, 5, 5, 5);
				detailLabelConstraints.anchor = GridBagConstraints.WEST;
				
				detailsPanel.add(detailLabel, detailLabelConstraints);
				
				GridBagConstraints detailDataConstraints = new GridBagConstraints();
				
				detailDataConstraints.gridx = 1;
				detailDataConstraints.gridy = countRows;
				detailDataConstraints.insets = new Insets(5, 5, 5, 5);
				detailDataConstraints.anchor = GridBagConstraints.WEST;
				
				// A length up to 50 gets a single-line field as many columns wide as the length,
				// so 20 gives a 20-column field; a longer one gets a wrapping 30-column area.
				if(details[counter].getLength() <= 50)
				{
					JTextField dataField = new JTextField(details[counter].getLength());
					dataFields[counter] = dataField;
					
					detailsPanel.add(dataField, detailDataConstraints);
					
					detailLabel.setLabelFor(dataField);
					dataField.getAccessibleContext().setAccessibleName(details[counter].getTitle());
				}
				else
				{
					// Rows are length/30 + 1 in integer division: a length of 100 gives 3 + 1 = 4
					// rows, and 51 gives 1 + 1 = 2.
					JTextArea dataArea = new JTextArea((details[counter].getLength()/30 + 1), 30);
					dataArea.getAccessibleContext().setAccessibleName(details[counter].getTitle());
					dataArea.setBorder(BorderFactory.createLoweredBevelBorder());
					dataArea.setLineWrap(true);
					dataArea.setWrapStyleWord(true);
					
					dataFields[counter] = dataArea;
					
					// The area is added inside a JScrollPane, but dataFields keeps the area itself
					// so the OK listener can read its text.
					detailsPanel.add(new JScrollPane(dataArea), detailDataConstraints);
					
					detailLabel.setLabelFor(dataArea);
				}
				
			}
		}
		
		return detailsPanel;
	}
	
	private JPanel getButtonsPanel()
	{
		if(buttonsPanel == null)
		{
			buttonsPanel = new JPanel();
			
			buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("RelaySessionCreateDialog.ButtonsPanelAccessibleName"));
			
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10, 10));
			
			buttonsPanel.add(getOkButton());
			buttonsPanel.add(Box.createRigidArea(new Dimension(50,0)));
			buttonsPanel.add(getCancelButton());
		}
		
		return buttonsPanel;
	}
	
	private JButton getOkButton()
	{
		if(okButton == null)
		{
			okButton = new JButton();
			okButton.setText(Messages.getString("RelaySessionCreateDialog.OKButton"));
			
			okButton.getAccessibleContext().setAccessibleName(Messages.getString("RelaySessionCreateDialog.OKButtonAccessibleName"));
			
			okButton.addActionListener(new ActionListener()
		        {
		            public void actionPerformed(ActionEvent e)
		            {
		            	// The loop stops at the first field that is empty or only whitespace;
		            	// items before it have already received their content and keep it although
		            	// the dialog stays open.
		            	boolean fieldFilled = true;
		            	
		            	for(int i = 0; i < details.length; i++)
		    			{
		    				String fieldValue = null;

		    				// Each slot holds either a JTextField or a JTextArea, matching the
		    				// branch taken in getDetailsPanel.
		    				if(dataFields[i] instanceof JTextField)
		    				{
		    					fieldValue = ((JTextField)dataFields[i]).getText();
		    				}
		    				else
		    				{
		    					if(dataFields[i] instanceof JTextArea)
		    					{
		    						fieldValue = ((JTextArea)dataFields[i]).getText();
		    					}
		    				}
		    					
		    				if((fieldValue == null) || (fieldValue.trim().equals("")))
		    				{
		    					fieldFilled = false;
		    					break;
		    				}
		    				else
		    				{
		    					// The untrimmed text is stored and its length counted as typed, so
		    					// " ab " is saved with length 4.
		    					details[i].setContent(fieldValue);
		    					details[i].setContentLength(fieldValue.length());
		    				}
		    			}
		            	
		            	if(!fieldFilled)
		            	{
		            		JOptionPane.showMessageDialog(RelaySessionCreateDialog.this, 
                				Messages.getString("RelaySessionCreateDialog.MsgBoxErrorFillAllData"), 
                				Messages.getString("RelaySessionCreateDialog.MsgBoxErrorFillAllDataTitle"), 
                				JOptionPane.WARNING_MESSAGE);
		            	}
		            	else
		            	{
		            		// Set before closing so a caller waiting on the modal dialog sees OK
		            		// as soon as setVisible returns.
		            		buttonHitted = OK;
		            		closeDialogue();
		            	}
		            }
		        });
		}
		
		return okButton;
	}
	
	private JButton getCancelButton()
	{
		if(cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("RelaySessionCreateDialog.CancelButton"));
			
			cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("RelaySessionCreateDialog.CancelButtonAccessibleName"));
			
			cancelButton.addActionListener(new ActionListener()
					{
			            public void actionPerformed(ActionEvent e)
			            {
			            	buttonHitted = CANCEL;
			            	closeDialogue();
			            }
			        });
		}
		
		return cancelButton;
	}
	
	private void closeDialogue()
	{
		// dispose also ends a modal setVisible(true) call, returning control to the code that
		// showed the dialog.
		dispose();
	}
	
	public int getButtonHitted()
	{
		// Either OK or CANCEL; meaningful only after the dialog has closed.
		return buttonHitted;
	}
}
