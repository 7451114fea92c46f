package app.dalvania;

import java.applet.Applet;
import java.awt.BorderLayout;

/**
 *  Class corresponding to the applet interface. 
 *
 */
public final class WRA extends Applet {
	private static final long serialVersionUID = 1L;

	/**
	 *  Initializes applet by putting the AppUi panel on itself
	 *  and reading the serverURL parameter
	 */
	@Override
	public final void init () {
		setBackground (AppUi.BACKGROUND);
		setLayout (new BorderLayout ());
		add (AppUi.getInstance(),BorderLayout.CENTER);
		// When the applet's serverURL parameter is present, it replaces the server address used by
		// ServerSession.
		String surl = getParameter ("serverURL");
		if (surl != null)
			ServerSession.setServerUrl (surl);
	}

	/**
	 *  Calls {@link app.dalvania.ServerSession#closeSession()}
	 */
	@Override
	public final void destroy () {
		// Closes the server session when the browser destroys the applet.
		ServerSession.closeSession();
	}
}
