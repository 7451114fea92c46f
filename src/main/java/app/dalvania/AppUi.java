package app.dalvania;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.OverlayLayout;

//'Define Reactants' is initially shown. This class keeps the reaction data so the drawing can switch
//between panels without losing it, and passes it on to the search panel. An overlay layout holds
//the panels on top of one another, with only one visible at any time.
public final class AppUi extends JPanel implements TabListener {

	private static final long serialVersionUID = 1;
	public static final Color BACKGROUND = new Color(224, 224, 224);

	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static AppUi instance;
	private TabBar tabBar;
	private AboutPanel intro;
	private EditorPanel sketchPanel;
	private ResultsPanel searchPanel;
	private ReactionData state;
	private Component current;

	/***** Constructor *****/

	protected static AppUi getInstance() {
		if (instance == null) {
			instance = new AppUi();
		}
		return instance;
	}

	private AppUi() {
		JPanel panel;

		setBackground(BACKGROUND);
		// One reactant side and one product side, no catalyst. The two molecules are linked as
		// partners and capped at 127 atoms.
		state = new ReactionData(1, 1, 0);
		state.molecules = new Molecule[2];
		state.molecules[0] = new Molecule();
		state.molecules[1] = new Molecule();
		state.molecules[0].setPartner(state.molecules[1]);
		state.molecules[1].setPartner(state.molecules[0]);
		state.maxAtoms = 127;
		setLayout(new BorderLayout());

		tabBar = new TabBar();
		tabBar.setListener(this);
		tabBar.addTab("About");
		tabBar.addTab("Define Reactants");
		tabBar.addTab("Define Products");
		tabBar.addTab("Search Database");
		// selectTab does not call the listener. showPanel(sketchPanel) below shows the panel that
		// matches this tab.
		tabBar.selectTab(1);
		add(tabBar, BorderLayout.NORTH);
		ProgressReporter.getInstance().showMessage("Please draw the reactant(s)");
		add(ProgressReporter.getInstance(), BorderLayout.SOUTH);

		intro = new AboutPanel();
		sketchPanel = new EditorPanel(state.molecules[0]);
		searchPanel = new ResultsPanel();

		//so we can show one at a time
		intro.setVisible(false);
		sketchPanel.setVisible(false);
		searchPanel.setVisible(false);
		panel = new JPanel();
		panel.setLayout(new OverlayLayout(panel));
		panel.add(intro);
		panel.add(sketchPanel);
		panel.add(searchPanel);
		add(panel, BorderLayout.CENTER);

		showPanel(sketchPanel);
	}

	/***** Public methods *****/

	@Override
	public final void onTabSelected(int tabNo) {
		switch (tabNo) {
		case 0:
			ProgressReporter.getInstance().showMessage("");
			showPanel(intro);
			break;
		case 1:
			ProgressReporter.getInstance().showMessage("Please draw the reactant(s)");
			sketchPanel.setModel(state.molecules[0]);
			sketchPanel.refresh();
			showPanel(sketchPanel);
			break;
		case 2:
			ProgressReporter.getInstance().showMessage("Please draw the product(s)");
			sketchPanel.setModel(state.molecules[1]);
			sketchPanel.refresh();
			showPanel(sketchPanel);
			break;
		case 3:
			// The search tab is refused until both sides have atoms. The modal dialog blocks until
			// OK, and then restoreTab puts the bar back on the tab left on the last switch.
			if (state.molecules[0].getAtomCount() == 0
				|| state.molecules[1].getAtomCount() == 0)
			{
				Component ancestor = this;
				while (ancestor.getParent() != null) ancestor = ancestor.getParent();
				new ErrorDialog((Frame)ancestor, "You need to draw the reactant(s)"
							+ " and product(s) first.");
				tabBar.restoreTab();
			} else {
				showPanel(searchPanel);
				searchPanel.showQuery(state);
			}
			break;
		default:
			break;
		}
	}

	/***** Protected methods *****/

	protected final void resetView() {
		// selectTab does not notify the listener, so the handler is called directly.
		tabBar.selectTab(1);
		this.onTabSelected(1);
	}

	/***** Private methods *****/

	private void showPanel(Component panel) {
		// Reselecting the shown panel does nothing. Moving between the reactant and product tabs
		// reuses sketchPanel, so it never reaches the reset below.
		if (current == panel) return;
		if (current != null) {
			current.setVisible(false);
			// reset is called on both molecules whenever the editor or the search panel is left.
			if (current == searchPanel || current == sketchPanel) {
				state.molecules[0].reset();
				state.molecules[1].reset();
			}
		}
		panel.setVisible(true);
		current = panel;
	}
}
