/*
 * Shows one molecule by drawing it into an offscreen image filled with the shared background
 * colour and copying that image on each paint. The image is rebuilt only when it is missing or its
 * size differs from the panel's, so setMolecule clears it to force the new molecule to be drawn.
 */
package app.dalvania;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public final class DrawingPanel extends JPanel {

	private static final long serialVersionUID = 1;
	private Image buffer;
	private Graphics bufferGraphics;
	private Molecule molecule;

	/***** Constructor *****/

	protected DrawingPanel() {
	}

	/***** Public methods *****/

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		Dimension size = getSize();
		// The molecule is passed the panel's bounds and drawn only on this rebuild; a repaint at
		// an unchanged size reuses the old image as it is.
		if (buffer == null || buffer.getWidth(null) != size.width || buffer.getHeight(null) != size.height) { //if size has changed
			buffer = getParent().createImage(size.width, size.height);
			bufferGraphics = buffer.getGraphics();
			bufferGraphics.setColor(AppUi.BACKGROUND);
			bufferGraphics.fillRect(0, 0, size.width, size.height);

			if (molecule != null) {
				molecule.fitInto(0, 0, size.width, size.height, true, true);
				molecule.draw(bufferGraphics);
			}
		}
		g.drawImage(buffer, 0, 0, this);
	}

	/***** Protected methods *****/

	protected final void setMolecule(Molecule molecule) {
		this.molecule = molecule;
		buffer = null;
		repaint();
	}
}
