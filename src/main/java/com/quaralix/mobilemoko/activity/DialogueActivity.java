/*
 * A subclass of the app's base activity whose lifecycle and network callbacks are all empty, so it
 * sets no content view and handles no replies.
 */
package com.quaralix.mobilemoko.activity;

import com.quaralix.mobilemoko.utils.NetWorkMessage;

public class DialogueActivity extends com.quaralix.mobilemoko.MainActivity {

	@Override
	public void initData() {
		
	}

	@Override
	public void initContentView() {
	}

	@Override
	public void initWeight() {
		
	}

	@Override
	public void netWorkSuccess(NetWorkMessage mess) {
		
	}

	@Override
	public void netWorkError(NetWorkMessage mess) {
		
	}

}
