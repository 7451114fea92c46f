/*
 * Check box tied to one query parameter index; every change of state is passed to the owning
 * dialog as value 1 when checked and 0 when not.
 */
package app.dalvania;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;

final class ParamCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1;
	private int index;
	private ParamDialog owner;

	/***** Constructor *****/

	protected ParamCheckBox(ParamDialog owner, String label, boolean state, int index) {
		super(label, state);
		this.owner = owner;
		this.index = index;
	}

	/***** Protected methods *****/

	@Override
	protected final void fireItemStateChanged(ItemEvent e) {
		super.fireItemStateChanged(e);
		if (owner != null) owner.setParamValue(index, isSelected() ? 1 : 0);
	}
}
