/*
 * Shows a message in a modal box centred on the given frame, with a single OK button that disposes
 * it. Because the constructor itself makes the modal dialog visible, creating one blocks the
 * caller until the user presses OK.
 */
package app.dalvania;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ErrorDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1;
	private JLabel messageLabel;

	/***** Constructor *****/

	protected ErrorDialog(Frame frame, String message) {
		super(frame, true); //create as modal dialog box

		//message
		messageLabel = new JLabel(message);
		getContentPane().add(messageLabel, BorderLayout.CENTER);

		//button
		JPanel panel = new JPanel();
		JButton OKButton = new JButton("OK");
		OKButton.addActionListener(this);
		panel.add(OKButton);
		getContentPane().add(panel, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(frame);
		// Must come last: the dialog is packed and placed first, and for a modal dialog this call
		// does not return until it is closed.
		setVisible(true);
	}

	/***** Listener methods *****/

	@Override
	public final void actionPerformed(ActionEvent evt) {
		dispose(); //close modal dialog
	}
}
