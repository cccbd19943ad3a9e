/*
 * A lazily built singleton. The first getInstatnce call reads twenty token names from string
 * resources through the application context and fills iconsMap. Later calls return that same
 * instance whatever context they pass. Because the map is built once, the tokens follow the
 * language in force on that first call. Callers look pictures up by the full bracketed token.
 */
package com.quaralix.mobilemoko.comm;

import android.content.Context;

import com.quaralix.mobilemoko.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The emoticons that have a picture: each emoticon token as the chat input writes it, "[" + the
 * R.string of its name + "]", maps to its drawable. Pictures named "..._gif" are animated.
 */
public class Emoticons {

	/**
	 * Set once, under the class lock in getInstatnce, and kept for the life of the process.
	 */
	private static Emoticons instance;

	/**
	 * Keys are bracketed tokens and values are drawable ids; a token missing here has no picture.
	 */
	private final Map<String, Integer> iconsMap = new HashMap<String, Integer>();

	/**
	 * Private, so an instance comes only from getInstatnce.
	 */
	private Emoticons(Context context) {
		// If two names resolved to the same text they would share one key, and the later put would
		// win.
		iconsMap.put("[" + context.getString(R.string.baokuya) + "]", R.drawable.emo_baokuya_gif);
		iconsMap.put("[" + context.getString(R.string.baoleiya) + "]", R.drawable.emo_baoleiya_gif);
		iconsMap.put("[" + context.getString(R.string.baoyanya) + "]", R.drawable.emo_baoyanya_gif);
		iconsMap.put("[" + context.getString(R.string.ciyaya) + "]", R.drawable.emo_ciyaya_gif);
		iconsMap.put("[" + context.getString(R.string.haixiuya) + "]", R.drawable.emo_haixiuya_gif);
		iconsMap.put("[" + context.getString(R.string.hanyaya) + "]", R.drawable.emo_hanyaya_gif);
		iconsMap.put("[" + context.getString(R.string.huachiya) + "]", R.drawable.emo_huachiya_gif);
		iconsMap.put("[" + context.getString(R.string.jiaxiaoya) + "]", R.drawable.emo_jiaxiaoya_gif);
		iconsMap.put("[" + context.getString(R.string.jingyaya) + "]", R.drawable.emo_jingyaya_gif);
		iconsMap.put("[" + context.getString(R.string.koushuiya) + "]", R.drawable.emo_koushuiya_gif);
		iconsMap.put("[" + context.getString(R.string.nuyaya) + "]", R.drawable.emo_nuyaya_gif);
		iconsMap.put("[" + context.getString(R.string.piaoguoya) + "]", R.drawable.emo_piaoguoya_gif);
		iconsMap.put("[" + context.getString(R.string.tuyaya) + "]", R.drawable.emo_tuyaya_gif);
		iconsMap.put("[" + context.getString(R.string.weiquya) + "]", R.drawable.emo_weiquya_gif);
		iconsMap.put("[" + context.getString(R.string.wuyuya) + "]", R.drawable.emo_wuyuya_gif);
		iconsMap.put("[" + context.getString(R.string.xianbaiya) + "]", R.drawable.emo_xianbaiya_gif);
		iconsMap.put("[" + context.getString(R.string.yiwenya) + "]", R.drawable.emo_yiwenya_gif);
		iconsMap.put("[" + context.getString(R.string.yumenya) + "]", R.drawable.emo_yumenya_gif);
		iconsMap.put("[" + context.getString(R.string.yunyaya) + "]", R.drawable.emo_yunyaya_gif);
		iconsMap.put("[" + context.getString(R.string.zabianya) + "]", R.drawable.emo_zabianya_gif);
	}

	/**
	 * synchronized keeps two threads racing on the first call from building two maps.
	 */
	public static synchronized Emoticons getInstatnce(Context context) {
		if (instance == null) {
			// The application context is used, so the singleton holds no Activity past that
			// Activity's life.
			instance = new Emoticons(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the field itself, so a change one caller makes shows for every user of the
	 * singleton.
	 */
	public Map<String, Integer> getIconsMap() {
		return iconsMap;
	}
}
