/*
 * Draws a row of up to eight labelled tabs into an offscreen image and reports the chosen tab to a
 * listener. A press highlights the tab under the pointer at once and keeps the old selection as
 * pending; the release draws that old tab plain, saves it as committedTab and calls onTabSelected.
 * restoreTab reselects committedTab, so a listener can refuse a choice. Tab widths are measured
 * only when the image is rebuilt, so hit testing depends on an earlier paint.
 */
package app.dalvania;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public final class TabBar extends JPanel implements MouseListener {

	private static final long serialVersionUID = 1;
	/**
	 * Index 0 is the dark right and bottom edge, 1 the tab fill, 5 the light left and top edge,
	 * and 2 to 4 the three shadow lines under the bar, darkest first.
	 */
	protected static final Color palette[] = {new Color(14, 40, 109),
		new Color(45, 73, 136), new Color(115, 115, 115),
		new Color(156, 156, 156), new Color(189, 189, 189),
		new Color(206, 206, 206)};
	private TabListener listener;
	private Image buffer;
	private Graphics bufferGraphics;
	private int tabCount;
	/**
	 * selectedTab is the highlighted tab, pendingTab the old one still to be drawn plain between
	 * press and release, and committedTab the one replaced at the last release; -1 means none.
	 */
	private int selectedTab, committedTab, pendingTab;
	/**
	 * Room for eight tabs; addTab ignores any more.
	 */
	private int[] tabWidths = new int[8];
	private String[] tabLabels = new String[8];

	/***** Constructor *****/

	protected TabBar() {
		super();
		setSize(getSize().width, 32);
		addMouseListener(this);
		selectedTab = -1;
		committedTab = -1;
		pendingTab = -1;
	}

	/***** Public methods *****/

	@Override
	public final Dimension getPreferredSize() {
		// Fixed 32-pixel height; the large width lets a layout stretch the bar as far as it
		// allows.
		return new Dimension(32767, 32);
	}

	@Override
	public final Dimension getMinimumSize() {
		return new Dimension(8, 32);
	}

	@Override
	public final Dimension getMaximumSize() {
		return new Dimension(32767, 32);
	}

	/***** Protected methods *****/

	protected final void setListener(TabListener listener) {
		this.listener = listener;
	}

	protected final void addTab(String tabLabel) {
		if (tabCount < 8) {
			tabLabels[tabCount] = tabLabel;
			tabCount++;
			// Clearing the image makes the next paint remeasure the widths and redraw every tab.
			buffer = null;
		}
	}

	protected final void clearTabs() {
		tabCount = 0;
		selectedTab = -1;
		committedTab = -1;
		pendingTab = -1;
		buffer = null;
	}

	/**
	 * Puts the highlight back on the tab that was selected before the last release, e.g. when
	 * AppUi refuses the search tab; it does not notify the listener.
	 */
	protected final void restoreTab() {
		if (committedTab != -1) selectTab(committedTab);
	}

	protected final void selectTab(int tabIndex) {
		// Before the first paint there is no image, so only the index is stored and drawTabFrame
		// highlights it later; no listener call is made either way.
		if (selectedTab != tabIndex) {
			if (buffer != null) { //i.e. if it's been drawn
				if (selectedTab != -1) drawTab(selectedTab, false);
				drawTab(tabIndex, true);
				repaint();
			}
			selectedTab = tabIndex;
		}
	}

	/***** Event handling *****/

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		Dimension size = getSize();
		if (buffer == null || buffer.getWidth(null) != size.width || buffer.getHeight(null) != size.height) { //if size has changed
			if (bufferGraphics != null) bufferGraphics.dispose();
			buffer = createImage(size.width, size.height);
			bufferGraphics = buffer.getGraphics();
			bufferGraphics.setFont(new Font("Helvetica", Font.PLAIN, 10));
			bufferGraphics.setColor(AppUi.BACKGROUND);
			bufferGraphics.fillRect(0, 0, size.width, size.height);
			// Width is 24 pixels of padding plus the label width in 10-point Helvetica, so a
			// 56-pixel label gives an 80-pixel tab; mousePressed and drawTab both read these.
			for (int i = 0; i < tabCount; i++) {
				tabWidths[i] = 24 + bufferGraphics.getFontMetrics().stringWidth(tabLabels[i]);
			}
			drawTabFrame();
		}
		g.drawImage(buffer, 0, 0, this);
	}

	@Override
	public final void mousePressed(MouseEvent evt) {
		int mouseXPos = evt.getX();
		for (int i = 0; i < tabCount; i++) {
			// mouseXPos is shifted left by each tab's width before the next test, so this checks
			// tab i's own span, 1 to its width, as tabs are drawn from x 1. With widths 80 and 100,
			// a press at 130 becomes 50 when tab 1 is tested.
			if (mouseXPos > 0 && mouseXPos <= tabWidths[i]) {
				// Pressing the tab already selected changes nothing here, but the release still
				// notifies the listener.
				if (i != selectedTab) {
					drawTab(i, true);
					repaint();
					pendingTab = selectedTab; //don't repaint tab yet in case user drags away
					selectedTab = i;
				}
			}
			mouseXPos -= tabWidths[i];
		}
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		// The listener is called on every release, even when the press hit no tab, with the
		// current selection, which is -1 before any selection.
		if (pendingTab != -1) {
			drawTab(pendingTab, false);
			repaint();
			committedTab = pendingTab;
			pendingTab = -1;
		}
		if (listener != null) listener.onTabSelected(selectedTab);
	}

	@Override
	public final void mouseEntered(MouseEvent evt) {
	}
	@Override
	public final void mouseExited(MouseEvent evt) {
	}
	@Override
	public final void mouseClicked(MouseEvent evt) {
	}

	/***** Private methods *****/

	private void drawTabFrame() {
		// Draws each tab at its running offset from x 1, leaving xPos just past the last tab
		// (widths 80 and 100 give 181), then the black outline and, if room remains, a plain strip
		// to the right border with the same bevel and shadow lines as an unselected tab.
		int i, xPos;
		int imagW;

		imagW = buffer.getWidth(null);
		xPos = 1;
		for (i = 0; i < tabCount; i++) {
			drawTab(i, i == selectedTab);
			xPos += tabWidths[i];
		}

		imagW -= 2; //allow for same-sized borders at each side
		bufferGraphics.setColor(Color.black);
		bufferGraphics.drawLine(0, 0, 0, 16);
		bufferGraphics.drawLine(0, 0, imagW + 1, 0);
		bufferGraphics.drawLine(xPos, 16, imagW + 1, 16);
		// The right border needs imagW at least xPos - 1 and the strip at least xPos, so a bar
		// narrower than its tabs gets neither.
		if (imagW >= xPos - 1) bufferGraphics.drawLine(imagW + 1, 0, imagW + 1, 16);
		if (imagW >= xPos) {
			bufferGraphics.setColor(palette[1]);
			bufferGraphics.fillRect(xPos, 1, imagW - xPos + 1, 15);

			bufferGraphics.setColor(palette[5]);
			bufferGraphics.drawLine(xPos, 1, xPos, 14);
			bufferGraphics.drawLine(xPos, 1, imagW - 1, 1);
			bufferGraphics.setColor(palette[0]);
			bufferGraphics.drawLine(imagW, 2, imagW, 15);
			bufferGraphics.drawLine(xPos + 1, 15, imagW, 15);

			bufferGraphics.setColor(palette[2]);
			bufferGraphics.drawLine(xPos, 17, imagW + 1, 17);
			bufferGraphics.setColor(palette[3]);
			bufferGraphics.drawLine(xPos, 18, imagW + 1, 18);
			bufferGraphics.setColor(palette[4]);
			bufferGraphics.drawLine(xPos, 19, imagW + 1, 19);
		}
	}

	private void drawTab(int tabIndex, boolean hilite) {
		// Left edge is 1 plus the earlier widths: widths 80 and 100 put tab 2 at 181, and a
		// 90-pixel tab ends at 270. A selected tab adds a trapezoid from y 15 to 23, 8 pixels
		// narrower each side, with outline and shadows following its slant and a green label at y
		// 20. A plain tab has a flat bottom, shadows at y 17 to 19, background from y 20 to 31 to
		// erase an earlier trapezoid, and a white label at y 12.
		int left, right;
		int i;

		left = 1;
		for (i = 0; i < tabIndex; i++) {
			left += tabWidths[i];
		}
		right = left + tabWidths[tabIndex] - 1;

		if (hilite) {
			int xPoints[] = new int[4];
			int yPoints[] = new int[4];
			xPoints[0] = left;
			yPoints[0] = 15;
			xPoints[1] = right;
			yPoints[1] = 15;
			xPoints[2] = right - 8;
			yPoints[2] = 23;
			xPoints[3] = left + 8;
			yPoints[3] = 23;

			bufferGraphics.setColor(palette[1]);
			bufferGraphics.fillRect(left, 1, right - left + 1, 15);
			bufferGraphics.fillPolygon(xPoints, yPoints, 4);

			bufferGraphics.setColor(Color.black);
			bufferGraphics.drawLine(left, 16, left + 8, 24);
			bufferGraphics.drawLine(left + 8, 24, right - 8, 24);
			bufferGraphics.drawLine(right - 8, 24, right, 16);
			bufferGraphics.setColor(palette[5]);
			bufferGraphics.drawLine(left, 1, left, 14);
			bufferGraphics.drawLine(left, 1, right, 1);
			bufferGraphics.drawLine(left, 15, left + 8 - 1, 22);
			bufferGraphics.setColor(palette[0]);
			bufferGraphics.drawLine(left + 1 + 8, 23, right - 8, 23);
			bufferGraphics.drawLine(right - 8, 23, right, 15);
			bufferGraphics.drawLine(right, 2, right, 15);

			bufferGraphics.setColor(palette[2]);
			bufferGraphics.drawLine(left + 3 + 8, 25, right - 8, 25);
			bufferGraphics.drawLine(right - 8, 25, right, 17);
			bufferGraphics.setColor(palette[3]);
			bufferGraphics.drawLine(left + 4 + 8, 26, right - 8, 26);
			bufferGraphics.drawLine(right - 8, 26, right, 18);
			bufferGraphics.setColor(palette[4]);
			bufferGraphics.drawLine(left + 5 + 8, 27, right - 8, 27);
			bufferGraphics.drawLine(right - 8, 27, right, 19);

			bufferGraphics.setColor(Color.green);
			bufferGraphics.drawString(tabLabels[tabIndex], left + 12, 20);
		} else {
			bufferGraphics.setColor(palette[1]);
			bufferGraphics.fillRect(left, 1, right - left + 1, 15);

			bufferGraphics.setColor(Color.black);
			bufferGraphics.drawLine(left, 16, right, 16);
			bufferGraphics.setColor(palette[5]);
			bufferGraphics.drawLine(left, 1, left, 14);
			bufferGraphics.drawLine(left, 1, right, 1);
			bufferGraphics.setColor(palette[0]);
			bufferGraphics.drawLine(right, 2, right, 15);
			bufferGraphics.drawLine(left + 1, 15, right, 15);

			bufferGraphics.setColor(palette[2]);
			bufferGraphics.drawLine(left, 17, right, 17);
			bufferGraphics.setColor(palette[3]);
			bufferGraphics.drawLine(left, 18, right, 18);
			bufferGraphics.setColor(palette[4]);
			bufferGraphics.drawLine(left, 19, right, 19);
			bufferGraphics.setColor(AppUi.BACKGROUND);
			bufferGraphics.fillRect(left, 20, right - left + 1, 12);
			bufferGraphics.setColor(Color.white);
			bufferGraphics.drawString(tabLabels[tabIndex], left + 12, 12);
		}
	}
}
