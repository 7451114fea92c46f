package app.dalvania;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * Molecule model of the editor and of every view: atoms with element, charge, map number, mass,
 * flags and a float position read as int pixels, and bonds between two atoms with an order (1, 2,
 * 3; 9 wedge, 5 hashed). A reactant and a product model are linked as partners.
 */
public final class Molecule {

	/**
	 * The index is the atomic number, from 1 for H to 103 for Lr; parse starts at index 1.
	 */
	private static final String SYMBOLS[] = {"", "H", "He", "Li", "Be", "B", "C", "N", "O", "F",
		"Ne", "Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca", "Sc", "Ti", "V", "Cr", "Mn",
		"Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr", "Nb",
		"Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", "Sb", "Te", "I", "Xe", "Cs", "Ba", "La",
		"Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb", "Lu", "Hf", "Ta",
		"W", "Re", "Os", "Ir", "Pt", "Au", "Hg", "Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac",
		"Th", "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm", "Md", "No", "Lr"};
	/**
	 * The 256 atom slots that ArrowCanvas keeps, and four bonds an atom on average.
	 */
	protected static final int MAX_ATOMS = 256;
	private static final int MAX_BONDS = 1024;
	private static final Font FONT = new Font("Helvetica", Font.PLAIN, 12);
	private static final Font SMALL_FONT = new Font("Helvetica", Font.PLAIN, 9);

	private int atomCount, bondCount;
	private int[] atomicNo = new int[MAX_ATOMS], charge = new int[MAX_ATOMS],
		mapNo = new int[MAX_ATOMS], mass = new int[MAX_ATOMS], flags = new int[MAX_ATOMS];
	/**
	 * Positions stay float so that repeated rescaling in fitInto keeps its fractions; the int
	 * getters round on every read.
	 */
	private float[] atomX = new float[MAX_ATOMS], atomY = new float[MAX_ATOMS];
	private int[] bondAtom1 = new int[MAX_BONDS], bondAtom2 = new int[MAX_BONDS],
		bondOrder = new int[MAX_BONDS];
	private Molecule partner;

	/***** Constructor *****/

	protected Molecule() {
	}

	/***** Protected methods *****/

	/**
	 * Returns the atomic number of an element symbol, or 0 if the label is none.
	 */
	protected static int parse(String label) {
		// A null label throws here. Surrounding spaces and letter case are ignored, so " cl" gives
		// 17.
		label = label.trim();
		for (int i = 1; i < SYMBOLS.length; i++) {
			if (SYMBOLS[i].equalsIgnoreCase(label)) return i;
		}
		return 0;
	}

	protected final void setPartner(Molecule partner) {
		this.partner = partner;
	}

	protected final int getAtomCount() {
		return atomCount;
	}

	protected final int getBondCount() {
		return bondCount;
	}

	protected final int getAtomX(int atom) {
		return Math.round(atomX[atom]);
	}

	protected final int getAtomY(int atom) {
		return Math.round(atomY[atom]);
	}

	protected final void setAtomX(int atom, int x) {
		atomX[atom] = x;
	}

	protected final void setAtomY(int atom, int y) {
		atomY[atom] = y;
	}

	protected final int getAtomicNo(int atom) {
		return atomicNo[atom];
	}

	protected final void setAtomicNo(int atom, int value) {
		atomicNo[atom] = value;
	}

	protected final int getAtomCharge(int atom) {
		return charge[atom];
	}

	protected final void setAtomCharge(int atom, int value) {
		charge[atom] = value;
	}

	protected final int getAtomMapNo(int atom) {
		return mapNo[atom];
	}

	protected final void setAtomMapNo(int atom, int value) {
		mapNo[atom] = value;
	}

	protected final void setAtomMass(int atom, int value) {
		mass[atom] = value;
	}

	protected final int getAtomFlags(int atom) {
		return flags[atom];
	}

	protected final void setAtomFlags(int atom, int value) {
		flags[atom] = value;
	}

	/**
	 * which is 0 for the bond's first atom and 1 for its second.
	 */
	protected final int getBondAtom(int which, int bond) {
		// Any value of which other than 0 gives the second atom.
		return which == 0 ? bondAtom1[bond] : bondAtom2[bond];
	}

	protected final int getBondOrder(int bond) {
		return bondOrder[bond];
	}

