package com.ibm.uk.greenock.ayudame.display;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.controlui.ColourModel8Bit;
import com.ibm.uk.greenock.ayudame.gui.MouseLookBars;
import com.ibm.uk.greenock.ayudame.gui.MouseLookScroller;
import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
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
 * Handles display of the thin client by extending JPanel. 
 *
 */
public class DisplayPane extends JPanel implements ScreenListener, Runnable {

	/**
	 * Supported colour depths in bits per pixel; only 8 and 24 have a buffer layout in
	 * changeResOrDepth, and any other depth is rejected there.
	 */
	public static final int DEPTH_8BIT = 8;
	public static final int DEPTH_16BIT = 16;
	public static final int DEPTH_24BIT = 24;
	public static final int DEPTH_32BIT = 32;

	private RemoteViewPanel parent = null;
	private int[] screenBufferInt;
	private byte[] screenBufferByte;
	private BufferedImage screenImage = null;
	private VolatileImage backBuffer = null;
	private AffineTransform transform = new AffineTransform();
	private int resX, resY, depth, scaleX = -1, scaleY = -1;
	private boolean clearScreen = true;
	private boolean ctrlPressed = false;
	private boolean altPressed = false;
	private MouseLookScroller mouseLook = null;

	private JLabel textLabel = new JLabel();

	private ScreenUpdatesBuffer updatesBuffer;
	private boolean stopUpdates = false;

	public void setLockFocus(boolean lockFocus) {
		if(lockFocus) {
			setFocusTraversalKeysEnabled(false);
		}
		else {
			setFocusTraversalKeysEnabled(true);
		}
	}

	/**
	 * Begins the thread for processing screen updates.
	 */
	public void run() {
		// The loop ends only when this flag is seen after a wake-up, so stopUpdates must set it
		// before releasing the blocked reader.
		stopUpdates = false;
		// The buffer is created by this thread, so newScreenUpdate needs run to have started
		// before it is called.
		updatesBuffer = new ScreenUpdatesBuffer();
		while(!stopUpdates) {
			// This may return null when the reader is woken with nothing queued, as happens after
			// releaseReaders, so null is skipped rather than processed.
			ForthScreenUpdate update = updatesBuffer.getNextUpdate();
			if(update != null) {
				update(update);
			}
		}
	}

	/**
	 * Signals the end of the processing of screen updates thread.
	 */
	public void stopUpdates() {
		stopUpdates = true;
		// Wakes a reader blocked in getNextUpdate so the loop re-checks the stop flag instead of
		// waiting for another update.
		if(updatesBuffer != null) {
			updatesBuffer.releaseReaders();
		}
	}
	
