/*
 * Stand-in for a browser's applet host, which can't run here: gives WRA an AppletStub whose
 * parameters come from the command line (name=value), puts it in a window, calls init and start,
 * and on closing the window calls destroy and exits.
 * Start: java -cp target/reaction-search-client-1.0.jar host.AppletHost serverURL=http://localhost:8081
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.dalvania.WRA;

public final class AppletHost implements AppletStub {

	private final Map<String, String> parameters = new HashMap<>();

	public static void main(String[] args) {
		Applet applet = open(args);
		Frame frame = (Frame) applet.getParent();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
	}

	/**
	 * Makes WRA with the parameters, shows it in a window, and calls init and start.
	 */
	public static Applet open(String[] args) {
		AppletHost host = new AppletHost();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			host.parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
		}
		Applet applet = new WRA();
		applet.setStub(host);
		Frame frame = new Frame("Reaction Search");
		frame.add(applet);
		frame.setSize(800, 600);
		applet.init();
		applet.start();
		frame.setVisible(true);
		return applet;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		// This stub gives null, unlike a browser's host, which gives the URL of the page holding
		// the applet.
		return null;
	}

	@Override
	public URL getCodeBase() {
		return null;
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}
}