	/**
	 * Returns the new carbon atom's index, or -1 when all slots are taken.
	 */
	protected final int addAtom(float x, float y) {
		if (atomCount == MAX_ATOMS) return -1;
		atomX[atomCount] = x;
		atomY[atomCount] = y;
		atomicNo[atomCount] = 6;
		// clear and eraseAt leave old values in the slots, so every field of a reused slot is
		// reset here.
		charge[atomCount] = mapNo[atomCount] = mass[atomCount] = flags[atomCount] = 0;
		return atomCount++;
	}

	/**
	 * A bond of an atom to itself, a repeated bond or one past the last slot is ignored.
	 */
	protected final void addBond(int atom1, int atom2, int order) {
		// The -1 that a full addAtom returns is ignored. A repeat is caught in either direction,
		// so (1, 0) after (0, 1) adds nothing.
		if (atom1 == atom2 || atom1 < 0 || atom2 < 0 || bondCount == MAX_BONDS
			|| bondBetween(atom1, atom2)) return;
		bondAtom1[bondCount] = atom1;
		bondAtom2[bondCount] = atom2;
		bondOrder[bondCount++] = order;
	}

	/**
	 * Returns the atom nearest to the point within 9 pixels, or -1.
	 */
	protected final int findAtom(int x, int y) {
		int found = -1;
		// Squared distances are compared, and 81 is 9 squared. With <= the later atom wins a tie.
		double best = 81;
		for (int i = 0; i < atomCount; i++) {
			double d = (atomX[i] - x) * (atomX[i] - x) + (atomY[i] - y) * (atomY[i] - y);
			if (d <= best) {
				best = d;
				found = i;
			}
		}
		return found;
	}

