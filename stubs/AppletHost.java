/*
 * Runs mapview in a plain window, using the given folder as both code base and document base.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the browser that hosts the applet: a 640 x 480 window holding a mapview whose code
 * base is the folder args[0] (default data).
 */
public final class AppletHost implements AppletStub {

	private final URL codeBase;

	AppletHost(File folder) throws MalformedURLException {
		codeBase = folder.getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] args) throws MalformedURLException {
		mapview applet = new mapview();
		applet.setStub(new AppletHost(new File(args.length > 0 ? args[0] : "data")));
		Frame frame = new Frame("mapview");
		frame.add(applet);
		frame.setSize(640, 480);
		frame.setVisible(true);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return null;
	}

	/**
	 * Gives no AppletContext, whereas a browser host supplies one.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
