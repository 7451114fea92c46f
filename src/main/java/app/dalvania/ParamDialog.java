/*
 * Builds a modal dialog with one control for each query parameter that belongs to a given atom of
 * a given molecule, and forwards every change to the reaction editor. Type 1 parameters get a
 * check box; types 2 and 3 get a label and a combo box. Close disposes the dialog and repaints the
 * editor.
 */
package app.dalvania;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import re.C_QueryResult;

public final class ParamDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1;
	private ReactionEditor canvas;

	/***** Constructor *****/

	protected ParamDialog(Component parent, ReactionEditor canvas, C_QueryResult query, int mol, int atom) {
		super((Frame)parent, true); //create as modal dialog box
		this.canvas = canvas;

		//parameters
		JPanel panel = new JPanel();
		// Counts one cell per check box and two per label and combo pair; since GridLayout derives
		// the columns when rows is non-zero, this gives one row per component, e.g. one check box
		// and one combo make three rows.
		int paramCount = 0; //rows needed for this atom's parameters
		for (int j = 0; j < query.queryParams.length; j++) {
			if (query.queryParams[j].mol == mol
				&& query.queryParams[j].atom == atom) {
				paramCount += query.queryParams[j].paramType == 1 ? 1 : 2;
			}
		}
		panel.setLayout(new GridLayout(paramCount, 2));
		for (int j = 0; j < query.queryParams.length; j++) {
			if (query.queryParams[j].mol == mol
				&& query.queryParams[j].atom == atom) {
				switch (query.queryParams[j].paramType) {
				case 1:
					ParamCheckBox checkbox = new ParamCheckBox(this,
						query.queryParams[j].paramText[0],
						query.queryParams[j].value == 1, j);
					panel.add(checkbox);
					break;
				case 2: //changing group
					{
					int combocount = 0;
					// indexMap turns a parameter value (a position in paramText) into the combo
					// position it shows at, and valueMap turns a combo position back. Empty texts
					// are skipped: texts "a", "", "b" give items a and b, indexMap {0, 1, 1} and
					// valueMap {0, 2}, so stored value 2 selects entry 1. Both hold nine entries.
					int[] indexMap = new int[9];
					int[] valueMap = new int[9];

					panel.add(new Label("changing group:"));
					ParamComboBox combo = new ParamComboBox(this, j);
					for (int k = 0; k < query.queryParams[j].paramText.length; k++) {
						indexMap[k] = combocount;
						if (query.queryParams[j].paramText[k].length() > 0) {
							combo.addItem(query.queryParams[j].paramText[k]);
							valueMap[combocount++] = k;
						}
					}
					// Presets the stored value before the map is set, so this selection is not
					// sent back as a change.
					combo.setSelectedIndex(indexMap[query.queryParams[j].value]);
					combo.setValueMap(valueMap);
					panel.add(combo);
					}
					break;
				case 3: //retained functionality
					{
					int combocount = 0;
					// Same mapping as for the changing group; only the label differs.
					int[] indexMap = new int[9];
					int[] valueMap = new int[9];

					panel.add(new Label("retained functionality:"));
					ParamComboBox combo = new ParamComboBox(this, j);
					for (int k = 0; k < query.queryParams[j].paramText.length; k++) {
						indexMap[k] = combocount;
						if (query.queryParams[j].paramText[k].length() > 0) {
							combo.addItem(query.queryParams[j].paramText[k]);
							valueMap[combocount++] = k;
						}
					}
					combo.setSelectedIndex(indexMap[query.queryParams[j].value]);
					combo.setValueMap(valueMap);
					panel.add(combo);
					}
					break;
				default:
					break;
				}
			}
		}
		getContentPane().add(panel, BorderLayout.CENTER);

		//button
		panel = new JPanel();
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		panel.add(closeButton);
		getContentPane().add(panel, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(this.canvas);
		setVisible(true);
	}

	/***** Event handling *****/

	@Override
	public final void actionPerformed(ActionEvent evt) {
		dispose(); //close modal dialog
		canvas.repaint();
	}

	/***** Public methods *****/

	public final void setParamValue(int paramNo, int value) {
		// Controls pass the parameter's index in query.queryParams, not its row in the dialog.
		canvas.setParamValue(paramNo, value);
	}
}
