package app.dalvania;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;

import javax.swing.JPanel;

//
//  Toolbar displays the editing tools
//
public final class ToolBar extends JPanel implements MouseListener, AtomLabelListener {
    private static final long serialVersionUID = 1L;

    private Image buffer, upImage, downImage;
    private Dimension size;

    /* the canvas on which the molecule is edited */
    private ArrowCanvas canvas;
    private Graphics graphics;
    private int selectedTool, pressedTool;

    protected ToolBar(ArrowCanvas canvas)
	/* defines some button images and places them initially in the up
		position */ {
        // The tracker waits for both images so that the panel size can be read; if the wait is
        // interrupted, getWidth may still return -1.
        MediaTracker tracker = new MediaTracker(this);

        /* load some images */
		downImage = loadImage("/images/drawButtonsDown.gif");
		upImage = loadImage("/images/drawButtonsUp.gif");

		/* make sure we have all the images before proceeding */
		tracker.addImage(upImage, 0);
		tracker.addImage(downImage, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
		}

		/* set the panel size */
		int width = upImage.getWidth(this);
		int height = upImage.getHeight(this);
		// The panel is fixed to the size of the up image: preferred, minimum and maximum are all
		// the same.
		size = new Dimension(width, height);

		/* initialize state */
		selectedTool = 2;
		pressedTool = -1;
		this.addMouseListener(this);
		this.canvas = canvas;
	}

    @Override
    public final Dimension getPreferredSize()
		/* used by the layout manager */ {
		return size;
	}

    @Override
    public final Dimension getMinimumSize()
		/* used by the layout manager */ {
		return size;
	}

    @Override
    public final Dimension getMaximumSize()
		/* used by the layout manager */ {
		return size;
	}

    private Image loadImage(String aFileName)
		/* loads the image */ {
		/* create the image */
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Any load failure is printed and null is returned.
		Image savedImage = null;
		try (BufferedInputStream i =
				new BufferedInputStream(getClass().getResourceAsStream(aFileName))) {
			byte[] b = i.readAllBytes();
			savedImage = toolkit.createImage(b);
		} catch (Exception e) {
			System.out.println("Error loading images: " + e);
		}
		return savedImage;
	}

    @Override
    public final void paintComponent(Graphics g)
		/* called when the panel needs repainting */ {
		super.paintComponent(g);

		/* draw the active image in memory if required */
		if (graphics == null) {
			// The back buffer is made on the first paint, since createImage needs a displayed
			// component; it is never resized afterwards.
			Dimension client = this.getSize();
			buffer = this.createImage(client.width, client.height);
			graphics = buffer.getGraphics();
			graphics.drawImage(upImage, 0, 0, this);
			pressButton(selectedTool);
		}

		/* copy the memory image across to the screen */
		g.drawImage(buffer, 0, 0, this);
	}

    @Override
    public final void labelChosen(int label) {
        canvas.setAtomLabel(label);
    }

    @Override
    public final void mousePressed(MouseEvent e)
		/* called when the mouse button is pressed */ {
		int tool;

		/* was the mouse button pressed on a button */
		if ((tool = buttonAt(e.getX(), e.getY())) == -1) {
			return;
		}

		/* do nothing if this is already the selected tool */
		if (tool == selectedTool) {
			// Pressing the current tool gives no visual press and changes nothing.
			return;
		}

		/* display the clicking of the non-default button */
		pressButton(tool);
		pressedTool = tool;
	}

    @Override
    public final void mouseReleased(MouseEvent e) {
        int tool, x, y;

        /* is a button held down? */
        x = e.getX();
        y = e.getY();
		if (pressedTool == -1) {
			return;
		}

		/* did the mouse get released over the pressed button? */
		if ((tool = buttonAt(x, y)) != pressedTool) {
			// Releasing away from the pressed button pops it back up and changes nothing.
			releaseButton(pressedTool);
			pressedTool = -1;
			return;
		}
		pressedTool = -1;

		/* these buttons act immediately */
		if (tool == 0 || tool == 16) {
			// Tools 0 and 16 are one-shot commands: the button pops back up and the selected tool
			// stays as it was.
			releaseButton(tool);
			canvas.onCommand(tool);
			return;
		}

		/* restore the default button */
		releaseButton(selectedTool);

		/* make this the new default */
		selectedTool = tool;
		canvas.setTool(tool);

		/* display a window */
		if (selectedTool == 30) {
			// The dialog is owned by the top-level ancestor, which must be a Frame; its choice
			// returns through labelChosen to setAtomLabel.
			Component parent = this;
			while (parent.getParent() != null) {
				parent = parent.getParent();
			}
			new AtomLabelDialog((Frame) parent, this);
		}
	}

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    /**
     * Buttons sit on a 21-pixel grid with a 3-pixel margin and 18-pixel faces; the index is
     * 16·column + row. Example: (30,50) becomes (27,47), so column 1, row 2, giving 18.
     */
    private static int buttonAt(int x, int y)
		/* called to return the identity of the button underneath the mouse */ {
		/* the mouse is outside the button area */
		if (x < 3 || x > 44 || y < 3 || y > 317) {
			return -1;
		}
		x -= 3;
		y -= 3;

		/* gaps between buttons? */
		if (x % 21 > 17) {
			return -1;
		}
		if (y % 21 > 17) {
			return -1;
		}

		/* return the matrix index */
		return 16 * (x / 21) + (y / 21);
	}

    private void pressButton(int tool) {
        // This is the inverse of buttonAt: tool 18 clips to (23,44), 20×20. The whole image is
        // drawn, but the clip limits the change to that cell.
        int x = 21 * (tool / 16) + 2;
        int y = 21 * (tool % 16) + 2;
        graphics.setClip(x, y, 20, 20);
        graphics.drawImage(downImage, 0, 0, this);
        this.repaint();
    }

    private void releaseButton(int tool) {
        int x = 21 * (tool / 16) + 2;
        int y = 21 * (tool % 16) + 2;
        graphics.setClip(x, y, 20, 20);
        graphics.drawImage(upImage, 0, 0, this);
        this.repaint();
    }
}
