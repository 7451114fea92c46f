package app.dalvania;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Contains and manages the <b>Reaction Text</b>- display.
 * Reaction data of the current hit is shown in a table described in HTML.
 * 
 */
public final class ReactionTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	//	reaction to be displayed
	private ReactionData hit = null;

	//	HTML JEditorPane used for displaying reaction data
	private JEditorPane editor = new JEditorPane();
	private JScrollBar vbar;	// vertical JScrollBar of the pane

	/**
	 * Creates an instance of ReactionTextPanel
	 */
	protected ReactionTextPanel() {
		editor.setEditorKit(new HTMLEditorKit());
		editor.setEditable(false);

		setLayout(new BorderLayout());
		// Horizontal scrolling is off, so the 100% wide table wraps to the pane width instead of
		// scrolling sideways.
		JScrollPane sp = new JScrollPane(editor, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		vbar = sp.getVerticalScrollBar();
		add(sp);
	}

	/**
	 * Displays all relevant reaction data in an HTML table.
	 * Data can be scrolled using the vertical JScrollBar
	 * @param r	data of the reaction to be displayed
	 */
	protected final void showReaction(ReactionData r) {
		hit = r;
		StringBuffer sb = new StringBuffer();

		// starting the HTML table

		sb.append("<table WIDTH=\"100%\" >\n");

		// adding all reaction properties

		for (int i=0; i<hit.reactionInfoTexts.length; i+=2)
			appendRow(hit.reactionInfoProperties[i],hit.reactionInfoTexts[i],hit.reactionInfoTexts[i+1],sb);

		// adding all reactants, products and catalysts

		int count = hit.reactantCount + hit.productCount + hit.catalystCount;

		// Molecules come in a fixed order: reactants, then products, then catalysts. Each group
		// numbers from 1, so with 2 reactants, index 2 gets the header "Product 1".
		for (int i=0; i<count; i++) {
			// The empty row leaves a gap above each molecule header.
			sb.append("<tr></tr><tr><td><b><font color=\"#990000\">");

			// marking molecule index with the appropriate header

			if (i<hit.reactantCount)
				sb.append( "Reactant "+(i+1)+":");
			else if (i<hit.reactantCount+hit.productCount)
				sb.append("Product "+(i+1-hit.reactantCount)+":");
			else
				sb.append("Catalyst "+(i+1-hit.reactantCount-hit.productCount)+":");

			sb.append("</b></font></td></tr>");

			// adding all molecule data as rows

			for (int j=0; j<hit.moleculeInfoTexts[i].length; j+=2)
				appendRow(hit.moleculeInfoProperties[i][j],hit.moleculeInfoTexts[i][j],hit.moleculeInfoTexts[i][j+1],sb);
		}

		// finishing the HTML table

		sb.append("</table>\n");
		try {
			editor.setText(sb.toString());
		}
		catch (Exception ex) {
			// If the HTML cannot be set, the exception text is shown, so the pane displays the
			// failure rather than the previous reaction.
			editor.setText(ex.toString());
		}
		// Scrolls back to the top, so each reaction is shown from its first row.
		vbar.setValue(vbar.getMinimum());
	}

	/**
	 * Properties come in label/value pairs, so callers step by two. The properties value packs two
	 * fields. The low two bits give an indent depth of 0..3. The bits above them pick the label
	 * colour.
	 * Example: 6 is binary 110, which gives style 1 (green) and depth 2 ("......").
	 */
	private static void appendRow(int properties, String label, String value, StringBuffer sb) {
		sb.append("<tr><td nowrap>");
		// An empty label leaves the first cell blank, with no indent and no colour.
		if (label.length()!=0) {
			int style = properties>>2;
			int depth = properties & 3;
			for (int i=0; i<depth; i++)
				sb.append("...");
			switch (style) {
				case 1:
					sb.append("<font color=\"#009900\">"+label+"</font>");
					break;
				case 2:
					sb.append("<font color=\"#3333FF\">"+label+"</font>");
					break;
				default:
					sb.append(label);
			}
		}
		sb.append("</td><td>"+value+"</td></tr>\n");
	}
}
