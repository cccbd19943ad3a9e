/*
 * Tabs of the main screen, plus UNKNOW, with per-tab navigation flags. Every constant adds to the
 * back stack and animates, and both right-of checks return false.
 */
package com.quaralix.mobilemoko.activity;

public enum MainFragmentsEnum {
	UNKNOW,
	WORK,
	CHAT,
	DISCOVER,
	ME;


	public boolean shouldAddToBackStack() {
		switch (this) {
		case ME:
			return true;
		default:
			return true;
		}
	}

	public boolean isRightOf(MainFragmentsEnum selectedTab) {
		return false;
	}

	public boolean shouldAnimate() {
		return true;
	}

	public boolean shouldAddItselfToTheRightOf(MainFragmentsEnum selectedTab) {
		return false;
	}
}
