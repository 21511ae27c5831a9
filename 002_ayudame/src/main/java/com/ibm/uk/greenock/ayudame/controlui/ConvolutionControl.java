/*
 * Builds a small window of convolution controls for a DisplayPanel (a slider and two checkboxes)
 * and supplies the 3x3 kernel and rendering flags the program reads. Each Swing part is created
 * lazily on first request, so getMainFrame pulls in the content pane, which in turn builds each
 * control. Any committed control change calls the panel's updateBackBuffer with a null array and
 * then repaints it.
 */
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

public class ConvolutionControl
{
     
   /**
    * While this is true, useAntiAlias and useBilinear report false no matter what the checkboxes
    * show.
    */
   public final static boolean AUTOMATIC = true;
   /**
    * Shared instance, replaced on every getNewInstance call; getInstance returns null until the
    * first such call.
    */
   private static ConvolutionControl     INSTANCE;

   private JFrame            mainFrame;
   private JPanel            mainContentPane;
   private JSlider           slider;
   private JCheckBox         bilinearCheck;
   private JCheckBox         antiAliasCheck;
   private boolean           useBilinear = false;
   private boolean           useAntiAlias = false;
   private DisplayPanel      panel;
   /**
    * Built once by getKernel and reused after that.
    */
   private Kernel            kernel;
   
   
   static String copyright() { 
      return "\n\nCopyright Example Corp. 2007,2009.\n\n"; } 

   /**
    * Replaces any earlier shared instance, so callers holding the old one keep a separate object
    * with its own frame and settings.
    */
   public static ConvolutionControl getNewInstance(DisplayPanel parent) { 
      INSTANCE = new ConvolutionControl(parent); return INSTANCE; }

   public static ConvolutionControl getInstance() { return INSTANCE; }

   private ConvolutionControl( DisplayPanel parent )
   {
      // set up a reference to the DisplayPanel
      panel = parent;
   }

   public JFrame getMainFrame()
   {
      // Built only on the first call; later calls return the same packed frame, and closing it
      // disposes it rather than exiting.
      if (mainFrame == null) {
         mainFrame = new JFrame( "Convolution controls" );
         mainFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
         mainFrame.setContentPane( getMainContentPane() );
         mainFrame.pack();
      }
      return mainFrame;
   }

   public JPanel getMainContentPane()
   {
      if (mainContentPane == null) {
         mainContentPane = new JPanel( new GridBagLayout() );
         mainContentPane.setBackground( Color.WHITE );
         mainContentPane.setOpaque( true );
         mainContentPane.setPreferredSize( new Dimension( 400, 90 ) );
         GridBagConstraints gridBagConstraints;

         // Slider sits in row 1 and spans three columns, stretching horizontally with all the
         // spare width.
         gridBagConstraints = new GridBagConstraints(
            1, 1, 3, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 10, 10, 0, 10 ), 0, 0 ); 

         // The two checkboxes share row 3 at columns 1 and 3, each taking half of the spare width.
         GridBagConstraints gridBagCons2 = new GridBagConstraints(
            1, 3, 1, 1, 0.5, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 10, 10, 10, 10 ), 0, 0 ); 

         GridBagConstraints gridBagCons3 = new GridBagConstraints(
            3, 3, 1, 1, 0.5, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 10, 10, 10, 10 ), 0, 0 ); 

         mainContentPane.add( getSlider(), gridBagConstraints );
         mainContentPane.add( getBilinearCheck(), gridBagCons2 );
         mainContentPane.add( getAntiAliasCheck(), gridBagCons3 );
      }
      return mainContentPane;
   }

   public JSlider getSlider()
   {
      if (slider == null) {
         // Range 1 to 100, starting at 1.
         slider = new JSlider( 1, 100, 1 );
         slider.setBackground( Color.WHITE );
         slider.setOpaque( true );
         slider.setPaintLabels( true );
         slider.addChangeListener( new ChangeListener() {

            private boolean sliderWasAdjusting;

            public void stateChanged( ChangeEvent e )
            {
               // A drag sends many adjusting events; only the first settled event after them
               // triggers a rebuild, so the panel redraws once per drag instead of on every step.
               if (slider.getValueIsAdjusting()) { 
                  sliderWasAdjusting = true; 
               } else if (sliderWasAdjusting) {
                   sliderWasAdjusting = false;
                   panel.updateBackBuffer((int[][]) null);
                   panel.repaint();
               }
            }
         } );
      }
      return slider;
   }

   public JCheckBox getBilinearCheck()
   {
      if (bilinearCheck == null) {
         bilinearCheck = new JCheckBox( "use bilinear interpolation" );
         bilinearCheck.setBackground( Color.WHITE );
         bilinearCheck.setOpaque( true );
         bilinearCheck.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e )
            {
               // The flag is stored before the redraw so the rebuilt buffer can see the new
               // choice, though useBilinear masks it while AUTOMATIC is set.
               useBilinear = bilinearCheck.isSelected();
               panel.updateBackBuffer((int[][]) null);
               panel.repaint();
            }
         } );
      }
      return bilinearCheck;
   }

   public JCheckBox getAntiAliasCheck()
   {
      if (antiAliasCheck == null) {
         antiAliasCheck = new JCheckBox( "Use antialias" );
         antiAliasCheck.setBackground( Color.WHITE );
         antiAliasCheck.setOpaque( true );
         antiAliasCheck.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e )
            {
               useAntiAlias = antiAliasCheck.isSelected();
               panel.updateBackBuffer((int[][]) null);
               panel.repaint();
            }
         } );
      }
      return antiAliasCheck;
   }

   public boolean useAntiAlias() {
      return (AUTOMATIC) ? false : useAntiAlias;
   }

   public boolean useBilinear() {
      return (AUTOMATIC) ? false : useBilinear;
   }

   public Kernel getKernel() {

      // The kernel is cached, so its weights are fixed after the first call and do not follow the
      // slider.
      if (kernel != null) {
         return kernel;
      }

      // The weights sum to one: center is 16/100 = 0.16 and each of the eight neighbours gets
      // 84/800 = 0.105, and 0.16 + 8 × 0.105 = 1.0, so overall brightness is kept.
      float sign = 16f;
      float center =  sign / 100f;
      float side   = (100f - sign) / 800f;
      float[] data = new float[]{
            side,   side,   side,
            side, center, side,
            side,   side,   side };

      return kernel = new Kernel( 3, 3, data );
   }
}
