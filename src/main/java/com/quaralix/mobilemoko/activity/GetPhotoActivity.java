/*
 * Declares an empty Activity subclass with no layout or behaviour of its own.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;

public class GetPhotoActivity extends Activity {

}
