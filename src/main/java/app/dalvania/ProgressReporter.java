package app.dalvania;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;

import javax.swing.JPanel;

//
//  ProgressReporter is an object that displays text messages
//    Also accessible through the getInstance function
//
public final class ProgressReporter extends JPanel {
    private static final long serialVersionUID = 1L;

    // single instance of this object
    private static ProgressReporter instance = null;

    // text display caption
    private String text;
    private Label label;

    /**
     * Created on the first call and reused after; there is no locking.
     */
    protected static ProgressReporter getInstance()
    // accessor function for the single instance of this object
    {
        if (instance == null) {
            instance = new ProgressReporter();
        }
        return instance;
    }

    private ProgressReporter()
    // private constructor - only this class can create progress handler objects
    // creates the text display area
    {
        this.setLayout(new BorderLayout());
        label = new Label("", Label.CENTER);
        label.setFont(new Font("Helvetica", Font.PLAIN, 12));
        // green text on a dark blue background
        label.setBackground(new Color(45, 73, 136));
        label.setForeground(Color.green);
        this.add(label, "Center");
    }

    protected final void showMessage(String text)
    // displays a typical progress message in green
    {
        label.setForeground(Color.green);
        label.setText(text);
        // Only progress messages are stored, so redisplay brings back the last one after a
        // warning.
        this.text = text;
    }

    protected final void redisplay()
    // displays a typical progress message in green that's already been set
    {
        label.setForeground(Color.green);
        label.setText(text);
    }

    protected final void showWarning(String text)
    // displays a warning message in orange
    {
        label.setForeground(Color.orange);
        label.setText(text);
    }
}
