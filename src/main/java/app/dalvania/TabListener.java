/*
 * Callback TabBar makes on each mouse release with the selected tab index.
 */
package app.dalvania;

public interface TabListener {

	public void onTabSelected(int tabNo);
}
