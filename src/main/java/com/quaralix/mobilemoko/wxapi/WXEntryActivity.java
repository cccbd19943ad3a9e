/*
 * Activity with no code of its own; all behaviour comes from WXCallbackActivity.
 */
package com.quaralix.mobilemoko.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
