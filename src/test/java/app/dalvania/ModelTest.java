/*
 * Builds Molecule objects directly, with no window, and checks the model rules through their
 * numbers: refused bonds and atoms, bond order steps, label parsing, map number pruning against a
 * partner, fitting into a box and the angle convention.
 */
package app.dalvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the molecule model that the editor and the search rest on.
 */
public class ModelTest {

	/**
	 * Atoms 20 pixels apart on the x axis, each bonded to the one before.
	 */
	private static Molecule chain(int atoms) {
		Molecule m = new Molecule();
		for (int i = 0; i < atoms; i++) {
			m.addAtom(20 * i, 0);
			if (i > 0) m.addBond(i - 1, i, 1);
		}
		return m;
	}

	@Test
	public void bondsToItselfOrRepeatedAreIgnoredAndAFullModelRefusesAtoms() {
		Molecule m = chain(2);
		// Bond 1-0 repeats 0-1 and 1-1 bonds an atom to itself, so the count stays 1.
		m.addBond(1, 0, 1);
		m.addBond(1, 1, 1);
		assertEquals(1, m.getBondCount());
		while (m.getAtomCount() < 256) m.addAtom(0, 0);
		assertEquals(-1, m.addAtom(0, 0));
	}

	@Test
	public void plainToolStepsTheBondOrderAndAStereoToolSetsIt() {
		Molecule m = chain(2);
		int[] steps = {2, 3, 1};
		for (int order : steps) {
			assertTrue(m.changeBond(0, 1));
			assertEquals(order, m.getBondOrder(0));
		}
		assertTrue(m.changeBond(0, 9));
		assertFalse(m.changeBond(0, 9));
		// From order 9 the plain tool's step falls through to single.
		assertTrue(m.changeBond(0, 1));
		assertEquals(1, m.getBondOrder(0));
	}

	@Test
	public void labelsParseToAtomicNumbersAndUnknownOnesToZero() {
		assertEquals(17, Molecule.parse(" cl"));
		assertEquals(6, Molecule.parse("C"));
		assertEquals(0, Molecule.parse("Xx"));
		// The search starts at index 1, so an empty label matches no symbol.
		assertEquals(0, Molecule.parse(""));
	}

	@Test
	public void resetClearsFlagsAndDropsMapNumbersThePartnerLost() {
		Molecule reactant = chain(2), product = chain(1);
		reactant.setPartner(product);
		reactant.setAtomMapNo(0, 1);
		reactant.setAtomMapNo(1, 2);
		reactant.setAtomFlags(0, 512);
		product.setAtomMapNo(0, 2);
		// Map number 1 is missing from the product and is dropped; 2 is kept.
		reactant.reset();
		assertEquals(0, reactant.getAtomMapNo(0));
		assertEquals(2, reactant.getAtomMapNo(1));
		assertEquals(0, reactant.getAtomFlags(0));
	}

	@Test
	public void fitIntoRescalesToThe30PixelBondOrFillsOrMovesBackIntoTheBox() {
		Molecule m = chain(3);
		// The margin is 20, so x spans 20 to 380; all atoms share one y, so the height fit is
		// infinite and the width fit, 360 / 40 = 9, sets the scale.
		m.fitInto(0, 0, 400, 200, true, true);
		assertEquals(20, m.getAtomX(0));
		assertEquals(380, m.getAtomX(2));
		// Without fill the 30-pixel scale, 30 / 180, is below the fit of 1 and is kept: atoms at
		// 170, 200, 230.
		m.fitInto(0, 0, 400, 200, true, false);
		assertEquals(30, m.getBondLength(), 0.01);
		assertEquals(200, m.getAtomX(1));
		m.setAtomX(2, 500);
		// maxX 500 is past 380, so dx = max(380 - 500, 20 - 170) = -120, moving atoms to 50, 80,
		// 380.
		m.fitInto(0, 0, 400, 200, false, false);
		assertEquals(380, m.getAtomX(2));
		assertEquals(300, m.getAtomX(2) - m.getAtomX(1));
	}

	@Test
	public void anglePointsWithItsSineAlongXAndItsCosineAlongY() {
		Molecule m = new Molecule();
		m.addAtom(0, 0);
		m.addAtom(0, 30);
		m.addAtom(30, 0);
		assertEquals(0, m.getAngle(0, 1), 1e-9);
		assertEquals(Math.PI / 2, m.getAngle(0, 2), 1e-9);
	}
}
