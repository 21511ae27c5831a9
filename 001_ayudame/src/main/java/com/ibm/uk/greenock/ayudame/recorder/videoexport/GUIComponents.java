/*
 * Builds and owns the exporter's main window. Its content pane is a card layout holding an options
 * card, made of Input, Process and Export tabs above a GO button, and a progress card. One
 * ParametersBean is created in the constructor and shared with every panel, and each panel is
 * registered back into the bean. Panels are created lazily and cached. GO validates the bean,
 * shows the progress card and hands the bean to the VideoExporter to start transcoding, and
 * togglePanel flips between the two cards.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GUIComponents {

	private JFrame mainFrame;
	private JPanel mainContentPane;
	private JTabbedPane tabbedPane;
	private ExportPanel exportPanel;
	private InputPanel inputPanel;
	private ProcessPanel processPanel;
	
	private JPanel goPanel;
	private JPanel optionsPanel;
	private ProgressPanel progressPanel;
	private JButton goButton;
	private CardLayout cardLayout;
	
	private ParametersBean params;
	
	private VideoExporter parent;
	
	/**
	 * The panels are built eagerly here so the bean holds them before any window exists.
	 * cardLayout is assigned afterwards, which is safe because only getMainContentPane uses it.
	 */
	public GUIComponents(VideoExporter parent) {
		this.parent = parent;
		params = new ParametersBean();
		ParametersBean pb = params;
		pb.setInputPanel(getInputPanel());
		pb.setProcessPanel(getProcessPanel());
		pb.setExportPanel(getEncodePanel());
		pb.setProgressPanel(getProgressPanel());
		cardLayout = new CardLayout();
	}

	/**
	 * This method initializes mainFrame	
	 * 	
	 * @return javax.swing.JFrame
	 */
	public JFrame getMainFrame() {
		if(mainFrame == null) {
			mainFrame = new JFrame("Video Exporter");
            mainFrame.setContentPane(getMainContentPane());
            mainFrame.pack();
            //Center the window on the screen
            Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle frameDimension = mainFrame.getBounds();
            // Centres the packed frame: with a 1280-pixel-wide screen and a 430-pixel-wide frame,
            // x = (1280 - 430) / 2 = 425.
            mainFrame.setLocation((screenDimension.width - frameDimension.width)/2,(screenDimension.height - frameDimension.height)/2);
		}
		return mainFrame;
	}
	
	public JPanel getMainContentPane() {
		if(mainContentPane == null) {
			// Depends on cardLayout from the constructor; the options card is added first and the
			// progress card second.
			mainContentPane = new JPanel(cardLayout);
			mainContentPane.setPreferredSize(new Dimension(420,250));
			mainContentPane.setOpaque(true);
			mainContentPane.setBackground(new Color(232,234,241));
			mainContentPane.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			// The card names are registered here, but the navigation below uses last and next
			// rather than these names.
			mainContentPane.add(getOptionsPanel(),"options");
			mainContentPane.add(getProgressPanel(),"progress");
		}
		return mainContentPane;
	}
	
	public JPanel getOptionsPanel() {
		if(optionsPanel == null) {
			optionsPanel = new JPanel(new BorderLayout());
			optionsPanel.add(getTabbedPane(),BorderLayout.CENTER);
			optionsPanel.add(getGoPanel(),BorderLayout.SOUTH);
		}
		return optionsPanel;
	}
	
	public JTabbedPane getTabbedPane() {
		if(tabbedPane == null) {
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			tabbedPane.add(" Input ",getInputPanel());
			tabbedPane.add(" Process ",getProcessPanel());
			tabbedPane.add(" Export ",getEncodePanel());
		}
		return tabbedPane;
	}
	
	public InputPanel getInputPanel() {
		if(inputPanel == null) {
			inputPanel = new InputPanel(params);
		}
		return inputPanel;
	}
	
	public ProcessPanel getProcessPanel() {
		if(processPanel == null) {
			processPanel = new ProcessPanel(params);
		}
		return processPanel;
	}
	
	public ExportPanel getEncodePanel() {
		if(exportPanel == null) {
			exportPanel = new ExportPanel(params);
		}
		return exportPanel;
	}
	
	public JPanel getGoPanel() {
		if(goPanel == null) {
			goPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			goPanel.setBorder(BorderFactory.createEmptyBorder(2,5,2,15));
			goPanel.add(getGoButton());
		}
		return goPanel;
	}
	
	public JButton getGoButton() {
		if(goButton == null) {
			goButton = new JButton("GO!");
			goButton.setPreferredSize(new java.awt.Dimension(70,23));
			goButton.setOpaque(true);
			goButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
				    try {
						// If isValid returns false, nothing happens here; a VideoExportException
						// is instead shown as a message dialog over the window.
						if(params.isValid()) {
				        	// The progress card was added last, so last() shows it before
				        	// transcoding starts.
				        	cardLayout.last(getMainContentPane());
				        	parent.startTranscoding(params);
				        }
				    }
				    catch(VideoExportException vee) {
				        JOptionPane.showMessageDialog(getMainContentPane(),vee.getMessage());
				    }
				}
			});
		}
		return goButton;
	}

	public ProgressPanel getProgressPanel() {
		if(progressPanel == null) {
			// Also receives the VideoExporter, unlike the option panels, which get only the bean.
			progressPanel = new ProgressPanel(params,parent);
		}
		return progressPanel;
	}
	
	public void togglePanel() {
		// Reads the mainContentPane field directly, so getMainContentPane must already have run.
		// next wraps from the progress card back to the options card.
		cardLayout.next(mainContentPane);
	}
	
}
