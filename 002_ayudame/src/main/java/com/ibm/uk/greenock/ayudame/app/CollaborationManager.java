package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.controlui.CollaborationPanel;
import com.ibm.uk.greenock.ayudame.controlui.DisplayPanel;
import com.ibm.uk.greenock.ayudame.lib.NIC;
import com.ibm.uk.greenock.ayudame.logging.AuditLogger;
import com.ibm.uk.greenock.ayudame.msglisteners.ChatListener;
import com.ibm.uk.greenock.ayudame.msglisteners.ControlListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthChatMessages;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSatelliteControllerManager;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionAccepted;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * A class used to manage a collaboration session between users.
 * The master console listens for participant consoles joining the
 * collaboration, relays packets between them and the session connection,
 * and decides which console has control of the base view.
 */
public class CollaborationManager implements ControlListener
{
    /**
     * The value of <code>controllerConsole</code> when the master has
     * control over the base view.
     */
    private static int MASTER_IS_CONTROLLER = -999;

    /**
     * The port number to have a collaboration on.
     */
    private int port;

    /**
     * A list of participating consoles.
     */
    private List consoleList = new LinkedList();

    /**
     * The number of consoles that have joined this session currently.
     */
    private int consoleNumber = 0;

    /**
     * The limit on the number of consoles that may join this session.
     */
    private int consoleLimit = 3;

    /**
     * Indicates who is controlling the base view.
     */
    private int controllerConsole = MASTER_IS_CONTROLLER;

    /**
     * Indicates if we are in control of the base screen.
     */
    private boolean inControl = true;

    /**
     * Indicates if this console is asking for control.
     */
    private boolean requestControl = false;

    /**
     * Indicates if this is the master console.
     */
    private boolean master = true;

    /**
     * Stores packet types that should not be broadcast to all consoles.
     */
    private int[] filteredPackets = {294, 296, 297, 293};

    /**
     * The session connection that console packets are forwarded to.
     */
    private ForthSessionManager controllerConnection;

    /**
     * A socket used to listen for consoles joining the collaboration.
     */
    private ServerSocket listenerSocket;

    /**
     * A flag used to break out of the inner loop of <code>startRelay</code>.
     */
    private boolean stopRelay = true;

    /**
     * A list of chat listeners.
     */
    private LinkedList chatListeners = new LinkedList();

    /**
     * The dialog used to represent collaboration.
     */
    private CollaborationPanel collabDialog = null;

    /**
     * The URL used to update the status of a collaboration session on the
     * server.
     */
    private String updaterURL;    

	private static final Logger tracelog = Logger.getLogger(CollaborationManager.class.getName());

    static String copyright()
    {
        return CompileTimeConstants.copyright();
    }

    /**
     * A constructor for the class.
     * @param controllerConnection the session connection.
     * @param port the port to open collaboration on.
     * @param master whether or not this instance is the master.
     */
    public CollaborationManager(ForthSessionManager controllerConnection,
                                int port, boolean master)
    {
        this.controllerConnection = controllerConnection;
        this.port = port;
        this.master = master;
        this.collabDialog = new CollaborationPanel(false, this);

        // The master starts with the view in control; a participant does not.
        collabDialog.setViewInControl(master);
    }

