package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.msglisteners.ScreenListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Remote display pane that manages and displays the remote display buffers.
 * Updates the display panel with the current session model.
 */
public class DisplayPanel extends JPanel implements ScreenListener, ImageObserver {

	/** default serialiser version */
	private static final long serialVersionUID = 174897L;

	// Create a logger object
	/** logger object */
	private static final Logger tracelog = 
		Logger.getLogger(DisplayPanel.class.getName());

	/** eight-bit panel */
	public static final int DEPTH_8BIT = 8;

	/** sixteen-bit panel */
	public static final int DEPTH_16BIT = 16;

	/** twenty four-bit panel */
	public static final int DEPTH_24BIT = 24;

	/** thirty two-bit panel */
	public static final int DEPTH_32BIT = 32;

	/** buffer for integer based display data */
	private int[] screenBufferInt;
	/** buffer for byte based display data */
	private byte[] screenBufferByte;

	/** screen image location */
	private BufferedImage screenImage = null;
	/** transient back buffer */
	private VolatileImage backBuffer = null;

	/** transform used for scaling */
	private AffineTransform transform = new AffineTransform();

	/** screen resolution in X */
	private int resX;
	/** screen resolution in Y */
	private int resY;
	/** number of bits per pixel */
	private int depth;

	/** scaled width */
	private int scaleX = -1;
	/** scaled height */
	private int scaleY = -1;

	/** clear the screen flag */
	private boolean clearScreen = true;

	/** screen updated flag */
	private boolean screenChanged = false;

	/** location of the mouse input listener */
	private MouseInputListener mouseInputListener;
	/** location of the key input listener */
	private KeyInputListener keyInputListener;

	/** mouse look scroller */
	private MouseLookScroller mouseLook = null;

	/** remote display background label */
	private JLabel textLabel = new JLabel();

	/** flag indicating when the plug-in has send valid screen data */
	private boolean validUpdates = false;

	/** parent container */
	private Container parent;
	/** reference to the auto-resize method in the parent */
	private Method autoResizeMethod;

	/**
	 * @return embedded copyright string
	 */
	static String copyright() {
		return "\n\nCopyright Acme Works 2007,2009.\n\n"; //$NON-NLS-1$
	}
	/**
	 * Used to trap keyboard events when the panel has focus.
	 * @param lock - if true, lock focus to the panel
	 */
	public void setLockFocus(boolean lock) {
		if (lock)
			setFocusTraversalKeysEnabled(false);
		else
			setFocusTraversalKeysEnabled(true);
	}

