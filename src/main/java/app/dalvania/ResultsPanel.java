/*
 * Shows query results: a tab bar over four views stacked in an OverlayLayout, of which showView
 * keeps one visible. showQuery loads a query into the fine-tune editor and locks the other tabs
 * until runQuery fetches a result from the server session. onTabSelected opens the browse,
 * molecule and text views only for an error-free result with hits. Browse buttons map to navigate
 * modes −4 first, −2 previous, −1 next and −3 last. navigate fetches that hit, moves hitIndex,
 * fills the three display panels and writes the rank message.
 */
package app.dalvania;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import re.C_QueryResult;

public final class ResultsPanel extends JPanel implements ActionListener, TabListener {
	private static final long serialVersionUID = 1L;

	private JPanel browseView,matchPanel;
	private JPanel navBar;
	private TabBar tabBar;
	private BrowseButtonsPanel navButtons;
	private ReactionData queryReaction;
	private QueryPanel fineTunePanel;
	private ReactionCanvas browsePanel;
	private ReactionTextPanel textPanel;
	private MoleculePanel structurePanel;
	private Component currentView;
	private boolean resultsReady;
	private C_QueryResult queryResult;
	/**
	 * One-based position of the displayed hit within 0..noOfHits, where 0 means no hit has been
	 * fetched since the last runQuery or resetIndex.
	 */
	private int hitIndex;


	//	constructs ResultsPanel
	protected ResultsPanel() {
		setBackground(AppUi.BACKGROUND);
		setLayout(new BorderLayout());

		tabBar = new TabBar();
		tabBar.setListener(this);
		tabBar.addTab("Fine-tune Matching");
		tabBar.addTab("Browse Reactions");
		tabBar.addTab("Display Molecules");
		tabBar.addTab("Reaction Text");
		tabBar.selectTab(0);
		add(tabBar,BorderLayout.NORTH);

		fineTunePanel = new QueryPanel(this);
		browsePanel = new ReactionCanvas();
		textPanel = new ReactionTextPanel();
		structurePanel = new MoleculePanel();

		navButtons = new BrowseButtonsPanel();
		navButtons.setActionListener(this);
		navBar = new JPanel();
		navBar.setBackground(AppUi.BACKGROUND);
		navBar.add(navButtons);

		browseView = new JPanel();
		browseView.setLayout(new BorderLayout());
		browseView.add(browsePanel,BorderLayout.CENTER);
		browseView.add(navBar,BorderLayout.SOUTH);

		// All views start hidden so that showView, which hides only the current view, leaves
		// exactly one visible.
		fineTunePanel.setVisible(false);
		browseView.setVisible(false);
		textPanel.setVisible(false);
		structurePanel.setVisible(false);

		JPanel results = new JPanel();
		results.setLayout(new OverlayLayout(results));
		results.add(fineTunePanel);
		results.add(browseView);
		results.add(textPanel);
		results.add(structurePanel);
		add(results, BorderLayout.CENTER);

		showView(fineTunePanel);
	}

	//	displays the query reaction on the fineTunePanel
	protected final void showQuery(ReactionData query) {
		queryReaction = query;
		tabBar.selectTab(0);
		fineTunePanel.queryEditor.setMessage("");
		fineTunePanel.queryEditor.setReaction(query);
		showView(fineTunePanel);
		// Results of an earlier query do not fit the new query, so tabs other than the first stay
		// locked until runQuery runs again.
		resultsReady = false;

		// The "no counterpart" bar goes in at SOUTH, in place of an earlier one, and is taken out
		// again by runQuery.
		if (fineTunePanel.queryEditor.advanceSearch()) {
			ProgressReporter.getInstance().showMessage("Please complete atom mapping by clicking on associated product atom!");
			if (matchPanel!=null) remove(matchPanel);
			matchPanel=new JPanel();
			JButton pb=new JButton("This atom has no counterpart!");
			matchPanel.add(pb);
			add(matchPanel, BorderLayout.SOUTH);
			pb.setActionCommand("np");
			pb.addActionListener(fineTunePanel.queryEditor);
			validate();
		}
	}

	//	runs search with fineTunePanel's current query
	protected final void runQuery() {
		if (matchPanel!=null) {
			remove(matchPanel);
			validate();
		}

		// This is set before the server call, so a null or failed result still counts as ready;
		// onTabSelected checks the result itself as well.
		resultsReady = true;
		queryResult = ServerSession.getInstance().runQuery(queryReaction);
		if (queryResult == null) {
			AppUi.getInstance().resetView();
			return;
		}

		fineTunePanel.queryEditor.setQuery(queryResult);
		// Zero makes the first visit to the Browse tab fetch the first hit through navigate(−1).
		hitIndex = 0;

		if (queryResult.errorNo!=0) {
			fineTunePanel.queryEditor.setMessage("Error "+queryResult.errorNo+". Server couldn't process query reaction.");
			ProgressReporter.getInstance().showMessage("Please draw a different query reaction.");
		}

		else {
			fineTunePanel.queryEditor.updateStatus();
			ProgressReporter.getInstance().showMessage("Click red/blue atoms to change matching conditions or choose 'Browse Reactions'");
		}
	}

