/*
 * Drives the started program only through mouse events on the toolbar, canvas and tab bar, then
 * checks the reactant model, molecules[0] of the shared ReactionData. The static handles are found
 * once for all tests, and before each test the view is reset, both reactant and product are
 * cleared and tool 2 is chosen, so every test starts on an empty reactant with the plain bond
 * tool.
 */
package app.dalvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The molecule editor's jobs, from the program's start, through the toolbar and the canvas.
 */
public class EditorTest {

	private static REFrame frame;
	private static ReactionData state;
	private static ToolBar toolBar;
	private static ArrowCanvas canvas;
	private static TabBar tabBar;
	private Molecule model;

	@BeforeClass
	public static void startProgram() {
		frame = Ui.start();
		state = Ui.field(AppUi.getInstance(), "state");
		toolBar = Ui.find(frame, ToolBar.class);
		canvas = Ui.find(frame, ArrowCanvas.class);
		tabBar = Ui.find(frame, TabBar.class);
	}

	@Before
	public void emptyReactantEditor() {
		Ui.edt(() -> {
			AppUi.getInstance().resetView();
			state.molecules[0].clear();
			state.molecules[1].clear();
		});
		// The canvas is painted before any pointer event, so each press lands on a laid-out
		// canvas.
		Ui.paint(canvas);
		model = state.molecules[0];
		tool(2);
	}

	/**
	 * Toolbar cells are 21 pixels from a 3-pixel edge, 16 to a column: tool 20 is column 1, row 4,
	 * clicked at (33, 96), 9 pixels inside the cell.
	 */
	private static void tool(int tool) {
		int x = 3 + 21 * (tool / 16) + 9, y = 3 + 21 * (tool % 16) + 9;
		Ui.mouse(toolBar, MouseEvent.MOUSE_PRESSED, x, y);
		Ui.mouse(toolBar, MouseEvent.MOUSE_RELEASED, x, y);
	}

