/*
 * Holds one reaction: counts of reactants, products and catalysts, an atom cap, a name, a yield,
 * the molecules and parallel text and property arrays. Callers set fields directly; the
 * constructors set only the counts.
 */
package app.dalvania;

public final class ReactionData {

	protected int reactantCount, productCount;
	protected int catalystCount;
	protected int maxAtoms;
	protected String name;
	protected int yield;
	protected Molecule molecules[];

	protected String reactionInfoTexts[], arrowLineTexts[], moleculeInfoTexts[][];
	protected int reactionInfoProperties[], arrowLineProperties[];
	protected int moleculeInfoProperties[][];

	/***** Constructors *****/

	protected ReactionData() {
	}

	protected ReactionData(int reactantCount, int productCount, int catalystCount) {
		this.reactantCount = reactantCount;
		this.productCount = productCount;
		this.catalystCount = catalystCount;
	}
}
