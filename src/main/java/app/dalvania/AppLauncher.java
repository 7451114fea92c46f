package app.dalvania;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Makes the standalone application's frame on the event-dispatching thread, sizes and shows it.
 * Closing the window releases the server session and exits.
 */
final class AppLauncher implements Runnable {

	/***** Public methods *****/

	@Override
	public final void run() {
		REFrame frame = new REFrame();
		frame.setTitle("Reaction Search");
		// Closing does nothing by itself, so the listener below always releases the server session
		// before the process exits.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ServerSession.closeSession();
				System.exit(0);
			}
		});
		frame.setSize(800, 600);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
