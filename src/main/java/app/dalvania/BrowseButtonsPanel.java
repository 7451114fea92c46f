package app.dalvania;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;

import javax.swing.JPanel;

/**
 * Displays graphical buttons to browse hit list forwards and
 * backwards in ResultsPanel.
 * 
 */
public final class BrowseButtonsPanel extends JPanel implements MouseListener {
	private static final long serialVersionUID = 1L;

	private ActionListener listener;
	private Image bimg;		// buttons image
	private Image simg;		// image with buttons pressed
	private Image nimg;		// default buttons image
	private Graphics sg;
	private int pressedButton;
	private Dimension bd;	// dimension of a buttons image

	/**
	 * Creates an instance of BrowseButtonsPanel. Loads image from resources and
	 * initializes layout parameters.
	 */
	protected BrowseButtonsPanel() {
		MediaTracker mt = new MediaTracker(this);
		simg = loadImage("/images/browseButtonsDown.gif");
		nimg = loadImage("/images/browseButtonsUp.gif");
		mt.addImage(nimg, 0);
		mt.addImage(simg, 0);
		try { mt.waitForAll(); }
		catch (InterruptedException ex) { }
		int w = nimg.getWidth(this);
		int h = nimg.getHeight(this);
		bd = new Dimension(w,h);
		// -1 means no button is held down.
		pressedButton = -1;
		addMouseListener(this);
	}

	/**
	 * Returns a panel's preferred size.
	 * Overrides {@link java.awt.Component#getPreferredSize()}.
	 */
	@Override
	public final Dimension getPreferredSize() {
		return bd;
	}

	/**
	 * Returns a panel's minimum size.
	 * Overrides {@link java.awt.Component#getMinimumSize()}.
	 */
	@Override
	public final Dimension getMinimumSize() {
		return bd;
	}

	/**
	 * Returns a panel's maximum size.
	 * Overrides {@link java.awt.Component#getMaximumSize()}.
	 */
	@Override
	public final Dimension getMaximumSize() {
		return bd;
	}

	/**
	 * Sets the panel's ActionListener.
	 * @param l ActionListener to be bound
	 */
	protected final void setActionListener(ActionListener l) {
		listener = l;
	}

	/**
	 * Paints buffer image to panel. First call creates the buffer images.
	 */
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The buffer is made at the first paint and starts with every button in the up state.
		if (sg==null) {
			Dimension d = getSize();
			bimg = createImage(d.width,d.height);
			sg = bimg.getGraphics();
			sg.drawImage(nimg,0,0,this);	// draw buttons up
		}
		g.drawImage(bimg,0,0,this);
	}

	/**
	 * Determines pressed button if any.
	 * Overrides {@link MouseListener#mousePressed(MouseEvent)}.
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		int b=-1;
		int x=e.getX();
		int y=e.getY();
		// Four buttons sit in 21-pixel cells after a 3-pixel border. Only offsets 0..17 inside a
		// cell count; 18..20 is the gap. For example, x = 30 gives 27 / 21 = 1 with remainder 6,
		// so button 1.
		if (x>=3 && x<=21*4-1+3 && y>=3 && y<=21-1+3) {
			x-=3;
			y-=3;
			if (x%21>17 || y%21>17)
				b=-1;
			else
				b=x/21;
		}
		if (b == -1)	// not a button?
			return;

		// Clips to the pressed button's 20x20 area, so only that button switches to the down
		// image.
		sg.setClip(2+21*b,2,20,20);
		sg.drawImage(simg,0,0,this);
		repaint();
		pressedButton = b;
	}

	/**
	 * Triggers an action event.
	 * Overrides {@link MouseListener#mouseReleased(MouseEvent)}.
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		if (pressedButton==-1)	// button picked up?
			return;

		// Restores the up image. The action fires on release wherever the pointer is by then.
		sg.setClip(2+21*pressedButton,2,20,20);
		sg.drawImage(nimg,0,0,this);
		repaint();

		String buttonName = "";
		switch (pressedButton) {
		   case 0:
			buttonName = "|<";
			break;
		   case 1:
			buttonName = "<";
			break;
		   case 2:
			buttonName = ">";
			break;
		   case 3:
			buttonName = ">|";
			break;
		}

		pressedButton = -1;
		// These names are the commands ResultsPanel matches to turn into fetch modes.
		listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,buttonName));
	}

	// do nothing
	@Override
	public final void mouseEntered(MouseEvent arg0) {}
	@Override
	public final void mouseExited(MouseEvent arg0) {}
	@Override
	public final void mouseClicked(MouseEvent arg0) {}

	// loads image at resourcePath from jar-file.
	private Image loadImage(String resourcePath) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image img = null;
		try (BufferedInputStream bis = new BufferedInputStream(this.getClass().getResourceAsStream(resourcePath))) {
			byte[] bytes = bis.readAllBytes();
			img = tk.createImage(bytes);
		}
		catch (Exception ex) {
			System.out.println("Error loading images: "+ex);
		}
		return img;
	}
}
