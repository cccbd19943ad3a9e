package com.quaralix.mobilemoko.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese names as lower-case pinyin, for sorting and indexing the contact lists. Characters
 * that are not Chinese are kept (letters lower-cased).
 */
public class StringHelper {

	private static HanyuPinyinOutputFormat format() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * The first reading of the character, or null when it has none.
	 */
	private static String pinyinOf(char c, HanyuPinyinOutputFormat format) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (readings != null && readings.length > 0) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Full pinyin: "张三" gives "zhangsan".
	 */
	public static String getPingYin(String src) {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = format();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String py = pinyinOf(c, format);
			sb.append(py != null ? py : String.valueOf(Character.toLowerCase(c)));
		}
		return sb.toString();
	}

	/**
	 * First letter of each character's pinyin: "张三" gives "zs".
	 */
	public static String getPinYinHeadChar(String src) {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = format();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String py = pinyinOf(c, format);
			sb.append(py != null && py.length() > 0 ? py.charAt(0) : Character.toLowerCase(c));
		}
		return sb.toString();
	}
}
