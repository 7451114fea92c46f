/*
 * Stand-in for the search server's query parameter class (the type of C_QueryResult.queryParams),
 * which can't be had here: the fields that the client and the search server stand-in use.
 */
package re;

import java.io.Serializable;

public class C_QueryParam implements Serializable {

	private static final long serialVersionUID = 1;
	public int mol, atom, paramType;
	public String[] paramText;
	public short value;
}
