/*
 * Sends a recording, or for the service-desk path a file or a text string, to an HTTP or HTTPS URL
 * as a hand-built multipart/form-data POST over a raw or SSL socket. Each method checks its
 * inputs, opens the socket, and adds up the exact Content-Length before writing any bytes. It then
 * writes the headers and form parts, streams the payload in fixed chunks, and posts progress to
 * the optional UploadDialog on the Swing event thread. Success is judged from the first response
 * line alone. httpUpload passes straight through to httpUploadLarge, while httpUploadServiceDesk
 * sends ticket fields instead of a session token.
 */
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

public class FileUploader {

    static String copyright() {
        return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
    }

    /**
     * Shared by both upload paths for warnings about unreadable files, socket setup failures and
     * non-200 replies, and for info lines about the local copy.
     */
    private static final Logger tracelog = Logger
            .getLogger(FileUploader.class.getName());

    /**
     * Passes every argument unchanged to httpUploadLarge and returns its result; its exceptions
     * reach the caller unchanged.
     */
    public static boolean httpUpload(final String autorecordingUrl,
            final String sessionToken, final String chatHistory,
            final String filePath, final UploadDialog uploadDlg,
            final boolean forceTLS) throws Exception {
        return httpUploadLarge(autorecordingUrl, sessionToken, chatHistory,
                filePath, uploadDlg, forceTLS);
    }

