// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// A small front on the public port: the app sends some URLs raw (un-encoded JSON in
// "servicestr={...}", "&time = <ms>" with spaces), which the JDK HTTP server refuses with 400.
// The front percent-encodes what the request line may not hold, asks for "Connection: close"
// and relays the bytes both ways to the real server on an internal port.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

class LenientFront {
	private final ServerSocket server;
	private final InetAddress host;
	private final int backendPort;
	private volatile boolean closed;

	LenientFront(InetAddress host, int port, int backendPort) throws IOException {
		this.host = host;
		this.backendPort = backendPort;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port), 50);
	}

	int port() {
		return server.getLocalPort();
	}

	void start() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!closed) {
					try {
						final Socket client = server.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								relay(client);
							}
						}, "backend-front-conn").start();
					} catch (IOException e) {
						if (!closed) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "backend-front");
		t.setDaemon(true);
		t.start();
	}

	void close() {
		closed = true;
		try {
			server.close();
		} catch (IOException ignored) {
			// closing anyway
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void relay(final Socket client) {
		Socket backend = null;
		try {
			final InputStream cin = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			// read the head up to the blank line
			while (true) {
				int b = cin.read();
				if (b < 0) {
					client.close();
					return;
				}
				head.write(b);
				if (b == '\n' && endsHead(head.toByteArray())) {
					break;
				}
				if (head.size() > 256 * 1024) {
					client.close();
					return;
				}
			}
			String text = new String(head.toByteArray(), "ISO-8859-1");
			String[] lines = text.split("\r?\n");
			StringBuilder out = new StringBuilder();
			boolean first = true;
			for (String line : lines) {
				if (first) {
					out.append(fixRequestLine(line)).append("\r\n");
					first = false;
					continue;
				}
				if (line.isEmpty()) {
					continue;
				}
				String lower = line.toLowerCase();
				if (lower.startsWith("connection:") || lower.startsWith("proxy-connection:")
						|| lower.startsWith("keep-alive:")) {
					continue;
				}
				out.append(line).append("\r\n");
			}
			out.append("Connection: close\r\n\r\n");
			backend = new Socket(host, backendPort);
			final Socket be = backend;
			final OutputStream bout = backend.getOutputStream();
			bout.write(out.toString().getBytes("ISO-8859-1"));
			bout.flush();
			daemon(new Runnable() {
				@Override
				public void run() {
					pipe(cin, bout);
					try {
						be.shutdownOutput();
					} catch (IOException ignored) {
						// already closed
					}
				}
			}, "backend-front-up").start();
			pipe(backend.getInputStream(), client.getOutputStream());
		} catch (IOException e) {
			// the peer went away
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
				// closing anyway
			}
			if (backend != null) {
				try {
					backend.close();
				} catch (IOException ignored) {
					// closing anyway
				}
			}
		}
	}

	private static boolean endsHead(byte[] h) {
		int n = h.length;
		return (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r')
				|| (n >= 2 && h[n - 2] == '\n');
	}

	private static void pipe(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
	}

	/** "GET /a?servicestr={"x":1}&time = 5 HTTP/1.1" -> the same with the URI percent-encoded. */
	static String fixRequestLine(String line) {
		int sp = line.indexOf(' ');
		int last = line.lastIndexOf(' ');
		if (sp < 0 || last <= sp || !line.substring(last + 1).startsWith("HTTP/")) {
			return line;
		}
		String method = line.substring(0, sp);
		String uri = line.substring(sp + 1, last);
		String version = line.substring(last + 1);
		StringBuilder sb = new StringBuilder();
		byte[] bytes;
		try {
			// the head was read as ISO-8859-1, so each char is one byte as sent
			bytes = uri.getBytes("ISO-8859-1");
		} catch (IOException e) {
			return line;
		}
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) && hex(bytes[i + 2])) {
				sb.append('%');
			} else if (b > 32 && b < 127 && "\"<>\\^`{|}% ".indexOf(b) < 0) {
				sb.append((char) b);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return method + " " + sb + " " + version;
	}

	private static boolean hex(byte b) {
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
	}
}
