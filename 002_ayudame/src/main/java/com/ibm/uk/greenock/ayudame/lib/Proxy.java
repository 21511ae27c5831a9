package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Class to hold information about a proxy server (Proxy), and to perform
 * authentication.
 */

public class Proxy {

	/**
	 * Proxy types
	 */
	public static final int TYPE_HTTP = 0;

	public static final int TYPE_SOCKSV4 = 1;
    
	public static final int TYPE_SOCKSV5 = 2;

	/**
	 * proxy timeout length
	 */
	private static final int PROXY_TIMEOUT = 45 * 1000;

	/**
	 * Must be one of the TYPE_ constants. Any other value makes proxyConnect throw.
	 */
	private int proxyType = TYPE_HTTP;

	private String host;

	private int port;
	private boolean useAuth = false;
	private String username;

	private String password;

	static String copyright() {
		return "\n\nCopyright Example Vendor 2007,2009.\n\n";
	}

	/**
	 * get method for host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * get method for password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * get method for port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Get the proxy type
	 */
	public int getProxyType() {
		return proxyType;
	}

	/**
	 * @return A string describing a proxy type ,"HTTP", "SOCKSv4", "SOCKSv5"
	 *         or a localized text for an unknown type
	 */
	public String getProxyTypeString() {
		String proxyTypeString;
		switch (proxyType) {
		case 0:
			proxyTypeString = "HTTP";
			break;
		case 1:
			proxyTypeString = "SOCKSv4";
			break;
		case 2:
			proxyTypeString = "SOCKSv5";
			break;
		default:
			proxyTypeString = Messages.getString("Proxy.ProxyUnknown"); //$NON-NLS-1$
		}
		return proxyTypeString;
	}

	public boolean isUseAuth() {
		return useAuth;
	}

