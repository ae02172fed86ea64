/*
 * Builds one lazily created Volley queue. Its HTTP stack rewrites every URL through rewrite, adds
 * the stored session Cookie to connections bound for the server, and saves the Set-Cookie of
 * replies from it under the "token" preference. rewrite and isServer both read the static server
 * origin that setServer changes, so changing it redirects later requests and changes which host
 * gets the cookie. Images go through a Volley ImageLoader with a small in-memory cache.
 */
package com.teltetro.volley;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.teltetro.MyApplication;
import com.teltetro.uitls.SharedPreferencesUtil;

/**
 * 全局 Volley 请求队列与图片加载器。所有服务器地址在这里换到配置的服务器上。
 */
public class TelteTroRequestManager {

	/** 配置的服务器（如 http://127.0.0.1:7521）；为空时按代码中写的地址请求 */
	private static String server = System.getProperty("xue.server", "");
	private static TelteTroRequestManager instance;

	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private TelteTroRequestManager() {
		// HurlStack applies the rewriter to each URL before opening the connection.
		HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return rewrite(originalUrl);
			}
		}) {
			@Override
			protected HttpURLConnection createConnection(URL url) throws IOException {
				// The cookie is attached to every connection the stack opens, not only to requests
				// built in this package.
				return withSession(super.createConnection(url));
			}

			@Override
			public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
					throws IOException, AuthFailureError {
				// The token is read before sending, so a session saved by another reply while this
				// one was in flight can be detected.
				String sent = token();
				HttpResponse response = super.performRequest(request, additionalHeaders);
				// Only the first Set-Cookie header is considered.
				Header setCookie = response.getFirstHeader("Set-Cookie");
				// a new session replaces the one this request was sent with; requests sent before any
				// session was kept don't replace one that another answer has set meanwhile
				if (setCookie != null && sent.equals(token()) && isServer(new URL(rewrite(request.getUrl())))) {
					// Keeps only the part before the first ';': "SID=abc; Path=/" is stored as
					// "SID=abc".
					SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), "token",
							setCookie.getValue().split(";")[0]);
				}
				return response;
			}
		};
		// Volley's disk cache lives in a "volley" folder under the app cache directory.
		requestQueue = new RequestQueue(new DiskBasedCache(new File(MyApplication.getContext().getCacheDir(), "volley")),
				new BasicNetwork(stack));
		// Started here, so callers can add requests right after getInstance.
		requestQueue.start();
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// With LruCache's default size of 1 per entry, this holds up to 20 bitmaps.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * synchronized so that concurrent first calls still create only one queue.
	 */
	public static synchronized TelteTroRequestManager getInstance() {
		if (instance == null) {
			instance = new TelteTroRequestManager();
		}
		return instance;
	}

	public static void setServer(String origin) {
		// null is stored as "", which turns rewriting off.
		server = origin == null ? "" : origin;
	}

	/** 把代码中写死的服务器地址（203.0.113.10 与 *.example）换成配置的服务器 */
	public static String rewrite(String url) {
		if (url == null || server.isEmpty()) {
			return url;
		}
		// A URL without "://" is returned unchanged.
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		// The origin is the scheme and host part up to the first '/' after "://", or the whole URL
		// when there is no path.
		String origin = pathStart < 0 ? url : url.substring(0, pathStart);
		// Only a trailing ":digits" is stripped, so the host is compared without its port.
		String host = origin.substring(hostStart + 3).replaceFirst(":\\d+$", "");
		if (host.equals("203.0.113.10") || host.endsWith(".example")) {
			// The path, query and fragment are kept behind the configured origin; with no path,
			// the result is the configured origin alone.
			return server + (pathStart < 0 ? "" : url.substring(pathStart));
		}
		return url;
	}

	private static String token() {
		return SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), "token", "");
	}

	private static boolean isServer(URL url) {
		// With no server configured, only the built-in host names count as the server.
		if (server.isEmpty()) {
			String host = url.getHost();
			return host.equals("203.0.113.10") || host.endsWith(".example");
		}
		try {
			URL own = new URL(server);
			int ownPort = own.getPort() < 0 ? own.getDefaultPort() : own.getPort();
			int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
			return own.getProtocol().equalsIgnoreCase(url.getProtocol())
					&& own.getHost().equalsIgnoreCase(url.getHost()) && ownPort == port;
		} catch (MalformedURLException e) {
			// A malformed configured origin means no URL counts as the server, so no cookie is
			// sent or saved.
			return false;
		}
	}

	/** 带上会话：保存在 "token" 中的 Cookie */
	public static HttpURLConnection withSession(HttpURLConnection connection) {
		String token = token();
		// No Cookie header is set while no session has been saved or for any other host.
		if (!token.isEmpty() && isServer(connection.getURL())) {
			connection.setRequestProperty("Cookie", token);
		}
		return connection;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public ImageLoader.ImageContainer getImage(String url, ImageLoader.ImageListener listener) {
		return imageLoader.get(url, listener);
	}
}
