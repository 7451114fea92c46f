package app.dalvania;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Displays an editable yield range slider 0 to 100.
 * YieldListeners get notified about yield changes.
 */
public final class YieldSlider extends JPanel implements MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * One pixel per percent from trackStartX, so 0..100 % spans x = 105..205.
	 */
	private static final int width = 240;
	private static final int trackY = 17;
	/**
	 * 17 + 15 = 32 pixels. The slider's lower edge reaches y + 10 = 27.
	 */
	private static final int height = trackY+15;
	private static final int trackStartX = 105;
	private static final int padding = 10;
	private static final int minimumHeight = 46;

	private YieldListener yl;
	private Image bimg;		// background image
	private Image simg;		// offscreen image
	private Graphics sg;

	private int yieldPercent = 50;
	private int dragOrigin;	// yield when user starts dragging
	private int dragX;		// mouse-x when user begins dragging
	private boolean dragging;

	/**
	 * Creates an instance of YieldSlider with an initial yield of 50%.
	 * @param initialValue	unused
	 */
	protected YieldSlider(int initialValue) {
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Returns a panel's preferred size.
	 * Overrides {@link java.awt.Component#getPreferredSize()}.
	 */
	@Override
	public final Dimension getPreferredSize() {
		return new Dimension(width,height);
	}

	/**
	 * Returns a panel's minimum size.
	 * Overrides {@link java.awt.Component#getMinimumSize()}.
	 */
	@Override
	public final Dimension getMinimumSize() {
		return new Dimension(width,height);
	}

	/**
	 * Returns a panel's maximum size.
	 * Overrides {@link java.awt.Component#getMaximumSize()}.
	 */
	@Override
	public final Dimension getMaximumSize() {
		return new Dimension(width,height);
	}

	/**
	 * Registers the given YieldListener l as interested client.
	 */
	protected final void setYieldListener(YieldListener l) {
		yl = l;
	}

	/**
	 * Paints background and slider field to panel. First call
	 * creates the buffer images.
	 */
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Both buffers are made once, at the first paint, at the size the component has then.
		// Later resizes do not rebuild them.
		if (sg==null) {

			// drawing background

			Dimension d = getSize();
			bimg = createImage(d.width,d.height);
			Graphics bg = bimg.getGraphics();
			bg.setColor(AppUi.BACKGROUND);
			bg.fillRect(0,0,d.width,d.height);
			bg.setFont(new Font("Helvetica",Font.PLAIN,10));
			drawBackground(bg);

			// creating offscreen image for slider

			simg = createImage(d.width,d.height);
			sg = simg.getGraphics();
			sg.setFont(new Font("Helvetica",Font.PLAIN,10));
			drawSlider();
		}
		// Only the offscreen image is copied to the screen, so drawSlider must have refreshed it
		// before this.
		g.drawImage(simg,0,0,this);
	}

	// background
	private static void drawBackground(Graphics g) {
		g.setColor(TabBar.palette[1]);
		g.fillRect(1,1,width-4,trackY-2);

		g.setColor(Color.black);
		g.drawRect(0,0,width-3,trackY-1);
		// scale ticks alternate between lengths 4 and 3
		int tick = 3;
		// A tick every 5 %, 21 in all. tick = 7 - tick alternates the end y between 4 and 3.
		for (int x=trackStartX; x<=trackStartX+100; x+=5)
			g.drawLine(x,1,x,tick=7-tick);

		g.setColor(TabBar.palette[5]);
		g.drawLine(1,1,1,trackY-3);
		g.drawLine(1,1,237-2,1);
		g.setColor(TabBar.palette[0]);
		g.drawLine(237-1,2,237-1,trackY-2);
		g.drawLine(2,trackY-2,237-1,trackY-2);
		g.setColor(TabBar.palette[2]);
		g.drawLine(1,trackY,239-1,trackY);
		g.drawLine(239-1,1,239-1,trackY);
		g.setColor(TabBar.palette[3]);
		g.drawLine(2,trackY+1,width-1,trackY+1);
		g.drawLine(width-1,2,width-1,trackY+1);
		g.setColor(TabBar.palette[4]);
		g.drawLine(3,trackY+2,241-1,trackY+2);
		g.drawLine(241-1,3,241-1,trackY+2);

		g.setColor(Color.green);
		g.drawString("Minimum Yield:",padding+2,padding+2);
	}

	// slider itself
	private void drawSlider() {
		// The slider centres on the value's x and reaches 23 pixels each side. For example, 50 %
		// gives x = 155, spanning 132..178.
		int x = trackStartX+yieldPercent;
		int startX = x-23;
		int stopX = x+23;
		int y = trackY;

		int[] xList = new int[4];
		int[] yList = new int[4];

		xList[0]=startX-1;
		yList[0]=y-2;
		xList[1]=stopX+1;
		yList[1]=y-2;
		xList[2]=stopX-7;
		yList[2]=y+6;
		xList[3]=startX+7;
		yList[3]=y+6;

		// Copying the background first wipes out the slider at its old position.
		sg.drawImage(bimg,0,0,this);
		sg.setColor(TabBar.palette[1]);
		sg.fillPolygon(xList,yList,4);
		sg.setColor(Color.black);
		sg.drawLine(startX-1,y-1,startX+7,y+6+1);
		sg.drawLine(startX+7,y+6+1,stopX-7,y+6+1);
		sg.drawLine(stopX-7,y+6+1,stopX+1,y-1);
		sg.drawLine(startX-1,y-1,startX+7,y-8-1);
		sg.drawLine(startX+7,y-8-1,stopX-7,y-8-1);
		sg.drawLine(stopX-7,y-8-1,stopX+1,y-1);
		sg.drawLine(x-2,y-8-2,x+2,y-8-2);
		sg.drawLine(x-1,y-8-3,x+1,y-8-3);
		sg.drawLine(x,y-8-4,x,y-8-4);
		sg.setColor(TabBar.palette[5]);
		sg.drawLine(startX,y-1,startX+7,y+6);
		sg.drawLine(startX,y-1,startX+7,y-8);
		sg.drawLine(startX+7,y-8,stopX-7,y-8);
		sg.setColor(TabBar.palette[0]);
		sg.drawLine(startX+7+1,y+6,stopX-7,y+6);
		sg.drawLine(stopX-7,y+6,stopX,y-1);
		sg.drawLine(stopX-7+1,y-8+1,stopX,y-1);
		sg.setColor(TabBar.palette[2]);
		sg.drawLine(startX+3+7,y+8,stopX-7,y+8);
		sg.drawLine(stopX-7,y+8,stopX,y+1);
		sg.setColor(TabBar.palette[3]);
		sg.drawLine(startX+4+7,y+9,stopX-7,y+9);
		sg.drawLine(stopX-7,y+9,stopX,y+2);
		sg.setColor(TabBar.palette[4]);
		sg.drawLine(startX+5+7,y+10,stopX-7,y+10);
		sg.drawLine(stopX-7,y+10,stopX,y+3);

		sg.setColor(Color.green);
		String text = yieldPercent+" %";
		FontMetrics fm = sg.getFontMetrics();
		// Centres the percent text between the slider's edges.
		x = (startX+stopX-fm.stringWidth(text))/2;
		sg.drawString(text,x,y+3);
	}

	/**
	 * Checks slider region and starts dragging it, if appropriate.
	 * Overrides {@link MouseListener#mousePressed(MouseEvent)}.
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		int x = e.getX();
		// A press counts only within 23 pixels of the slider centre, the slider's half-width.
		if (Math.abs(trackStartX+yieldPercent-x)>23)
			return;

		// we are dealing with a slider
		dragX = x-yieldPercent;
		dragging = true;
		dragOrigin = yieldPercent;
	}

	/**
	 * Stops dragging and notifies YieldListener about yield value change.
	 * Overrides {@link MouseListener#mouseReleased(MouseEvent)}.
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		dragging = false;
		// The listener hears only about a real change. A press with no net movement stays silent.
		if (dragOrigin==yieldPercent)
			return;
		dragOrigin = yieldPercent; // reset!
		if (yl != null)
			yl.valueChanged(yieldPercent);
	}

	// not needed
	@Override
	public final void mouseEntered(MouseEvent e) {}
	@Override
	public final void mouseExited(MouseEvent e) {}
	@Override
	public final void mouseClicked(MouseEvent e) {}
	@Override
	public final void mouseMoved(MouseEvent e) {}

	/**
	 * Drags slider if on a slider.
	 * Overrides {@link MouseMotionListener#mouseDragged(MouseEvent)}.
	 */
	@Override
	public final void mouseDragged(MouseEvent e) {
		if (!dragging)
			return;

		int x = e.getX();
		int value = x-dragX;
		// Keeps the value within 0..100 however far the mouse is dragged.
		if (value>100)
			value=100;
		if (value<0)
			value=0;
		// Moves that keep the same percent cause no redraw.
		if (yieldPercent==value)
			return;
		yieldPercent = value;
		drawSlider();
		repaint();
	}
}