	/**
	 * Perform some basic sanity checks on a screen update.
	 * 
	 * @param update	screen update being checked
	 * @return	true if the screen update is reasonable
	 */
	private boolean isValidUpdate(ForthScreenUpdate update) {
		// Resolutions from 0 to 4096 inclusive pass; a zero width or height passes too and yields
		// empty buffers.
		if (update.getResX() < 0 || update.getResY() < 0 ||
				update.getResX() > 4096 || update.getResY() > 4096) {
			tracelog.log(Level.WARNING,
					"Received screen update failed sanity check for " + //$NON-NLS-1$
					"resolution: (" + update.getResX() + "," + //$NON-NLS-1$ //$NON-NLS-2$
					update.getResY() + ")"); //$NON-NLS-1$
			return false;
		} else if ( update.getDepth() != 8 && update.getDepth() != 24) {
			tracelog.log(Level.WARNING, 
					"Received screen update failed sanity check for " + //$NON-NLS-1$
					"colour bit depth: (" + update.getDepth() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} else {
			// The first accepted update after a reset flips validUpdates and pushes the keyboard
			// status once; later updates skip this until resetValidUpdatesFlags or a failed update
			// clears the flag.
			if (!validUpdates) {
				tracelog.log(Level.INFO, "The target is sending valid screen "
						+ "updates");
				validUpdates = true;
				SessionModel.INSTANCE.sendKeyboardStatus();
			}
			return true;
		}
	}

	public DisplayPanel() {
		super();

		setBackgroundText(Messages.getString("DisplayPane.DisconnectedBackgroundText")); //$NON-NLS-1$

		// add the focus listener
		this.addFocusListener(new FocusAdapter() {
			/**
			 * If the panel loses focus disable the focus lock on the
			 * forth panel. 
			 */
			public void focusLost(FocusEvent e) {
				setLockFocus(false);
			}
		});

		// add a mouse listener that will detect mouse clicked on the panel
		// regardless of the panel having focus or not.
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				SessionModel.INSTANCE.resetFocus();
			}
		});

		// if the panel has focus then the user is interacting
		// with the remote computer keyboard. Add logic to allow the user to
		// regain control of the local computer keyboard and change the input
		// status.
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// a dedicated keystroke to reclaim the local keyboard.
				if (e.getKeyCode() == KeyEvent.VK_TAB
						&& e.isControlDown() && e.isAltDown()) {
					SessionModel.INSTANCE.changeInputStatus(false);
					setLockFocus(false);
				}
			}
		});

		setOpaque(true);
	}

	/**
	 * Set the background text for the display panel.
	 * @param text background text for the display panel
	 */
	public void setBackgroundText(String text) {
		// add the label for displaying the message
		this.setBackground(Color.GRAY);
		this.setLayout(new BorderLayout());
		textLabel.setHorizontalAlignment(SwingConstants.CENTER);
		textLabel.setVerticalAlignment(SwingConstants.CENTER);
		textLabel.setForeground(Color.BLACK);
		textLabel.setFont(new Font("SansSerif", Font.BOLD, 16)); //$NON-NLS-1$
		textLabel.setText(text);

		// add to the center of the layout
		this.add(textLabel, BorderLayout.CENTER);
	}
	/**
	 * Set this as the only mouse look scroller.
	 * @param m mouse look scroller 
	 */
	public void setMouseLookScroller(MouseLookScroller m) {
		if (mouseLook != null) {
			removeMouseMotionListener(mouseLook);
			removeMouseListener(mouseLook);
		}
		mouseLook = m;

		addMouseMotionListener(mouseLook);
		addMouseListener(mouseLook);
	}

	/**
	 * Remove the mouse look scroller.
	 */
	public void removeMouseLookScroller() {
		if (mouseLook != null) {
			removeMouseMotionListener(mouseLook);
			removeMouseListener(mouseLook);
			mouseLook = null;
		}
	}

	/**
	 * Update the remote display panel with the new contents from the
	 * controller application.
	 * 
	 * @param update current display state 
	 * @return if true the display was correctly updated
	 */
	public boolean update(ForthScreenUpdate update){
		boolean rc = false;
		boolean resChanged = false;
		try {
			// check the update has a matching resolution
			if ((update.getResX() != this.resX) || 
					(update.getResY() != this.resY) ||
					(update.getDepth() != this.depth)) {
				resChanged = true;
				// update the resolution to match
				this.resX = update.getResX();
				this.resY = update.getResY();
				this.depth = update.getDepth();

				// update the ancillary objects
				rc = changeResOrDepth(update);
				if (rc == false)
					return rc;
			}

			// Update types other than full or blocks copy nothing but still repaint and count as
			// success.
			if (update.getUpdateType() == 
				ForthScreenUpdate.SCREEN_UPDATE_FULL)
				copyFullScreenBuffer(update);
			else if (update.getUpdateType() == 
					ForthScreenUpdate.SCREEN_UPDATE_BLOCKS)
				copyBlocksToScreenBuffer(update);

			this.repaint();
			rc = true;
		} catch (Exception e) {
			tracelog.log(Level.WARNING, "Error processing screen update: ", e); //$NON-NLS-1$
			return false;
		}
		
		// The parent is resized outside the try block, so a failing resize cannot turn a
		// successful update into a failure.
		if (resChanged)
			resizeParent(); 
		
		return rc;
	}

	/**
	 * Invoke the parents autoresize method for the screen size change.
	 */
	private void resizeParent() {
		if (parent == null || autoResizeMethod == null)
			return;

		try {
			// Method.invoke with a null argument array calls the no-argument form; autoResize is
			// matched by name only, so a declared overload that takes parameters fails here and is
			// logged.
			autoResizeMethod.invoke(parent, (Object[])null);
		} catch (Exception e) {
			tracelog.log(Level.WARNING, "Error in resize operation: ", e); //$NON-NLS-1$
			// After one failed invoke the parent binding is dropped, so later resolution changes
			// no longer try to resize it until setParent is called again.
			setParent(null);
		}
	}

	/**
	 * Called by the back buffer process to update that pixel(s) that have
	 * been copied into the screenImage.
	 * 
	 * @param blocks pixels that have been copies into the screenImage
	 */
	public void updateBackBuffer(int[][] blocks) {
		boolean validBackBuffer = false;
		
		// Redraws until the volatile image reports that its contents survived, since it can lose
		// them while being drawn.
		while (!validBackBuffer) {
			// always create a back buffer image if required
			if (backBuffer == null)
				createBackBuffer();
			// a panel that is not shown (chat, file transfer) gets none: it is drawn when shown
			if (backBuffer == null) {
				screenChanged = true;
				return;
			}

			if(backBuffer.validate(getGraphicsConfiguration()) ==
				VolatileImage.IMAGE_INCOMPATIBLE) {
				createBackBuffer();
			} else if (scaleX != -1 && scaleY != -1) {
				// the display component has been scaled, always
				// scale the backbuffer
				if (backBuffer == null || 
						scaleX != backBuffer.getWidth() || 
						scaleY != backBuffer.getHeight())
					createBackBuffer();
			}

			try {
				// wait for the back buffer to become available
				for (int i = 0; backBuffer == null && i != 40; i++)
					Thread.sleep(50);
			} catch (InterruptedException e) {
				tracelog.log(Level.WARNING,
						"Error processing update to the backbuffer: ", e); //$NON-NLS-1$
				return;
			}

			// create a back buffer graphic object
			Graphics2D g2d = backBuffer.createGraphics();

			// if a transform is set i.e. scaling then set the transform
			// for the g2d
			if (transform != null) {
				g2d.setTransform(transform);

				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);
				g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
						RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
						RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
				g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
						RenderingHints.VALUE_COLOR_RENDER_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
						RenderingHints.VALUE_STROKE_PURE);
			}

			// copy the entire image to the back buffer
			if (blocks == null) {
				g2d.drawImage(screenImage, 0, 0, this);
			} else {
				// partial images (blocks) are written to the backbuffer
				for (int i = 0; i < blocks.length; i++) {
					int x, y, w, h;

					// location of the block origin
					x = blocks[i][0];
					y = blocks[i][1];

					// clip the block to the remaining pixels of the image
					w = Math.min(blocks[i][2], screenImage.getWidth() - x);
					h = Math.min(blocks[i][2], screenImage.getHeight() - y);

					// copyData the sub image to the back buffer
					g2d.drawImage(screenImage.getSubimage(x, y, w ,h),
							x, y, this);
				}
			}

			// finished with the back buffer image
			g2d.dispose();

			if ( (backBuffer != null) && (!backBuffer.contentsLost()))
				validBackBuffer = true;
		}
	}

	/**
	 * Scales the display image if the appropriate menu item is selected.
	 * 
	 * @param scaleX x scaling factor
	 * @param scaleY y scaling factor
	 */
	public void scale(int scaleX, int scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;

		setScale();
	}

	/**
	 * Scales the display panel based on the scaleX and scaleY values.
	 */
	private void setScale() {
		// if we are scaling or want to reset the affineTransform
		if ( scaleX != -1 && scaleY != -1) {
			if ( transform == null) {
				transform = new FastScaleTransform();
			}

			// set the transform to allow scaling
			transform.setToScale((double)scaleX/resX,
					(double)scaleY/resY);

			// set the transform on the mouse listeners
			MouseListener[] listeners = getMouseListeners();
			// Every MouseInputListener shares the same transform so mouse positions are mapped
			// back to remote coordinates.
			for(int i=0; i < listeners.length; i++) {
				if (listeners[i] instanceof MouseInputListener)
					((MouseInputListener)listeners[i]).setTransform(transform);
			}

			// set the preferred size for the display panel
			setPreferredSize(new Dimension(scaleX, scaleY));		
		} else {
			transform = null;

			// use the base resolution
			setPreferredSize(new Dimension(resX, resY));

			// ensure the mouse listeners acknowledge this
			MouseListener[] listeners = getMouseListeners();
			for(int i=0; i < listeners.length; i++) {
				if (listeners[i] instanceof MouseInputListener)
					((MouseInputListener)listeners[i]).setTransform(transform);
			}

			// refresh the backbuffer
			createBackBuffer();
		} 
		// after changing the preferred size of a JComponent you must update
		updateBackBuffer(null);
		revalidate();
	}

	/**
	 * Change the resolution of the display panel (also called on depth change
	 * which implies a resolution change as well).
	 * 
	 * @param update details of the changes to screen status
	 * @return true if the screen has been updated successfully
	 */
	private boolean changeResOrDepth(ForthScreenUpdate update) {
		ColorModel cm;
		WritableRaster raster;
		int[] masks;
		// do not clear anymore
		screenBufferInt = null;
		screenBufferByte = null;
		// Marks the panel as holding screen data rather than being cleared.
		clearScreen = false;

		// Create a raster that uses the appropriate resolution and depth
		// depending on the update type
		if (update.getDepth() == 8) {
			// 8 bit mode uses one byte per pixel with an indexed colour model, so a 1024 by 768
			// screen needs 786432 bytes.
			screenBufferByte = new byte[this.resX*this.resY];
			cm = new ColourModel8Bit();
			DataBufferByte db = new DataBufferByte(
					screenBufferByte, screenBufferByte.length);
			raster = Raster.createWritableRaster(
					new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 
							resX, resY, new int[] {255}), db, null);
		} else if (update.getDepth() == 24) {
			// 24 bit data is stored as one int per pixel in 0xRRGGBB layout, with no alpha,
			// matching the masks below.
			screenBufferInt = new int[resX*resY];
			cm = new DirectColorModel(
					ColorSpace.getInstance(ColorSpace.CS_sRGB),
					32,	// 32 bits per pixel
					0xFF << 16, 
					0xFF << 8, 
					0xFF, 
					0, false, 
					DataBuffer.TYPE_INT);
			DataBufferInt db = new DataBufferInt(
					screenBufferInt, screenBufferInt.length);

			masks = new int[]{0xff0000, 0xff00, 0xff};

			raster = Raster.createWritableRaster(
					new SinglePixelPackedSampleModel(
							DataBuffer.TYPE_INT, resX, resY, resX, masks), 
							db, null);
		} else
			// cannot handle depth of 16 or 32 yet
			return false;

		// set the screen image
		screenImage = new BufferedImage(cm, raster, false, null);	

		// set-up a vol back buffer
		createBackBuffer();

		// update the model with any deeper changes we need to make
		SessionModel.INSTANCE.updateTrueColour(depth==DEPTH_24BIT?true:false);

		// make sure this resolution does not assume some scaling
		transform = null;
		setScale();  // does the update for the component internally

		// update the boundaries for the mouse input listener
		if (mouseInputListener != null)
			mouseInputListener.setBoundaries(resX, resY);

		return true;
	}

	/**
	 * Copy a full screen update into the screen buffer.
	 * 
	 * @param update screen update holding the full screen image
	 */
	public void copyFullScreenBuffer(ForthScreenUpdate update) {
		byte[] updateBuffer = update.getScreenData();

		if (depth == 8) {
			System.arraycopy(updateBuffer, 0, screenBufferByte, 0, 
					updateBuffer.length);
		} else if (depth == 24) {
			// copy the full size buffer to the screenBuffer.

			for (int k=0, i=0; i < screenBufferInt.length; i++, k+=3) {
				screenBufferInt[i] =					
					0xFF0000 & (updateBuffer[k] << 16) | // R
					0x00FF00 & (updateBuffer[k + 1] << 8) | // G
					0x0000FF & updateBuffer[k + 2]; // B
			}
		}

	}

	/**
	 * Copy a contiguous block of pixels to the screen.
	 * 
	 * @param up screen update holding data in a block structure
	 * @return origin and size of each block copied
	 */
	private int[][] copyBlocksToScreenBuffer(ForthScreenUpdate up) {
		// Block data arrives in 32 by 32 pixel tiles, each led by a two byte row and column header
		// measured in tiles.
		final int blocksize = 32;

		int blocksizeInPixels = blocksize*blocksize;

		// blocksize * bit depth + two byte block header
		int blocksizeInBytes = blocksizeInPixels *
		(up.getDepth()/8) + 2;

		byte[] updateBuffer = up.getScreenData();

		// the block data must hold every block that is announced
		if (up.getCount() < 0 || updateBuffer == null ||
				(long) up.getCount() * blocksizeInBytes > updateBuffer.length)
			throw new IllegalArgumentException(
					"Block count does not match the screen data"); //$NON-NLS-1$

		// get the data
		int[][] partialscreen =
			new int[up.getCount()][3];
		// Render each block to the screenBuffer.
		for (int x=0; x < up.getCount(); x++) {
			int k=(x*blocksizeInBytes);
			// Header bytes are signed, so a value of 128 or more becomes negative and is rejected
			// below.
			int row=updateBuffer[k++]*blocksize;
			int column=updateBuffer[k++]*blocksize;

			// a block must start inside the screen area
			if (row < 0 || column < 0)
				throw new IllegalArgumentException(
						"Block origin outside of the screen"); //$NON-NLS-1$

			for (int j=0; j<blocksize; ++j) {
				// the index of the screen buffer
				// the screen buffer forms an structured array
				// of the screen. for every horizontal step, only
				// move 1 whereas every vertical moves the steps
				// the width of the screen
				int ndx = ((row+j) * up.getResX()) + column;
				for (int l=0; l<blocksize; l++) {
					// partial optimisation, if this pixel is outside
					// of the screen panel then skip it
					if (((row+j) >= this.resY) || ((column + l) >= this.resX)) {
						// skip this pixel
						if (this.depth == 8) k++;
						else if (this.depth == 24) k+=3;
						continue;
					}

					// Entry 2 holds the full block size; updateBackBuffer clips it to the image
					// edge.
					partialscreen[x][0] = column;
					partialscreen[x][1] = row;
					partialscreen[x][2] = blocksize;
					// copy the block to the right location in the buffer
					// copy into the screenBuffer
					if (this.depth == 8) {
						this.screenBufferByte[ndx++] = updateBuffer[k++];
					} else if (this.depth == 24) {
						int rgb = 0xFF0000 & (updateBuffer[k++] << 16) |
						0x00FF00 & (updateBuffer[k++] << 8) |
						0x0000FF & updateBuffer[k++];

						this.screenBufferInt[ndx++] = rgb;
					}
				}
			}
		}

		return partialscreen;
	}

	// Override of the paintComponent() from JComponent
	public void paintComponent(final Graphics graphics){
		super.paintComponent(graphics);

		if (this.screenImage == null)
			return;

		// the backbuffer may not exist or be incompatible or its content
		// may be unnavailable for some reason
		do {
			if (backBuffer == null)
				createBackBuffer();

			// Validate the backBuffer, force an update if restored,
			// changed or incompatible
			int validCode = backBuffer.validate(getGraphicsConfiguration());
			// A restored image has lost its pixels and must be redrawn from screenImage, as must
			// one after a new update.
			if (validCode == VolatileImage.IMAGE_RESTORED || this.screenChanged) {
				updateBackBuffer(null);
				this.screenChanged = false;
			} else if (validCode == VolatileImage.IMAGE_INCOMPATIBLE) {
				createBackBuffer();
				// update the backbuffer image cache (screenImage)
				updateBackBuffer(null);
				this.screenChanged = false;
			}

			// and render the component to screen
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.drawImage(backBuffer, 0, 0, this);

			// if the mouse look scroller is not null then paint
			// any bars straight to the screen
			if (mouseLook != null) {
				paintMouseLookBars(g2d);
			}
		} while ( backBuffer.contentsLost());
	}

	/**
	 * Paints the mouse look bars as required.
	 * 
	 * @param g2d graphics to be used for painting
	 */
	private void paintMouseLookBars(Graphics2D g2d) {
		Rectangle r = this.getVisibleRect();

		if (mouseLook.isScrollingDown()) {
			// A bar is drawn only when the visible area can still scroll further toward that edge.
			if (r.getMaxY() < resY) {
				MouseLookBars.paintBar(g2d, 1, 
						new Rectangle((int)r.getMinX(),
								(int)r.getMaxY()-50,
								(int)r.getWidth(),
								50));
			}
		} else if (mouseLook.isScrollingUp()) {
			if (r.getMinY() > 0) {
				MouseLookBars.paintBar(g2d, 0,
						new Rectangle((int)r.getMinX(),
								(int)r.getMinY(),
								(int)r.getWidth(),
								50));
			}
		}

		if (mouseLook.isScrollingLeft()) {
			if (r.getMinX() > 0) {
				MouseLookBars.paintBar(g2d, 2,
						new Rectangle((int)r.getMinX(),
								(int)r.getMinY(),
								50,
								(int)r.getHeight()));
			}
		} else if (mouseLook.isScrollingRight()) {
			if (r.getMaxX() < resX) {
				MouseLookBars.paintBar(g2d, 3,
						new Rectangle((int)r.getMaxX()-50,
								(int)r.getMinY(),
								50,
								(int)r.getHeight()));
			}
		}
	}

	/**
	 * Create or re-create the backBuffer.
	 */
	public void createBackBuffer() {
		// repeat until the backbuffer is successfully created
		boolean createdBackBuffer = false;
		// Retries until creation succeeds. A screen cleared meanwhile (size 0, which creation
		// refuses) gets a 1x1 buffer.
		do {
			try {
				if (backBuffer != null) {
					backBuffer.flush();
					backBuffer = null;
				}
				// use the scaled size if scaling is set
				if (scaleX != -1 && scaleY != -1)
					backBuffer = createVolatileImage(scaleX, scaleY);
				else
					backBuffer = createVolatileImage(Math.max(resX, 1), Math.max(resY, 1));
				createdBackBuffer = true;
			} catch (IllegalArgumentException e) {
				tracelog.log(Level.INFO, "Error creating back buffer: ", e); //$NON-NLS-1$
			}
		} while (createdBackBuffer == false);
	}

	/**
	 * When a new update is received update the display panel.
	 *
	 * @param screenUpdate received screen update
	 */
	public void newScreenUpdate(ForthScreenUpdate screenUpdate) {
		// the received screen update should pass all sanity checks
		boolean errorDetected = !isValidUpdate(screenUpdate);

		// isValidUpdate reads the update before this null check, so a null update fails there
		// first.
		if (screenUpdate != null && !errorDetected) {
			errorDetected = !update(screenUpdate);
		}

		// if there is an error in the update then reset the resolution
		if (errorDetected) {
			tracelog.log(Level.WARNING, 
			"Error processing the received screen update. Trying to recover"); //$NON-NLS-1$

			// reset resolution
			resX = 1; resY = 1;
			validUpdates = false;
			SessionModel.INSTANCE.changeTrueColour(
					getDepth()==DisplayPanel.DEPTH_8BIT);
		} else
			screenChanged = true;
	}

	public void disconnectedScreen() {
	}

	public void activateView(byte slot) {
	}

	public void disableView() {
	}

	/**
	 * Clears the screen and any associated buffers to free up memory.
	 */
	public void clearScreen() {
		// clear the old screen
		screenBufferByte = null;
		screenBufferInt = null;
		screenImage = null;
		transform = null;

		if ( backBuffer != null) {
			backBuffer.flush();
			backBuffer = null;
		}

		depth = 0;
		resY = 0;
		resX = 0;

		clearScreen = true;

		// remove any text that was on the display.
		this.textLabel.setText(""); //$NON-NLS-1$

		// force a paint so that the screen is cleared
		repaint();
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

	/**
	 * Bytes of screen data at the current depth, for example 800*600*3 = 1440000 at 24 bit.
	 */
	public int getCount() {
		return resX * resY * (depth/8);
	}

	/**
	 * Gets the screen data
	 * 
	 * @return byte array containing the screen data
	 */
	public ByteArrayOutputStream getData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			if (depth == 8){
				baos.write(screenBufferByte);
			} else {
				// Ints are written back as three bytes per pixel in R, G, B order, the same layout
				// copyFullScreenBuffer reads.
				for (int i = 0 ; i < screenBufferInt.length; i++) {
					// Grab the red, green and blue
					baos.write((byte)((screenBufferInt[i] >> 16) & 0xFF));
					baos.write((byte)((screenBufferInt[i] >> 8) & 0xFF));
					baos.write((byte)(screenBufferInt[i] & 0xFF));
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
	
	/**
	 * @return a snapshot of the backbuffer image
	 */
	public BufferedImage saveScreenshot() {
		return backBuffer.getSnapshot();
	}

	/**
	 * Set the parent container and bind the autoResize method.
	 * @param p parent container
	 */
	public void setParent(Container p) {
		if (p == null) {
			parent = null;
			autoResizeMethod = null;
			return;
		}
		
		// look for the auto-resize method in the client class
		Method methods[] = p.getClass().getDeclaredMethods();
		for(int i=0; i < methods.length; i++) {
			if (methods[i].getName().equals("autoResize")) { //$NON-NLS-1$
				autoResizeMethod = methods[i];
				parent = p;
				return;
			}
		}
	}

	/**
	 * set the disconnected view in the remote view panel.
	 */
	public void setDisconnectedView() {
		clearScreen();
		setBackgroundText(Messages.getString("RemoteViewPanel.StatusBackgroundDisconnected")); //$NON-NLS-1$

		// disable all input listeners
		removeMouseListener(mouseInputListener);
		removeMouseMotionListener(mouseInputListener);
		removeMouseWheelListener(mouseInputListener);
		removeKeyListener(keyInputListener);

		// set key focus on the remote view panel and release
		// the focus lock
		requestFocusInWindow();
		setLockFocus(false);
	}

	/**
	 * set the suspended view in the remote view panel.
	 */
	public void setSuspendedView() {
		clearScreen();
		setBackgroundText(Messages.getString("RemoteViewPanel.StatusBackgroundSuspended")); //$NON-NLS-1$

		// disable all input listeners
		removeMouseListener(mouseInputListener);
		removeMouseMotionListener(mouseInputListener);
		removeMouseWheelListener(mouseInputListener);
		removeKeyListener(keyInputListener);

		// set key focus on the remote view panel and release
		// the focus lock
		requestFocusInWindow();	
		setLockFocus(false);
	}

	/**
	 * Set the connected view on the remote view panel.
	 */
	public void setConnectedView() {
		clearScreen();
	
		// initialise listeners
		mouseInputListener = 
			new MouseInputListener(getTransform());
		addMouseListener(mouseInputListener);
		addMouseMotionListener(mouseInputListener);
		addMouseWheelListener(mouseInputListener);
		
		keyInputListener = 
			new KeyInputListener();
		addKeyListener(keyInputListener);
	
		// set key focus on the remote view panel and locks it
		// to retrieve keyboard input
		requestFocusInWindow();
		setLockFocus(true);
	}

	/**
	 * @return the keyInputListener
	 */
	public KeyInputListener getKeyInputListener() {
		return keyInputListener;
	}

	/**
	 * @return the mouseInputListener
	 */
	public MouseInputListener getMouseInputListener() {
		return mouseInputListener;
	}
	
	/**
	 * Reset the valid updates flag.
	 */
	public void resetValidUpdatesFlags() {
		this.validUpdates = false;
	}

	@Override
	public boolean imageUpdate(Image image, int infoflags, int x, int y,
			int width, int height) {
		// Returning false once the image is complete stops further callbacks for that image.
		if ((infoflags & ALLBITS) > 0){
			this.repaint();
			return false;
		}

		return true;
	}
}
