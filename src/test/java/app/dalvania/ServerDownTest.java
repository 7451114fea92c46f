package app.dalvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * With no server behind the address, the search shows the error and goes back to the reactant
 * editor.
 */
public class ServerDownTest {

	@Test
	public void searchWithTheServerDownShowsTheErrorAndGoesBackToTheReactantEditor() throws Exception {
		// Binds a free port and closes it, so the URL names a port with nothing listening.
		try (ServerSocket closed = new ServerSocket(0)) {
			ServerSession.setServerUrl("http://localhost:" + closed.getLocalPort());
		}
		REFrame frame = Ui.start();
		ReactionData state = Ui.field(AppUi.getInstance(), "state");
		Ui.edt(() -> {
			for (Molecule side : state.molecules) {
				side.addAtom(100, 100);
				side.setAtomMapNo(0, 1);
			}
		});
		TabBar tabs = Ui.find(frame, TabBar.class);
		assertEquals("No response from server", Ui.close(Ui.dialogOf(() -> Ui.tab(tabs, 3))));
		// runQuery tries to open the session once more, within the 10 seconds.
		Ui.close(Ui.dialogOf(() -> { }));
		// Flushes the event queue so the view is checked after the program has handled both
		// errors.
		Ui.edt(() -> { });
		int selected = Ui.field(tabs, "selectedTab");
		// Tab 1, the reactant editor, must be selected again.
		assertEquals(1, selected);
		assertTrue(Ui.find(frame, EditorPanel.class).isVisible());
	}
}
