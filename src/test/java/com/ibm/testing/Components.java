package com.ibm.testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;

/** Looks up the components and windows that the window tests drive. */
public final class Components {

	private Components() {
	}

	/** @return the first component of the type in c, or null */
	public static <T extends Component> T find(Container c, Class<T> type) {
		return find(c, type, null);
	}

	/** @return the first component of the type (a button with the text, if given) in c, or null */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits up to 20 s for a showing window of the type. */
	public static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
