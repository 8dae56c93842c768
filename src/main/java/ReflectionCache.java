import java.applet.Applet;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * What the program asks of its host: the applet, the event queue and URL requests.
 */
final class ReflectionCache {

	// Component.setFocusTraversalKeysEnabled(boolean), or null where the runtime lacks it.
	static Method cachedMethod;
	static int version;
	static int build;
	Applet applet;
	EventQueue queue;

	static {
		try {
			// Looked up by reflection, so the class still loads where the method is missing.
			cachedMethod = Component.class.getMethod("setFocusTraversalKeysEnabled", Boolean.TYPE);
		} catch (Exception e) {
			cachedMethod = null;
		}
	}

	ReflectionCache(Applet applet) {
		this.applet = applet;
		// The default toolkit's system event queue.
		queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	}

	// Opens url at once: status 1 with a DataInputStream as stream, or status 2 when it fails.
	final UrlRequest requestUrl(byte guard, URL url) {
		UrlRequest request = new UrlRequest();
		try {
			// openStream blocks the calling thread until the connection opens or fails.
			request.stream = new DataInputStream(url.openStream());
			request.status = 1;
		} catch (Exception e) {
			request.status = 2;
		}
		return request;
	}
}
