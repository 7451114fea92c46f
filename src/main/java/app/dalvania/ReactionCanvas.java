package app.dalvania;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Draws a reaction: reactants on the left, an arrow, products on the right, catalysts above and
 * the arrow line texts below the arrow, and a message line at the bottom. Every paint fits each
 * molecule into its own box, so subclasses can mark the atoms just drawn.
 */
public class ReactionCanvas extends JPanel {

	private static final long serialVersionUID = 1;
	private static final int ARROW_WIDTH = 120, MESSAGE_HEIGHT = 20;
	protected ReactionData reaction;
	private String message = "";

	/***** Constructor *****/

	protected ReactionCanvas() {
		super();
		setBackground(AppUi.BACKGROUND);
	}

	/***** Public methods *****/

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension size = getSize();
		int height = size.height - MESSAGE_HEIGHT;
		g.setFont(new Font("Helvetica", Font.PLAIN, 12));
		g.setColor(Color.black);
		if (reaction != null) {
			// molecules holds the reactants, then the products, then the catalysts.
			int sides = reaction.reactantCount + reaction.productCount;
			// Math.max avoids dividing by zero for a reaction with no molecules.
			int boxWidth = (size.width - ARROW_WIDTH) / Math.max(1, sides);
			int arrowX = reaction.reactantCount * boxWidth, middle = height / 2;
			for (int m = 0; m < sides; m++) {
				// Products move right past the arrow. At width 920 with 2 and 2 molecules, boxes
				// are 200 wide, the arrow spans 400 to 520, and the products start at 520 and 720.
				int x = m < reaction.reactantCount ? m * boxWidth : ARROW_WIDTH + m * boxWidth;
				// "+" goes before every molecule except the first reactant and the first product.
				if (m != 0 && m != reaction.reactantCount) g.drawString("+", x - 3, middle + 4);
				reaction.molecules[m].fitInto(x, 0, boxWidth, height, true, false);
				reaction.molecules[m].draw(g);
			}
			g.drawLine(arrowX + 10, middle, arrowX + ARROW_WIDTH - 10, middle);
			g.fillPolygon(new int[] {arrowX + ARROW_WIDTH - 10, arrowX + ARROW_WIDTH - 20,
				arrowX + ARROW_WIDTH - 20}, new int[] {middle, middle - 5, middle + 5}, 3);
			// Catalysts share the space above the arrow, the arrow line texts go below it.
			for (int c = 0; c < reaction.catalystCount; c++) {
				// Each catalyst box is 95 high and ends 5 pixels above the arrow.
				int width = ARROW_WIDTH / reaction.catalystCount;
				reaction.molecules[sides + c].fitInto(arrowX + c * width, middle - 100, width, 95, true, false);
				reaction.molecules[sides + c].draw(g);
			}
			FontMetrics fm = g.getFontMetrics();
			for (int i = 0; reaction.arrowLineTexts != null && i < reaction.arrowLineTexts.length; i++) {
				String text = reaction.arrowLineTexts[i];
				g.drawString(text, arrowX + (ARROW_WIDTH - fm.stringWidth(text)) / 2, middle + 18 + 14 * i);
			}
		}
		g.drawString(message, 10, size.height - 6);
	}

	/***** Protected methods *****/

	protected void setReaction(ReactionData reaction) {
		this.reaction = reaction;
		repaint();
	}

	protected final void setMessage(String message) {
		this.message = message;
		repaint();
	}
}
