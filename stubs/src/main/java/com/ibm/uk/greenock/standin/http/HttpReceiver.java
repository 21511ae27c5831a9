/*
 * Stand-in for the web server that receives what the controller posts (the real server is not
 * available): the session recording and chat history uploaded when a session closes
 * (--uploadurl, lib/FileUploader), the audit events and the collaboration status (--auditurl,
 * logging/AuditLogger, app/CollaborationManager). It stores the body of each POST as it
 * arrived, one file per post (0001_PATH.post, 0002_PATH.post, ...), in the folder it is given,
 * prints one line per post and answers "200 OK".
 *
 * Usage: HttpReceiver FOLDER [PORT]     (port 0 or none: a free port, printed)
 */
package com.ibm.uk.greenock.standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class HttpReceiver {

	private final HttpServer server;
	private final File folder;
	private int count;

	public HttpReceiver(File folder, int port) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	/** Stores the body of one request in its own file and answers 200 OK. */
	private void receive(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String name;
		synchronized (this) {
			name = String.format("%04d%s.post", ++count, exchange.getRequestURI().getPath().replaceAll("[^A-Za-z0-9.-]", "_"));
		}
		Files.write(new File(folder, name).toPath(), body);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " ("
				+ exchange.getRequestHeaders().getFirst("Content-Type") + ", " + body.length + " bytes) -> " + name);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: HttpReceiver FOLDER [PORT]");
			System.exit(2);
		}
		HttpReceiver receiver = new HttpReceiver(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("HTTP receiver listening on http://127.0.0.1:" + receiver.getPort() + "/, storing posts in "
				+ new File(args[0]).getAbsolutePath());
	}
}
