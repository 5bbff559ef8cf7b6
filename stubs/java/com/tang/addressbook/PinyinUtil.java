package com.tang.addressbook;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for the conferencing SDK's address book pinyin helper (not served), over the served
 * pinyin4j: Chinese characters become their first pinyin reading without tone, in lower case; other
 * characters stay as they are ("张三abc" gives "zhangsanabc").
 */
public class PinyinUtil {
	public static String hanziToPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// cannot happen with this format
			}
			if (readings != null && readings.length > 0) {
				out.append(readings[0]);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
