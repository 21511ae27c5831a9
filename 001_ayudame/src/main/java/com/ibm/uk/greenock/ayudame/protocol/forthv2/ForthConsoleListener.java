package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thread type that receives packets from a remote host and forwards them
 * onto a specified Collaboration Manager object for processing. A new thread
 * must be created for each console that is to be forwarded
 */
public class ForthConsoleListener extends Thread {
    // the connection used by this thread to receive packets
    private ForthConnection connection = null;
    // the collaboration manager object that these packets will be forwarded to
    private CollaborationManager forwarder = null;
    private boolean doRun = true;
    // a reference back to the satellite controller that owns this thread
    private ForthSatelliteControllerManager console = null;
    private static final Logger tracelog = Logger.getLogger(ForthConsoleListener.class.getName());

    /**
     * Construct a new thread, ready for inclusion by the system. The actual
     * work will not be done until the thread executes
     *
     * @param connection the (already constructed) Forthv2 connection object that
     * this thread will use to receive incoming packets. It is expected to be
     * connected over an actual TCP connection
     * @param console will be used as a reference back to the satellite
     * controller that owns this listener, so that the console can be correctly
     * forwarded
     * @param forwarder the collaboration manager that incoming packets are
     * forwarded to
     */
    public ForthConsoleListener(ForthConnection connection,
                                ForthSatelliteControllerManager console,
                                CollaborationManager forwarder) {
        super();
        this.connection = connection;
        this.forwarder = forwarder;
        this.console = console;
        this.setName("Forthv2 Console Listener Thread");
    }
    
    /**
     * The thread will constantly read packets from the associated connection
     * object and forward them to the attached collaboration manager
     */
    public void run() {
        // A null packet asks the forwarder to drop the console, but the loop keeps running until
        // doRun is cleared.
        while (doRun) {
            ForthPacket pkt = connection.recv();
            if (pkt == null) {
                // console supplies the address used in the log and identifies the satellite when
                // forwarding or disconnecting.
                tracelog.log(Level.WARNING, "Error receiving data packets from satellite controller " + console.getIPAddress() + ". Disconnecting satellite");
                forwarder.disconnectConsole(console);
            } else {
                forwarder.forwardConsolePacket(console, pkt);
            }
        }
    }
    
    /**
     * A convenience method to shutdown this thread and close its
     * connection
     *
     */
    public void disconnect() {
        // The flag is cleared before the connection closes. This lets the pending recv return null
        // after the close and the loop end after that pass.
        doRun = false;
        connection.disconnect();
    }
    
}
