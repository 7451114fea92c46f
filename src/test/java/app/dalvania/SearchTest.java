/*
 * Runs the whole program against a local search server that reads the reactions file, and checks
 * each search feature through the UI. A test draws a query into the shared reaction state,
 * switches to tab 3 of the app's tab bar to send it, then reads the message the editor canvas
 * shows. The program, the server and the components found here are set up once and shared by every
 * test. Each test therefore starts by resetting the view to the editor, and draws and searches
 * again rather than relying on another test's result.
 */
package app.dalvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import re.SearchServer;

/**
 * The search jobs, from the program's start, through ResultsPanel and ServerSession against the
 * search server stand-in.
 */
public class SearchTest {

	/**
	 * Suffix of every count message: the reactions file holds 9 reactions and the server always
	 * reports one database.
	 */
	private static final String OF_9 = " out of 9 reactions in 1 database(s)";
	private static HttpServer server;
	private static ReactionData state;
	private static TabBar appTabs, resultTabs;
	private static ResultsPanel results;
	private static ReactionEditor editor;

	@BeforeClass
	public static void startServerAndProgram() throws Exception {
		// Port 0 lets the server take a free port, which is read back below to point the client at
		// it before the program starts.
		server = SearchServer.start(0, SearchServer.class.getResourceAsStream("/reactions.txt"));
		ServerSession.setServerUrl("http://localhost:" + server.getAddress().getPort());
		REFrame frame = Ui.start();
		// The reaction the program edits and sends; tests draw into its molecules, index 0 as the
		// reactant side and 1 as the product side.
		state = Ui.field(AppUi.getInstance(), "state");
		appTabs = Ui.find(frame, TabBar.class);
		results = Ui.find(frame, ResultsPanel.class);
		// The first TabBar found inside the results panel is the result tabs: index 1 browses
		// hits, 2 shows the hit's molecules and 3 its text.
		resultTabs = Ui.find(results, TabBar.class);
		editor = Ui.find(results, ReactionEditor.class);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void backToTheEditor() {
		// Runs on the event thread before each test, so every test starts from the editor whatever
		// view the last one left.
		Ui.edt(() -> AppUi.getInstance().resetView());
	}

	/**
	 * Draws a molecule: atoms on a zigzag with their elements and map numbers, bonds as
	 * {atom, atom, order}.
	 */
	private static void draw(Molecule m, int[] elements, int[] maps, int[][] bonds) {
		// Atoms go on a zigzag, x = 100 + 30i with y alternating 100 and 115, so atom 2 sits at
		// (160, 100); clearing first lets a test redraw a side of any size.
		Ui.edt(() -> {
			m.clear();
			for (int i = 0; i < elements.length; i++) {
				m.addAtom(100 + 30 * i, 100 + 15 * (i % 2));
				m.setAtomicNo(i, elements[i]);
				m.setAtomMapNo(i, maps[i]);
			}
			for (int[] b : bonds) m.addBond(b[0], b[1], b[2]);
		});
	}

	/**
	 * Ethanol to acetaldehyde, mapped 1..3 or not at all.
	 */
	private static void drawAlcoholOxidation(boolean mapped) {
		// A fresh int[3] is all zeros, so the unmapped variant leaves every atom for the mapping
		// steps to pair.
		int[] maps = mapped ? new int[] {1, 2, 3} : new int[3];
		draw(state.molecules[0], new int[] {6, 6, 8}, maps, new int[][] {{0, 1, 1}, {1, 2, 1}});
		draw(state.molecules[1], new int[] {6, 6, 8}, maps, new int[][] {{0, 1, 1}, {1, 2, 2}});
	}

	/**
	 * Ethyl acetate and its C-O bond broken to acetic acid (with a new OH) and ethanol.
	 */
	private static void drawEsterHydrolysis() {
		draw(state.molecules[0], new int[] {6, 6, 8, 8, 6, 6}, new int[] {1, 2, 3, 4, 5, 6},
			new int[][] {{0, 1, 1}, {1, 2, 2}, {1, 3, 1}, {3, 4, 1}, {4, 5, 1}});
		// The product's new oxygen at index 3 has no map number and map 4 moves to index 4, so the
		// carbon with map 2 loses its bond to the oxygen with map 4, and the server takes maps 2
		// and 4 as the reaction centre.
		draw(state.molecules[1], new int[] {6, 6, 8, 8, 8, 6, 6}, new int[] {1, 2, 3, 0, 4, 5, 6},
			new int[][] {{0, 1, 1}, {1, 2, 2}, {1, 3, 1}, {4, 5, 1}, {5, 6, 1}});
	}

	private static String search() {
		Ui.tab(appTabs, 3);
		// The result is the message the editor canvas shows after the query has run.
		return message(editor);
	}

	private static String message(ReactionCanvas canvas) {
		// An empty task on the event thread waits until the events queued before it have run, so
		// the message read next reflects them.
		Ui.edt(() -> { });
		return Ui.field(canvas, "message");
	}

	private static void clickAtom(int side, int atom) {
		Ui.paint(editor);
		// Model coordinates are used directly as canvas pixels.
		Ui.click(editor, state.molecules[side].getAtomX(atom), state.molecules[side].getAtomY(atom));
	}

	private static JDialog paramDialog(int side, int atom) {
		Ui.paint(editor);
		int x = state.molecules[side].getAtomX(atom), y = state.molecules[side].getAtomY(atom);
		Ui.mouse(editor, MouseEvent.MOUSE_MOVED, x, y);
		// The click goes through dialogOf because the parameter dialog is modal and blocks the
		// thread that opens it until it is closed.
		return Ui.dialogOf(() -> Ui.mouse(editor, MouseEvent.MOUSE_CLICKED, x, y));
	}

	private static void closeParamDialog(JDialog dialog) {
		Ui.edt(() -> Ui.button(dialog.getContentPane(), "Close").doClick());
	}

	/**
	 * Runs the ester hydrolysis query, browses to its first hit and opens the view of that tab.
	 */
	private static void showEsterHydrolysisHitIn(int view) {
		drawEsterHydrolysis();
		search();
		// Tab 1 browses to the first hit before the requested view of that hit is opened.
		Ui.tab(resultTabs, 1);
		Ui.tab(resultTabs, view);
	}

	private static void browse(int button) {
		BrowseButtonsPanel buttons = Ui.find(results, BrowseButtonsPanel.class);
		Ui.paint(buttons);
		// Buttons sit 21 pixels apart from x = 3, and each press lands 9 pixels in, so button 2 is
		// pressed at (54, 12).
		Ui.mouse(buttons, MouseEvent.MOUSE_PRESSED, 3 + 21 * button + 9, 12);
		Ui.mouse(buttons, MouseEvent.MOUSE_RELEASED, 3 + 21 * button + 9, 12);
	}

	@Test
	public void mappingPairsClickedAtomsSkipsOneWithNoCounterpartAndRunsTheQuery() {
		drawAlcoholOxidation(false);
		Ui.tab(appTabs, 3);
		// Declining a counterpart for the first atom leaves atom 0 unmapped; the two clicks then
		// pair product atoms 1 and 2, which get map numbers 1 and 2 on both sides.
		Ui.edt(() -> Ui.button(results, "This atom has no counterpart!").doClick());
		clickAtom(1, 1);
		clickAtom(1, 2);
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 0 ? 0 : i, state.molecules[0].getAtomMapNo(i));
			assertEquals(i == 0 ? 0 : i, state.molecules[1].getAtomMapNo(i));
		}
		assertEquals("2 matching reactions" + OF_9, message(editor));
	}

	@Test
	public void queryWithNoReactionCentreGetsTheServerError() {
		// The same mapped C-O single bond on both sides changes nothing, so the server finds no
		// reaction centre and answers error 1.
		draw(state.molecules[0], new int[] {6, 8}, new int[] {1, 2}, new int[][] {{0, 1, 1}});
		draw(state.molecules[1], new int[] {6, 8}, new int[] {1, 2}, new int[][] {{0, 1, 1}});
		assertEquals("Error 1. Server couldn't process query reaction.", search());
		Ui.tab(resultTabs, 1);
		// With no hits, pressing the browse tab leaves tab 0 selected.
		int selected = Ui.field(resultTabs, "selectedTab");
		assertEquals(0, selected);
	}

	@Test
	public void parameterDialogsOfBlueAndRedAtomsChangeTheHitCount() {
		drawEsterHydrolysis();
		assertEquals("1 matching reactions" + OF_9, search());
		// On the server, product atom 6 (map 6) lies outside the centre and carries the required
		// or ignored parameter, and reactant atom 3 (map 4) lies inside it and carries the
		// same-element one; loosening each lets one more reaction match.
		assertEquals(256, state.molecules[1].getAtomFlags(6));
		JDialog blue = paramDialog(1, 6);
		Ui.edt(() -> Ui.find(blue.getContentPane(), ParamComboBox.class).setSelectedIndex(1));
		closeParamDialog(blue);
		assertEquals("2 matching reactions" + OF_9, message(editor));
		assertEquals(512, state.molecules[0].getAtomFlags(3));
		JDialog red = paramDialog(0, 3);
		Ui.edt(() -> Ui.find(red.getContentPane(), JCheckBox.class).doClick());
		closeParamDialog(red);
		assertEquals("3 matching reactions" + OF_9, message(editor));
	}

	@Test
	public void yieldSliderChangesTheHitCount() {
		drawAlcoholOxidation(true);
		assertEquals("2 matching reactions" + OF_9, search());
		YieldSlider slider = Ui.find(results, YieldSlider.class);
		Ui.paint(slider);
		// Moving the knob 20 pixels left lets a third reaction through the yield limit; moving it
		// back restores two.
		Ui.drag(slider, 155, 17, 135, 17);
		assertEquals("3 matching reactions" + OF_9, message(editor));
		Ui.drag(slider, 135, 17, 155, 17);
		assertEquals("2 matching reactions" + OF_9, message(editor));
	}

	@Test
	public void browseReactionsStepsThroughTheHitsWithItsFourButtons() {
		drawAlcoholOxidation(true);
		search();
		// The browse canvas is read by field because it holds both the message and the hit
		// reaction it shows.
		ReactionCanvas view = Ui.field(results, "browsePanel");
		Ui.tab(resultTabs, 1);
		assertEquals("1st of 2 matching reactions" + OF_9, message(view));
		ReactionData first = Ui.field(view, "reaction");
		assertEquals("Oxidation of ethanol", first.name);
		String[] expected = {"2nd", "2nd", "1st", "2nd", "1st"};
		// With two hits, from the 1st: button 2 gives the 2nd, 3 keeps the 2nd, 1 returns to the
		// 1st, 3 gives the 2nd again and 0 goes back to the 1st.
		int[] buttons = {2, 3, 1, 3, 0};
		for (int i = 0; i < buttons.length; i++) {
			browse(buttons[i]);
			assertEquals(expected[i] + " of 2 matching reactions" + OF_9, message(view));
		}
	}

	@Test
	public void displayMoleculesHasATabForEachMoleculeOfTheHit() {
		showEsterHydrolysisHitIn(2);
		MoleculePanel molecules = Ui.find(results, MoleculePanel.class);
		assertTrue(molecules.isVisible());
		TabBar tabs = Ui.find(molecules, TabBar.class);
		int count = Ui.field(tabs, "tabCount");
		// The hit has five molecules with one tab each; tab 4, the last, holds the catalyst, whose
		// first atom is sulfur (16).
		assertEquals(5, count);
		Ui.tab(tabs, 4);
		Molecule catalyst = Ui.field(Ui.find(molecules, DrawingPanel.class), "molecule");
		assertEquals(16, catalyst.getAtomicNo(0));
	}

	@Test
	public void reactionTextShowsTheHitsTexts() {
		showEsterHydrolysisHitIn(3);
		String text = Ui.find(results, JEditorPane.class).getText();
		assertTrue(text.contains("Hydrolysis of ethyl acetate"));
		assertTrue(text.contains("Catalyst 1:"));
		assertTrue(text.contains("Sulfuric acid"));
	}

	@Test
	public void aSessionThatTheServerDroppedIsOpenedAgainByTheNextQuery() throws Exception {
		drawAlcoholOxidation(true);
		search();
		String session = Ui.field(ServerSession.getInstance(), "sessionId");
		// Releases the program's session directly on the server, without the program being told.
		HttpURLConnection release = (HttpURLConnection) new URL("http://localhost:"
			+ server.getAddress().getPort()).openConnection();
		release.setRequestProperty("what", "releaseUser");
		release.setRequestProperty("sessionID", session);
		release.getInputStream().readAllBytes();
		// Called again because the search above left the results showing.
		backToTheEditor();
		// The next query gets the server's invalid-session error as a modal dialog; the empty task
		// after closing it lets the program finish going back to the editor, and the last search
		// opens a new session and finds the same two hits.
		assertEquals("Error:Invalid session", Ui.close(Ui.dialogOf(() -> Ui.tab(appTabs, 3))));
		Ui.edt(() -> { });
		assertTrue(Ui.find(AppUi.getInstance(), EditorPanel.class).isVisible());
		assertEquals("2 matching reactions" + OF_9, search());
	}
}
