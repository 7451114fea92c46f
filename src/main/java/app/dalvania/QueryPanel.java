/*
 * Lays out the query view: a reaction editor fills the centre and a yield slider starting at 50
 * sits above it, with the editor registered as the slider's listener. The editor field is
 * package-visible.
 */
package app.dalvania;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public final class QueryPanel extends JPanel {

	private static final long serialVersionUID = 1;
	private YieldSlider yieldSlider;
	ReactionEditor queryEditor;

	/***** Constructor *****/

	protected QueryPanel(ResultsPanel searchPanel) {
		super();
		setBackground(AppUi.BACKGROUND);
		setLayout(new BorderLayout());

		queryEditor = new ReactionEditor(searchPanel);
		add(queryEditor, BorderLayout.CENTER);
		yieldSlider = new YieldSlider(50);
		yieldSlider.setYieldListener(queryEditor);
		JPanel sliderPanel = new JPanel();
		sliderPanel.setBackground(AppUi.BACKGROUND);
		sliderPanel.add(yieldSlider);
		add(sliderPanel, BorderLayout.NORTH);
	}
}
