/*
 * Stand-in for the search server's protocol class of the same name, which can't be had here:
 * the fields that the client and the search server stand-in use, and nothing more.
 */
package re;

import java.io.Serializable;

public class C_Bond implements Serializable {

	private static final long serialVersionUID = 1;
	public int atom1, atom2, order;
}
