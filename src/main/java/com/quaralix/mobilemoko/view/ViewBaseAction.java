/*
 * Contract for views that can be shown and hidden on demand.
 */
package com.quaralix.mobilemoko.view;

public interface ViewBaseAction {
	public void show();
	public void hide();
}
