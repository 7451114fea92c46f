/*
 * Lays out the editor with an ArrowCanvas in the centre and a ToolBar on the west, which is given
 * the same canvas so tool choices reach it; setModel and refresh pass straight through to the
 * canvas.
 */
package app.dalvania;

import java.awt.BorderLayout;

import javax.swing.JPanel;

//
//  EditorPanel displays the ArrowCanvas and the ToolBar
//
public final class EditorPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private ToolBar toolBar;
    private ArrowCanvas canvas;

    protected EditorPanel(Molecule model) {
        this.setBackground(AppUi.BACKGROUND);
        this.setLayout(new BorderLayout());
        // create the canvas
        canvas = new ArrowCanvas();
        // The model is set before the canvas is shown, because the canvas's paint method lays out
        // and draws the model directly.
        canvas.setModel(model);
        add(canvas, "Center");
        // create the toolbar
        toolBar = new ToolBar(canvas);
        add(toolBar, "West");
    }

    protected final void setModel(Molecule model) {
        canvas.setModel(model);
    }

    protected final void refresh() {
        // The canvas re-fits and rescales the molecule on its next paint.
        canvas.refresh();
    }
}
