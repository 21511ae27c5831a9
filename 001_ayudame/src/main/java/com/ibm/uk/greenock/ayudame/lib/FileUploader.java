package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.controlui.UploadDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.SwingUtilities;

/**
 * The class that handles all file uploads.
 */
public class FileUploader {

    private static final Logger tracelog = Logger.getLogger( FileUploader.class.getName() );


    /**
     * Send a recording to a service agent.
     * This chooses the default path.
     */
    public static boolean httpUpload( String uploadURL,String sessionToken, String chatHistory,
                                      String recordingFile, UploadDialog uploadDlg)
           throws Exception {
        return httpUploadLarge(uploadURL,sessionToken,chatHistory,recordingFile,uploadDlg);
    }


    /**
     * Writes the HTTP request by hand over a raw socket as a multipart body: sessionToken,
     * optional chatHistory, then the file. Returns false for bad arguments, an unreadable file or
     * no socket; I/O errors reach the caller. sessionToken must not be null, since its length is
     * taken before anything is sent.
     */
    private static boolean httpUploadLarge( String uploadURL,String sessionToken, String chatHistory,
                                           String recordingFile, final UploadDialog uploadDlg)
    throws Exception {
        // Do all the checks for the upload URL and the recording file.
        if( uploadURL==null || uploadURL.equals("") || recordingFile==null )
            return false;
        File file = new File(recordingFile);
        if( !file.exists() || !file.canRead() ) {
            tracelog.log(Level.WARNING, "Unable to read recording file that should be uploaded", recordingFile);
            return false;
        }
        if (uploadDlg!=null) uploadDlg.setTotalSize(file.length());

        // Create the input file stream and a buffer for reading from it
        InputStream in = new FileInputStream(file);
        // This is the read chunk size; each chunk is flushed and reported as progress.
        byte[] buffer = new byte[49152];

        // Check and see if we have to connect via SSL socket.  I.e., if the url starts with
        // https
        boolean isSSL = false;
        URL theURL = new URL(uploadURL);
        // With no explicit port, the scheme's default is used: 443 for https, 80 for http.
        int port = theURL.getPort()!=-1 ? theURL.getPort() : theURL.getDefaultPort();
        if( theURL.getProtocol().equals("https") )
            isSSL=true;

        // Create a basic socket and an SSL socket
        Socket sock = null;
        if( isSSL ) {
            try {
                // Create a socket from a factory using the default trust managers
                SSLContext sc = SSLContext.getInstance("SSL");
                // Null key and trust managers select the platform defaults.
                sc.init( null, null, new SecureRandom());
                SSLSocketFactory sslFactory = sc.getSocketFactory();
                sock = sslFactory.createSocket( theURL.getHost(), port );
                SSLParameters sslParams = ((SSLSocket)sock).getSSLParameters();
                // Makes the handshake check the server's host name against its certificate.
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket)sock).setSSLParameters(sslParams);
                ((SSLSocket)sock).startHandshake();
            }
            catch (Exception e) {
                tracelog.log(Level.WARNING, "Error creating SSL socket to upload recording", e); //$NON-NLS-1$
            }
        }
        else
            sock = new Socket( theURL.getHost(), port );

        // If we didn't manage to connect, stop here.
        if( sock==null )
            return false;

        // The boundary markes we use for the different pieces of our mime stream to the servlet
        String multipartBoundary = "TRCRecordingBoundary";
        // With this boundary the line is 24 chars: two dashes, 20 boundary chars and CRLF.
        String boundaryLine = "--"+multipartBoundary+"\r\n";

        // The part headers for the different parts we send
        final String SESSION_TOKEN_HEADER = "Content-Disposition: form-data; name=\"sessionToken\"\r\n\r\n";
        final String CHAT_HISTORY_HEADER = "Content-Disposition: form-data; name=\"chatHistory\"\r\n" +
                                           "Content-Type: application/x-www-form-urlencoded; charset=utf-8\r\n\r\n";
        final String RECORDING_FILE_HEADER = "Content-Disposition: form-data; name=\"recordingFile\";filename=\""+file.getName()+"\"\r\n" +
                                             "Content-Type: binary/octet-stream\r\n\r\n";

        // Calculate the length of the complete upload for the Content-Length tag in the header
        String encodedChat = "";
        long length = 0;
        // Each part costs boundary line + part header + body + CRLF. writeBytes emits one byte per
        // char, so char counts equal the bytes sent. The closing line
        // "--TRCRecordingBoundary--\r\n" is boundaryLine plus 2, i.e. 26.
        length += boundaryLine.length() + SESSION_TOKEN_HEADER.length() + (sessionToken.length() + 2);
        length += boundaryLine.length() + RECORDING_FILE_HEADER.length() + (file.length() + 2);
        length += (boundaryLine.length() + 2); // Boundary line must be last
        if( chatHistory!=null ) {
            try {
                // URL-encoding keeps the chat ASCII, so its char count matches its bytes on the
                // wire.
                encodedChat = URLEncoder.encode(chatHistory, "UTF-8");
            }
            catch( UnsupportedEncodingException uee ) {
                encodedChat = chatHistory;
            }
            length += boundaryLine.length() + CHAT_HISTORY_HEADER.length() + (encodedChat.length() + 2);
        }

        // Create a data out stream to send then create and send the data
        DataOutputStream out = new DataOutputStream( sock.getOutputStream() );
        // Only the path of uploadURL goes into the request line; any query part is not sent.
        out.writeBytes("POST "+theURL.getPath()+" HTTP/1.1\r\n" ); //$NON-NLS-1$
        out.writeBytes("Content-Type: multipart/form-data;" +"boundary="+multipartBoundary+"\r\n" ); //$NON-NLS-1$
        out.writeBytes("User-Agent: Tivoli Remote Control Controller 5.1.0\r\n" ); //$NON-NLS-1$
        out.writeBytes("Host: "+theURL.getHost()+":"+port+"\r\n" ); //$NON-NLS-1$
        // This must equal the body bytes written below exactly. Any change to a part header or
        // body needs the same change in the sum above.
        out.writeBytes("Content-Length: "+length+"\r\n" ); //$NON-NLS-1$
        out.writeBytes("\r\n" ); //$NON-NLS-1$

        out.writeBytes( boundaryLine ); //$NON-NLS-1$
        out.writeBytes( SESSION_TOKEN_HEADER ); //$NON-NLS-1$
        out.writeBytes( sessionToken );
        out.writeBytes("\r\n" ); //$NON-NLS-1$

        if( chatHistory!=null ) {
            out.writeBytes( boundaryLine ); //$NON-NLS-1$
            out.writeBytes( CHAT_HISTORY_HEADER ); //$NON-NLS-1$
            out.writeBytes( encodedChat );
            out.writeBytes("\r\n" ); //$NON-NLS-1$
            out.flush();
        }


        out.writeBytes( boundaryLine ); //$NON-NLS-1$
        out.writeBytes( RECORDING_FILE_HEADER ); //$NON-NLS-1$


        int bytesRead = 0;
        long bytesDone=0;
        // Progress is posted with invokeLater because Swing must be updated on its event thread.
        // sent is a final copy because the anonymous class can only capture final locals.
        while( (bytesRead=in.read(buffer))>0 ) {
            out.write( buffer, 0, bytesRead );
            out.flush();
            bytesDone+=bytesRead;
            final long sent = bytesDone;

            if (uploadDlg!=null) {
                try {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            uploadDlg.showProgress(sent);
                        }
                    });
                }
                catch (Exception e) {
                }
            }
        }

        // This CRLF ends the file body and is the +2 counted for it.
        out.writeBytes("\r\n" ); //$NON-NLS-1$
        out.writeBytes("--" + multipartBoundary + "--" + "\r\n" ); //$NON-NLS-1$
        in.close();
        out.flush();

        // Now read the reply from the server
        boolean success = true;
        BufferedReader rdr = new BufferedReader( new InputStreamReader( sock.getInputStream()) );
        String line = rdr.readLine();
        // Success is judged only from the status line; on failure the rest of the reply is logged.
        if( line.indexOf("200 OK")==-1 ) {
            tracelog.log(Level.WARNING, "Failed upload. Response: "+line );
            while ((line = rdr.readLine()) != null)
                tracelog.log(Level.WARNING, "Failed upload. Response: "+line );
            success = false;
            out.close();
            rdr.close();
            tracelog.log(Level.INFO, "A local copy is left at "+file.getAbsolutePath() );
        }
        else {
            tracelog.log(Level.INFO, "Successfully uploaded recording with size "+file.length()+". Deleting local copy" );
            out.close();
            rdr.close();
            // The file is removed when the JVM exits, not now.
            file.deleteOnExit(); // Delete the local file.
        }

        return success;
    }


    /**
     * Send a file to a service agent.
     * This chooses the default path.
     */
    public static boolean httpUploadServiceDesk( String uploadURL,String extraLICHeaders,
                                      String ticketId, String ticketType,
                                      String filePath, boolean isPath,
                                      final UploadDialog uploadDlg)
    throws Exception {
        // When isPath is true, filePath names the file to send. Otherwise filePath is itself the
        // content, sent as its UTF-8 bytes under a .txt name. ticketId and ticketType must not be
        // null, since their lengths go into Content-Length.
        File file = null;
        InputStream in = null;
        // Overwritten in both branches, except when UTF-8 is unavailable; then it stays the char
        // count of filePath.
        long length = filePath == null ? 0 : filePath.length();

        // Do all the checks for the upload URL and the recording file.
        if( uploadURL==null || uploadURL.equals("") || filePath==null )
            return false;
        if (isPath) {
            file = new File(filePath);
            if( !file.exists() || !file.canRead() ) {
                tracelog.log(Level.WARNING, "Unable to read recording file that should be uploaded", filePath);
                return false;
            }
            length = file.length();
            in = new FileInputStream(file);
        }
        else {
            byte[] fileBytes = null;
            try {
                fileBytes = filePath.getBytes("UTF-8");
                length = fileBytes.length;
            }
            catch (UnsupportedEncodingException e) {
                // This fallback uses the platform default charset.
                fileBytes = filePath.getBytes();
            }
            ByteArrayInputStream bIn = new ByteArrayInputStream(fileBytes);
            in = bIn;
        }

        if (uploadDlg!=null) uploadDlg.setTotalSize(length);
        byte[] buffer = new byte[49152];

        // Check and see if we have to connect via SSL socket.  I.e., if the url starts with
        // https
        boolean isSSL = false;
        URL theURL = new URL(uploadURL);
        int port = theURL.getPort()!=-1 ? theURL.getPort() : theURL.getDefaultPort();
        if( theURL.getProtocol().equals("https") )
            isSSL=true;

        // Create a basic socket and an SSL socket
        Socket sock = null;
        if( isSSL ) {
            try {
                // Create a socket from a factory using the default trust managers
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init( null, null, new SecureRandom());
                SSLSocketFactory sslFactory = sc.getSocketFactory();
                sock = sslFactory.createSocket( theURL.getHost(), port );
                SSLParameters sslParams = ((SSLSocket)sock).getSSLParameters();
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket)sock).setSSLParameters(sslParams);
                ((SSLSocket)sock).startHandshake();
            }
            catch (Exception e) {
                tracelog.log(Level.WARNING, "Error creating SSL socket to upload recording", e); //$NON-NLS-1$
            }
        }
        else
            sock = new Socket( theURL.getHost(), port );

        // If we didn't manage to connect, stop here.
        if( sock==null )
            return false;

        // Uniq session ID
        StringBuffer buf = new StringBuffer(8);
        // Built as the kind letter plus two-digit day of month, hour and minute: a file sent on
        // day 5 at 09:07 gives "f050907". It changes only once a minute.
        buf.append(isPath?'f':'t');
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int v = now.get(Calendar.DAY_OF_MONTH);
        if (v<10) buf.append('0');
        buf.append(v);
        v = now.get(Calendar.HOUR_OF_DAY);
        if (v<10) buf.append('0');
        buf.append(v);
        v = now.get(Calendar.MINUTE);
        if (v<10) buf.append('0');
        buf.append(v);
        String sessionName = buf.toString();
        // The file name the SD will store this under
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String suffix = isPath ? ".trc" : ".txt";
        // Gives session_<ticketId>_yyyyMMdd_HHmmss, ending in .trc for files and .txt for text.
        String fileName = "session_"+ticketId+"_"+dateformatter.format(new Date())+suffix;

        // The boundary markers we use for the different pieces of our mime stream to the servlet
        String multipartBoundary = "TRCRecordingBoundary";
        String boundaryLine = "--"+multipartBoundary+"\r\n";

        // The part headers for the different parts we send
        final String TICKET_ID_HEADER = "Content-Disposition: form-data; name=\"ticketID\"\r\n\r\n";
        final String TICKET_TYPE_HEADER = "Content-Disposition: form-data; name=\"ticketType\"\r\n\r\n";
        final String SESSION_NAME_HEADER = "Content-Disposition: form-data; name=\"sessionName\"\r\n\r\n";
        final String FILE_NAME_HEADER = "Content-Disposition: form-data; name=\"fileName\"\r\n\r\n";
        final String UPLOADED_FILE_HEADER = "Content-Disposition: form-data; name=\"file\";filename=\""+fileName+"\"\r\n" +
                                             "Content-Type: binary/octet-stream\r\n\r\n";

        // Calculate the length of the complete upload for the Content-Length tag in the header
        long reqLength = 0;
        reqLength += boundaryLine.length() + TICKET_ID_HEADER.length() + (ticketId.length() + 2);
        reqLength += boundaryLine.length() + TICKET_TYPE_HEADER.length() + (ticketType.length() + 2);
        reqLength += boundaryLine.length() + SESSION_NAME_HEADER.length() + (sessionName.length() + 2);
        reqLength += boundaryLine.length() + FILE_NAME_HEADER.length() + (fileName.length() + 2);
        // Five parts plus the closing line. length is the byte count of the uploaded content, not
        // its char count.
        reqLength += boundaryLine.length() + UPLOADED_FILE_HEADER.length() + (length + 2);
        reqLength += (boundaryLine.length() + 2); // Boundary line must be last

        // Create a data out stream to send then create and send the data
        DataOutputStream out = new DataOutputStream( sock.getOutputStream() );
        out.writeBytes("POST "+theURL.getPath()+" HTTP/1.1\r\n" ); //$NON-NLS-1$
        out.writeBytes("Content-Type: multipart/form-data;" +"boundary="+multipartBoundary+"\r\n" ); //$NON-NLS-1$
        out.writeBytes("User-Agent: Tivoli Remote Control Controller 5.1.0\r\n" ); //$NON-NLS-1$
        // Optional extra authorization info
        if ((extraLICHeaders!=null) && !extraLICHeaders.trim().equals("")) {
            out.writeBytes(extraLICHeaders);
            out.writeBytes("\r\n");
        }
        out.writeBytes("Host: "+theURL.getHost()+":"+port+"\r\n" ); //$NON-NLS-1$
        out.writeBytes("Content-Length: "+reqLength+"\r\n" ); //$NON-NLS-1$
        out.writeBytes("\r\n" ); //$NON-NLS-1$

        out.writeBytes( boundaryLine ); //$NON-NLS-1$
        out.writeBytes( TICKET_ID_HEADER ); //$NON-NLS-1$
        out.writeBytes( ticketId );
        out.writeBytes("\r\n" ); //$NON-NLS-1$

        out.writeBytes( boundaryLine ); //$NON-NLS-1$
        out.writeBytes( TICKET_TYPE_HEADER ); //$NON-NLS-1$
        out.writeBytes( ticketType );
        out.writeBytes("\r\n" ); //$NON-NLS-1$

        out.writeBytes( boundaryLine ); //$NON-NLS-1$
        out.writeBytes( SESSION_NAME_HEADER ); //$NON-NLS-1$
        out.writeBytes( sessionName );
        out.writeBytes("\r\n" ); //$NON-NLS-1$

        out.writeBytes( boundaryLine ); //$NON-NLS-1$
        out.writeBytes( FILE_NAME_HEADER ); //$NON-NLS-1$
        out.writeBytes( fileName );
        out.writeBytes("\r\n" ); //$NON-NLS-1$

        out.writeBytes( boundaryLine ); //$NON-NLS-1$
        out.writeBytes( UPLOADED_FILE_HEADER ); //$NON-NLS-1$

        int bytesRead = 0;
        long bytesDone=0;
        while( (bytesRead=in.read(buffer))>0 ) {
            out.write( buffer, 0, bytesRead );
            out.flush();
            bytesDone+=bytesRead;
            final long sent = bytesDone;

            if (uploadDlg!=null) {
                try {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            uploadDlg.showProgress(sent);
                        }
                    });
                }
                catch (Exception e) {
                }
            }
        }

        out.writeBytes("\r\n" ); //$NON-NLS-1$
        out.writeBytes("--" + multipartBoundary + "--" + "\r\n" ); //$NON-NLS-1$
        in.close();
        out.flush();

        // Now read the reply from the server
        boolean success = true;
        BufferedReader rdr = new BufferedReader( new InputStreamReader( sock.getInputStream()) );
        String line = rdr.readLine();
        if( line.indexOf("200 OK")==-1 ) {
            tracelog.log(Level.WARNING, "Failed upload. Response: "+line );
            while ((line = rdr.readLine()) != null)
                tracelog.log(Level.WARNING, "Failed upload. Response: "+line );
            success = false;
            out.close();
            rdr.close();
            // file is null when isPath is false, hence the guards on these log lines.
            if (isPath)
                tracelog.log(Level.INFO, "A local copy is left at "+file.getAbsolutePath() );
        }
        else {
            if (isPath)
                tracelog.log(Level.INFO, "Successfully uploaded recording with size "+file.length()+". Deleting local copy" );
            out.close();
            rdr.close();
        }

        return success;
    }
}