	/**
	 * Default constructor, showing the disconnected background text.  Extends JPanel.
	 */
	public DisplayPane() {
		setBackgroundText(Messages.getString("DisplayPane.DisconnectedBackgroundText"));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				requestFocus();
			}
		});

		addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e){
				// Ctrl and Alt pressed together in either order toggle input; the second key of
				// the pair toggles and is not itself recorded as held.
				if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
					if (altPressed == true) {
						parent.toggleInput();
					} else {
						ctrlPressed = true;
					}
				} else if (e.getKeyCode() == KeyEvent.VK_ALT) {
					if (ctrlPressed == true) {
						parent.toggleInput();
					} else {
						altPressed = true;
					}
				}
			}

			public void keyReleased(final KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
					ctrlPressed = false;
				} else if (e.getKeyCode() == KeyEvent.VK_ALT) {
					altPressed = false;
				}
			}
		});
		setOpaque(true);
	}

	/**
	 * Displays the given string on the view as if disconnected.
	 * @param text Text to display.
	 */
	public void setBackgroundText(String text) {
		setBackground(Color.GRAY);
		setLayout(new BorderLayout());
		textLabel.setHorizontalAlignment(SwingConstants.CENTER);
		textLabel.setVerticalAlignment(SwingConstants.CENTER);
		textLabel.setForeground(Color.BLACK);
		textLabel.setFont(new Font("SansSerif", Font.BOLD, 16));  //$NON-NLS-1$
		textLabel.setText(text);
		add(textLabel, BorderLayout.CENTER);
	}

	/**
	 * Constructor taking the parent RemoteViewPanel.  Extends JPanel.
	 */
	public DisplayPane(RemoteViewPanel parent) {
		this.parent = parent;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				requestFocus();
			}
		});
	}

	/**
	 * Sets up the automatic scroller component.
	 * @param mouseLook Automatic scroller component.
	 */
	public void setMouseLookScroller(MouseLookScroller mouseLook) {
		// Need to remove first
		if(this.mouseLook != null) {
			removeMouseMotionListener(this.mouseLook);
			removeMouseListener(this.mouseLook);
		}
		this.mouseLook = mouseLook;
		addMouseMotionListener(this.mouseLook);
		addMouseListener(this.mouseLook);
	}
	
	/**
	 * Removes the automatic scroller.
	 */
	public void removeMouseLookScroller() {
		if(mouseLook != null) {
			removeMouseMotionListener(mouseLook);
			removeMouseListener(mouseLook);
			mouseLook = null;
		}
	}

	/**
	 * Updates the screen using the given update.  If there is a change in depth or resolution,
	 * it creates a new back buffer and resizes the window if required.
	 */
	public void update(ForthScreenUpdate update) {
		boolean resChanged = false;

		try {
			// Any change in width, height or depth rebuilds the image and back buffer before pixel
			// data is copied, because both buffers are sized from these values.
			if (update.getResXWord() != resX || update.getResYWord() != resY || update.getDepthByte() != depth) {
				resChanged = true;
				resX = update.getResXWord();
				resY = update.getResYWord();
				depth = update.getDepthByte();
				// If the new size or depth is not supported, the update is dropped and no resize
				// is requested.
				if (!changeResOrDepth(update)) {
					return;
				}
			}

			// 1: full screen update, 3: changed blocks update
			if (update.getTypeByte() == 1) {
				copyFullScreenBuffer(update);
				updateBackBuffer(-1, -1, -1);
				repaint();
			} else if (update.getTypeByte() == 3) {
				// Block updates need an existing image; blocks received before a full screen has
				// set up the buffers are ignored.
				if ((screenImage != null) && (screenImage != null)) {
					int[] bounds = copyBlocksToScreenBuffer(update);
					updateBackBuffer(bounds[0], bounds[1], bounds[2]);
					repaint();
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}

		// Runs after the new preferred size has been set in setScale, so the parent resizes to the
		// new screen.
		if (resChanged == true) {
			parent.autoResize();
		}
	}

	/**
	 * Updates the back buffer to contain the new screen.  Only repaints the full buffer in the case of 
	 * new resolutions, otherwise repaints the changed blocks.
	 * 
	 * @param minX	Minimum x coordinate to repaint from.
	 * @param minY	Minimum y coordinate to repaint from.
	 * @param size	Size from minX and minY to repaint.
	 */
	private void updateBackBuffer(int minX, int minY, int size) {
		// Nothing is drawn until a back buffer exists; creating one is left to changeResOrDepth,
		// setScale and paintComponent.
		if (backBuffer == null) {
			return;
		}
		// A volatile image can lose its contents at any time, so drawing is repeated until the
		// contents survive.
		do {
			if (backBuffer == null) {
				createBackBuffer();
			}
			int imgResStatus = backBuffer.validate(getGraphicsConfiguration());
			if (imgResStatus == VolatileImage.IMAGE_INCOMPATIBLE) {
				createBackBuffer();
			} else {
				// When scaling is on, the back buffer must match the scaled size; a size mismatch
				// means a new scale was set, so the buffer is rebuilt.
				if (scaleX != -1 && scaleY != -1) {
					if ((scaleX != backBuffer.getWidth()) || (scaleY != backBuffer.getHeight())) {
						createBackBuffer();
					}
				}
			}
			Graphics2D g2;
			int ct = 0;
			// Waits for a back buffer for at most 20 tries of 10 ms, or 200 ms in total.
			while (backBuffer == null && ct != 20) {
				try {
					Thread.sleep(10);
					ct++;
				} catch (InterruptedException ire) {
					return;
				}
			}
			if (backBuffer == null) {
				System.out.println("backBuffer==null - before createGraphics");
			}
			// Locks the buffer so the updates thread and the paint path do not draw into it at the
			// same time.
			synchronized (backBuffer) {
				g2 = (Graphics2D) backBuffer.createGraphics();
				if (backBuffer == null) {
					System.out.println("backBuffer==null - after createGraphics");
				}

				if (transform != null) {
					// The same transform that scales the remote screen to the panel is applied
					// here, so a block drawn at its remote coordinates lands at its scaled place.
					g2.setTransform(transform);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
					g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
					g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
					// render or anti-alias text?
					g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
					// rendering or speed for stroke normalisation
					g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
				}
				// A minX of -1 means redraw the whole image, as for new resolutions; otherwise a
				// single size-by-size square is redrawn.
				if (minX == -1) {
					g2.drawImage(screenImage, 0, 0, this);
				} else {
					try {
						// A square that reaches outside the current image is clipped to it
						g2.drawImage(screenImage.getSubimage(minX, minY, Math.min(size, screenImage.getWidth() - minX),
								Math.min(size, screenImage.getHeight() - minY)), minX, minY, this);
					} catch (Exception e) {
						return;
					}
				}
				g2.dispose();
				if (backBuffer == null) {
					System.out.println("backBuffer==null at end of do loop");
				}
			}
		} while (backBuffer == null || backBuffer.contentsLost());
	}

	/**
	 * Sets the scaling for the components.
	 * 
	 * @param newScaleX	New scale for x.
	 * @param newScaleY	New scale for y.
	 */
	public void scale(int newScaleX, int newScaleY) {
		scaleX = newScaleX;
		scaleY = newScaleY;

		setScale();
	}

	/**
	 * Sets the scale based on the existing scaleX and scaleY setting.
	 */
	private void setScale() {
		if (transform == null) {
			transform = new AffineTransform();
		}
		if (scaleX != -1 && scaleY != -1) {
			// The scale factor is the target size over the remote size; for example, a 1024 by 768
			// screen shown at 512 by 384 gives 0.5 on each axis.
			transform.setToScale(((double) scaleX) / ((double) resX), ((double) scaleY) / ((double) resY));
			// Mouse listeners get the same transform, so pointer positions on the scaled panel can
			// be mapped back to remote pixels.
			MouseListener ml[] = this.getMouseListeners();
			for (int i = 0; i < ml.length; i++) {
				if (ml[i] instanceof MouseInputListener) {
					((MouseInputListener) ml[i]).setTransform(transform);
				}
			}
			setPreferredSize(new Dimension(scaleX, scaleY));
		} else {
			transform.setToScale(1.0d, 1.0d);
			setPreferredSize(new Dimension(resX, resY));
			MouseListener ml[] = this.getMouseListeners();
			for (int i = 0; i < ml.length; i++) {
				if (ml[i] instanceof MouseInputListener) {
					((MouseInputListener) ml[i]).setTransform(transform);
				}
			}
			// With no scaling the buffer is always rebuilt here at the remote size; the scaled
			// case is rebuilt in updateBackBuffer when its size no longer matches.
			createBackBuffer();
		}
		revalidate();
		updateBackBuffer(-1, -1, -1);
	}

	/**
	 * Changes the resolution or depth of the image, based on the update.
	 * 
	 * @param update	Incoming screen update.
	 * @return			Whether the resolution or depth has been changed
	 */
	private boolean changeResOrDepth(ForthScreenUpdate update) {
		screenBufferInt = null;
		screenBufferByte = null;
		clearScreen = false;
		// Rejects empty sizes and sizes whose pixel count would overflow an int array length, for
		// example 65536 by 65536.
		if (resX <= 0 || resY <= 0 || (long) resX * (long) resY > Integer.MAX_VALUE) {
			return false;
		}
		ColorModel screenColourModel;
		WritableRaster screenWritableRaster;
		// Create single pixel sample with the correct depth
		if (update.getDepthByte() == DEPTH_8BIT) {
			screenBufferByte = new byte[resX * resY];
			screenColourModel = new ColourModel8Bit();
			DataBuffer screenDataBuffer = new DataBufferByte(screenBufferByte, screenBufferByte.length);
			screenWritableRaster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, resX, resY, new int[] {255<<8 | 255}), screenDataBuffer, null);
		} else if (update.getDepthByte() == DEPTH_24BIT){
			screenBufferInt = new int[resX * resY];
			// Each 24-bit pixel is packed into an int as 0x00RRGGBB with no alpha.
			screenColourModel = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x00000000, false, DataBuffer.TYPE_INT);
			DataBuffer screenDataBuffer = new DataBufferInt(screenBufferInt, screenBufferInt.length);
			screenWritableRaster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, resX, resY, resX, new int[] {0x00FF0000, 0x0000FF00, 0x000000FF}), screenDataBuffer, null);
		} else {
			return false;
		}
		screenImage = new BufferedImage(screenColourModel, screenWritableRaster, false, null);
		createBackBuffer();
		if(parent != null) {
			parent.setDepth(depth);
		}
		// Clearing the transform makes setScale build a new one for the new resolution.
		transform = null;
		setScale();
		return true;
	}

	/**
	 * Copies the full screen buffer to the screen buffer.
	 * This should be used for resolution or depth changes, otherwise copyBlocksToScreenBuffer
	 * should be used.
	 * 
	 * @param update Incoming update.
	 */
	public void copyFullScreenBuffer(ForthScreenUpdate update) {
		byte[] data = update.getData().toByteArray();
		if(depth == DEPTH_8BIT) {
			// Copies at most the shorter of the two lengths, so short data leaves the rest of the
			// previous screen in place and extra data is ignored.
			System.arraycopy(data, 0, screenBufferByte, 0, Math.min(data.length, screenBufferByte.length));
		} else if (depth == DEPTH_24BIT) {
			// Three bytes per pixel in red, green, blue order; the masks remove the sign extension
			// of Java bytes.
			for(int i = 0, j = 0; i < screenBufferInt.length && j + 2 < data.length; i++, j+=3) {
				screenBufferInt[i] = ((data[j] << 16) & 0x00FF0000) | ((data[j+1] << 8) & 0x0000FF00) | (data[j+2] & 0x000000FF);
			}
		}
	}

	/**
	 * Copies the received blocks from the update to the screen buffer.
	 * Each block is a row byte and a column byte followed by 32x32 pixels.
	 * 
	 * @param update Incoming update.
	 * @return The x and y of a square that holds all the blocks copied, and its size.
	 */
	private int[] copyBlocksToScreenBuffer(ForthScreenUpdate update) {
		// Each block is two position bytes plus 32 by 32 pixels; that is 1026 bytes at 8 bits and
		// 3074 bytes at 24 bits.
		int blockByteSize = 2 + ((update.getDepthByte()/8) * 1024);
		int screenBufferSize = resX * resY;
		byte data[] = update.getData().toByteArray();
		boolean noBoundsSet = true;
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		for(int b = 0; b < update.getCountWord(); b++) {
			int currBlockByte = b * blockByteSize;
			// Stops at the first block that is only partly present in the data.
			if(currBlockByte + blockByteSize > data.length) {
				break;
			}
			// The first byte of a block is its row and the second its column, both in units of 32
			// pixels.
			int startBlockPixelsY = data[currBlockByte++] * 32;
			int startBlockPixelsX = data[currBlockByte++] * 32;
			for(int y = 0; y < 32; y++) {
				for(int x = 0; x < 32; x++) {
					int pixelIndex = ((y+startBlockPixelsY)*update.getResXWord())+(x+startBlockPixelsX);
					// Pixels past the right edge or outside the screen buffer are skipped.
					if(x+startBlockPixelsX < update.getResXWord() && pixelIndex >= 0 && pixelIndex < screenBufferSize) {
						// Each block with a pixel on screen widens the returned bounds, so every
						// copied block is redrawn in the back buffer.
						if(noBoundsSet) {
							minX = startBlockPixelsX;
							minY = startBlockPixelsY;
							noBoundsSet = noBoundsSet ? false : true;
						}
						minX = Math.min(minX, startBlockPixelsX);
						minY = Math.min(minY, startBlockPixelsY);
						maxX = Math.max(maxX, startBlockPixelsX + 32);
						maxY = Math.max(maxY, startBlockPixelsY + 32);
						if(depth == DEPTH_8BIT) {
							screenBufferByte[pixelIndex] = data[currBlockByte++];
						} else if(depth == DEPTH_24BIT){
							int pixelInt = (((data[currBlockByte++] << 16) & 0x00FF0000) | ((data[currBlockByte++] << 8) & 0x0000FF00) | (data[currBlockByte++] & 0x000000FF));
							screenBufferInt[pixelIndex] = pixelInt;
						}
					} else {
						currBlockByte += (depth == DEPTH_24BIT) ? 3 : 1;
					}
				}
			}
		}
		return new int[] {minX, minY, Math.max(maxX - minX, maxY - minY)};
	}

	/**
	 * Repaints the component with the back buffer.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(backBuffer == null || screenImage == null) {
			return;
		}
		do {
			// Restored or incompatible buffers are redrawn from the full image before being shown.
			int imgResStatus = backBuffer.validate(getGraphicsConfiguration());
			if(imgResStatus == VolatileImage.IMAGE_RESTORED) {
				updateBackBuffer(-1, -1, -1);
			} else if (imgResStatus == VolatileImage.IMAGE_INCOMPATIBLE) {
				createBackBuffer();
				updateBackBuffer(-1, -1, -1);
			}
			Graphics2D g2d = (Graphics2D) g;
			// The back buffer already holds the scaled image, so it is drawn unscaled at the
			// origin.
			g2d.drawImage(backBuffer, 0, 0, this);
			// Do the magic auto scroller image (painted last - at the top)
			if(mouseLook != null) {
				paintMouseLookBars(g2d);
			}
		} while(backBuffer.contentsLost());
	}

	/**
	 * Paints the automatic scroller bars when scrolling to ensure the cursor is always visible.
	 */
	private void paintMouseLookBars(Graphics2D g2d) {
		// Get visible rectangle
		Rectangle visibleRect = getVisibleRect();
		// Bar types: 0 up, 1 down, 2 left, 3 right; bars are 50 pixels deep
		if(mouseLook.isScrollingDown()) {
			// A bar is drawn only while there is more of the remote screen to scroll to in that
			// direction.
			if(visibleRect.getMaxY() < resY) {
				MouseLookBars.paintBar(g2d, 1, new Rectangle((int)visibleRect.getMinX(), (int)visibleRect.getMaxY() - 50 , (int)visibleRect.getWidth(), 50));
			}
		} else if (mouseLook.isScrollingUp()) {
			if(visibleRect.getMinY() > 0) {
				MouseLookBars.paintBar(g2d, 0, new Rectangle((int)visibleRect.getMinX(), (int)visibleRect.getMinY(), (int)visibleRect.getWidth(), 50));
			}
		}

		if(mouseLook.isScrollingLeft()) {
			if(visibleRect.getMinX() > 0) {
				MouseLookBars.paintBar(g2d, 2, new Rectangle((int)visibleRect.getMinX(), (int)visibleRect.getMinY(), 50 , (int)visibleRect.getHeight()));
			}
		} else if (mouseLook.isScrollingRight()) {
			if(visibleRect.getMaxX() < resX) {
				MouseLookBars.paintBar(g2d, 3, new Rectangle((int)visibleRect.getMaxX() - 50, (int)visibleRect.getMinY(), 50 , (int)visibleRect.getHeight()));
			}
		}
	}

	/**
	 * Creates the back buffer with the current back buffer, scale and graphics configuration.
	 */
	public void createBackBuffer() {
		if (backBuffer != null) {
			// Flushing releases the old image's resources before it is replaced.
			backBuffer.flush();
			backBuffer = null;
		}
		if (scaleX != -1 && scaleY != -1) {
			// createVolatileImage returns null while the panel is not displayable, so the back
			// buffer can still be null after this call.
			backBuffer = createVolatileImage(scaleX, scaleY);
		} else {
			backBuffer = createVolatileImage(resX, resY);
		}
	}

	/**
	 * Adds a new screen update to the updatesBuffer, to be processed by the updates thread.
	 */
	public void newScreenUpdate(ForthScreenUpdate update) {
		updatesBuffer.addScreenUpdate(update);
	}

	/**
	 * Switches the parent to its disconnected view.
	 */
	public void disconnectedScreen() {
		parent.setDisconnectedView();
	}

	@Override
	public void activateView(byte message) {
		parent.setViewMode(message);
	}

	@Override
	public void disableView() {
		parent.hideView();
	}
	
	public void clearScreen() {
		screenBufferByte = null;
		screenBufferInt = null;
		screenImage = null;
		transform = null;
		if(backBuffer != null) {
			backBuffer.flush();
			backBuffer = null;
		}
		resX = 0; resY = 0; depth = 0;
		clearScreen = true;
		textLabel.setText("");
		repaint();
	}

	/* Getters and setters... */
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
		// The screen size in bytes; for example, 800 by 600 at 24 bits gives 1,440,000.
		return resX * resY * (depth/8);
	}

	public ByteArrayOutputStream getData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			if(depth == DEPTH_8BIT) {
				data.write(screenBufferByte);
			} else {
				// Writes three bytes per pixel in red, green, blue order, the same layout
				// copyFullScreenBuffer reads.
				for(int i = 0; i < screenBufferInt.length; i++) {
					data.write((byte)((screenBufferInt[i] >> 16) & 0x00FF));
					data.write((byte)((screenBufferInt[i] >> 8) & 0x00FF));
					data.write((byte)(screenBufferInt[i] & 0x00FF));
				}
			}
		} catch (IOException e) {
			System.out.println(e);
		}
		return data;
	}

	public RemoteViewPanel getDisplayParent() {
		return parent;
	}

	public void setDisplayParent(RemoteViewPanel parent) {
		this.parent = parent;
	}


	public AffineTransform getTransform() {
		return transform;
	}

	public boolean isClearScreen() {
		return clearScreen;
	}
	
	public BufferedImage saveScreenshot() {
		return backBuffer.getSnapshot();
	}
}
