/*
 * Paints an image with one or more lines of text drawn over it, anchored at a given point and
 * optionally right-aligned to that point; the label's preferred size is the image's size.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SplashLabel extends JLabel
{
    private static final long serialVersionUID = 1L;

   static String copyright() {
        return"\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    String text;
    ImageIcon image;

    FontMetrics fm;

    int x, y;

    boolean alignRight;

    /**
     * The image must be non-null, since its width and height set the preferred size; a null text
     * is stored as an empty string, which paints one empty line.
     */
    public SplashLabel(ImageIcon image, String text, int x, int y, boolean alignRight)
    {
        this.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
        this.setForeground(Color.BLACK);

        if (text == null)
        {
            this.text = "";
        }
        else
        {
            this.text = text;
        }
        this.image = image;
        this.x = x;
        this.y = y;
        this.alignRight = alignRight;

        this.getAccessibleContext().setAccessibleName(text);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.drawImage(image.getImage(), 0, 0, this);

        fm = g.getFontMetrics();
        
        String[] lines = text.split("\n"); //$NON-NLS-1$
        
        int posY = y;
        int posX = x;
        
        for (int i = 0; i < lines.length; i++)
        {         
            Rectangle2D textBounds = fm.getStringBounds(lines[i], g);
            if (alignRight) posX = x - (int) textBounds.getWidth();
            // The baseline moves down by one line height before each draw, so with y 0 and
            // 15-pixel lines the baselines land at 15, 30 and so on.
            posY += (int) textBounds.getHeight();
            g.drawString(lines[i], posX, posY);
            
        }
        
        super.paintComponent(g);
    }
}
