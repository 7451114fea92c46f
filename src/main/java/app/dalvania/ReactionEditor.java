/*
 * Runs the atom mapping step of a query, then lets the user adjust query parameters. While
 * mapping, findNextMatch walks reactant atoms in order and stops at each unmapped one with an
 * unmapped product atom of the same element; clicking such a product atom gives both atoms the
 * lowest free map number and moves on. When no reactant atom is left, finished is set and the
 * results panel's runQuery is called. After that, setQuery flags atoms that carry parameters,
 * hovering highlights them and a click opens a ParamDialog; parameter and yield changes go to the
 * server session first.
 */
package app.dalvania;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import re.C_QueryResult;

public final class ReactionEditor extends ReactionCanvas implements ActionListener,
							MouseListener, MouseMotionListener, YieldListener {

	private static final long serialVersionUID = 1;
	private ResultsPanel searchPanel;
	private boolean finished;
	private C_QueryResult query;
	private int matchIndex, hoverAtom;
	private int hoverSide, hoverIndex;

	/***** Constructor *****/

	protected ReactionEditor(ResultsPanel searchPanel) {
		super();
		this.searchPanel = searchPanel;

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/***** Protected methods *****/

	@Override
	protected final void setReaction(ReactionData reactionData) {
		// matchIndex starts at -1 so the first increment in findNextMatch lands on atom 0; hover
		// marks and any old query are dropped with the old reaction.
		hoverAtom = -1;
		hoverIndex = -1;
		matchIndex = -1;
		query = null;
		super.setReaction(reactionData);
	}

	protected final void setQuery(C_QueryResult query) {
		this.query = query;
		// Flags each atom named by a parameter: 512 for types 1 and 2, 256 for type 3 and 768 for
		// any other; entries with mol -1 flag nothing. mouseMoved treats any non-zero flag as
		// hoverable.
		for (int i = 0; i < this.query.queryParams.length; i++) {
			int mol = this.query.queryParams[i].mol;
			int atom = this.query.queryParams[i].atom;
			if (mol != -1) {
				switch (this.query.queryParams[i].paramType) {
				case 1:
				case 2:
					reaction.molecules[mol].setAtomFlags(atom, 512);
					break;
				case 3:
					reaction.molecules[mol].setAtomFlags(atom, 256);
					break;
				default:
					reaction.molecules[mol].setAtomFlags(atom, 768);
					break;
				}
			}
		}
	}

	protected final boolean advanceSearch() {
		// finished is cleared first so the result tells whether findNextMatch stopped on a match
		// (true) or ran out of atoms and called runQuery (false).
		finished = false;
		findNextMatch();
		return !finished;
	}

	/***** Event handling *****/

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Circles the current reactant atom with a 16-pixel red XOR fill centred on it, then
		// resets the paint mode so later drawing is normal; the product atom under the pointer and
		// a hovered flagged atom are marked the same way below.
		if (matchIndex != -1) {
			g.setXORMode(Color.red);
			g.fillOval(reaction.molecules[0].getAtomX(matchIndex) - 8,
				   reaction.molecules[0].getAtomY(matchIndex) - 8, 16, 16);
			g.setPaintMode();
		}
		if (hoverAtom != -1) {
			g.setXORMode(Color.red);
			g.fillOval(reaction.molecules[1].getAtomX(hoverAtom) - 8,
				  reaction.molecules[1].getAtomY(hoverAtom) - 8, 16, 16);
			g.setPaintMode();
		}
		if (hoverIndex != -1) {
			int xPos = reaction.molecules[hoverSide].getAtomX(hoverIndex);
			int yPos = reaction.molecules[hoverSide].getAtomY(hoverIndex);
			g.setColor(Color.lightGray);
			g.fill3DRect(xPos - 8, yPos - 8, 16, 16, true);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		// Skips to the next reactant atom only while a match is shown; once mapping ends
		// matchIndex is -1 and this does nothing.
		if (matchIndex != -1) findNextMatch();
	}

	//called by the yield slider with its new value
	@Override
	public final void valueChanged(int sliderValue) {
		// The status line and results index are refreshed only when the session accepts the value.
		if (!ServerSession.getInstance().setParam(-1, sliderValue)) return;
		updateStatus();
		searchPanel.resetIndex();
	}

	public final void setParamValue(int paramNo, int value) {
		if (!ServerSession.getInstance().setParam(paramNo, value)) return;
		// The local copy changes only after the session accepts it, and is stored as a short.
		query.queryParams[paramNo].value = (short)value;
		updateStatus();
		searchPanel.resetIndex();
	}

	@Override
	public final void mousePressed(MouseEvent evt) {
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
	}

	/**
	 * After mapping, a click on a flagged atom opens its parameter dialog and hoverIndex is
	 * cleared once the modal dialog returns; during mapping, a click pairs the product atom under
	 * the pointer with the current reactant atom.
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		if (finished) {
			if (hoverIndex != -1) {
				Component ancestor = this;
				while (ancestor.getParent() != null) ancestor = ancestor.getParent();
				new ParamDialog(ancestor, this, query, hoverSide, hoverIndex);
				hoverIndex = -1;
			}
		} else {
			int mouseXPos = evt.getX();
			int mouseYPos = evt.getY();

			int index;
			if ((index = reaction.molecules[1].findAtom(mouseXPos, mouseYPos)) == -1) return;
			// Only an unmapped product atom of the same element as the current reactant atom can
			// be paired; mouseMoved applies the same test for its highlight.
			if (reaction.molecules[1].getAtomMapNo(index) != 0
				|| reaction.molecules[1].getAtomicNo(index) != reaction.molecules[0].getAtomicNo(matchIndex)) return; //no match

			//otherwise we have the two atoms that match
			int tag = 1;

			//find the lowest map number not yet used in the reactants
			boolean inUse;
			// Tries tags upward from 1 until one is unused in the reactants: with 1 and 2 in use,
			// it tries 1, 2, then 3 and stops; it stops raising the tag at 256.
			do {
				inUse = false;
				for (int atom = 0; atom < reaction.molecules[0].getAtomCount(); atom++) {
					if (tag == reaction.molecules[0].getAtomMapNo(atom)) {
						inUse = true;
						break;
					}
				}
				if (inUse) tag++;
			} while (inUse && tag < 256);

			reaction.molecules[0].setAtomMapNo(matchIndex, tag);
			reaction.molecules[1].setAtomMapNo(index, tag);
			// The product atom just mapped no longer qualifies, so its highlight is dropped before
			// moving on.
			hoverAtom = -1;

		    findNextMatch();
		}
	}
	@Override
	public final void mouseEntered(MouseEvent evt) {
	}
	@Override
	public final void mouseExited(MouseEvent evt) {
	}

	@Override
	public final void mouseDragged(MouseEvent evt) {
	}

	@Override
	public final void mouseMoved(MouseEvent evt) {
		int mouseXPos = evt.getX();
		int mouseYPos = evt.getY();

		int index = reaction.molecules[1].findAtom(mouseXPos, mouseYPos);
		// After mapping, a product atom under the pointer wins over a reactant atom, and atoms
		// with no flags count as none; repaint happens only when the hovered atom or side changes.
		if (finished) {
			int side;
			if (index != -1) {
				side = 1;
				if (reaction.molecules[1].getAtomFlags(index) == 0) index = -1;
			} else {
				side = 0;
				if ((index = reaction.molecules[0].findAtom(mouseXPos, mouseYPos)) != -1) {
					if (reaction.molecules[0].getAtomFlags(index) == 0) index = -1;
				}
			}
			if (hoverIndex != index || hoverSide != side) {
				hoverSide = side;
				hoverIndex = index;
				repaint();
			}
		} else {
			if (index != -1) {
				if (reaction.molecules[1].getAtomMapNo(index) != 0
					|| reaction.molecules[1].getAtomicNo(index) != reaction.molecules[0].getAtomicNo(matchIndex))
				{
					index = -1;
				}
			}
			if (hoverAtom != index) {
				hoverAtom = index;
				repaint();
			}
		}
	}

	/***** Private methods *****/

	private void findNextMatch() {
		int atomCount0 = reaction.molecules[0].getAtomCount();
		int atomCount1 = reaction.molecules[1].getAtomCount();

		matchIndex++;
		// Scans from the atom after the last match, so each reactant atom is offered once per
		// pass; e.g. an unmapped carbon with no unmapped product carbon is skipped.
		while (matchIndex < atomCount0) {
			if (reaction.molecules[0].getAtomMapNo(matchIndex) == 0) { //is it not labelled already?
				int atomicNo = reaction.molecules[0].getAtomicNo(matchIndex);
				for (int i = 0; i < atomCount1; i++) {
					if (reaction.molecules[1].getAtomMapNo(i) == 0 //label
						&& reaction.molecules[1].getAtomicNo(i) == atomicNo)
					{
						repaint();
						return; //a match
					}
				}
			}
			matchIndex++;
		}
		// No reactant atom is left to pair, so the highlight is cleared and the results panel is
		// told to run the query.
		finished = true;
		matchIndex = -1; //so nothing's marked
		repaint();

		//trigger so panel knows the current search is complete
		searchPanel.runQuery();
	}

	/**
	 * Needs a query set by setQuery, since its hit, reaction and database counts build the
	 * message.
	 */
	protected final void updateStatus() {
		setMessage(query.noOfHits + " matching reactions"
			+ " out of " + query.noOfReactions + " reactions in "
			+ query.noOfDatabases + " database(s)");
	}
}
