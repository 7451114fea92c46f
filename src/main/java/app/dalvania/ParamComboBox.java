/*
 * Combo box for one query parameter that reports the chosen entry to the owning dialog, turning
 * its list position into a parameter value through a map set after construction.
 */
package app.dalvania;

import javax.swing.JComboBox;

final class ParamComboBox extends JComboBox {

	private static final long serialVersionUID = 1;
	private int index;
	private int[] valueMap;
	private ParamDialog owner;

	/***** Constructor *****/

	protected ParamComboBox(ParamDialog owner, int index) {
		super();
		this.owner = owner;
		this.index = index;
	}

	/***** Protected methods *****/

	protected final void setValueMap(int[] valueMap) {
		this.valueMap = valueMap;
	}

	@Override
	protected final void selectedItemChanged() {
		super.selectedItemChanged();
		// Until setValueMap runs, selections made while the box is filled and preset are not
		// reported.
		if (valueMap != null) {
			owner.setParamValue(index, valueMap[getSelectedIndex()]);
		}
	}
}