    /**
     * Uploads the file found at filePath together with a sessionToken to the
     * autorecordingUrl.
     * 
     * @param autorecordingUrl
     *            Url the file is uploaded to.
     * @param sessionToken
     *            The session token for newly created session.
     * @param chatHistory
     *            The chat history captured during the session
     * @param filePath
     *            The path to the file uploaded.
     * @throws Exception
     * @return true if the server answered with 200 OK
     * 
     */
    private static boolean httpUploadLarge(final String autorecordingUrl,
            final String sessionToken, final String chatHistory,
            final String filePath, final UploadDialog uploadDlg,
            final boolean forceTLS) throws Exception {

        // A null or empty URL or a null path is rejected before any file or network access.
        // sessionToken is not checked, but its length() is taken below, so it must be non-null.
        if (autorecordingUrl == null || autorecordingUrl.equals("")
                || filePath == null)
            return false;

        File recordedFile = new File(filePath);
        // A missing or unreadable file is logged and reported as false before any connection is
        // opened.
        if (!recordedFile.exists() || !recordedFile.canRead()) {
            tracelog.log(Level.WARNING,
                    "Unable to read recording file that should be uploaded",
                    filePath);
            return false;
        }

        if (uploadDlg != null) {
            // The dialog gets the total byte count before any data is sent, so the later
            // showProgress values can be related to it.
            uploadDlg.setTotalSize(recordedFile.length());
        }

        FileInputStream fis = new FileInputStream(recordedFile);
        // Chunk size of 128 * 384 = 49152 bytes; each chunk is written and flushed before its
        // progress update is posted.
        byte[] buffer = new byte[128 * 384];
        Socket socket = null;
        boolean isHTTPS = false;
        URL url = new URL(autorecordingUrl);
        // URL.getPort() returns -1 when the URL names no port, so the scheme default is used
        // instead: 443 for https, 80 for http. The same value is sent in the Host header.
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        if (url.getProtocol().equals("https")) {
            isHTTPS = true;
        }

        if (isHTTPS) {
            SSLContext sc = null;
            SSLSocketFactory ssf = null;
            SSLSocket s = null;
            try {
                SecureRandom secureRandom = null;
                // With forceTLS, a TLS context is paired with the IBMSecureRandom algorithm from
                // the IBMJCEFIPS provider. If that lookup throws, the catch below is reached
                // before any socket exists.
                if (forceTLS) {
                    sc = SSLContext.getInstance("TLS");
                    secureRandom =
                            SecureRandom.getInstance(
                                    "IBMSecureRandom", "IBMJCEFIPS");
                } else {
                    sc = SSLContext.getInstance("SSL");
                    secureRandom = new SecureRandom();
                }

                // Null key and trust managers make the context use the platform defaults, so the
                // server certificate is checked against the default trust store and no client
                // certificate is offered.
                sc.init(null, null, secureRandom);

                ssf = sc.getSocketFactory();
                socket = ssf.createSocket(url.getHost(), port);
                s = (SSLSocket) socket;
                SSLParameters sslParams = s.getSSLParameters();
                // The HTTPS endpoint identification algorithm makes the handshake also verify that
                // the server certificate matches url.getHost().
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                s.setSSLParameters(sslParams);
                // Handshaking before any request bytes are written brings certificate and protocol
                // errors up at connection time.
                s.startHandshake();
            } catch (Exception ioe) {
                // Failures are logged, not thrown. When one happens before createSocket returns,
                // socket stays null and the check below returns false.
                tracelog.log(Level.WARNING,
                        "Error creating SSL socket to upload recording", ioe);
            }
        } else {
            // Plain http uses an unencrypted socket; a connection failure here propagates to the
            // caller as an exception.
            socket = new Socket(url.getHost(), port);
        }

        if (socket == null)
            return false;

        // Content-Length calculation
        String leadingString = "";
        String CRLF = "\r\n";
        String BOUNDARY = "TRCRecordingBoundary";

        String BOUNDARY_FIELD = "--" + BOUNDARY + CRLF;
        String partHeader =
                "Content-Disposition: form-data; name=\"sessionToken\"\r\n\r\n";
        // The chat history is sent URL encoded in UTF-8
        String chatHistoryHeader =
                "Content-Disposition: form-data; name=\"chatHistory\"\r\n" +
                        "Content-Type: application/x-www-form-urlencoded; "
                        + "charset=utf-8\r\n\r\n";
        String fileHeader =
                "Content-Disposition: form-data; name=\"recordingFile\";"
                        + "filename=\"" + recordedFile.getName() + "\"\r\n"
                        + "Content-Type: binary/octet-stream\r\n\r\n";

        // Content-Length must equal the body written below byte for byte.
        // DataOutputStream.writeBytes sends one byte per char, so each piece's String.length() is
        // its byte count.
        long contentLength = 0;
        contentLength += BOUNDARY_FIELD.length();
        contentLength += partHeader.length();
        // The +2 covers the CRLF written after the token value.
        contentLength += sessionToken.length() + 2;

        contentLength += BOUNDARY_FIELD.length();

        // These three lines count fileHeader in pieces: the prefix, the file name plus its closing
        // quote (+1), and the header tail. The extra +2 is the CRLF written after the file data.
        contentLength += "Content-Disposition: form-data; name=\"recordingFile\";filename=\"".length();
        contentLength += recordedFile.getName().length() + 1;
        contentLength += "\r\nContent-Type: binary/octet-stream\r\n\r\n".length() + 2;
        contentLength += recordedFile.length();
        contentLength += BOUNDARY_FIELD.length() + 2;

        if (chatHistory != null) {
            contentLength += BOUNDARY_FIELD.length();

            // Assume that it will be urlencoded in UTF-8
            try {
                // Encoding happens before counting, so counted and sent text are identical. If
                // UTF-8 were unsupported, the raw text would be both counted and sent.
                leadingString = URLEncoder.encode(chatHistory, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                leadingString = chatHistory;
            }
            // These two lengths match chatHistoryHeader exactly, its two header lines plus the
            // blank line.
            contentLength +=
                    "Content-Disposition: form-data; name=\"chatHistory\"\r\n".length();
            contentLength +=
                    "Content-Type: application/x-www-form-urlencoded; charset=utf-8\r\n\r\n".length();
            contentLength += leadingString.length();
            // Covers the CRLF written after the chat history value.
            contentLength += 2;
        }

        DataOutputStream out =
                new DataOutputStream(socket.getOutputStream());

        // Request to server
        out.writeBytes("POST " + url.getPath() + " HTTP/1.1\r\n");
        out.writeBytes("Content-Type: multipart/form-data;boundary="
                + BOUNDARY + "\r\n");
        out.writeBytes("User-Agent: Tivoli Remote Control Controller 5.1.0\r\n");
        // The port is always appended, even when it is the scheme default, for example host:443.
        out.writeBytes("Host: " + url.getHost() + ":" + port + "\r\n");
        // The server reads exactly this many body bytes, so any difference from what is written
        // below would leave it waiting for more data or cut the body short.
        out.writeBytes("Content-Length: " + contentLength + "\r\n");
        // The empty line ends the header block; everything after it is counted in contentLength.
        out.writeBytes("\r\n");

        // first sessionToken part
        out.writeBytes(BOUNDARY_FIELD);
        out.writeBytes(partHeader);
        out.writeBytes(sessionToken);
        out.writeBytes(CRLF);

        // second chatHistory part
        if (chatHistory != null) {
            out.writeBytes(BOUNDARY_FIELD);
            out.writeBytes(chatHistoryHeader);
            out.writeBytes(leadingString);
            out.writeBytes(CRLF);
            out.flush();
        }

        // third file part
        out.writeBytes(BOUNDARY_FIELD);
        out.writeBytes(fileHeader);
        int numBytesRead = 0;
        long uploaded = 0;
        // read returns -1 at end of file, which ends the loop. Flushing each chunk means progress
        // reflects bytes handed to the socket, not bytes buffered.
        while ((numBytesRead = fis.read(buffer)) > 0) {
            out.write(buffer, 0, numBytesRead);
            out.flush();
            uploaded += numBytesRead;
            // A fresh final copy per chunk is needed because the anonymous Runnable can only
            // capture effectively final locals, and each posted task must keep its own count.
            final long sentSoFar = uploaded;
            if (uploadDlg != null) {
                try {
                    // invokeLater runs showProgress on the Swing event thread while this thread
                    // keeps writing. Tasks run in posting order, so the reported value only rises.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            uploadDlg.showProgress(sentSoFar);
                        }
                    });
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // Ends the file part with CRLF and then writes the closing delimiter; both were counted in
        // contentLength.
        out.writeBytes(CRLF);
        out.writeBytes("--" + BOUNDARY + "--" + CRLF);
        fis.close();
        out.flush();

        BufferedReader br =
                new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // Only the status line decides the outcome: any first line containing "200 OK" counts as
        // success. The remaining lines are read only on failure, for logging.
        String response = br.readLine();
        if (response.indexOf("200 OK") == -1) {
            // dump the response
            tracelog.log(Level.WARNING, "Failed upload. Response: " + response);
            // Reads until the server closes the stream, so every line of the failure reply reaches
            // the log.
            while ((response = br.readLine()) != null) {
                tracelog.log(Level.WARNING, "Failed upload. Response: "
                        + response);
            }

            out.close();
            br.close();
            tracelog.log(Level.INFO, "A local copy is left at "
                    + recordedFile.getAbsolutePath());
            return false;
        } else {
            tracelog.log(Level.INFO,
                    "Successfully uploaded recording with size "
                            + recordedFile.length() + ". Deleting local copy");
            // Closing out also closes the socket output. The recording itself is removed only when
            // the JVM exits, through the deleteOnExit call below.
            out.close();
            br.close();
            // remove the local copy when the application exits
            recordedFile.deleteOnExit();
        }

        return true;
    }

    /**
     * Uploads the file found at source (if fromFile is set), or the text
     * string 'source' together with the ticket ID and type to the ServiceDesk
     * 
     * @param autorecordingUrl
     *            Url the data is uploaded to.
     * @param extraHeaders
     *            Optional HTTP headers to be added
     * @param ticketID
     *            The ticket ID
     * @param ticketType
     *            The ticket type, either Service Request or Incident
     * @param source
     *            The full path to the recording file uploaded (if fromFile is set) or
     *            the text string to upload.
     * @param fromFile
     *            Interprets 'source' parameter as filename if set.
     * @param uploadDlg
     *            The UploadDialog to be notified on the progress.
     * @throws Exception
     * @return true if the server answered with 200 OK
     * 
     */
    public static boolean httpUploadServiceDesk(final String autorecordingUrl,
            final String extraHeaders, final String ticketID, final String ticketType,
            final String source, final boolean fromFile, final UploadDialog uploadDlg,
            final boolean forceTLS) throws Exception {

        // Stays null in text mode, which is why the later log lines that use recordedFile are
        // guarded by fromFile.
        File recordedFile = null;
        InputStream fstream = null;
        // Starts as the char count; it is replaced below by the file length or the UTF-8 byte
        // count, because Content-Length counts bytes.
        long fileSize = source == null ? 0 : source.length();
        byte[] buffer = new byte[128 * 384];
        
        // ticketID and ticketType are not checked here, but their length() is taken below, so both
        // must be non-null.
        if (autorecordingUrl == null || autorecordingUrl.equals("")
                || source == null)
            return false;
        
        if (fromFile) {
            recordedFile = new File(source);
            if (!recordedFile.exists() || !recordedFile.canRead()) {
                tracelog.log(Level.WARNING,
                        "Unable to read recording file that should be uploaded",
                        source);
                return false;
            } else {
                fileSize = recordedFile.length();
                fstream = new FileInputStream(recordedFile);
            }
        } else {
            byte[] trcfile = null;
            try {
                // Text is sent as UTF-8. A 3-char string containing one é encodes to 4 bytes, and
                // 4 is what goes into Content-Length and the dialog's total.
                trcfile = source.getBytes("UTF-8");
                fileSize = trcfile.length;  // size might be different due to multi byte characters
            } catch (UnsupportedEncodingException e) {
                // With the platform default encoding as fallback, fileSize keeps the char count.
                trcfile = source.getBytes();
            }
            // Wrapping the bytes in a stream lets one read loop serve both file and text sources.
            fstream = new ByteArrayInputStream(trcfile);
        }

        if (uploadDlg != null) {
            uploadDlg.setTotalSize(fileSize);
        }

        Socket socket = null;
        boolean isHTTPS = false;
        URL url = new URL(autorecordingUrl);
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        if (url.getProtocol().equals("https")) {
            isHTTPS = true;
        }

        if (isHTTPS) {
            SSLContext sc = null;
            SSLSocketFactory ssf = null;
            SSLSocket s = null;
            try {
                SecureRandom secureRandom = null;
                // Unlike httpUploadLarge, forceTLS here requests an SSL context from
                // IBMJSSEFIPSProvider along with IBMSecureRandom. A failed lookup is caught below
                // before any socket exists, so socket stays null.
                if (!forceTLS) {
                    sc = SSLContext.getInstance("SSL");
                    secureRandom = new SecureRandom();
                } else {
                    sc =
                            SSLContext.getInstance(
                                    "SSL", "IBMJSSEFIPSProvider");
                    secureRandom =
                            SecureRandom.getInstance(
                                    "IBMSecureRandom", "IBMJCEFIPS");
                }

                sc.init(null, null, secureRandom);

                ssf = sc.getSocketFactory();
                socket = ssf.createSocket(url.getHost(), port);
                s = (SSLSocket) socket;
                SSLParameters sslParams = s.getSSLParameters();
                // Same certificate host-name check as in httpUploadLarge.
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                s.setSSLParameters(sslParams);
                s.startHandshake();
            } catch (Exception ioe) {
                tracelog.log(Level.WARNING,
                        "Error creating SSL socket to upload recording", ioe);
            }
        } else {
            socket = new Socket(url.getHost(), port);
        }

        if (socket == null)
            return false;

        // Content-Length calculation
        String CRLF = "\r\n";
        String BOUNDARY = "TRCRecordingBoundary";

        // Session name: 'f' or 't', then day of month, hour and minute
        StringBuffer buf = new StringBuffer(8);
        if (fromFile) {
            buf.append('f'); 
        } else {
            buf.append('t');
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Each field is zero-padded to two digits: in file mode on day 3 at 09:05, sname is
        // f030905.
        int part = cal.get(Calendar.DATE);
        if (part < 10)
            buf.append('0');
        buf.append(part);
        part = cal.get(Calendar.HOUR_OF_DAY);
        if (part < 10)
            buf.append('0');
        buf.append(part);
        part = cal.get(Calendar.MINUTE);
        if (part < 10)
            buf.append('0');
        buf.append(part);
        String sname = buf.toString();
        // The clock is read again here, with seconds, for the file name part.
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyyMMdd_HHmmss");
        String ext = ".txt";
        if (fromFile) {
            ext = ".trc";
        }
        // For ticket 42 in file mode at 09:05:07 the name is session_42_<yyyyMMdd>_090507.trc;
        // text uploads end in .txt instead.
        String fname = "session_" + ticketID + "_" + sdf.format(new Date()) + ext;
        
        String BOUNDARY_FIELD = "--" + BOUNDARY + CRLF;
        String ticketIDField =
                "Content-Disposition: form-data; name=\"ticketID\"\r\n\r\n";
        String ticketTypeField =
                "Content-Disposition: form-data; name=\"ticketType\"\r\n\r\n";
        String sessionNameField =
                "Content-Disposition: form-data; name=\"sessionName\"\r\n\r\n";
        String fileNameField =
                "Content-Disposition: form-data; name=\"fileName\"\r\n\r\n";
        String fileField =
                "Content-Disposition: form-data; name=\"file\";"
                        + "filename=\"" + fname + "\"\r\n"
                        + "Content-Type: binary/octet-stream\r\n\r\n";

        // Same counting scheme as httpUploadLarge. Each text part is a boundary line, its header,
        // the value and a CRLF (+2); the file part adds its header in pieces, the CRLF after the
        // payload and the closing delimiter.
        long contentLength = 0;
        contentLength += BOUNDARY_FIELD.length();
        contentLength += ticketIDField.length();
        contentLength += ticketID.length() + 2;

        contentLength += BOUNDARY_FIELD.length();
        contentLength += ticketTypeField.length();
        contentLength += ticketType.length() + 2;

        contentLength += BOUNDARY_FIELD.length();
        contentLength += sessionNameField.length();
        contentLength += sname.length() + 2;

        contentLength += BOUNDARY_FIELD.length();
        contentLength += fileNameField.length();
        contentLength += fname.length() + 2;

        contentLength += BOUNDARY_FIELD.length();

        contentLength += "Content-Disposition: form-data; name=\"file\";filename=\"".length();
        contentLength += fname.length() + 1;
        contentLength += "\r\nContent-Type: binary/octet-stream\r\n\r\n".length() + 2;
        // fileSize is the payload's byte count, either the file length or the UTF-8 size of the
        // text.
        contentLength += fileSize;
        contentLength += BOUNDARY_FIELD.length() + 2;

        DataOutputStream out =
                new DataOutputStream(socket.getOutputStream());

        // Request to server
        out.writeBytes("POST " + url.getPath() + " HTTP/1.1\r\n");
        out.writeBytes("Content-Type: multipart/form-data;boundary="
                + BOUNDARY + "\r\n");
        out.writeBytes("User-Agent: Tivoli Remote Control Controller 5.1.0\r\n");
        // Optional extra HTTP headers
        if (extraHeaders != null && !extraHeaders.trim().equals("")) {
            // extraHeaders is written verbatim between User-Agent and Host and is not counted in
            // Content-Length, which covers only the body. Only one CRLF is appended, so several
            // headers need their own CRLFs inside the string.
            out.writeBytes(extraHeaders);
            out.writeBytes("\r\n");
        }
        out.writeBytes("Host: " + url.getHost() + ":" + port + "\r\n");
        out.writeBytes("Content-Length: " + contentLength + "\r\n");
        out.writeBytes("\r\n");

        out.writeBytes(BOUNDARY_FIELD);
        out.writeBytes(ticketIDField);
        out.writeBytes(ticketID);
        out.writeBytes(CRLF);

        out.writeBytes(BOUNDARY_FIELD);
        out.writeBytes(ticketTypeField);
        out.writeBytes(ticketType);
        out.writeBytes(CRLF);

        out.writeBytes(BOUNDARY_FIELD);
        out.writeBytes(sessionNameField);
        out.writeBytes(sname);
        out.writeBytes(CRLF);

        out.writeBytes(BOUNDARY_FIELD);
        out.writeBytes(fileNameField);
        out.writeBytes(fname);
        out.writeBytes(CRLF);

        // File part
        out.writeBytes(BOUNDARY_FIELD);
        out.writeBytes(fileField);
        int numBytesRead = 0;
        long uploaded = 0;
        // Same chunked copy and progress posting as httpUploadLarge; in text mode the stream reads
        // from the in-memory byte array.
        while ((numBytesRead = fstream.read(buffer)) > 0) {
            out.write(buffer, 0, numBytesRead);
            out.flush();
            uploaded += numBytesRead;
            final long sentSoFar = uploaded;
            if (uploadDlg != null) {
                try {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            uploadDlg.showProgress(sentSoFar);
                        }
                    });
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // The source stream is released here, before the trailer is written and the reply is read.
        fstream.close();

        out.writeBytes(CRLF);
        out.writeBytes("--" + BOUNDARY + "--" + CRLF);
        out.flush();

        BufferedReader br =
                new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // Same status-line test as httpUploadLarge: only the first line is checked for "200 OK".
        String response = br.readLine();
        if (response.indexOf("200 OK") == -1) {
            // dump the response
            tracelog.log(Level.WARNING, "Failed upload. Response: " + response);
            while ((response = br.readLine()) != null) {
                tracelog.log(Level.WARNING, "Failed upload. Response: "
                        + response);
            }

            out.close();
            br.close();
            // The guard is needed because recordedFile is null for text uploads.
            if (fromFile) {
                tracelog.log(Level.INFO, "A local copy is left at "
                        + recordedFile.getAbsolutePath());
            }
            return false;
        } else {
            if (fromFile) {
                tracelog.log(Level.INFO,
                        "Successfully uploaded recording with size "
                                + recordedFile.length() + ". Deleting local copy");
            }
            // No deleteOnExit is requested on this path, so a source file remains on disk after a
            // successful upload.
            out.close();
            br.close();
        }

        return true;
    }

}
