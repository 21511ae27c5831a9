package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.controlui.MouseInputListener;
import com.ibm.uk.greenock.ayudame.controlui.MouseLookBars;
import com.ibm.uk.greenock.ayudame.controlui.MouseLookScroller;
import com.ibm.uk.greenock.ayudame.controlui.ScreenUpdatesBuffer;
import com.ibm.uk.greenock.ayudame.display.ColourModel8Bit;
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
 * Shows a remote screen. Updates are queued and then drawn on this Runnable's thread into
 * screenImage, which is copied to a volatile back buffer that paintComponent puts on screen.
 */
public class PlayerDisplayPane extends JPanel implements Runnable {

	private static final long serialVersionUID = -8492784178349682071L;

	/** Static constants for color depths */
	public static final int DEPTH_8BIT = 8;
	public static final int DEPTH_16BIT = 16;
	public static final int DEPTH_24BIT = 24;
	public static final int DEPTH_32BIT = 32;

	private int[] screenBufferInt;
	private byte[] screenBufferByte; // Only used for type 8 colour

	private BufferedImage screenImage = null;
	private VolatileImage backBuffer = null;

	private AffineTransform transform = new AffineTransform();

	private int resX, resY, depth;
	private int scaleX = -1, scaleY = -1;

	private boolean clearScreen = true;

	private MouseLookScroller mouseLook = null;
	private ScreenUpdatesBuffer updatesBuffer;
	private boolean stopUpdates = false;
	private String user = "";

	private JLabel textLabel = new JLabel(); // Text overlay if no video

	public void run() {
		stopUpdates = false;
		updatesBuffer = new ScreenUpdatesBuffer();
		// Busy loop: a null update just loops again until stopUpdates is set.
		while (!stopUpdates) {
			ForthScreenUpdate nextUpdate = updatesBuffer.getNextUpdate();
			if (nextUpdate != null)
				update(nextUpdate);
		}
	}

	public void stopUpdates() {
		stopUpdates = true;
		if (updatesBuffer != null)
			updatesBuffer.releaseReaders();
	}

	public void newScreenUpdate(ForthScreenUpdate t) {
		// Throws a NullPointerException if run has not yet created updatesBuffer.
		updatesBuffer.addScreenUpdate(t);
	}

	/**
	 * Constructor
	 *
	 */
	public PlayerDisplayPane() {
		super();
		setOpaque(true);
		this.add(textLabel, BorderLayout.CENTER);
	}

	/**
	 * Set the mouse look listeners for this display pane.
	 *
	 * @param mouseLook
	 *            The mouse look object to use as input.
	 */
	public void setMouseLookScroller(MouseLookScroller mouseLook) {
		if (this.mouseLook != null) {
			this.removeMouseMotionListener(this.mouseLook);
			this.removeMouseListener(this.mouseLook);
		}

		this.mouseLook = mouseLook;
		this.addMouseMotionListener(this.mouseLook);
		this.addMouseListener(this.mouseLook);
	}

	public void removeMouseLookScroller() {
		if (mouseLook != null) {
			this.removeMouseMotionListener(mouseLook);
			this.removeMouseListener(mouseLook);
			mouseLook = null;
		}
	}

	/**
	 * Updates the display pane. While the screen is cleared, non-full updates
	 * are ignored.
	 *
	 * @param us
	 *            Screen image data
	 */
	public void update(ForthScreenUpdate us) {
		try {
			// If resolution or depth has changed then refresh buffers
			if (us.getResX() != resX || us.getResY() != resY || us.getDepth() != depth) {
				resX = us.getResX();
				resY = us.getResY();
				depth = us.getDepth();
				// The new resolution and depth are stored even when unsupported, so later updates
				// with the same values skip this branch and fall through to the null-buffer catch.
				if (!changeResOrDepth(us))
					return;
			}

			// If no full screen update received and new resolution or depth then need to
			// ignore until full
			// screen update arrives
			if (clearScreen && us.getUpdateType() != ForthScreenUpdate.SCREEN_UPDATE_FULL)
				return;

			if (us.getUpdateType() == ForthScreenUpdate.SCREEN_UPDATE_FULL) {
				copyFullScreenBuffer(us);
				updateBackBuffer(-1, -1, -1);
				repaint();
			} else if (us.getUpdateType() == ForthScreenUpdate.SCREEN_UPDATE_BLOCKS
					&& screenImage != null) {
				// If not fully drawn screen yet older blocks update packets will be ignored
				if (screenImage != null) {
					int[] coords = copyBlocksToScreenBuffer(us);
					updateBackBuffer(coords[0], coords[1], coords[2]);
					repaint();
				}
			}
		} catch (NullPointerException e) {
			// Updates may arrive before the buffers are set up
			e.printStackTrace();
		}
	}

