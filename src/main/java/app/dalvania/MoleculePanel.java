package app.dalvania;

import java.awt.BorderLayout;

import javax.swing.JPanel;

//
//  MoleculePanel displays the molecules that make up a reaction,
//    one at a time, selected through a tab bar
//
public final class MoleculePanel extends JPanel implements TabListener {
    private static final long serialVersionUID = 1L;

    // the reaction whose molecules are displayed
    private ReactionData reaction;

    // currently selected molecule is displayed
    private DrawingPanel moleculeView;

    // tab widget
    private TabBar tabBar;

    protected MoleculePanel()
	// creates the tab bar and the molecule view
    {
        this.setBackground(AppUi.BACKGROUND);
        this.setLayout(new BorderLayout());

        // create the tab bar
        tabBar = new TabBar();
        tabBar.setListener(this);
        this.add(tabBar, "North");

        // create the DrawingPanel used to display molecules
        moleculeView = new DrawingPanel();
        this.add(moleculeView, "Center");

        // no reaction is initially associated with this object
        reaction = null;
    }

    /**
     * Tabs go reactants, then products, then one per catalyst, and the tab index is used
     * directly on molecules, so molecules must follow that order.
     */
    protected final void setReaction(ReactionData mp)
	// registers a new reaction
	{
		/* display the first molecule */
		moleculeView.setMolecule(mp.molecules[0]);
		reaction = mp;

		/* clear the tab bar */
		tabBar.clearTabs();

		/* add a tab for each molecule */
		for (int i = 1; i <= reaction.reactantCount; i++) {
			tabBar.addTab("Reactant " + i);
		}
		for (int i = 1; i <= reaction.productCount; i++) {
			tabBar.addTab("Product " + i);
		}
		for (int i = 1; i <= reaction.catalystCount; i++) {
			tabBar.addTab("Catalyst " + i);
		}
		tabBar.selectTab(0);

		/* show the tab bar */
		tabBar.repaint();
	}

    @Override
    public final void onTabSelected(int index)
		/* called when a tab is selected */ {
        // reaction is null until setReaction has been called.
        moleculeView.setMolecule(reaction.molecules[index]);
    }
}
