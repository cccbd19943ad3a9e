/*
 * Callback interface whose single method doChange receives two int values.
 */
package com.quaralix.mobilemoko.view;

public interface LayoutChangeListener {
	public void doChange(int l, int t);
}
