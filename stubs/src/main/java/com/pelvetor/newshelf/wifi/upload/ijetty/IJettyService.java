/*
 * Jetty serves connections from a thread pool and supports keep-alive and chunked bodies. This
 * stub instead answers one connection at a time on a single thread, reads a POST body whole by its
 * Content-Length, and closes the socket after each reply.
 */
package com.pelvetor.newshelf.wifi.upload.ijetty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.cloud.CloudSettings;

/**
 * Stand-in for i-Jetty's service (the embedded Jetty web server of the Wi-Fi transfer, not on a
 * registry). It listens on the port given as "org.mortbay.ijetty.port", serves the page that
 * WiFiWindowStateListener copies into WiFi/webapps/ROOT, and saves each file of a multipart POST
 * into the shelf's Books folder (CloudSettings.booksDir), where the shelf picks new books up.
 */
public class IJettyService extends Service {

	private ServerSocket server;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int port = 8080;
		if (intent != null && intent.getStringExtra("org.mortbay.ijetty.port") != null) {
			port = Integer.parseInt(intent.getStringExtra("org.mortbay.ijetty.port"));
		}
		if (server == null) {
			final int listenPort = port;
			new Thread(new Runnable() {
				@Override
				public void run() {
					serve(listenPort);
				}
			}, "WiFiUpload").start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		server = null;
	}

	private static File uploadDir() {
		return new File(CloudSettings.bookShelfDir + "WiFi");
	}

	private void serve(int port) {
		try {
			server = new ServerSocket(port);
			while (!server.isClosed()) {
				Socket socket = server.accept();
				try {
					handle(socket);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					socket.close();
				}
			}
		} catch (IOException e) {
			// Closed in onDestroy, or the port is taken.
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	private void handle(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		String request = readLine(in);
		if (request == null) {
			return;
		}
		String[] parts = request.split(" ");
		String contentType = "";
		int length = 0;
		String header;
		while ((header = readLine(in)) != null && header.length() > 0) {
			String lower = header.toLowerCase(Locale.ROOT);
			if (lower.startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			} else if (lower.startsWith("content-type:")) {
				contentType = header.substring(13).trim();
			}
		}
		if ("POST".equals(parts[0]) && contentType.contains("boundary=")) {
			byte[] body = new byte[length];
			int read = 0;
			while (read < length) {
				int n = in.read(body, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			int saved = saveFiles(body, contentType.substring(contentType.indexOf("boundary=") + 9));
			reply(out, "200 OK", "text/plain; charset=utf-8", ("saved " + saved).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String path = parts.length > 1 ? parts[1] : "/";
		// Only files under WiFi/webapps/ROOT are served, and any path containing .. is refused.
		// Just two content types are sent, whereas Jetty maps content types by file extension.
		if (path.contains("..")) {
			reply(out, "403 Forbidden", "text/plain", new byte[0]);
			return;
		}
		File root = new File(uploadDir(), "webapps/ROOT");
		File file = new File(root, "/".equals(path) ? "index.html" : path.substring(1));
		if (!file.isFile()) {
			reply(out, "404 Not Found", "text/plain", new byte[0]);
			return;
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(file);
		byte[] buf = new byte[8192];
		int n;
		while ((n = fis.read(buf)) > 0) {
			content.write(buf, 0, n);
		}
		fis.close();
		reply(out, "200 OK", file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream",
				content.toByteArray());
	}

	/** Writes every part that carries a file name into the upload folder; returns how many. */
	private static int saveFiles(byte[] body, String boundary) throws IOException {
		byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int saved = 0;
		int pos = indexOf(body, marker, 0);
		while (pos >= 0) {
			int headerStart = pos + marker.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, marker, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("filename=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
				name = new File(name.replace('\\', '/')).getName();
				if (name.length() > 0) {
					File dir = new File(CloudSettings.booksDir);
					dir.mkdirs();
					FileOutputStream fos = new FileOutputStream(new File(dir, name));
					// The part's data ends with CRLF before the next boundary.
					fos.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
					fos.close();
					saved++;
				}
			}
			pos = next;
		}
		return saved;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void reply(OutputStream out, String status, String type, byte[] content) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + content.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(content);
		out.flush();
	}
}