	//	resets hitIndex to 0
	protected final void resetIndex() {
		hitIndex = 0;
	}

	//	called when a tab is selected
	@Override
	public final void onTabSelected(int i) {
		// Any other tab falls back to tab 0 while there is no usable result, for example a result
		// with noOfHits == 0.
		if (!resultsReady || queryResult == null || queryResult.errorNo != 0 || queryResult.noOfHits == 0)
			tabBar.selectTab(0);

		else {
			// The molecule and text tabs need a hit already shown; returning here leaves the
			// current view unchanged.
			if (hitIndex==0 && i>1) {
				tabBar.selectTab(0);
				return;
			}
			switch (i) {
			   case 0:
				ProgressReporter.getInstance().showMessage("Click red/blue atoms to change matching conditions or choose 'Browse Reactions'");
				showView(fineTunePanel);
				break;
			   case 1:
				if (hitIndex==0)
					navigate(-1);
				ProgressReporter.getInstance().showMessage("Select 'Display Molecules' or 'Reaction Text' for more information");
				showView(browseView);
				break;
			   case 2:
				ProgressReporter.getInstance().showMessage("Select 'Browse Reactions' or 'Reaction Text' for more information");
				showView(structurePanel);
				break;
			   case 3:
				ProgressReporter.getInstance().showMessage("Select 'Browse Reactions' or 'Display Molecules' for more information");
				showView(textPanel);
			}
		}
	}

	// called when a browse button is clicked
	@Override
	public final void actionPerformed(ActionEvent ev) {
		// Each button name maps to the server fetch mode that navigate expects.
		if (ev.getActionCommand()=="|<")
			navigate(-4);
		else if (ev.getActionCommand()=="<")
			navigate(-2);
		else if (ev.getActionCommand()==">")
			navigate(-1);
		else if (ev.getActionCommand()==">|")
			navigate(-3);
	}

	//	fetch a reaction hit from the server and display it in all relevant panels
	private void navigate(int mode) {
		switch (mode) {
		 case -4:
		 case -2:
			// First and previous are refused at hitIndex 0 or 1, and next and last at the final
			// hit. Example: with 5 hits and hitIndex 5, '>' does nothing.
			if (hitIndex<2)
				return;
			break;
		 case -3:
		 case -1:
			if (hitIndex==queryResult.noOfHits)
				return;
			break;
		 default:
			return;
		}
		// hitIndex changes only after a non-null fetch, so a failed fetch leaves the index and the
		// panels as they were.
		ReactionData r = ServerSession.getInstance().fetchHit(mode);
		if (r==null)
			return;

		switch (mode) {
		   case -4:
			hitIndex = 1;
			break;
		   case -3:
			hitIndex = queryResult.noOfHits;
			break;
		   case -2:
			hitIndex--;
			break;
		   case -1:
			hitIndex++;
		}

		// display hit in all panels
		browsePanel.setReaction(r);
		textPanel.showReaction(r);
		structurePanel.setReaction(r);
		updateStatus();
	}

	// make newly chosen view the visible one
	private void showView(Component newView) {
		if (currentView==newView)
			return;
		if (currentView!=null)
			currentView.setVisible(false);
		newView.setVisible(true);
		currentView=newView;
	}

	// updates status field with current hit index
	private void updateStatus() {
		String message;
		String rank;
		// Ordinals ending in 11, 12 or 13 take "th" before the last-digit rule applies: 112 gives
		// "112th", 22 gives "22nd" and 3 gives "3rd".
		if (hitIndex%100>=11 && hitIndex%100<=13)
			rank=hitIndex+"th";
		else
			switch (hitIndex%10) {
			   case 1:
				rank=hitIndex+"st";
				break;
			   case 2:
				rank=hitIndex+"nd";
				break;
			   case 3:
				rank=hitIndex+"rd";
				break;
			   default:
				rank=hitIndex+"th";
			}
		message = rank+" of "+queryResult.noOfHits+" matching reactions out of "+queryResult.noOfReactions+" reactions in "+queryResult.noOfDatabases+" database(s)";
		browsePanel.setMessage(message);
	}
}