	/**
	 * Updates the backbuffer of the display pane, the backbuffer holds the actual
	 * image, the repaint thread just copies the backbuffer to the screen
	 *
	 */
	private void updateBackBuffer(int firstX, int firstY, int blockSize) {

		if (backBuffer == null)
			return;

		Graphics2D g;
		// The label lets an interrupted wait leave the whole redraw loop.
		ic: do {

			// Check surface is valid
			if (backBuffer == null)
				createBackBuffer();

			int val = backBuffer.validate(this.getGraphicsConfiguration());

			if (val == VolatileImage.IMAGE_INCOMPATIBLE) {
				createBackBuffer();
			} else
				// Check back buffer in correct scaling
				if (scaleX != -1 && scaleY != -1
						&& (scaleX != backBuffer.getWidth() || scaleY != backBuffer.getHeight()))
					createBackBuffer();

			int loop = 0;
			// Waits up to 20 * 10 ms for another thread to create the buffer.
			while (backBuffer == null) {
				// Give time for backbuffer to be created
				if (loop == 20)
					break;
				try {
					Thread.sleep(10);
					loop++;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break ic;
				}
			}

			// Locks the same object as paintComponent so a redraw and a paint never overlap on one
			// buffer.
			synchronized (backBuffer) {
				g = backBuffer.createGraphics();
				// The backBuffer may have changed after the while loop above, so report it
				if (backBuffer == null)
					System.out.println("backBuffer==null - after createGraphics");
				if (transform != null) {
					g.setTransform(transform);

					// Bilinear is a good quality interpolation, but has problems with
					// transparent images.

					g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
							RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
					g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
							RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
					g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
					g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
							RenderingHints.VALUE_COLOR_RENDER_SPEED);
					g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
							RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
					g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
				}
				// If doing tile updates we need to first copy the image onto the backbuffer as
				// we're not certain that the screen dimensions will be a multiple of tile size
				g.drawImage(screenImage, 0, 0, this);
				if (firstX != -1) {
					// Now do block update of relevant tile
					if (firstX >= 0 && firstY >= 0 && firstY + blockSize <= resY
							&& firstX + blockSize <= resX) {
						g.drawImage(screenImage.getSubimage(firstX, firstY, blockSize, blockSize), firstX,
								firstY, this);
					}
				}
				g.dispose();
				if (backBuffer == null)
					System.out.println("backBuffer==null at end of do loop");
			}
		} while (backBuffer == null || backBuffer.contentsLost());
	}

	/**
	 * Change the scaling of the display buffer - affects both width and height.
	 *
	 * @param scaleX
	 *            New width in pixels, or -1 for no scaling
	 * @param scaleY
	 *            New height in pixels, or -1 for no scaling
	 */
	public void scale(int scaleX, int scaleY) {
		if (this.scaleX == scaleX && this.scaleY == scaleY)
			return;

		this.scaleX = scaleX;
		this.scaleY = scaleY;
		setScale();
	}

	/**
	 * Sets the scale.
	 */
	private void setScale() {
		if (transform == null)
			transform = new AffineTransform();

		// If no scaling needed then set to 1
		if (scaleX == -1 || scaleY == -1) {
			transform.setToScale(1, 1);
			this.setPreferredSize(new Dimension(resX, resY));

			// Set transform for mouse input listeners.
			MouseListener listeners[] = this.getMouseListeners();
			// Mouse input listeners get the same transform so that clicks map back to screen
			// pixels.
			for (int i = 0; i < listeners.length; i++)
				if (listeners[i] instanceof MouseInputListener)
					((MouseInputListener) listeners[i]).setTransform(transform);

			createBackBuffer(); // Need backbuffer even if we are not scaling
		} else {
			// Maps the source resolution onto the requested size. For example, 1024 scaled to 512
			// gives 0.5.
			transform.setToScale(((double) scaleX / resX), ((double) scaleY / resY));

			MouseListener listeners[] = this.getMouseListeners();
			for (int i = 0; i < listeners.length; i++)
				if (listeners[i] instanceof MouseInputListener)
					((MouseInputListener) listeners[i]).setTransform(transform);

			this.setPreferredSize(new Dimension(scaleX, scaleY));
		}

		this.revalidate();
		updateBackBuffer(-1, -1, -1);
	}

	/**
	 * The resolution or colour depth has changed
	 *
	 * @param t
	 * @return false if the depth is not supported
	 */
	private boolean changeResOrDepth(ForthScreenUpdate t) {
		// Create new sized screen buffer and buffered image
		screenBufferInt = null;
		screenBufferByte = null; // Only used for 8 colour
		clearScreen = false;

		// Guards against zero, negative, or overflowing resX * resY before the arrays are
		// allocated.
		if (resX <= 0 || resY <= 0 || resX > Integer.MAX_VALUE / resY)
			return false;

		ColorModel c;
		WritableRaster r;

		if (t.getDepth() == DEPTH_8BIT) {
			screenBufferByte = new byte[resX * resY];
			c = new ColourModel8Bit();
			// For 8 bit - screen buffer bytes are indices into the colour table.
			// Set mask to all bits in set
			int[] mask = { 0xFFFF };
			DataBufferByte buffer = new DataBufferByte(screenBufferByte, screenBufferByte.length);

			r = Raster.createWritableRaster(
					new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, resX, resY, mask), buffer,
					null);
		} else if (t.getDepth() == DEPTH_24BIT) {
			screenBufferInt = new int[resX * resY];
			// Create Color Model - 8 bits for the red, green and
			// blue samples packed into an int. There is no
			// alpha component.
			c = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32, 0xFF0000,
					0xFF00, 0xFF, 0x0, false, DataBuffer.TYPE_INT);

			// Generate Raster
			// Create the DataBuffer from the buffer pixels
			DataBufferInt buffer = new DataBufferInt(screenBufferInt, screenBufferInt.length);

			int[] bandMasks = new int[3];
			bandMasks[0] = 0xFF0000; // R comp.
			bandMasks[1] = 0xFF00; // G comp.
			bandMasks[2] = 0xFF; // B comp.

			r = Raster.createWritableRaster(
					new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, resX, resY, resX, bandMasks),
					buffer, null);
		} else {
			return false;
		}

		screenImage = new BufferedImage(c, r, false, null);

		// Create back buffer image for fast rendering with paint method
		createBackBuffer();

		// Remove any current scaling info
		transform = null;
		// transform was cleared just above, so setScale builds a fresh one for the new resolution.
		setScale();

		return true;
	}

	/**
	 * Copies a full screen buffer onto the screenBufferInt array or the
	 * screenBufferByte array if using type 8 colour.
	 *
	 * @param us
	 */
	public void copyFullScreenBuffer(ForthScreenUpdate us) {
		byte[] tmp = us.getScreenData();

		if (depth == 8) {
			System.arraycopy(tmp, 0, screenBufferByte, 0,
					Math.min(tmp.length, screenBufferByte.length));
		} else if (depth == DEPTH_24BIT) {
			int i = 0;
			// Each 3 source bytes become one pixel. The copy stops at whichever array runs out
			// first, so short data leaves the remaining pixels unchanged.
			for (int j = 0; i < screenBufferInt.length && j + 2 < tmp.length; j += 3) {
				// Masking after each shift drops sign extension from the signed bytes. For
				// example, the bytes 0x12, 0x34, 0x56 give 0x123456.
				int pixelValue = ((tmp[j] << 16) & 0x00FF0000)
						| ((tmp[j + 1] << 8) & 0x0000FF00) | (tmp[j + 2] & 0x000000FF);

				screenBufferInt[i] = pixelValue;
				i++;
			}
		}
	}

	/**
	 * Copies screen update blocks onto the screen buffers.
	 *
	 * @param us
	 */
	private int[] copyBlocksToScreenBuffer(ForthScreenUpdate us) {
		// Each block is two offset bytes followed by 32x32 pixels
		int blockSize = 2 + ((32 * 32) * (us.getDepth() / 8));

		int count, h, w;
		int totalBuffSize = resX * resY;
		byte[] blockAr = us.getScreenData();
		boolean firstChange = true;
		int index, firstX = 0, firstY = 0; // Used for backbuffer changes

		for (int a = 0; a < us.getCount(); a++) {
			count = (a * blockSize);
			// Stops if this block would run past the end of the data. The count < 0 check catches
			// int overflow of a * blockSize.
			if (count < 0 || count > blockAr.length - blockSize)
				break;

			// Offsets are signed bytes, so values of 128 and above become negative, and those
			// pixels fall into the off-screen branch.
			h = blockAr[count++] * 32; // First byte is the Y offset in blocks
			w = blockAr[count++] * 32; // Second byte is the X offset in blocks

			for (int i = 0; i < 32; i++) {

				for (int j = 0; j < 32; j++) {
					// Pixels beyond the screen width are treated as off screen.
					index = (((i + h) * us.getResX()) + (j + w));
					if (index >= 0 && index < totalBuffSize && j + w < us.getResX()) {
						// The first on-screen block decides the tile that is reported. Tiles from
						// later blocks are still drawn, because the whole image is copied anyway.
						if (firstChange == true) {
							firstX = w;
							firstY = h;
							firstChange = firstChange == true ? false : true;
						}
						if (depth == DEPTH_8BIT) {
							// Deal with 8 bit colour as shifts and index to colour table is not needed
							screenBufferByte[index] = blockAr[count++];
						} else if (depth == DEPTH_24BIT) {
							int pixelValue = 0x00FF0000 & (blockAr[count++] << 16)
									| 0x0000FF00 & (blockAr[count++] << 8)
									| 0x000000FF & blockAr[count++];

							screenBufferInt[index] = pixelValue;
						}
					} else {
						// Pixel is off screen - ignore and increment count
						count += us.getDepth() / 8;
					}
				}
			}
		}

		// Returns the first changed tile as x, y and size. It is 0, 0, 32 when nothing landed on
		// screen.
		return new int[] { firstX, firstY, 32 };
	}

	/**
	 * Called by Swing framework, do not call directly. Paints the component to the
	 * screen.
	 *
	 * @param g
	 *            The Graphic to paint to
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backBuffer == null || screenImage == null)
			return;
		synchronized (backBuffer) {
			do {
				// A restored surface has lost its contents and must be redrawn. An incompatible
				// one must be recreated first.
				int val = backBuffer.validate(this.getGraphicsConfiguration());
				if (val == VolatileImage.IMAGE_RESTORED) {
					updateBackBuffer(-1, -1, -1);
				} else if (val == VolatileImage.IMAGE_INCOMPATIBLE) {
					createBackBuffer();
					updateBackBuffer(-1, -1, -1);
				}

				Graphics2D g2 = (Graphics2D) g;

				try {
					int x = 0;
					int y = 0;

					// Centres the image when the panel is larger than the buffer.
					if (this.getWidth() > backBuffer.getWidth())
						x = (int) ((this.getWidth() - backBuffer.getWidth()) / 2);

					if (this.getHeight() > backBuffer.getHeight())
						y = (int) ((this.getHeight() - backBuffer.getHeight()) / 2);

					g2.drawImage(backBuffer, x, y, this);
				} catch (NullPointerException e) {
					// The back buffer may be released concurrently
					e.printStackTrace();
				}

				if (mouseLook != null)
					paintMouseLookBars(g2);

			} while (backBuffer != null && backBuffer.contentsLost());
		}
	}

	/**
	 * Paints the directional bars for mouse-look.
	 *
	 * @param g2
	 *            Graphics to paint to
	 */
	private void paintMouseLookBars(Graphics2D g2) {
		Rectangle visibleRect = getVisibleRect();

		// Bar directions: 0 up, 1 down, 2 left, 3 right
		if (mouseLook.isScrollingDown()) {
			// A bar is shown only when there is more image beyond the visible edge in that
			// direction.
			if (visibleRect.getMaxY() < resY)
				MouseLookBars.paintBar(g2, 1,
						new Rectangle((int) visibleRect.getMinX(), (int) visibleRect.getMaxY() - 50,
								(int) visibleRect.getWidth(), 50));
		} else if (mouseLook.isScrollingUp()) {
			if (visibleRect.getMinY() > 0)
				MouseLookBars.paintBar(g2, 0,
						new Rectangle((int) visibleRect.getMinX(), (int) visibleRect.getMinY(),
								(int) visibleRect.getWidth(), 50));
		}

		if (mouseLook.isScrollingLeft()) {
			if (visibleRect.getMinX() > 0)
				MouseLookBars.paintBar(g2, 2,
						new Rectangle((int) visibleRect.getMinX(), (int) visibleRect.getMinY(), 50,
								(int) visibleRect.getHeight()));
		} else if (mouseLook.isScrollingRight()) {
			if (visibleRect.getMaxX() < resX)
				MouseLookBars.paintBar(g2, 3,
						new Rectangle((int) visibleRect.getMaxX() - 50, (int) visibleRect.getMinY(), 50,
								(int) visibleRect.getHeight()));
		}
	}

	/**
	 * Creates a volatile image buffer called backBuffer which is used for plotting
	 * and repainting. This is an optimisation. If the scaling is defined then the
	 * backBuffer is created with the scaling applied.
	 *
	 */
	public void createBackBuffer() {
		if (backBuffer != null) {
			backBuffer.flush();
			backBuffer = null;
		}

		// A scaled buffer is clamped to at least 1 by 1, and the clamp also changes the stored
		// scale.
		if (scaleX != -1 && scaleY != -1) {
			// Keep the scaled size at least one pixel
			if (scaleX < 1)
				scaleX = 1;
			if (scaleY < 1)
				scaleY = 1;

			backBuffer = this.createVolatileImage(scaleX, scaleY);
		} else {
			// No buffer is created when there is no resolution yet.
			if (resX * resY != 0)
				backBuffer = this.createVolatileImage(resX, resY);
		}
	}

	public void clearScreen() {
		// Stops the update thread before the buffers it writes to are released.
		stopUpdates();
		screenBufferByte = null;
		screenBufferInt = null;
		screenImage = null;
		transform = null;
		if (backBuffer != null) {
			backBuffer.flush();
			backBuffer = null;
		}
		resX = 0;
		resY = 0;
		depth = 0;
		clearScreen = true;
		textLabel.setText("No Video");
		repaint();
	}

	/**
	 * Shows the given text over the display pane e.g. Not connected.
	 *
	 */
	public void setBackgroundText(String value) {
		this.setBackground(Color.BLACK);
		this.setLayout(new BorderLayout());
		textLabel.setHorizontalAlignment(SwingConstants.CENTER);
		textLabel.setVerticalAlignment(SwingConstants.CENTER);
		textLabel.setForeground(Color.WHITE);
		textLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
		textLabel.setText(value);

		this.add(textLabel, BorderLayout.CENTER);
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
		// Bytes per frame. For example, 800 by 600 at 24 bit is 1,440,000.
		return (resX * resY * (depth / 8));
	}

	public ByteArrayOutputStream getData() {
		ByteArrayOutputStream byteos = new ByteArrayOutputStream();
		try {
			if (depth == 8) {
				byteos.write(screenBufferByte);
			} else {
				// Writes pixels as red, green and blue bytes, which is the order
				// copyFullScreenBuffer reads back.
				for (int i = 0; i < screenBufferInt.length; i++) {
					byteos.write((byte) ((screenBufferInt[i] >> 16) & 0x0000FF));
					byteos.write((byte) ((screenBufferInt[i] >> 8) & 0x0000FF));
					byteos.write((byte) ((screenBufferInt[i]) & 0x0000FF));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteos;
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

	public void setUser(String user) {
		if (user == null)
			user = "";
		this.user = user;
	}

	public boolean isStopped() {
		return stopUpdates;
	}

}