	/**
	 * get method for username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * set method for host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * set method for password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * set method for port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public void setProxyType(int type) {
		proxyType = type;
	}

	public void setUseAuth(boolean b) {
		useAuth = b;
	}

	/**
	 * set method for username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Connects to a proxy, and returns a TCP Socket that is connected to the
	 * given host, port.
	 * 
	 * @param host
	 *            The destination host that the socket should be connected to
	 * @param port
	 *            The destination port that the socket should be connected to
	 * @return An Socket connected to the given destination
	 * @throws ConnectException
	 *             the underlying I/O errors for an acceptable message
	 */
	public Socket proxyConnect(String host, int port) throws ConnectException {
		// Opens a socket to the configured proxy (this.host/this.port) and asks it to reach
		// host/port. The socket returned carries its original read timeout again.
		final String destHost = host;
		final int destPort = port;
		DataInputStream in = null;
		DataOutputStream out = null;
		Socket socket = null;
		int originalTimeout = 0;

		// Open socket to proxy
		try {
			socket = new Socket(this.host, this.port);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (final UnknownHostException ex) {
			throw new ConnectException("Cannot resolve proxy host " + this.host); //$NON-NLS-1$
		} catch (final IOException ex) {
			throw new ConnectException("I/O error opening socket to proxy host " + this.host + ":" //$NON-NLS-1$ //$NON-NLS-2$
					+ this.port);
		}

		// Protect proxy connection with a timeout value
		try {
			// Saved first so the handshake timeout can be undone afterwards.
			originalTimeout = socket.getSoTimeout();
			socket.setSoTimeout(Proxy.PROXY_TIMEOUT);
		} catch (final SocketException se) {
			// We don't care.
		}

		try {
			// Now try and proxy
			switch (proxyType) {
			case TYPE_HTTP:
				proxyHTTPConnect(in, out, destHost, destPort);
				break;
			case TYPE_SOCKSV4:
				proxySOCKSV4Connect(in, out, destHost, destPort);
				break;
			case TYPE_SOCKSV5:
				proxySOCKSV5Connect(in, out, destHost, destPort);
				break;
			default:
				throw new ConnectException("Error trying to connect to a proxy of unknown type: " + proxyType); //$NON-NLS-1$
			}
		} catch (final ConnectException ce) {
			// Oops...lets clean up...
			try {
				in.close();
				out.close();
				socket.close();
			} catch (final IOException ioe) {
				// THROW IT AWAY
			}
			throw ce;
		}

		// Reset the timeout
		try {
			socket.setSoTimeout(originalTimeout);
		} catch (final SocketException se) {
			// We don't care.
		}

		// Else we're ok
		return socket;
	}

	private void proxyHTTPConnect(DataInputStream in, DataOutputStream out,
			String host, int port) throws ConnectException {
		String request = null; // request
		String response = null; // response

		// HTTP/1.0 CONNECT, ended by a blank line. Basic credentials are added only when useAuth
		// is set.
		if (useAuth) {
			request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "Proxy-Authorization: Basic " + Misc.get_b64_Auth(username, password) //$NON-NLS-1$
					+ "\r\n\r\n"; //$NON-NLS-1$
		} else {
			request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n\r\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		try {

			// Send connection request
			out.writeBytes(request);

			// Read the reply
			ByteArrayOutputStream tempRespBuf = new ByteArrayOutputStream();
			int buf = 0;

			buf = in.read();

			// Reads only the status line: it stops at '\n', a zero byte, end of stream, or a read
			// timeout, keeping whatever was read.
			while (!(buf == -1 || ((byte) buf == '\n') || buf == 0)) {
				tempRespBuf.write(buf);
				try {
					buf = in.read();
				} catch (final SocketTimeoutException ste) {
					//We timed-out trying to read the response, there will no
					// more be available.
					break;
				}
			}
			response = new String(tempRespBuf.toByteArray());

		} catch (final IOException e) {
			throw new ConnectException("Error reading proxy response: " + e); //$NON-NLS-1$
		}
		int idx;
		String result;
		response = response.trim();
		// The status code follows the first tab, or else the first space
		idx = response.indexOf("\t");
		if (idx == -1) {
			idx = response.indexOf(" ");
		}
		int end = response.indexOf(" ", idx + 1);
		if (end == -1) {
			end = response.length();
		}
		result = idx == -1 ? "" : response.substring(idx, end).trim();
		if (result == null || result.equals("")) //$NON-NLS-1$
		{
			throw new ConnectException("Empty HTTP response"); //$NON-NLS-1$
		}
		switch (Integer.parseInt(result)) {
		case 200: // Request successful
			try {
				// Pick up any stray bytes
				in.skipBytes(in.available());
			} catch (final IOException e) {
				throw new ConnectException("Error reading proxy response: " + e); //$NON-NLS-1$
			}
			break; // Ok!
		case 403:
			throw new ConnectException("403 Error: " + result); //$NON-NLS-1$
		case 404:
			throw new ConnectException("404 Error: " + result); //$NON-NLS-1$
		case 407:
			throw new ConnectException("407 Error: " + result); //$NON-NLS-1$
		default:
			throw new ConnectException("Proxy Error: " + result); //$NON-NLS-1$
		}
	}

	private void proxySOCKSV4Connect(DataInputStream in, DataOutputStream out,
			String host, int port) throws ConnectException {
		byte[] request = new byte[2048];
		int offset = 0;
		byte[] reply = new byte[8];

		// SOCKSv4 layout: version, command, port (2 bytes, big-endian), IPv4 (4 bytes), user id,
		// NUL. Port 8080 gives 0x1F then 0x90.
		request[offset++] = 4; // VN: version
		request[offset++] = 1; // CD: CONNECT command

		request[offset++] = (byte) ((port >> 8) & 0xFF); // DSTPORT:
															// most
															// signif
															// part
		request[offset++] = (byte) (port & 0xFF); // DSTPORT: least
													// signif part
		// create dstip
		String[] seg = host.split("\\.");
		// Host must be a dotted IPv4 literal. Names are not resolved here.
		if (seg.length != 4) {
            throw new ConnectException("SOCKSv4 message malformed");
        }
        
        for (int i = 0; i < 4; i++) {
            request[offset++] = (byte) (Integer.parseInt(seg[i]) & 0xFF);
        }

		if (isUseAuth()) {
			
			// The user id comes from the platform default encoding.
			byte[] nameBa = username.getBytes();

			for (int i = 0; i < nameBa.length; i++) {
				request[offset++] = nameBa[i];// USERID:
			}
		}
		request[offset] = 0; // USERID: Null terminator
		// now send it
		try {
			out.write(request, 0, offset + 1);
			in.read(reply);
		} catch (final IOException e) {
			throw new ConnectException("I/O error when negotiating with the SOCKS v4 proxy. " + e); //$NON-NLS-1$
		}
		// Byte 1 of the 8-byte reply is the status. 90 means granted, 91 to 93 are refusals.
		switch (reply[1]) {
		case 90:
			break;// ok
		case 91:
			throw new ConnectException("SocksV4 Code 91: Request rejected or failed"); //$NON-NLS-1$
		case 92:
			throw new ConnectException("SocksV4 Code 92: Cannot connect to identd in client"); //$NON-NLS-1$
		case 93:
			throw new ConnectException("SocksV4 Code 93: Request rejected because identd reports a different identity"); //$NON-NLS-1$
		default:
			throw new ConnectException("Unknown SocksV4 error code"); //$NON-NLS-1$
		}
	}

	private void proxySOCKSV5Connect(DataInputStream in, DataOutputStream out,
			String host, int port) throws ConnectException {
		// Always fails, so TYPE_SOCKSV5 never yields a socket.
		throw new ConnectException("SocksV5 is unsupported at the moment"); //$NON-NLS-1$
	}

};
