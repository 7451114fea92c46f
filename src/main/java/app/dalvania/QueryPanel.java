package app.dalvania;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Reaction editor with a yield slider above it. Slider changes reach the editor through its
 * YieldListener role.
 */
public final class QueryPanel extends JPanel {

	private static final long serialVersionUID = 1;
	private YieldSlider zoomSlider;
	ReactionEditor editor;

	/***** Constructor *****/

	protected QueryPanel(ResultsPanel searchPanel) {
		super();
		setBackground(AppUi.BACKGROUND);
		setLayout(new BorderLayout());

		editor = new ReactionEditor(searchPanel);
		add(editor, BorderLayout.CENTER);
		zoomSlider = new YieldSlider(50);
		zoomSlider.setYieldListener(editor);
		JPanel sliderPanel = new JPanel();
		sliderPanel.setBackground(AppUi.BACKGROUND);
		sliderPanel.add(zoomSlider);
		add(sliderPanel, BorderLayout.NORTH);
	}
}
