/*
 * Loads one image resource when constructed, waits until it has fully loaded, and records its
 * size. Painting fills the panel white and draws the image centred horizontally at y = 50. Below
 * it come two blocks of three centred red lines, and a smaller footer line sits near the bottom
 * edge. Each line is centred on its own as (panel width − string width) / 2.
 */
package app.dalvania;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;

import javax.swing.JPanel;

/**
 * Displays project information as an image and text.
 * 
 */
public final class AboutPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private Image aboutImage;
	private Dimension aboutDimension;

	/**
	 * Creates an instance of AboutPanel. Loads image from resources and
	 * initializes layout parameters.
	 */
	public AboutPanel() {
		// Toolkit.createImage loads asynchronously, so until the tracker reports completion
		// getWidth and getHeight can still return −1.
		MediaTracker mt = new MediaTracker(this);

		aboutImage = loadImage("/images/about.gif");
		mt.addImage(aboutImage, 0);

		try { mt.waitForAll(); }
		catch (InterruptedException ex) { }

		int aboutWidth = aboutImage.getWidth(this);
		int aboutHeight = aboutImage.getHeight(this);
		aboutDimension = new Dimension(aboutWidth,aboutHeight);
	}

	/**
	 * Paints image and text to panel.
	 * Overrides {@link javax.swing.JComponent#paintComponent(Graphics)}.
	 */
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension di = getSize();

		g.setColor(Color.white);
		g.fillRect(0,0,di.width,di.height);

		// Example: with a 600 px panel and a 200 px image, x = 200; a panel narrower than the
		// image gives a negative x and crops both sides evenly.
		int x = (di.width-aboutDimension.width)/2;
		int y = 50;
		g.drawImage(aboutImage,x,y,this);

		y = 150;
		g.setColor(new Color(0x9F0000));
		g.setFont(new Font("Helvetica",Font.PLAIN,14));
		String text = "WebReactions is a state-of-the-art chemical reaction search solution";
		// Widths come from the font currently set on g, so each line is measured after the font
		// change above.
		x = (di.width-g.getFontMetrics().stringWidth(text))/2;
		g.drawString(text,x,y);
		y += 20;
		text = "offering fast and easy-to-use reaction search through the internet.";
		x = (di.width-g.getFontMetrics().stringWidth(text))/2;
		g.drawString(text,x,y);
		y += 20;
		text = "It was built using 100% pure Java (client) and Java wrapped C++ (server).";
		x = (di.width-g.getFontMetrics().stringWidth(text))/2;
		g.drawString(text,x,y);

		// The extra 40 px separates the two blocks, putting the baselines at 150, 170, 190 and
		// then 230, 250, 270.
		y += 40;
		text = "The core of the system is the world's fastest reaction search engine";
		x = (di.width-g.getFontMetrics().stringWidth(text))/2;
		g.drawString(text,x,y);
		y += 20;
		text = "based on the reaction classification system of J. B. Hendrickson.";
		x = (di.width-g.getFontMetrics().stringWidth(text))/2;
		g.drawString(text,x,y);
		y += 20;
		text = "Technical design, search algorithms and implementation by J. Doe.";
		x = (di.width-g.getFontMetrics().stringWidth(text))/2;
		g.drawString(text,x,y);

		// The footer font is smaller, so its width must be measured after this call for the
		// centring to hold.
		g.setFont(new Font("Helvetica",Font.PLAIN,10));
		// The footer is anchored to the bottom rather than the top, so its baseline stays 8 px
		// above the lower edge when the panel is resized.
		y = di.height-8;
		text = "Client & Server © 1998-2014, John Doe (john.doe@mail.example)";
		x = (di.width-g.getFontMetrics().stringWidth(text))/2;
		g.drawString(text,x,y);
	}

	// loads image at resourcePath from jar-file.
	private Image loadImage(String resourcePath) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image img = null;
		// Reads the whole resource and closes it. On any exception the error is printed and null
		// is returned.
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