	/**
	 * Returns the bond nearest to the point within 5 pixels of its line, or -1.
	 */
	protected final int findBond(int x, int y) {
		int found = -1;
		// 25 is 5 squared. t is the point's projection onto the bond from 0 at the first atom to 1
		// at the second. A bond of zero length gives an infinite or NaN t and is never found.
		double best = 25;
		for (int b = 0; b < bondCount; b++) {
			double x1 = atomX[bondAtom1[b]], y1 = atomY[bondAtom1[b]];
			double dx = atomX[bondAtom2[b]] - x1, dy = atomY[bondAtom2[b]] - y1;
			double t = ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy);
			if (t < 0 || t > 1) continue;
			double ex = x1 + t * dx - x, ey = y1 + t * dy - y;
			if (ex * ex + ey * ey <= best) {
				best = ex * ex + ey * ey;
				found = b;
			}
		}
		return found;
	}

	/**
	 * The plain tool (order 1) steps single, double, triple and back to single; a stereo tool sets
	 * its order. Returns whether the bond changed.
	 */
	protected final boolean changeBond(int bond, int order) {
		if (order == 1) {
			// The cycle is 1, 2, 3, 1. A wedge or hashed bond clicked with the plain tool becomes
			// single.
			bondOrder[bond] = bondOrder[bond] == 1 ? 2 : bondOrder[bond] == 2 ? 3 : 1;
			return true;
		}
		if (bondOrder[bond] == order) return false;
		bondOrder[bond] = order;
		return true;
	}

	/**
	 * Adds a ring of size atoms: fused on the bond or spiro at the atom under the point, or else
	 * centred on it. An aromatic ring gets alternating double bonds.
	 */
	protected final boolean addRing(int x, int y, int size, boolean aromatic) {
		int[] ring = new int[size];
		// -1 marks a ring position that has no atom yet.
		Arrays.fill(ring, -1);
		double step = 2 * Math.PI / size, side = getBondLength();
		// Screen y grows downward, so -PI/2 points up. Half a step aside, the two top vertices sit
		// level and the top side is flat.
		double centreX = x, centreY = y, start = -Math.PI / 2 - step / 2;
		// An atom under the point takes precedence; a bond is only searched for when there is
		// none.
		int atom = findAtom(x, y), bond = atom == -1 ? findBond(x, y) : -1;
		if (atom != -1) {
			// Spiro: the ring points away from the atom's neighbours.
			double awayX = 0, awayY = 0;
			for (int i = 0; i < getBondCount(atom); i++) {
				int n = getNeighbor(atom, i);
				double d = Math.hypot(atomX[n] - atomX[atom], atomY[n] - atomY[atom]);
				awayX -= (atomX[n] - atomX[atom]) / d;
				awayY -= (atomY[n] - atomY[atom]) / d;
			}
			double d = Math.hypot(awayX, awayY);
			// With no neighbours, or neighbours that cancel out, d becomes -1 and awayY / d is +1,
			// so the centre goes straight down the screen from the atom.
			if (d < 0.01) {
				awayX = 0;
				awayY = d = -1;
			}
			// This is the circumradius side / (2 sin(PI / n)). A hexagon with side 30 gets radius
			// 30.
			double radius = side / (2 * Math.sin(step / 2));
			centreX = atomX[atom] + radius * awayX / d;
			centreY = atomY[atom] + radius * awayY / d;
			// The start angle is chosen so that vertex 0 lands on the atom itself, which ring[0]
			// already holds.
			start = Math.atan2(atomY[atom] - centreY, atomX[atom] - centreX);
			ring[0] = atom;
		} else if (bond != -1) {
			// Fused: the ring shares the bond and lies on the side away from the other neighbours.
			int a = bondAtom1[bond], b = bondAtom2[bond];
			// The side is taken from the shared bond, so the new ring matches it exactly rather
			// than the average length.
			side = Math.hypot(atomX[b] - atomX[a], atomY[b] - atomY[a]);
			double midX = (atomX[a] + atomX[b]) / 2, midY = (atomY[a] + atomY[b]) / 2;
			double normX = (atomY[a] - atomY[b]) / side, normY = (atomX[b] - atomX[a]) / side;
			// pull sums the signed distances from the bond line of both ends' neighbours. If
			// positive, they lie on the normal's side and the ring is flipped away. At 0 the
			// normal is kept.
			double pull = 0;
			for (int end : new int[] {a, b}) {
				for (int i = 0; i < getBondCount(end); i++) {
					int n = getNeighbor(end, i);
					pull += (atomX[n] - midX) * normX + (atomY[n] - midY) * normY;
				}
			}
			if (pull > 0) {
				normX = -normX;
				normY = -normY;
			}
			// This is the apothem side / (2 tan(PI / n)). A hexagon with side 30 gives 25.98.
			double apothem = side / (2 * Math.tan(step / 2));
			centreX = midX + apothem * normX;
			centreY = midY + apothem * normY;
			start = Math.atan2(atomY[a] - centreY, atomX[a] - centreX);
			double toB = Math.atan2(atomY[b] - centreY, atomX[b] - centreX) - start;
			// The step's sign is chosen so that vertex 1 falls on b, following a at vertex 0.
			if (Math.sin(toB) < 0) step = -step;
			ring[0] = a;
			ring[1] = b;
		}
		// Math.abs is used because the fused case may have made step negative. For the other cases
		// this is the same radius as above.
		double radius = side / (2 * Math.sin(Math.abs(step) / 2));
		boolean changed = false;
		for (int k = 0; k < size; k++) {
			if (ring[k] != -1) continue;
			float px = (float) (centreX + radius * Math.cos(start + k * step));
			float py = (float) (centreY + radius * Math.sin(start + k * step));
			// An existing atom within 9 pixels of a vertex is reused, so a ring drawn onto other
			// atoms joins them.
			ring[k] = findAtom(Math.round(px), Math.round(py));
			if (ring[k] == -1 && (ring[k] = addAtom(px, py)) == -1) return changed;
			changed = true;
		}
		for (int k = 0; k < size; k++) {
			int a = ring[k], b = ring[(k + 1) % size];
			// Double bonds go on odd edges and are skipped where either end already has one, so
			// fusing onto an aromatic ring never gives an atom two. A new six ring gets 3. A bond
			// already present keeps its order, since addBond ignores repeats.
			boolean twice = aromatic && k % 2 == 1 && !hasDoubleBond(a) && !hasDoubleBond(b);
			addBond(a, b, twice ? 2 : 1);
		}
		return changed;
	}

	/**
	 * Sets the element of the atom under the point, or places a new atom of it there.
	 */
	protected final boolean setElement(int x, int y, int element) {
		// 0 is what parse gives for an unknown label; it changes nothing.
		if (element < 1) return false;
		int atom = findAtom(x, y);
		if (atom == -1) atom = addAtom(x, y);
		if (atom == -1 || atomicNo[atom] == element) return false;
		atomicNo[atom] = element;
		return true;
	}

	/**
	 * Raises or lowers the charge of the atom under the point.
	 */
	protected final boolean changeCharge(int x, int y, boolean up) {
		int atom = findAtom(x, y);
		if (atom == -1) return false;
		charge[atom] += up ? 1 : -1;
		return true;
	}

	/**
	 * The eraser: removes the atom under the point with its bonds, or else the bond there.
	 */
	protected final boolean eraseAt(int x, int y) {
		int atom = findAtom(x, y);
		if (atom != -1) {
			// Bonds are walked backwards because removeBond shifts later bonds down, and a forward
			// walk would skip one.
			for (int b = bondCount - 1; b >= 0; b--) {
				if (bondAtom1[b] == atom || bondAtom2[b] == atom) removeBond(b);
			}
			// The atom's bonds are already gone, so closing the gap and renumbering the higher
			// atoms below leaves every bond on the same atoms.
			for (int[] values : new int[][] {atomicNo, charge, mapNo, mass, flags}) {
				System.arraycopy(values, atom + 1, values, atom, atomCount - atom - 1);
			}
			System.arraycopy(atomX, atom + 1, atomX, atom, atomCount - atom - 1);
			System.arraycopy(atomY, atom + 1, atomY, atom, atomCount - atom - 1);
			atomCount--;
			for (int b = 0; b < bondCount; b++) {
				if (bondAtom1[b] > atom) bondAtom1[b]--;
				if (bondAtom2[b] > atom) bondAtom2[b]--;
			}
			return true;
		}
		int bond = findBond(x, y);
		if (bond == -1) return false;
		removeBond(bond);
		return true;
	}

	protected final boolean clear() {
		boolean changed = atomCount > 0;
		// Only the counts are reset; addAtom and addBond overwrite the old slot values on reuse.
		atomCount = bondCount = 0;
		return changed;
	}

	/**
	 * Copies atoms and bonds into target; target keeps its own partner.
	 */
	protected final void copyTo(Molecule target) {
		// The int arrays are copied over all their slots, while positions are copied only up to
		// atomCount. Every instance has the same array sizes.
		for (int[][] values : new int[][][] {{atomicNo, target.atomicNo}, {charge, target.charge},
			{mapNo, target.mapNo}, {mass, target.mass}, {flags, target.flags}, {bondAtom1,
			target.bondAtom1}, {bondAtom2, target.bondAtom2}, {bondOrder, target.bondOrder}}) {
			System.arraycopy(values[0], 0, values[1], 0, values[0].length);
		}
		System.arraycopy(atomX, 0, target.atomX, 0, atomCount);
		System.arraycopy(atomY, 0, target.atomY, 0, atomCount);
		target.atomCount = atomCount;
		target.bondCount = bondCount;
	}

	/**
	 * Makes snapshot hold this model, so that an undo before any edit restores it.
	 */
	protected final void prepareUndo(Molecule snapshot) {
		copyTo(snapshot);
	}

	/**
	 * Returns the average bond length, or 30 with no bonds.
	 */
	protected final double getBondLength() {
		if (bondCount == 0) return 30;
		double sum = 0;
		for (int b = 0; b < bondCount; b++) {
			sum += Math.hypot(atomX[bondAtom2[b]] - atomX[bondAtom1[b]],
				atomY[bondAtom2[b]] - atomY[bondAtom1[b]]);
		}
		return sum / bondCount;
	}

	/**
	 * Returns the direction from atom a to atom b, with x from its sine and y from its cosine.
	 */
	protected final double getAngle(int a, int b) {
		// The arguments are (dx, dy), so 0 points down the screen and PI/2 points right.
		return Math.atan2(atomX[b] - atomX[a], atomY[b] - atomY[a]);
	}

	protected final int getBondCount(int atom) {
		int count = 0;
		for (int b = 0; b < bondCount; b++) {
			if (bondAtom1[b] == atom || bondAtom2[b] == atom) count++;
		}
		return count;
	}

	/**
	 * Returns the atom at the other end of the atom's index-th bond.
	 */
	protected final int getNeighbor(int atom, int index) {
		for (int b = 0; b < bondCount; b++) {
			// && only decrements index for a bond touching the atom. An index at or above the
			// atom's bond count gives -1.
			if (bondAtom1[b] == atom && index-- == 0) return bondAtom2[b];
			if (bondAtom2[b] == atom && index-- == 0) return bondAtom1[b];
		}
		return -1;
	}

	/**
	 * Clears every atom's flags and drops the map numbers that the partner no longer carries.
	 */
	protected final void reset() {
		for (int i = 0; i < atomCount; i++) {
			flags[i] = 0;
			boolean kept = false;
			// With no partner nothing is kept, so every map number is cleared.
			for (int j = 0; partner != null && j < partner.atomCount; j++) {
				kept |= partner.mapNo[j] == mapNo[i];
			}
			if (!kept) mapNo[i] = 0;
		}
	}

	/**
	 * With rescale, scales to a 30-pixel bond (with fill, or when that is too large, as large as
	 * the box allows) and centres in the box; without, moves back into the box what left it.
	 */
	protected final void fitInto(int x, int y, int width, int height, boolean rescale, boolean fill) {
		if (atomCount == 0) return;
		float minX = atomX[0], maxX = atomX[0], minY = atomY[0], maxY = atomY[0];
		for (int i = 1; i < atomCount; i++) {
			minX = Math.min(minX, atomX[i]);
			maxX = Math.max(maxX, atomX[i]);
			minY = Math.min(minY, atomY[i]);
			maxY = Math.max(maxY, atomY[i]);
		}
		// The margin is 20, or a quarter of the smaller side for small boxes: 60 by 40 gives 10.
		int margin = Math.min(20, Math.min(width, height) / 4);
		double left = x + margin, right = x + width - margin;
		double top = y + margin, bottom = y + height - margin;
		if (rescale) {
			double scale = 30 / getBondLength();
			// A single atom or a straight row divides by zero. A fit that is infinite, not
			// positive or NaN is then ignored by the test below. For three atoms 20 apart in a 400
			// by 200 box, fit is 360 / 40 = 9.
			double fit = Math.min((right - left) / (maxX - minX), (bottom - top) / (maxY - minY));
			if ((fill || fit < scale) && fit > 0 && !Double.isInfinite(fit)) scale = fit;
			double fromX = (minX + maxX) / 2, fromY = (minY + maxY) / 2;
			for (int i = 0; i < atomCount; i++) {
				atomX[i] = (float) ((left + right) / 2 + (atomX[i] - fromX) * scale);
				atomY[i] = (float) ((top + bottom) / 2 + (atomY[i] - fromY) * scale);
			}
		} else {
			// The box is left only as far as needed, and a move to the left never pushes the left
			// edge past the margin. With the right edge at 500 and the limit at 380, dx is -120.
			double dx = minX < left ? left - minX : maxX > right ? Math.max(right - maxX, left - minX) : 0;
			double dy = minY < top ? top - minY : maxY > bottom ? Math.max(bottom - maxY, top - minY) : 0;
			for (int i = 0; i < atomCount; i++) {
				atomX[i] += dx;
				atomY[i] += dy;
			}
		}
	}

	/**
	 * Draws bonds, then flagged atoms in their flag's colour (256 blue, 512 red, 768 both; hit atoms
	 * outside the match grey), symbols of non-carbon and lone atoms, charges and map numbers.
	 */
	protected final void draw(Graphics g) {
		g.setColor(Color.black);
		for (int b = 0; b < bondCount; b++) {
			drawBond(g, getAtomX(bondAtom1[b]), getAtomY(bondAtom1[b]),
				getAtomX(bondAtom2[b]), getAtomY(bondAtom2[b]), bondOrder[b]);
		}
		for (int i = 0; i < atomCount; i++) {
			int x = getAtomX(i), y = getAtomY(i);
			if (flags[i] != 0) {
				// 256 is blue, 0x400 and above light grey, and any other flag, such as 512 or 768,
				// red. A 768 atom gets its left half painted blue over the red.
				g.setColor(flags[i] == 256 ? Color.blue : flags[i] >= 0x400 ? Color.lightGray : Color.red);
				g.fillOval(x - 7, y - 7, 14, 14);
				if (flags[i] == 768) {
					g.setColor(Color.blue);
					g.fillArc(x - 7, y - 7, 14, 14, 90, 180);
				}
			}
			g.setFont(FONT);
			FontMetrics fm = g.getFontMetrics();
			// Carbon with bonds stays unlabelled. The modulo keeps atomic numbers from 104 up
			// inside the table.
			String label = atomicNo[i] != 6 || getBondCount(i) == 0 ? SYMBOLS[atomicNo[i] % SYMBOLS.length] : "";
			int w = fm.stringWidth(label);
			// The background patch hides bond lines behind the label. It is skipped on flagged
			// atoms so their disc stays visible.
			if (label.length() > 0 && flags[i] == 0) {
				g.setColor(AppUi.BACKGROUND);
				g.fillRect(x - w / 2 - 1, y - fm.getAscent() / 2 - 1, w + 2, fm.getAscent() + 2);
			}
			g.setColor(Color.black);
			g.drawString(label, x - w / 2, y + fm.getAscent() / 2 - 1);
			g.setFont(SMALL_FONT);
			if (charge[i] != 0) {
				String sign = charge[i] > 0 ? "+" : "-";
				int n = Math.abs(charge[i]);
				// A charge of 1 shows as "+", 2 as "2+", -3 as "3-".
				g.drawString(n == 1 ? sign : n + sign, x + w / 2 + 1, y - 4);
			}
			if (mapNo[i] > 0) {
				g.setColor(new Color(0, 128, 0));
				g.drawString(String.valueOf(mapNo[i]), x + w / 2 + 1, y + 12);
				g.setColor(Color.black);
			}
		}
	}

	/***** Private methods *****/

	private static void drawBond(Graphics g, int x1, int y1, int x2, int y2, int order) {
		// The minimum of 1 keeps the normal finite for atoms drawn on the same pixel.
		double length = Math.max(1, Math.hypot(x2 - x1, y2 - y1));
		double nx = (y1 - y2) / length, ny = (x2 - x1) / length;
		switch (order) {
		case 9: //wedge, widening toward the second atom
			g.fillPolygon(new int[] {x1, (int) (x2 + 3 * nx), (int) (x2 - 3 * nx)},
				new int[] {y1, (int) (y2 + 3 * ny), (int) (y2 - 3 * ny)}, 3);
			break;
		case 5: //hashed
			for (int i = 1; i <= 6; i++) {
				// Each hash line is 6 * f pixels wide, from 1 pixel near the first atom to 6 at
				// the second.
				double f = i / 6.0, px = x1 + f * (x2 - x1), py = y1 + f * (y2 - y1);
				g.drawLine((int) (px + 3 * f * nx), (int) (py + 3 * f * ny),
					(int) (px - 3 * f * nx), (int) (py - 3 * f * ny));
			}
			break;
		case 2:
		case 3:
			// Parallel lines 4 pixels apart for a double bond, 6 around the middle one for a triple.
			double offset = order == 2 ? 2 : 3;
			for (int s = -1; s <= 1; s += 2) {
				int ox = (int) Math.round(s * offset * nx), oy = (int) Math.round(s * offset * ny);
				g.drawLine(x1 + ox, y1 + oy, x2 + ox, y2 + oy);
			}
			// A triple bond falls through to also draw the centre line.
			if (order == 2) break;
		// Order 1 and any order not named above are drawn as a single line.
		default:
			g.drawLine(x1, y1, x2, y2);
		}
	}

	private boolean bondBetween(int atom1, int atom2) {
		for (int b = 0; b < bondCount; b++) {
			if ((bondAtom1[b] == atom1 && bondAtom2[b] == atom2)
				|| (bondAtom1[b] == atom2 && bondAtom2[b] == atom1)) return true;
		}
		return false;
	}

	private boolean hasDoubleBond(int atom) {
		for (int b = 0; b < bondCount; b++) {
			if (bondOrder[b] == 2 && (bondAtom1[b] == atom || bondAtom2[b] == atom)) return true;
		}
		return false;
	}

	private void removeBond(int bond) {
		// Decrementing first makes bondCount - bond the number of bonds after the removed one.
		bondCount--;
		System.arraycopy(bondAtom1, bond + 1, bondAtom1, bond, bondCount - bond);
		System.arraycopy(bondAtom2, bond + 1, bondAtom2, bond, bondCount - bond);
		System.arraycopy(bondOrder, bond + 1, bondOrder, bond, bondCount - bond);
	}
}
