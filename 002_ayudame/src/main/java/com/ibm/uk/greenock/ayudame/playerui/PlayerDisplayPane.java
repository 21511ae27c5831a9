package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.controlui.ColourModel8Bit;
import com.ibm.uk.greenock.ayudame.controlui.MouseInputListener;
import com.ibm.uk.greenock.ayudame.controlui.MouseLookBars;
import com.ibm.uk.greenock.ayudame.controlui.MouseLookScroller;
import com.ibm.uk.greenock.ayudame.controlui.ScreenUpdatesBuffer;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** 
 * This class supports the playing of AYUDAME files to the Video Tab
 */
public class PlayerDisplayPane extends JPanel implements Runnable {
    
    private static final long serialVersionUID = -8492784178349682071L;
    public static final int DEPTH_8BIT = 8;
    public static final int DEPTH_16BIT = 16;
    public static final int DEPTH_24BIT = 24;
    public static final int DEPTH_32BIT = 32;

    private int[] screenBufferInt;
    private byte[] screenBufferByte;
    private BufferedImage screenImage = null;
    private VolatileImage backBuffer = null;
    private AffineTransform transform = new AffineTransform();
    private int resX;
    private int resY;
    private int depth;
    private int scaleX = -1;
    private int scaleY = -1;
    private boolean clearScreen = true;
    private MouseLookScroller mouseLook = null;
    private ScreenUpdatesBuffer updatesBuffer;
    private boolean stopUpdates = false;
    private JLabel textLabel = new JLabel();

    /**
     * The copyright string for PlayerDisplayPane.java
     */
    static String copyright() { return "\n\nCopyright Northwind Labs 2007,2009.\n\n"; }
    
    /**
     * This runs a screen update method to update the display pane
     */
    public void run() {
        
        stopUpdates = false;
        updatesBuffer = new ScreenUpdatesBuffer();

        // The loop spins while getNextUpdate returns null. It ends only when stopUpdates sets the
        // flag.
        while (!stopUpdates) {
            ForthScreenUpdate fsu = updatesBuffer.getNextUpdate();
            // There may be times when the buffer is empty and returns a null
            if (fsu != null) {
                update(fsu);
            }
        }
    }
    
    /**
     * Stops the screen updates to the display pane
     */
    public void stopUpdates() {
    	stopUpdates = true;
    	// The buffer is null until run() has started, so stopping before then only sets the flag.
    	if(updatesBuffer != null) {
            updatesBuffer.releaseReaders();
    	}
    }
    
    /**
     * Adds the new screen update to the updatesBuffer to be dealt with
     * @param update The screen update to be added to the updatesBuffer
     */
    public void newScreenUpdate(ForthScreenUpdate update) {
        // This requires run() to have created updatesBuffer first.
        updatesBuffer.addScreenUpdate(update);
    }   
        
    /**
     * Creates a player display panel with no mouse look scrolling ability
     */
    public PlayerDisplayPane() {
        super();
                
        setOpaque(true);
        add(textLabel, BorderLayout.CENTER);
    }
    
    /**
     * Sets the mouse listeners for scrolling 
     * @param m
     */
    public void setMouseLookScroller(MouseLookScroller m) {
        // The old scroller is detached so that a replaced one stops receiving events and is not
        // registered twice.
        if (mouseLook != null) {
            removeMouseMotionListener(mouseLook);
            removeMouseListener(mouseLook);
        }
        mouseLook = m;
        addMouseMotionListener(mouseLook);
        addMouseListener(mouseLook);
    }
    
    /**
     * Removes the scroller.
     */
    public void removeMouseLookScroller() {
        if (mouseLook != null) {
            removeMouseMotionListener(mouseLook);
            removeMouseListener(mouseLook);
            mouseLook = null;
        }
    }

