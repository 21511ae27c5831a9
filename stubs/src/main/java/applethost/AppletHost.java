/*
 * Stand-in for a web browser's applet plug-in: an applet host example.
 * It creates the applet class named on its command line, hands it an AppletStub
 * (parameters from name=value arguments, document and code base from the current
 * folder or a codebase= parameter, an AppletContext that prints what a browser
 * would show), calls init and start and shows the applet in a frame.
 * Closing the frame calls stop and destroy.
 *
 *   java applethost.AppletHost <applet class> [name=value ...] [--size WxH]
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

	private final Applet applet;
	private final Map<String, String> parameters;
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private final Frame frame;
	private boolean active;

	public AppletHost(Applet applet, Map<String, String> parameters, int width, int height) {
		this.applet = applet;
		this.parameters = parameters;
		frame = new Frame(applet.getClass().getName());
		applet.setStub(this);
		applet.setSize(width, height);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
				System.exit(0);
			}
		});
	}

	/** Calls init and start and shows the applet's frame. */
	public void open() {
		applet.init();
		applet.start();
		active = true;
		frame.pack();
		frame.setVisible(true);
	}

	/** Calls stop and destroy and closes the frame. */
	public void close() {
		active = false;
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: java applethost.AppletHost <applet class> [name=value ...] [--size WxH]");
			System.exit(1);
		}
		Map<String, String> parameters = new HashMap<String, String>();
		int width = 800, height = 600;
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--size") && i + 1 < args.length) {
				String[] size = args[++i].toLowerCase().split("x");
				width = Integer.parseInt(size[0]);
				height = Integer.parseInt(size[1]);
			} else if (args[i].indexOf('=') > 0) {
				int eq = args[i].indexOf('=');
				parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
			}
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new AppletHost(applet, parameters, width, height).open();
	}

	// AppletStub

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		try {
			String codebase = parameters.get("codebase");
			return codebase != null ? new URL(codebase) : new File(".").getCanonicalFile().toURI().toURL();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
		frame.pack();
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name.equalsIgnoreCase(getParameter("name")) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " (" + target + ")");
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null)
			streams.remove(key);
		else
			streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
