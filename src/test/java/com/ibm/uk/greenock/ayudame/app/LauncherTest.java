package com.ibm.uk.greenock.ayudame.app;

import static com.ibm.testing.Components.find;
import static com.ibm.testing.Components.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.uk.greenock.ayudame.controlui.ConnectionSettingsDialog;
import com.ibm.uk.greenock.ayudame.controlui.ConnectivityConfirmationDialog;
import com.ibm.uk.greenock.standin.forthv2.TargetStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each way of starting the controller, from Launcher.main through SessionModel to the
 * forthv2 target stand-in, ending with the stand-in's picture in the main window.
 */
public class LauncherTest {

    private TargetStandIn target;
    private Thread launcher;

    @BeforeClass
    public static void home() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // preferences and trace files go to a temporary home
        File home = Files.createTempDirectory("controller").toFile();
        home.deleteOnExit();
        System.setProperty("user.home", home.getPath());
        // a controller that ends stops its launcher thread, not the tests
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
    }

    @AfterClass
    public static void exitAllowed() {
        System.setSecurityManager(null);
    }

    @Before
    public void freshModel() throws Exception {
        Constructor<SessionModel> c = SessionModel.class.getDeclaredConstructor();
        c.setAccessible(true);
        SessionModel.INSTANCE = c.newInstance();
        // a target whose policy allows every session mode and nothing else
        File files = Files.createTempDirectory("target").toFile();
        files.deleteOnExit();
        target = new TargetStandIn(0, files, 0x1FE0L);
        Thread t = new Thread() {
            public void run() {
                target.serve();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @After
    public void closeAll() throws Exception {
        Field f = SessionModel.class.getDeclaredField("forthSession");
        f.setAccessible(true);
        Object session = f.get(SessionModel.INSTANCE);
        if (session != null) {
            ((com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionManager) session).closeConnection();
        }
        target.close();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    private void launch(final String... args) {
        launcher = new Thread() {
            public void run() {
                try {
                    Launcher.main(args);
                } catch (SecurityException e) {
                    // the controller's exit, stopped by the test
                }
            }
        };
        launcher.setDaemon(true);
        launcher.start();
    }

    private static void click(Container c, final String text) throws Exception {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                final AbstractButton b = (AbstractButton) child;
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                return;
            }
            if (child instanceof Container) {
                click((Container) child, text);
            }
        }
    }

    /** Waits until the main window shows the stand-in's screen. */
    private static void assertPictureShown() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            try {
                if (SessionModel.INSTANCE.getDisplayBuffer().getResX() == TargetStandIn.WIDTH) {
                    assertEquals(TargetStandIn.HEIGHT, SessionModel.INSTANCE.getDisplayBuffer().getResY());
                    return;
                }
            } catch (NullPointerException e) {
                // the main window is not built yet
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen update from the target");
    }

    @Test
    public void directArgumentsConnectAtOnce() throws Exception {
        launch("--host", "127.0.0.1", "--port", String.valueOf(target.getPort()), "--token", "T1",
                "--session", "active", "--lang", "en_GB.UTF-8");
        assertPictureShown();
        // language and country; the encoding is no part of the locale
        assertEquals(Locale.UK, Messages.getLocale());
        Messages.setLocale(Locale.getDefault());
    }

    @Test
    public void noArgumentsAskInTheConnectionDialog() throws Exception {
        launch();
        final ConnectionSettingsDialog dialog = waitForWindow(ConnectionSettingsDialog.class);
        assertNotNull(dialog);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.setInitialIP("127.0.0.1");
                dialog.setInitialPort(target.getPort());
            }
        });
        click(dialog, Messages.getString("SessionMode.Active"));
        assertPictureShown();
    }

    @Test
    public void ticketArgumentsConfirmTheConnectivityFirst() throws Exception {
        launch("--host", "127.0.0.1", "--port", String.valueOf(target.getPort()), "--token", "T1",
                "--session", "active", "--ticketID", "42", "--ticketType", "incident");
        final ConnectivityConfirmationDialog dialog = waitForWindow(ConnectivityConfirmationDialog.class);
        assertNotNull(dialog);
        // a blank address is refused and not kept: closing the dialog keeps the --host given
        Field f = ConnectivityConfirmationDialog.class.getDeclaredField("addressField");
        f.setAccessible(true);
        final JTextField address = (JTextField) f.get(dialog);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                address.setText(" ");
            }
        });
        click(dialog, Messages.getString("RemoteViewPanel.OpenButtonAccessibleName"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertPictureShown();
    }

    @Test
    public void aPortWithoutTargetGivesTheConnectErrorAndEnds() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        final int[] exitStatus = { -1 };
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            launch("--host", "127.0.0.1", "--port", String.valueOf(port), "--token", "T1", "--session",
                    "active");
            Window w = null;
            JOptionPane pane = null;
            for (int i = 0; i < 200 && pane == null; i++) {
                for (Window each : Window.getWindows()) {
                    if (each.isShowing() && find(each, JOptionPane.class) != null) {
                        w = each;
                        pane = find(each, JOptionPane.class);
                    }
                }
                Thread.sleep(100);
            }
            assertNotNull(pane);
            String expected = MessageFormat.format(
                    Messages.getString("RemoteViewPanel.LogMsgErrorConnectTimeout").replaceAll("'", "''"),
                    new Object[] { "127.0.0.1" });
            assertEquals(expected, pane.getMessage());
            final JOptionPane ok = pane;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ok.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                }
            });
            launcher.join(10000);
            assertEquals(0, exitStatus[0]);
        } finally {
            System.setSecurityManager(old);
        }
    }
}