	private static void press(int x, int y) {
		Ui.mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y);
		Ui.mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y);
	}

	@Test
	public void bondToolsDrawBondsAndAClickChangesOne() {
		Ui.drag(canvas, 100, 100, 150, 100);
		assertEquals(2, model.getAtomCount());
		assertEquals(1, model.getBondOrder(0));
		// A press at the middle of the bond steps it from single to double.
		press(125, 100);
		assertEquals(2, model.getBondOrder(0));
		tool(3);
		Ui.drag(canvas, 100, 200, 150, 200);
		assertEquals(9, model.getBondOrder(1));
		tool(19);
		Ui.drag(canvas, 100, 250, 150, 250);
		assertEquals(5, model.getBondOrder(2));
		// With the hashed tool still chosen, a press on bond 0 sets it to 5 rather than stepping
		// it. Three separate drags leave six atoms.
		press(125, 100);
		assertEquals(5, model.getBondOrder(0));
		assertEquals(6, model.getAtomCount());
	}

	@Test
	public void chainToolDrawsAZigzag() {
		tool(20);
		// A 100-pixel drag gives five atoms; atoms 1 and 2 at different heights show the zigzag.
		Ui.drag(canvas, 100, 300, 200, 300);
		assertEquals(5, model.getAtomCount());
		assertEquals(4, model.getBondCount());
		assertNotEquals(model.getAtomY(1), model.getAtomY(2));
	}

	@Test
	public void ringToolsPlaceRingsFusedOnABondAndSpiroAtAnAtom() {
		// Each pair is a tool and the ring size it places. The last one is the aromatic six-ring,
		// whose bonds the loop below counts.
		int[][] rings = {{5, 3}, {21, 4}, {6, 5}, {22, 6}, {7, 7}, {23, 8}, {4, 6}};
		for (int[] ring : rings) {
			Ui.edt(model::clear);
			tool(ring[0]);
			press(300, 250);
			assertEquals(ring[1], model.getAtomCount());
			assertEquals(ring[1], model.getBondCount());
		}
		int doubles = 0;
		for (int b = 0; b < 6; b++) doubles += model.getBondOrder(b) == 2 ? 1 : 0;
		// Alternating double bonds put three on the six bonds of the aromatic ring.
		assertEquals(3, doubles);
		// Fusing a six-ring on bond 0-1 shares two atoms and that bond: 6 + 4 atoms and 6 + 5
		// bonds.
		press((model.getAtomX(0) + model.getAtomX(1)) / 2, (model.getAtomY(0) + model.getAtomY(1)) / 2);
		assertEquals(10, model.getAtomCount());
		assertEquals(11, model.getBondCount());
		tool(6);
		// A five-ring spiro at atom 3 shares that one atom: 10 + 4 atoms and 11 + 5 bonds.
		press(model.getAtomX(3), model.getAtomY(3));
		assertEquals(14, model.getAtomCount());
		assertEquals(16, model.getBondCount());
	}

	@Test
	public void elementToolsSetTheAtomUnderThePointer() {
		Ui.drag(canvas, 100, 100, 150, 100);
		// Tool and atomic number pairs; the last turns the atom back to carbon.
		int[][] elements = {{10, 7}, {11, 8}, {12, 9}, {13, 35}, {14, 1}, {25, 14}, {26, 15},
			{27, 16}, {28, 17}, {29, 53}, {9, 6}};
		for (int[] element : elements) {
			tool(element[0]);
			press(100, 100);
			assertEquals(element[1], model.getAtomicNo(0));
		}
		// A press away from any atom places a new atom, giving three.
		press(300, 300);
		assertEquals(3, model.getAtomCount());
	}

	@Test
	public void atomLabelDialogTakesATypedSymbolAndRefusesAnUnknownOne() {
		JDialog dialog = Ui.dialogOf(() -> tool(30));
		JTextField field = Ui.find(dialog.getContentPane(), JTextField.class);
		Ui.edt(() -> {
			// Xx parses to 0, so the dialog stays open.
			field.setText("Xx");
			field.postActionEvent();
		});
		assertTrue(dialog.isShowing());
		Ui.edt(() -> {
			field.setText("Cl");
			field.postActionEvent();
		});
		assertFalse(dialog.isShowing());
		// The model was cleared before the test, so the Cl atom placed here is atom 0.
		press(200, 200);
		assertEquals(17, model.getAtomicNo(0));
	}

	@Test
	public void chargeToolsRaiseAndLowerTheCharge() {
		Ui.drag(canvas, 100, 100, 150, 100);
		tool(8);
		press(100, 100);
		assertEquals(1, model.getAtomCharge(0));
		tool(24);
		// Two presses lower the charge from +1 through 0 to -1.
		press(100, 100);
		press(100, 100);
		assertEquals(-1, model.getAtomCharge(0));
	}

	@Test
	public void eraserRemovesAnAtomWithItsBondsOrElseABond() {
		Ui.drag(canvas, 100, 100, 150, 100);
		// The second drag starts on the first drag's end atom, so three atoms share two bonds.
		Ui.drag(canvas, 150, 100, 200, 130);
		tool(18);
		// The nearest atom is 25 pixels away, outside the 9-pixel atom radius, so only bond 0 is
		// erased.
		press(125, 100);
		assertEquals(3, model.getAtomCount());
		assertEquals(1, model.getBondCount());
		// Erasing the middle atom takes its last bond, and the atom at x 200 moves down to index
		// 1.
		press(150, 100);
		assertEquals(2, model.getAtomCount());
		assertEquals(0, model.getBondCount());
		assertEquals(200, model.getAtomX(1));
	}

	@Test
	public void moveToolMovesAnAtomABondAndTheLassoSelection() {
		Ui.drag(canvas, 100, 100, 150, 100);
		Ui.drag(canvas, 150, 100, 200, 130);
		tool(1);
		Ui.drag(canvas, 100, 100, 110, 120);
		assertEquals(110, model.getAtomX(0));
		assertEquals(150, model.getAtomX(1));
		// A drag from the middle of bond 1 moves both of its atoms 30 pixels down.
		Ui.drag(canvas, 175, 115, 175, 145);
		assertEquals(130, model.getAtomY(1));
		assertEquals(160, model.getAtomY(2));
		tool(17);
		// The lasso square from (90, 90) to (170, 170) encloses atoms 0 and 1 but not atom 2 at
		// (200, 160); the enclosed atoms get flag 512.
		Ui.mouse(canvas, MouseEvent.MOUSE_PRESSED, 90, 90);
		for (int[] p : new int[][] {{170, 90}, {170, 170}, {90, 170}}) {
			Ui.mouse(canvas, MouseEvent.MOUSE_DRAGGED, p[0], p[1]);
		}
		Ui.mouse(canvas, MouseEvent.MOUSE_RELEASED, 90, 170);
		assertEquals(512, model.getAtomFlags(0));
		assertEquals(0, model.getAtomFlags(2));
		tool(1);
		// Dragging a selected atom moves the whole selection 100 pixels down and leaves atom 2
		// where it was.
		Ui.drag(canvas, 110, 120, 110, 220);
		assertEquals(220, model.getAtomY(0));
		assertEquals(230, model.getAtomY(1));
		assertEquals(160, model.getAtomY(2));
	}

	@Test
	public void clearEmptiesTheMoleculeAndUndoBringsItBack() {
		Ui.drag(canvas, 100, 100, 150, 100);
		tool(0);
		assertEquals(0, model.getAtomCount());
		// Tool 0 clears and tool 16 undoes.
		tool(16);
		assertEquals(2, model.getAtomCount());
		assertEquals(1, model.getBondCount());
	}

	@Test
	public void productTabWithAnEmptyProductCopiesTheReactantsMapped() {
		Ui.drag(canvas, 100, 100, 150, 100);
		Ui.drag(canvas, 150, 100, 200, 130);
		// The test expects the product tab, with the product empty, to copy both bonds and map
		// atoms 1 to 3 alike on both sides.
		Ui.tab(tabBar, 2);
		Molecule product = state.molecules[1];
		assertEquals(3, product.getAtomCount());
		assertEquals(2, product.getBondCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, model.getAtomMapNo(i));
			assertEquals(i + 1, product.getAtomMapNo(i));
		}
	}

	@Test
	public void aboutTabShowsTheAboutPanel() {
		Ui.tab(tabBar, 0);
		assertTrue(Ui.find(frame, AboutPanel.class).isVisible());
		assertFalse(Ui.find(frame, EditorPanel.class).isVisible());
	}

	@Test
	public void aPaintedTabBarSelectsFromNoTabAndForgetsItsLastTabWhenCleared() {
		TabBar bar = new TabBar();
		JFrame window = new JFrame();
		Ui.edt(() -> {
			bar.addTab("One");
			bar.addTab("Two");
			window.add(bar);
			// addNotify lets the bar lay out and paint without showing the window.
			window.addNotify();
			window.setSize(300, 80);
			window.validate();
		});
		Ui.paint(bar);
		Ui.edt(() -> bar.selectTab(1));
		Ui.tab(bar, 0);
		Ui.edt(() -> {
			bar.clearTabs();
			bar.addTab("Only");
			// After clearing, restoreTab must not bring back tab 0, so selectedTab reads -1.
			bar.restoreTab();
		});
		int selected = Ui.field(bar, "selectedTab");
		assertEquals(-1, selected);
		Ui.edt(window::dispose);
	}

	@Test
	public void searchTabWithAnEmptySideIsRefusedAndTheTabBarGoesBack() {
		Ui.drag(canvas, 100, 100, 150, 100);
		// Only the reactant is drawn, so the search tab is refused with a message dialog and the
		// bar returns to the editor tab.
		JDialog dialog = Ui.dialogOf(() -> Ui.tab(tabBar, 3));
		assertEquals("You need to draw the reactant(s) and product(s) first.", Ui.close(dialog));
		Ui.edt(() -> { });
		int selected = Ui.field(tabBar, "selectedTab");
		assertEquals(1, selected);
		assertTrue(Ui.find(frame, EditorPanel.class).isVisible());
	}
}