    /**
     * Applies a screen update to the display
     * @param fsu The screen update to apply
     */
    public void update(ForthScreenUpdate fsu) {

        try {
            // Any change in resolution or depth rebuilds the buffers and image before the update
            // is applied.
            if(fsu.getResX() != resX || fsu.getResY() != resY
                           || fsu.getDepth() != depth) {
                this.resX = fsu.getResX();
                this.resY = fsu.getResY();
                this.depth = fsu.getDepth();
                if(!changeResOrDepth(fsu)) {
                    // Couldn't change res or depth so no point in carrying on
                    return;
                }
            }
            // After clearScreen(), block updates are ignored until a full frame arrives.
            // changeResOrDepth resets the flag once a new resolution is accepted.
            if (clearScreen && (fsu.getUpdateType() != ForthScreenUpdate.SCREEN_UPDATE_FULL)) {
                // Can't do anything if you don't have a full screen yet
                return; 
            }
            if(fsu.getUpdateType() == ForthScreenUpdate.SCREEN_UPDATE_FULL) {
            	// Full screen update
                copyFullScreenBuffer(fsu);
                updateBackBuffer(-1, -1, -1);
                repaint();
            } else if (fsu.getUpdateType() == ForthScreenUpdate.SCREEN_UPDATE_BLOCKS) {
            	// Partial screen update
                // Get the blocks
                if (screenImage == null || screenImage == null) {
                    // Can't do anything without a full screen
                    return;
                }
                // Copy the blocks to the image
                int[] size = copyBlocksToScreenBuffer(fsu);
                // size holds the start x, start y and edge length returned by
                // copyBlocksToScreenBuffer.
                updateBackBuffer(size[0], size[1], size[2]);
                repaint();
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Updates the display back buffer
     * @param startX The x co-ordinate to refresh from
     * @param startY The y co-ordinate to refresh from
     * @param size The size of square to refresh - width and height are same
     */
    private void updateBackBuffer(int startX, int startY, int size) {
        if(backBuffer == null) {
            return;
        }
        
        do {
            // Check the volatile image is still valid
            if(backBuffer == null) {
                createBackBuffer();
            }
            if(backBuffer.validate(getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE) {
                createBackBuffer();
            } else if(scaleX != -1 && scaleY != -1) {
                if(scaleX != backBuffer.getWidth() || scaleY != backBuffer.getHeight()) {
                    createBackBuffer();
                }
            }
            
            // Avoid null pointer Exception - just wait for back buffer to be created
            // maximum wait of ~ 0.2 seconds
            int safetyCount = 0;
            // This waits at most 20 x 10 ms for another thread to provide a back buffer. An
            // interrupt abandons the update.
            while( backBuffer == null && safetyCount != 20) {
                try {
                    Thread.sleep(10);
                    safetyCount += 1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            
            // paintComponent locks the same object, so drawing into the buffer and copying it to
            // the screen never overlap.
            synchronized(backBuffer) {
                
                Graphics2D g = backBuffer.createGraphics();
        
                if(backBuffer == null) {
                    /** in case the back buffer is suddenly set to null there is no need to throw a null pointer */
                }
                if(transform != null) {
                    // Transform if required
                    g.setTransform(transform);
                    /** Reduce image quality to speed up paint() */
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
                    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
                    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                }
                
                // The whole image is drawn (a startX of -1 asks for only that, as after a full
                // screen update or a restored buffer); otherwise the block is then redrawn too.
                g.drawImage(screenImage, 0, 0, this);
                if(startX != -1) {
                    // getSubimage throws if the rectangle leaves the image. Stale or broken
                    // coordinates therefore only skip the block redraw, after the whole image has
                    // been drawn.
                    if(startX < 0 || startY < 0 || startY + size > resY || startX + size > resX) {
                        /* just incase the dialog has been changed to a smaller size or the buffer has some broken 
                           co-ordinates then dont update the back buffer */
                    } else {
                        g.drawImage(screenImage.getSubimage(startX, startY, size, size), startX, startY, this);
                    }
                }
                g.dispose();
                if(backBuffer == null) {
                    System.out.println("backBuffer==null at end of do loop");
                }
            }
            // Repeat until the volatile image contents are not lost
        } while(backBuffer == null || backBuffer.contentsLost());
    }
    
    /**
     * Tell the panel how to scale.  Mal-formed parameters will result in an unscaled displays 
     * @param scaleX
     * @param scaleY
     */
    public void scale(int scaleX, int scaleY) {
        // Return if there's nothing to do
        if(this.scaleX==scaleX && this.scaleY==scaleY) return;
        // otherwise
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        setScale();
    }
    
    /*
     * Applies scaleX & scaleY to the transform and the preferred size
     */
    private void setScale() {
        
        if(transform == null) {
            transform = new AffineTransform();
        }
        
        if(scaleX != -1 && scaleY != -1) {
            // Scale on-the-fly
            transform.setToScale((double)scaleX / (double)resX, (double)scaleY / (double)resY);
            // Pass the transform on to the mouse input listeners
            MouseListener[] mouseList = this.getMouseListeners();
            // Listeners that translate mouse positions need the same transform, or clicks would
            // land on the wrong source pixel.
            for(int i=0; i < mouseList.length; i++) {
                if(mouseList[i] instanceof MouseInputListener) {
                    ((MouseInputListener)mouseList[i]).setTransform(transform);
                }
            }
            setPreferredSize(new Dimension(scaleX, scaleY));
        } else {
            transform.setToScale(1.0D, 1.0D);
            setPreferredSize(new Dimension(resX, resY));
            MouseListener[] mouseList = this.getMouseListeners();
            for(int i=0; i < mouseList.length; i++) {
                if(mouseList[i] instanceof MouseInputListener) {
                    ((MouseInputListener)mouseList[i]).setTransform(transform);
                }
            }
            // The unscaled path rebuilds the buffer at resX by resY. The scaled path relies on
            // updateBackBuffer noticing the size mismatch.
            createBackBuffer();
        }
        // Indicate component size has changed
        revalidate();
        updateBackBuffer(-1, -1, -1);
    }
    
    private boolean changeResOrDepth(ForthScreenUpdate fsu) {
                
        this.screenBufferByte = null;
        this.screenBufferInt = null;
        this.clearScreen = false;
        // The product is taken in long so that a huge resolution cannot overflow int and pass the
        // check. Leaving screenImage null makes later block updates return early.
        if(resX <= 0 || resY <= 0 || (long)resX * (long)resY > Integer.MAX_VALUE) {
            // Resolution cannot be held in a screen buffer
            this.screenImage = null;
            return false;
        }
        // Only depths 8 and 24 are supported. Any other depth returns false and update stops
        // processing that frame.
        if(fsu.getDepth() == 8) {
            screenBufferByte = new byte[resX * resY];
            
            //--------------------------------------------------
            // Colour Model
            //--------------------------------------------------
            ColorModel cm = new ColourModel8Bit();

            //--------------------------------------------------
            // Raster
            //--------------------------------------------------
            DataBuffer db = new DataBufferByte(screenBufferByte, screenBufferByte.length);// 1 bank Data Byte
            int[] bitMasks = new int[] { 0xFFFF };

            WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(
                    DataBuffer.TYPE_BYTE, resX, resY, bitMasks), db, null);
            
            this.screenImage = new BufferedImage(cm, raster, false, null); 
        } else if(fsu.getDepth() == 24) {
            this.screenBufferInt = new int[resX*resY];
            ColorModel cm = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 
                    32, 0x00FF0000, 0x0000FF00, 0x000000FF,
                    0x0, false/*isAlphaPremultiplied*/, DataBuffer.TYPE_INT);  
            DataBuffer db = new DataBufferInt(screenBufferInt, screenBufferInt.length);    // Just one bank
            // Write Rasters from screenBufferInt array
            WritableRaster raster = Raster.createWritableRaster(
                    new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, resX, resY,
                            resX, new int[] { 0x00FF0000, 0x0000FF00, 0x000000FF }), db, null);
        
            // Create image
            screenImage = new BufferedImage(cm, raster, false, null);  
        } else {
            // Unsupported Depth
            return false;
        }

        createBackBuffer();
        // Set transform to null so it happens properly
        transform = null;
        setScale();
        return true;
    }
    
    /**
     * Copies a full screen of data into the screen buffer
     * @param fsu The screen update holding the full screen data
     */
    public void copyFullScreenBuffer(ForthScreenUpdate fsu) {
        byte[] data = fsu.getScreenData();
        if(depth == 8) {   
            // Copy the bytes
            System.arraycopy(data, 0, screenBufferByte, 0, Math.min(data.length, screenBufferByte.length));
        } else if (depth == 24) {
            int i=0;
            int j=0;
            // Only whole RGB triples are read. A trailing one or two bytes are ignored, and if
            // data is short the remaining pixels keep their old values.
            while(i < screenBufferInt.length && j + 2 < data.length) {
                // Each byte is masked after its shift to strip Java's sign extension. For example,
                // (byte)0xFF widens to -1, and -1 << 16 is 0xFFFF0000; masking with 0x00FF0000
                // leaves 0x00FF0000.
                screenBufferInt[i] = 0x00000000 | (((int)data[j] << 16) & 0x00FF0000) | (((int)data[j+1] << 8) & 0x0000FF00) | ((int)data[j+2] & 0x000000FF);
                i++; j=j+3;
            }
        }
    }
    
    /**
     * Copies the blocks of video into the back buffer to be displayed on the Video Tab
     * @param fsu The Forth Screen Update containign the blocks to be displayed
     * @return The top left corner of the first updated block and the block size
     */
    private int[] copyBlocksToScreenBuffer(ForthScreenUpdate fsu) {
        // Get side of one block
        int blockSize = fsu.getDepth()==24 ? 32 : 32;
         // Work out how far to skip after 2 bytes of co-ords. 1024 = 32*32
        int bytesPerBlock = 2 + (fsu.getDepth()/8 * blockSize * blockSize);
        int resFull = resX*resY;
        byte[] data = fsu.getScreenData();        
        int idx, tmpX, tmpY;
        boolean firstBlock = true;
        int startX = 0;
        int startY = 0;
        for(int i=0; i < fsu.getCount(); i++) {
            idx = i * bytesPerBlock;
            // idx < 0 catches int overflow of i * bytesPerBlock. The block is dropped unless all
            // of its bytes are present.
            if(idx < 0 || idx + bytesPerBlock > data.length) {
                // Not enough data left for another block
                break;
            }
            // Co-ordinates are listed in blocks but we need pixel co-ordinates
            tmpY = data[idx++]*blockSize;   // Can reuse these for block values in the loop
            tmpX = data[idx++]*blockSize;
            for(int j=0; j<blockSize; j++) {
                for(int k=0; k<blockSize; k++) {
                    // Stay in the bounds of window, man
                    int pos = k+tmpX + (j+tmpY)*fsu.getResX();
                    // Pixels whose linear position falls outside the buffer are not written. Note
                    // that pos is computed with the update's resX, not the pane's.
                    if( pos >= 0 && pos < resFull && k+tmpX < fsu.getResX() ) {
                        // Keep the top left corner of the first block
                        if(firstBlock) {
                            startX = tmpX;
                            startY = tmpY;
                            firstBlock = firstBlock?false:true;
                        }
                        if(depth == 8) {
                            screenBufferByte[k+tmpX + ( (j+tmpY) * fsu.getResX() ) ] = data[idx++];
                        } else if(depth == 24) {
                            int rgb = 0x00000000 | (((int)data[idx++] << 16) & 0x00FF0000) | (((int)data[idx++] << 8) & 0x0000FF00) | ((int)data[idx++] & 0x000000FF);  
                            screenBufferInt[k+tmpX + ( (j+tmpY) * fsu.getResX() ) ] = rgb;
                        }
                    } else {
                        idx += depth/8;
                    }
                }
            }
        }
        // The result is the top-left pixel of the first block that had an in-range pixel, and the
        // block size. If no pixel was in range it is {0, 0, 32}.
        return new int[] {startX, startY, blockSize};
    }
    
    /**
     * Paints the back buffer back to the Screen for the user to see
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        if(backBuffer == null || screenImage == null) return;
        
        synchronized(backBuffer) {
            /* Repeat while the back buffer contents are lost */
            do {
                // Re-validate the volatile image
                int returnCode = backBuffer.validate(getGraphicsConfiguration());
                // An incompatible image is rebuilt and a restored one is refreshed before it is
                // drawn. The inner calls re-enter the lock this thread already holds.
                if(returnCode == VolatileImage.IMAGE_INCOMPATIBLE) {
                    /* If the image is incompatible the volatileImage needs to be re-created */
                    createBackBuffer();
                    updateBackBuffer(-1, -1, -1);
                } else if(returnCode == VolatileImage.IMAGE_RESTORED) {
                    /* Back buffer is restored from source and not re-created. */
                    updateBackBuffer(-1, -1, -1);
                }
                
                Graphics2D compGraphics = (Graphics2D)g;
                try {
                    int startX = 0;
                    int startY = 0;
                    /* Calculate the centre of the panel, if there is any to calculate */
                    if(getWidth() > backBuffer.getWidth()) {
                        // This centres the buffer when the panel is larger. For example, a width
                        // of 800 with a 640 buffer gives an offset of 80.
                        startX = (getWidth() - backBuffer.getWidth()) / 2;
                    }
                    if(getHeight() > backBuffer.getHeight()) {
                        startY = (getHeight() - backBuffer.getHeight()) / 2;
                    }
                    /* Always use the back buffer to display the image, the back buffer contains the transform 
                       if it is needed */
                    compGraphics.drawImage(backBuffer, startX, startY, this);  
                } catch(NullPointerException e) {
                    e.printStackTrace();
                }
                if(mouseLook != null) {
                    paintMouseLookBars(compGraphics);
                }
                /* The back buffer may have been set to null in the meantime */
            } while(backBuffer != null && backBuffer.contentsLost());
        }
    }
    
    private void paintMouseLookBars(Graphics2D g) {
        Rectangle visibleRect = this.getVisibleRect();
        if(mouseLook.isScrollingDown()) {
            // A bar of 50 pixels is painted only when there is more of the image beyond the
            // visible edge in the scrolling direction.
            if(visibleRect.getMaxY() < resY) {
                MouseLookBars.paintBar(g, 1, new Rectangle((int)visibleRect.getMinX(), 
                        (int)visibleRect.getMaxY() - 50,
                        (int)visibleRect.getWidth(), 50));
            }
        } else if(mouseLook.isScrollingUp()) {
            if(visibleRect.getMinY() > 0) {
                MouseLookBars.paintBar(g, 0, new Rectangle((int)visibleRect.getMinX(), 
                        (int)visibleRect.getMinY(),
                        (int)visibleRect.getWidth(), 50));
            }
        }
        if(mouseLook.isScrollingLeft()) {
            if(visibleRect.getMinX() > 0) {
                MouseLookBars.paintBar(g, 2, new Rectangle((int)visibleRect.getMinX(),
                        (int)visibleRect.getMinY(),
                        50, (int)visibleRect.getHeight()));
            }
        } else if(mouseLook.isScrollingRight()) {
            if(visibleRect.getMaxX() < resX) {
                MouseLookBars.paintBar(g, 3, new Rectangle((int)visibleRect.getMaxX() - 50,
                        (int)visibleRect.getMinY(),
                        50, (int)visibleRect.getHeight()));
            }
        }
    }
    
    public void createBackBuffer() {
        if(backBuffer != null) {
            backBuffer.flush();
            backBuffer = null;
        }
        /** Keep the scaled size at least one pixel in each direction */
        if((scaleX != -1 && scaleY != -1)) {
            // The scaled size is clamped to at least 1 because createVolatileImage needs positive
            // dimensions.
            if(scaleX < 1) {
                scaleX = 1;
            }
            if(scaleY < 1) {
                scaleY = 1;
            }
            backBuffer = createVolatileImage(scaleX, scaleY);
        } else if( (resX * resY) != 0 ) {
            backBuffer = createVolatileImage(resX, resY);
        }
    }
    
    public void clearScreen() {
        // Updates are stopped before the buffers are released, so the reader thread does not apply
        // a frame to freed state.
        stopUpdates();
        screenBufferByte = null;
        screenBufferInt = null;
        screenImage = null;
        transform = null;
        if(backBuffer != null) {
            backBuffer.flush();
            backBuffer = null;
        }
        resX = 0;
        resY = 0;
        depth = 0;
        // Setting this flag makes later block updates wait for a full frame.
        clearScreen = true;
        /** set the screen to show no video */
        textLabel.setText("No Video");
        repaint();
    }
    
    public void setBackgroundText(String text) {
    	this.setBackground(Color.BLACK);
    	this.setLayout(new BorderLayout());
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        textLabel.setVerticalAlignment(SwingConstants.CENTER);
        textLabel.setForeground(Color.WHITE);
        textLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
        textLabel.setText(text);
        add(textLabel, BorderLayout.CENTER);
    }
    
    public int getResX() {
        return resX;
    }
    public int getResY() {
        return resY;
    }
    public int getDepth() {
        return depth;
    }
    public int getCount() {
    	// This is the frame size in bytes. For example, 640 x 480 at depth 24 gives 921600.
    	return resX * resY * (depth/8);
    }
    
    public ByteArrayOutputStream getData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (depth == 8) {
                baos.write(screenBufferByte);
            } else {
                for(int i=0; i < screenBufferInt.length;i++) {
                    // The bytes are written in R, G, B order, the reverse of the packing in
                    // copyFullScreenBuffer.
                    baos.write((byte) ((screenBufferInt[i]>> 16) & 0x00FF));
                    baos.write((byte) ((screenBufferInt[i]>>8) & 0x0000FF));
                    baos.write((byte) (screenBufferInt[i] & 0x000000FF));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return baos;
    }
    
    public AffineTransform getTransform() {
    	return transform;
    }

	public boolean isClearScreen() {
		return clearScreen;
	}
	
	public int getScaleX() {
		return scaleX;
	}
	
	public int getScaleY() {
		return scaleY;
	}

	public boolean isStopped() {
		return stopUpdates;
	}

}
