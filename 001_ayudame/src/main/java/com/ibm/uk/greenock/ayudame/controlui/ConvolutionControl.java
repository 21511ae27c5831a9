package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.Kernel;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the frame and controls that trigger a new convolution of a DisplayPanel, plus the kernel
 * used for it.
 */
public class ConvolutionControl {

	public final static boolean AUTOMATIC = true;

	/**
	 * getNewInstance replaces this on every call, so getInstance returns the most recently made
	 * control, or null if none has been made.
	 */
	private static ConvolutionControl INSTANCE;

	/** The main frame */
	private JFrame mainFrame;
	/** The main content pane */
	private JPanel mainContentPane;
	/** The slider that triggers a new convolution when released */
	private JSlider slider;
	/** The checkbox controlling use of bilinear interpolation */
	private JCheckBox bilinearCheck;
	/** The checkbox controlling use of antialiasing in the convolution */
	private JCheckBox antiAliasCheck;

	private boolean useBilinear = false;
	private boolean useAntiAlias = false;

	private DisplayPanel panel;
	private Kernel kernel;

	public static ConvolutionControl getNewInstance(DisplayPanel panel) {
		INSTANCE = new ConvolutionControl(panel);
		return INSTANCE;
	}

	public static ConvolutionControl getInstance() {
		return INSTANCE;
	}

	private ConvolutionControl(DisplayPanel panel) {
		this.panel = panel;
	}

	// ////////////////////////////////
	// // Frame Elements ////////////
	// ////////////////////////////////

	/**
	 * Retrieves the main frame for the convolution control.
	 * 
	 * @return The main frame
	 */
	public JFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = new JFrame("Convolution controls");
			// Closing disposes only this frame; the instance and its cached frame remain.
			mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			mainFrame.setContentPane(getMainContentPane());
			mainFrame.pack();
		}
		return mainFrame;
	}

	/**
	 * Retrieves the main content pane to the main frame.
	 * 
	 * @return The content pane
	 */
	public JPanel getMainContentPane() {
		if (mainContentPane == null) {
			mainContentPane = new JPanel(new GridBagLayout());
			mainContentPane.setBackground(Color.WHITE);
			mainContentPane.setOpaque(true);
			// The preferred size is fixed at 400 by 90, so pack() uses it rather than the
			// components' own sizes.
			mainContentPane.setPreferredSize(new Dimension(400, 90));
			
			// set up the grid bag constraints
			GridBagConstraints sliderConstraints = new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(10,10,0,10), 0, 0);
			// The checkboxes use columns 1 and 3, each with weight 0.5, splitting the spare width
			// under the slider that spans columns 1 to 3.
			GridBagConstraints bilinearConstraints = new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(10,10,10,10), 0, 0);
			GridBagConstraints antiAliasConstraints = new GridBagConstraints(3, 3, 1, 1, 0.5, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(10,10,10,10), 0, 0);
			
			// add the components
			mainContentPane.add(getSlider(), sliderConstraints);
			mainContentPane.add(getBilinearCheck(), bilinearConstraints);
			mainContentPane.add(getAntiAliasCheck(), antiAliasConstraints);			
		}
		return mainContentPane;
	}

	/**
	 * Retrieves the slider that triggers a new convolution when released.
	 * 
	 * @return The slider
	 */
	public JSlider getSlider() {
		if (slider == null) {
			// Range 1 to 100 starting at 1; the value is not read anywhere in this class.
			slider = new JSlider(1, 100, 1);
			slider.setBackground(Color.WHITE);
			slider.setOpaque(true);
			slider.setPaintLabels(true);
			slider.addChangeListener(new ChangeListener() {
				// detect value change events
				private boolean sliderWasAdjusting;

				// Redrawing happens once, when a drag ends, and not for each intermediate value; a
				// change made without dragging, such as from the keyboard, never sets the flag and
				// triggers nothing.
				public void stateChanged(ChangeEvent ce) {
					if (slider.getValueIsAdjusting()) {
						sliderWasAdjusting = true;
					} else if (sliderWasAdjusting) {
						sliderWasAdjusting = false;
						// perform the convolution
						panel.updateBackBuffer((int[][]) null);
						panel.repaint();
					}
				}
			});
		}
		return slider;
	}

	/**
	 * Retrieves the checkbox to enable or disable bilinear interpolation.
	 * 
	 * @return the bilinear interpolation checkbox
	 */
	public JCheckBox getBilinearCheck() {
		if (bilinearCheck == null) {
			bilinearCheck = new JCheckBox("use bilinear interpolation");
			bilinearCheck.setBackground(Color.WHITE);
			bilinearCheck.setOpaque(true);
			bilinearCheck.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The flag is recorded here, but useBilinear() always returns false, so this
					// setting has no effect on callers.
					useBilinear = bilinearCheck.isSelected();
					panel.updateBackBuffer((int[][]) null);
					panel.repaint();
				}
			});
		}
		return bilinearCheck;
	}

	/**
	 * Retrieves the checkbox to enable or disable antialiasing.
	 * 
	 * @return The antialiasing checkbox
	 */
	public JCheckBox getAntiAliasCheck() {
		if (antiAliasCheck == null) {
			antiAliasCheck = new JCheckBox("Use antialias");
			antiAliasCheck.setBackground(Color.WHITE);
			antiAliasCheck.setOpaque(true);
			antiAliasCheck.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					useAntiAlias = antiAliasCheck.isSelected();
					panel.updateBackBuffer((int[][]) null);
					panel.repaint();
				}
			});
		}
		return antiAliasCheck;
	}

	/**
	 * Always false, whatever the checkbox state.
	 */
	public boolean useAntiAlias() {
		return false;
	}

	public boolean useBilinear() {
		return false;
	}

	/**
	 * Builds the kernel.
	 * 
	 * The q component sets the weight of the center pixel; the remaining weight is
	 * shared equally among the eight surrounding pixels, so all weights sum to one.
	 * 
	 * @return The kernel
	 */
	public Kernel getKernel() {
		// The kernel is built once and cached for later calls.
		if (kernel != null) {
			return kernel;
		}

		// With q at 16 the centre weight a is 0.16 and each of the eight neighbours gets b = 84 /
		// 800 = 0.105, so 0.16 + 8 × 0.105 = 1.0.
		float q = 16;

		float a = q / 100;
		float b = (100 - q) / 800;

		// Row-major 3 by 3 order places a at index 4, the centre.
		float[] elements = new float[] {
				b, b, b, b, a, b, b, b, b
		};
		kernel = new Kernel(3, 3, elements);
		return kernel;
	}

}