    /**
     * Starts a thread that binds a listening socket on <code>port</code>,
     * trying up to five following ports if it is not available, and then
     * accepts participant consoles. Each accepted connection is handled by a
     * new ForthSatelliteControllerManager.
     *
     * @see ForthSatelliteControllerManager
     */
    public void startRelay()
    {
        new Thread()
        {
            public void run()
            {
                // First, obtain a listening socket.
                boolean boundSocket = false;
                int numRetries = 0;

                while (!boundSocket)
                {
                    tracelog
                        .log(Level.INFO,
                             "Trying to use TCP port [" + port +
                             "] to listen for collaboration participants");

                    try
                    {
                        listenerSocket = new ServerSocket(port);
                        boundSocket = true;
                    }
                    catch (IOException exc)
                    {
                        // We try 5 times and give up.
                        if (numRetries < 5)
                        {
                            numRetries++;
                            // Each failure moves on to the next port, so the initial port and up
                            // to five after it are tried. Starting at 8888, ports 8888 to 8893 are
                            // attempted and the error reports 8893. Once bound, port holds the
                            // port in use, which getPort and the server update report.
                            port++;
                        }
                        else
                        {
                            // Apostrophes are doubled so the formatter's quoting rules keep them
                            // literal. The pattern is applied to the shared formatter just before
                            // format, so the two calls belong together.
                            String pattern =
                                Messages
                                    .getString("ForthConsoleRelay.LogMsgErrorCollabErrorListener")
                                    .replaceAll("'", "''");
                            Object[] messageParams = new Object[]
                            {Integer.toString(port)};
                            Messages.getFormatter().applyPattern(pattern);
                            collabDialog.setErrorStatusMessage(Messages
                                .getFormatter().format(messageParams));

                            tracelog
                                .log(Level.WARNING,
                                     "Unable to listen on any ports for collaboration participants",
                                     exc);
                            return;
                        }
                    }
                }

                // listening successfully!
                collabDialog.setStatusMessage(true);
                collabDialog.setViewCollaborationStarted();
                updateCollabStatusOnServer(true);

                // The flag turns false only after a port is bound, so activateCollaboration still
                // sees the relay as stopped until then.
                stopRelay = false;

                // Accept requests to join the relay and deal with them as
                // required.
                // When we're asked to stop, the accept() method will throw
                // an exception.
                while (!stopRelay)
                {
                    try
                    {
                        // accept blocks until a console connects. stopRelay closes listenerSocket
                        // to wake it with an IOException, and the loop then ends because the flag
                        // is already set.
                        Socket cSocket = listenerSocket.accept();

                        tracelog
                            .log(Level.INFO, "Connected collaboration participant from address " +
                                             cSocket.getRemoteSocketAddress());

                        ForthSatelliteControllerManager sgm =
                            new ForthSatelliteControllerManager(cSocket,
                                                                CollaborationManager.this);
                        // Each accepted console gets its own manager, given this instance so it
                        // can report back.
                        sgm.start();
                    }
                    catch (IOException exc)
                    {
                        // Closing the socket on stop makes accept throw;
                        // only log errors that happen while still running.
                        if (!stopRelay)
                        {
                            tracelog
                                .log(Level.WARNING,
                                     "Error accepting incoming connections on collaboration port",
                                     exc);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Ask the user whether the console managed by the satellite console
     * manager may join this collaboration.
     *
     * @param sgm the satellite console launching this method.
     * @param token the session token sent with the joining request.
     * @return whether the console joined.
     *
     * @see ForthSatelliteControllerManager
     */
    public boolean agreeToConsoleJoining(ForthSatelliteControllerManager sgm, String token)
    {
    	// log the collaboration request
    	String[] auditParams = { sgm.getUserName(), sgm.getIPAddress(), sgm.getMACAddress() };
    	// The attempt is audited with user, IP and MAC before any check, so refused requests are
    	// recorded too.
    	AuditLogger.INSTANCE.log("Audit.collaboration.join", auditParams );

        // Reject the request on session token mismatch.
        String controllerToken = SessionModel.INSTANCE.getToken();
        // The token check applies only when this session has a token. Then a missing or different
        // token is refused, with letter case ignored.
        if(controllerToken!=null && !controllerToken.equalsIgnoreCase(token)){
        	tracelog.warning("Joining request has wrong token. Request will be denied");
        	return false;
        }
        
        // put up the dialog and process user input
        String pattern =
            Messages.getString("ForthConsoleRelay.MsgDlgAcceptConsolePrompt")
                .replaceAll("'", "''");
        Object[] messageParams =
        {sgm.getUserName(), sgm.getIPAddress()};
        // Same apostrophe doubling and applyPattern/format pairing as above.
        Messages.getFormatter().applyPattern(pattern);

        // The dialog is modal and blocks this thread until the user answers. Any answer but Yes,
        // including closing the dialog, refuses the console.
        int choice =
            JOptionPane.showConfirmDialog(SessionModel.INSTANCE
                .getControllerViewFrame(), Messages.getFormatter().format(
                messageParams), CompileTimeConstants.getAppName(),
                              JOptionPane.YES_NO_OPTION);

        if (choice != JOptionPane.YES_OPTION)
        {
            auditParams = new String[] { sgm.getUserName() };
        	AuditLogger.INSTANCE.log( "Audit.collaboration.rejected", auditParams );
                         
            return false;
        }
        
        auditParams = new String[] { sgm.getUserName() };
    	AuditLogger.INSTANCE.log( "Audit.collaboration.accepted", auditParams );                        

        // Inserting at consoleNumber appends only while consoleNumber equals the list size. The
        // relay loop and disconnect both rely on the two staying equal.
        consoleList.add(consoleNumber, sgm);
        consoleNumber++;

        // Update the consoles list in the dialog.
        collabDialog.setParticipantsListModel(consoleList
            .toArray(new ForthSatelliteControllerManager[1]));

        return true;
    }

    /**
     * Accept a control request from a satellite console or reject it. The
     * method will invoke a dialog to ask the user for consent before granting
     * control.
     *
     * @param sgm the satellite console launching this method.
     *
     * @see ForthSatelliteControllerManager
     */
    public void actionControlRequest(ForthSatelliteControllerManager sgm)
    {
        // A request that is already pending is cancelled instead.
        if (sgm.isAskingForControl())
        {
            // A second request from a console that already has one pending cancels it instead of
            // opening another dialog.
            sgm.setAskingForControl(false);
            return;
        }

        sgm.setAskingForControl(true);
        
        // log the request
        String[] auditParams = { sgm.getUserName() };
    	AuditLogger.INSTANCE.log( "Audit.collaboration.request.control", auditParams );        

        // put up the dialog and process user input
        String pattern =
            Messages.getString(
                "ForthConsoleRelay.MsgDlgAcceptControlRequestPrompt")
                .replaceAll("'", "''");
        Object[] messageParams =
        {sgm.getUserName(), sgm.getIPAddress()};
        Messages.getFormatter().applyPattern(pattern);

        int choice =
            JOptionPane.showConfirmDialog(null, Messages.getFormatter().format(
                messageParams), Messages.getString("Product.Name"),
                              JOptionPane.YES_NO_OPTION);

        // Cleared once the user answers, so the next request opens a new dialog.
        sgm.setAskingForControl(false);

        // The user has denied this request.
        if (choice != JOptionPane.YES_OPTION)
        {
            // Denial sends the same packet type, 309, that grantControl and setMasterInControl
            // send when control is taken away.
            sgm.sendPacket(ForthPacket.packetFactory(309));
        	auditParams = new String[] { sgm.getUserName() };
        	AuditLogger.INSTANCE.log( "Audit.collaboration.control.deny", auditParams );        	
        }
        else
        {
        	auditParams = new String[] { sgm.getUserName() };
        	AuditLogger.INSTANCE.log( "Audit.collaboration.control.granted", auditParams );
            // Set this console into control.
            grantControl(sgm);
        }
    }

    /**
     * Give control to the specified console. There is no request or
     * acceptance involved here so the console gets control immediately.
     *
     * @param controllerSGM the SGM to grant control to.
     */
    public void grantControl(ForthSatelliteControllerManager controllerSGM)
    {
        if (controllerSGM == null)
        {
            throw new IllegalArgumentException();
        }

        // Take control away from the previous controller.
        if (controllerConsole != MASTER_IS_CONTROLLER)
        {
            ForthSatelliteControllerManager sgm;
            // A non-master value is always a list position, set by grantControl.
            sgm =
                (ForthSatelliteControllerManager)consoleList
                    .get(controllerConsole);

            if (sgm != null)
            {
                sgm.setHasControl(false);

                // Let the console know that control is gone. 
                sgm.sendPacket(ForthPacket.packetFactory(309));
            }
        }
        // Take control away from the local console.
        else
        {
            setInControl(false);
        }

        // Give control to the console requested.
        controllerSGM.setHasControl(true);
        // controllerConsole is a position in consoleList, so removals must adjust it. A console
        // that already held control first receives 309 above and then 308 below.
        controllerConsole = consoleList.indexOf(controllerSGM);
        
        controllerSGM.sendPacket(ForthPacket.packetFactory(308));
    }

    /**
     * Return control to the master console.
     *
     * @param masterSGM the SGM that gives control back.
     */
    public void setMasterInControl(ForthSatelliteControllerManager masterSGM)
    {
    	int controller = consoleList.indexOf(masterSGM);
    	
        ForthPacket releasePacket;
        releasePacket = ForthPacket.packetFactory(309);

        // indexOf gives -1 for a console not in the list. When the sender is not the current
        // controller, every console loses control and gets the release packet. When it is the
        // controller, only that console does. Either way the master takes control afterwards.
        if (controller != controllerConsole)
        {
            // Take control away from all consoles.
            ForthSatelliteControllerManager sgm;

            for (int i = 0; i < consoleList.size(); i++)
            {
                sgm = (ForthSatelliteControllerManager)consoleList.get(i);

                sgm.setHasControl(false);                

                // Let the console know that control is gone.
                sgm.sendPacket(releasePacket);
            }
        }
        else
        {
            String[] auditParams = { masterSGM.getUserName() };
        	AuditLogger.INSTANCE.log("Audit.collaboration.remove.control", auditParams );
            
            // If we're returning control from the controlling console,
            // then only the old controller needs to be told that they're
            // out.
            masterSGM.setHasControl(false);
            masterSGM.sendPacket(releasePacket);
        }

        // Re-give control to the local console.
        controllerConsole = MASTER_IS_CONTROLLER;
        setInControl(true);
    }

    /**
     * Disconnect all participating consoles and give control back to the
     * local console.
     */
    public void disconnect()
    {
        int count = consoleNumber;

        for (int i = 0; i < count; i++)
        {
            // Always index 0: each removal shifts the rest down and lowers consoleNumber, so the
            // count is taken once beforehand. With three consoles, index 0 is removed three times.
            disconnectConsole(0);
        }

        collabDialog.setParticipantsListModel(new Object[0]);
        // Re-give control to the local console.
        controllerConsole = MASTER_IS_CONTROLLER;
        setInControl(true);
        consoleNumber = 0;
    }
    
    /**
     * Disconnect the satellite console manager from the collaboration.
     *
     * @param i the number of the console to disconnect from the
     * consolelist.
     */
    public void disconnectConsole(int i)
    {
        if ((i < 0) || (i >= consoleList.size()))
        {
            return;
        }

        ForthSatelliteControllerManager sgm = (ForthSatelliteControllerManager)consoleList.remove(i);

        if (sgm != null)
        {
            sgm.disconnect(true);
        }
        
        String[] auditParams = { sgm.getUserName() };
        AuditLogger.INSTANCE.log("Audit.collaboration.disconnect", auditParams );
        
        consoleNumber--;
        
        // If we have just removed the controller we need to re-obtain
        // control.
        if(i == controllerConsole){
        	controllerConsole = MASTER_IS_CONTROLLER;
        	// Removing the controller hands control back to the master.
        	setInControl(true);        	
        }        

    }
    
    /**
     * Disconnect the satellite console manager from the collaboration. This
     * method will handle removing the console from the list of active
     * consoles automatically.
     *
     * @param sgm the SGM to be disconnected.
     */
    public void disconnectConsole(ForthSatelliteControllerManager sgm)
    {
        if (sgm == null)
        {
            throw new IllegalArgumentException();
        }

        // Nothing to do for a connection that isn't ready.
        if (!sgm.isConnectionReady())
        {
            // A connection that is not ready stays in the list and in the count. Only ready
            // connections are removed here.
            return;
        }
                
        tracelog.log(Level.INFO, "Disconnected satellite console for user " + sgm.getUserName() +
        		" on IP " + sgm.getIPAddress() );

        // index is read before the removal below, while it still matches the list that
        // controllerConsole refers to.
        int index = consoleList.indexOf(sgm);

        // Let go of control if the connection being dropped has it.
        if (sgm.hasControl())
        {
            // If the dropped console holds control, the master takes it back. Otherwise, a console
            // ahead of the controller shifts the controller's position down by one: a controller
            // at 2 moves to 1 when index 0 leaves.
            controllerConsole = MASTER_IS_CONTROLLER;
            setInControl(true);
        }
        else if (index >= 0 && index < controllerConsole)
        {
            controllerConsole--;
        }

        consoleList.remove(sgm);
        consoleNumber--;
        sgm.disconnect(true);

        // Update the consoles list in the dialog.
        collabDialog.setParticipantsListModel(consoleList
            .toArray(new ForthSatelliteControllerManager[1]));
    }

    /**
     * Stop the relay, and free up the listening port.
     */
    public void stopRelay()
    {
        // disconnect already returns control to the master and empties the list.
        disconnect();
        controllerConsole = MASTER_IS_CONTROLLER;
        // The flag is set before the socket is closed, so the accept thread sees it when its
        // pending accept throws, ends its loop and logs nothing.
        stopRelay = true;

        if (listenerSocket != null)
        {
            try
            {
                // Kills the listening socket.
                listenerSocket.close();
            }
            catch (IOException exc)
            {
                ;
            }
        }

        collabDialog.setStatusMessage(false);
        collabDialog.setViewCollaborationStopped();
    }

    /**
     * Forward the specified packet through the relay. Filtered packets are
     * sent only to the controlling console; all others are forwarded to all
     * satellite connections except the source.
     *
     * @param packet the packet to forward.
     * @param sourceSGM the satellite console sending the packet.
     */
    public void forwardPatientPacket(ForthPacket packet, 
    		ForthSatelliteControllerManager sourceSGM)
    {
        // Nothing is relayed while no console has joined, and a null packet is ignored.
        if ((packet == null) || (consoleNumber == 0))
        {
            return;
        }

        // If this packet is filtered, only send it to the controller.
        if (isFiltered(packet))
        {
            // A filtered packet is dropped while the master holds control, since no console is
            // there to receive it.
            if (controllerConsole != MASTER_IS_CONTROLLER)
            {
                ForthSatelliteControllerManager controllerSGM =
                    (ForthSatelliteControllerManager)consoleList
                        .get(controllerConsole);
                controllerSGM.sendPacket(packet);
            }
        }
        else
        {
            // Relaying to all consoles
            for (int i = 0; i < consoleNumber; i++)
            {
                // The loop runs to consoleNumber, which must match the list size for get(i) to
                // stay in range. The sender and consoles whose connection is not ready are
                // skipped.
                ForthSatelliteControllerManager sgm = (ForthSatelliteControllerManager)consoleList
                    .get(i);

                /* Don't re-send the packet that came in to this collaboration manager
                 * back to the source, and skip consoles that are not ready. */                 
                if (sgm != null
                		&& sgm.isConnectionReady() 
                		&& (sourceSGM == null || !(sourceSGM.equals(sgm))))
                {
                    sgm.sendPacket(packet);
                }
            }
        }
    }

    /**
     * Process an incoming packet from a console for forwarding to all the
     * other consoles/servers.
     *
     * @param sourceSGM the SGM that is sending this packet to this instance.
     * @param sourcePacket the packet that came in.
     */
    public synchronized void forwardConsolePacket(ForthSatelliteControllerManager sourceSGM, ForthPacket sourcePacket)
    {
    	// sourcePacket must be non-null, since its header is read first. The method is
    	// synchronized, so while a control-request dialog from case 307 is open, other console
    	// packets through here wait.
    	int type = sourcePacket.getHeader().getType();

        switch (type)
        {
	        case 299:
	            // Public chat goes to the session connection, to local listeners and to the other
	            // consoles. Private chat below skips the session connection.
	            controllerConnection.send(sourcePacket);
	
	            // Handle special chat operations at higher levels.
	            ForthChatMessages message = (ForthChatMessages) sourcePacket.getMessage();
	            // Listeners are called under the same lock that add and remove take, so the list
	            // cannot change during the iteration.
	            synchronized (chatListeners)
	            {
	                Iterator iter = chatListeners.iterator();
	
	                ChatListener listener;
	
	                while (iter.hasNext())
	                {
	                    listener = (ChatListener)iter.next();
	                    listener.newChatMessage(message.getUserName(), message
	                        .getMessage());
	                }
	            }
	
	            // Forward the chat packet to the other consoles.
	            forwardPatientPacket(sourcePacket, sourceSGM);
	            break;
	        case 300:
	            // Handle special chat operations at higher levels.
	            message = (ForthChatMessages) sourcePacket.getMessage();
	            synchronized (chatListeners)
	            {
	                Iterator iter = chatListeners.iterator();
	
	                ChatListener listener;
	
	                while (iter.hasNext())
	                {
	                    listener = (ChatListener)iter.next();
	                    listener.newPrivateChatMessage(message.getUserName(),
	                                                   message.getMessage());
	                }
	            }
	
	            // Forward the chat packet to the other consoles.
	            forwardPatientPacket(sourcePacket, sourceSGM);
	            break;
	        case 307:
                actionControlRequest(sourceSGM);
	            break;
	        case 308:
                setMasterInControl(sourceSGM);
	            break;
	        case 258:
                disconnectConsole(sourceSGM);
	            break;
	        default:	        	
	        	// Send the packet to the server if the console has control.
	            if (sourceSGM.hasControl())
	            {
	                // Any other packet reaches the session connection only from the console
	                // holding control. From other consoles it is dropped.
	                controllerConnection.send(sourcePacket);
	            }
        }
    }

    /**
     * A packet is filtered if its type is one of those that are relayed only
     * to the controlling console instead of being broadcast.
     * @param packet the packet to examine.
     */
    private boolean isFiltered(ForthPacket packet)
    {
        for (int i = 0; i < filteredPackets.length; i++)
        {
            if (packet.getHeader().getType() == filteredPackets[i])
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Obtain the session acceptance message to be initially sent to
     * the collaborator by the relay.
     *
     * @return the ForthSessionAccepted object.
     */
    public ForthSessionAccepted buildSessionAcceptance()
    {
        return controllerConnection.getAcceptedDataForParticipant();
    }

    /**
     * Builds a full screen update to initialise the participant's screen.
     *
     * @return the screen update packet for the collaborator's screen.
     */
    public synchronized ForthScreenUpdate getInitialScreenUpdate()
    {
        ForthScreenUpdate screenUpdate = new ForthScreenUpdate();
        DisplayPanel dispPanel = SessionModel.INSTANCE.getDisplayBuffer();

        screenUpdate.setDepth(dispPanel.getDepth());
        screenUpdate.setResX(dispPanel.getResX());
        screenUpdate.setResY(dispPanel.getResY());
        screenUpdate
            .setUpdateType(ForthScreenUpdate.SCREEN_UPDATE_FULL);
        // A newly joined participant gets the whole display buffer as one full update with a
        // screen count of one.
        screenUpdate.setScreenData(dispPanel.getData().toByteArray());
        screenUpdate.setScreenCount(1);

        return screenUpdate;
    }

    /**
     * Attaches a chat listener to this object. When chat messages are received
     * by the object, they will propagate to the list of listeners for this
     * collaboration session.
     *
     * @param listener the object wishing to listen for new chat messages.
     */
    public void addChatListener(ChatListener listener)
    {
        synchronized (chatListeners)
        {
            // A listener already present is not added again, so each is notified once per message.
            if (!chatListeners.contains(listener))
            {
                chatListeners.add(listener);
            }
        }
    }

    /**
     * Remove a chat listener from this object. The listener is removed from
     * the list that's notified when chat messages occur.
     *
     * @param listener the object wishing to stop listening for new chat msgs.
     */
    public void removeChatListener(ChatListener listener)
    {
        synchronized (chatListeners)
        {
            chatListeners.remove(listener);
        }
    }

    public void setCollabDialog(CollaborationPanel collabDialog)
    {
        this.collabDialog = collabDialog;
    }

    /**
     * Used to obtain this CollaborationManager's collaboration dialog.
     *
     * @return the CollaborationPanel instance used by this manager.
     */
    public CollaborationPanel getCollabDialog()
    {
        return collabDialog;
    }

    public int getPort()
    {
        return port;
    }

    public int getConsoleLimit()
    {
        return consoleLimit;
    }

    public void setConsoleLimit(int consoleLimit)
    {
        this.consoleLimit = consoleLimit;
    }

    public int getConsoleNumber()
    {
        return consoleNumber;
    }

    public List getUsers()
    {
        return consoleList;
    }

    public boolean isInControl()
    {
        return inControl;
    }

    public void setInControl(boolean inControl)
    {
        this.inControl = inControl;
        // Keeps the session model's controller flag in step with inControl.
        SessionModel.INSTANCE.setControllerActive(inControl);
    }

    public boolean isMaster()
    {
        return master;
    }

    public void activateCollaboration()
    {
        // Only the master starts a relay, and only while stopRelay is true, its state before the
        // first start and after stopRelay.
        if (isMaster() && stopRelay)
        {
            collabDialog.setViewCollaborationStarting();
            controllerConnection.setCollabManager(this);
            startRelay();
        }
    }

    public void endCollaboration()
    {
        // The session connection drops this manager first. Then consoles are disconnected and the
        // port closed, and only after that is the server told collaboration ended.
        controllerConnection.setCollabManager(null);
        stopRelay();
        updateCollabStatusOnServer(false);
    }

    public boolean requestConsoleControl()
    {

        if (isMaster())
        {
            return false;
        }

        // The flag lets setControlRevoked tell a denied request from control being taken away.
        requestControl = true;

        // Ask the controller connection for control.
        return controllerConnection.sendRequestControl();
    }

    public boolean releaseConsoleControl()
    {

        if (isMaster())
        {
            return false;
        }

        // Give control back through the controller connection.
        return controllerConnection.sendGrantControl();
    }

    public void setControlGranted()
    {
        if (isMaster())
        {
        	String[] auditParams = new String[]{ "" };
            AuditLogger.INSTANCE.log("Audit.collaboration.return.control", auditParams );
        }
            
        requestControl = false;
        inControl = true;
        SessionModel.INSTANCE.setControllerActive(true);
        collabDialog.setViewInControl(true);
    }

    public void setControlRevoked()
    {
        // While a request is pending, a revoke is reported as a denial and the session model flag
        // is left as it is. Otherwise the controller is marked inactive.
        if (requestControl)
        {
            // Tell the user that the control request was denied.
            SessionModel.INSTANCE.showInfoMessage(
                       Messages.getString(
            		   "RemoteViewPanel.MsgDialogCollabSessionControlDenied"));
        }
        else
        {
            SessionModel.INSTANCE.setControllerActive(false);
        }
        
        collabDialog.setViewInControl(false);
        
        requestControl = false;
        inControl = false;
    }
    
    /**
     * This method is used to update the collaboration status on the server
     * with an HTTP request. A parameter is passed to indicate whether the
     * collaboration is active or not.
     *
     * @param status the new collaboration status.
     */
    public void updateCollabStatusOnServer(boolean status)
    {
    	// Without an updater URL nothing is sent and only a warning is logged.
    	if(updaterURL == null){
    		tracelog
            .log(Level.WARNING,
                    "Unable to update collaboration status on server because the server url is not valid");
    		return;
    	}
    	
        // Build the message to send to the server.
        StringBuffer message = new StringBuffer();

        message.append("session_id=");
        message.append(SessionModel.INSTANCE.getToken());
        message.append('&');
        message.append("collabActive=");
        message.append(status);

        // If we start a collaboration, we'll send our IP addresses and
        // collaboration port so that participants know how to join.
        if (status)
        {
            message.append('&');
            message.append("masterIP=");

            String[] allAddresses = NIC.getAllIPAddresses();
            StringBuffer addrBuffer = new StringBuffer();
            for (int i = 0; i < allAddresses.length; i++)
            {
                addrBuffer.append(allAddresses[i]);
                addrBuffer.append(';');
            }
            
            message.append(addrBuffer);
            message.append('&');
            message.append("masterPort=");
            message.append(getPort());
        }

        // The message holds the session token, so it is not logged.
        tracelog
            .log(Level.FINE, "Sending [collabActive=" + status +
                             "] to URL: " + updaterURL);

        // Perform the actual update.
        try
        {
            URL url = new URL(updaterURL);

            URLConnection connection = url.openConnection();
            // setDoOutput(true) allows a request body, and for an HTTP URL it makes the request a
            // POST.
            connection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(connection
                .getOutputStream());
            wr.write(message.toString());
            wr.flush();

            // Read and discard the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                connection.getInputStream()));

            // Reading the response to the end waits for the server to finish. The content itself
            // is not used.
            while (rd.readLine() != null)
            ;

            wr.close();
            rd.close();
        }
        catch (IOException exc)
        {
            // A failed update is only logged, and callers carry on.
            tracelog.log(Level.WARNING,
                         "Error updating collaboration status on server",
                         exc);
        }
    }
    
    /**
     * Set the URL to be used to update collaboration status on the server.
     *
     * @param updaterURL the URL of the server the session manager will be
     * using.
     */
    public void setUpdaterURL(String updaterURL)
    {
        this.updaterURL = updaterURL;
    }

}
