package app.dalvania;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog to choose an atom label with the keyboard.
 * 
 */
public final class AtomLabelDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JTextField tf;
	private AtomLabelListener l;

	/**
	 * Creates an instance of AtomLabelDialog, displays it and waits for
	 * user to enter, choose or cancel.
	 * Parent frame must be specified to locate dialog correctly.
	 * @param parent <code>Frame</code> to be used as parent
	 * @param l AtomLabelListener notified about user choice
	 */
	protected AtomLabelDialog(Frame parent, AtomLabelListener l) {
		// The dialog is modal, so setVisible at the end of the constructor blocks until the dialog
		// is disposed.
		super(parent,true);	// modal
		this.l = l;
		tf = new JTextField(4);
		// Pressing Enter in the field submits, the same as OK.
		tf.addActionListener(this);

		JPanel p1 = new JPanel();
		p1.add(new Label("Atom Label:"));
		p1.add(tf);

		JPanel p2 = new JPanel();
		JButton cb = new JButton("Cancel");
		JButton ok = new JButton("OK");

		cb.addActionListener(this);
		ok.addActionListener(this);
		p2.add(cb);
		p2.add(ok);

		getContentPane().add(p1,BorderLayout.CENTER);
		getContentPane().add(p2,BorderLayout.SOUTH);
		// Makes OK the default button for Enter.
		getRootPane().setDefaultButton(ok);
		
		pack();
		setLocationRelativeTo(parent);

		setVisible(true);
	}

	/**
	 * Handles user choice.
	 */
	@Override
	public final void actionPerformed(ActionEvent ev) {
		if (ev.getSource() instanceof JTextField) {
			submit();
			return;
		}
		if (ev.getActionCommand()=="Cancel") {
			// Cancel closes the dialog without telling the listener.
			dispose();
			return;
		}
		if (ev.getActionCommand()=="OK") {
			submit();
			return;
		}
	}

	// if valid: notifies listener, closes dialog
	private void submit() {
		int i = Molecule.parse(tf.getText());
		// A parse result of 0 counts as invalid, and the dialog stays open for another try.
		if (i == 0)
			return;
		l.labelChosen(i);
		dispose();
	}
}
