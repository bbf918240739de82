/*
 * Stand-in for the pinyin4android library (not served by any registry here): hands the
 * conversion on to pinyin4j. The result is lower case, without tones or spaces, with "v" for
 * "ü" (北京 -> beijing, 吕梁 -> lvliang), which is how CityActivity's search compares it;
 * characters other than Chinese are kept as they are.
 */
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    public static String toPinyin(Context context, String hanzi) {
        if (hanzi == null) {
            return null;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            // A character with more than one reading is read as in pinyin4j's phrase list (重庆 -> chongqing).
            return PinyinHelper.toHanYuPinyinString(hanzi, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The format above is a valid combination, so this is not reached.
            return hanzi;
        }
    }
}
