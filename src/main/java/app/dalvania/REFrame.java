package app.dalvania;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 *  The standalone application's main frame.
 *
 */
public class REFrame extends JFrame {
	static final long serialVersionUID = 538248741L;

	/**
	 *  Constructor puts AppUi on the frame and chaecks for a
	 *  serverURL system property.
	 */
	public REFrame () {
		getContentPane().add (AppUi.getInstance());
		// When the serverURL system property is set, it replaces the server address used by
		// ServerSession.
		String s = System.getProperty ("serverURL");
		if (s != null)
			ServerSession.setServerUrl (s);
	}

	
	/**
	 *  Main
	 *  @param args unused
	 */
	public static void main(String[] args) {
		//Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new AppLauncher());
	}
}
