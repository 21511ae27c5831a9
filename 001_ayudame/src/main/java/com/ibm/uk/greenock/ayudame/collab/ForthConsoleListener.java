package com.ibm.uk.greenock.ayudame.collab;

import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConTimeoutException;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

/**
 * Simple runnable class which listens to a specific Forth Connection
 * and constantly tries to receive data from that connection
 */
public class ForthConsoleListener extends Thread {

    /**
     * Connection to the remote console
     */
    private ForthConnection connection = null;

    /**
     * forwarder to which the received packets are passed on
     */
    private ForthConsoleRelay forwarder = null;

    /**
     * Boolean allowing graceful termination of the thread
     */
    private boolean doRun = true;

    /**
     * Forth remote console which has been latched onto
     */
    private ForthSatelliteConsole console = null;

    /**
     * Only available constructor at the moment
     */
    public ForthConsoleListener(ForthConnection conn, ForthSatelliteConsole console, ForthConsoleRelay fw) {
        this.connection = conn;
        this.forwarder = fw;
        this.console = console;
    }

    /**
     * Implements the thread 
     */
    public void run() {
        // doRun is not volatile, so this loop may not see disconnect clear it and relies on recv
        // failing once the connection is closed.
        while (this.doRun) {

            //Wait until we receive something
            ForthPacket pkt = new ForthPacket();
            try {
                // A close ends the thread with no disconnect; an I/O failure drops the console from
                // the relay, which disconnects and records the end of the session; a timeout simply
                // keeps listening.
                this.connection.recv(pkt);
            }
            catch (ForthConClosedException ce) {
                return;
            }
            catch (ForthConIOException ce) {
                if (this.doRun)
                    this.forwarder.disconnectConsole(this.console);
                return;
            }
            catch (ForthConTimeoutException ce) {
                continue;
            }

            //We received something - pass it on to the intermediary
            try {
                this.forwarder.forwardConsolePacket(this.console, pkt);
            }
            catch (ForthConClosedException ccex) {
                //NB that the exception which has been thrown may have come from the other end!
                //But at this point it's safer to try the disconnect anyway
                this.console.disconnect();
                return;
            }
            catch (ForthConIOException ioex) {
                //NB that the exception which has been thrown may have come from the other end!
                //But at this point it's safer to try the disconnect anyway
                this.console.disconnect();
                return;
            }
        }
    }

    /**
     * Allows the thread to be circumspectly shut down
     */
    public void disconnect() {

        //Set our continue flag to false
        this.doRun = false;

        //Disconnect from the server side
        this.connection.disconnect();

        //Record the fact that the support session has terminated
        EventRecorder.getInstance().collaborationEnded(this.connection.getRemoteUser(), this.connection.getRemoteAddress(),
                this.connection.getRemotePort());
    }

}
