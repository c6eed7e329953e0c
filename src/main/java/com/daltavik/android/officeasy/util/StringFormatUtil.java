/*
 * Converts Chinese characters to pinyin, for example to build sort keys for names. A single output
 * format, set up once in a static block, asks for lowercase letters with no tone marks and writes
 * ü as "v". getPingYin converts one character at a time and keeps characters that have no pinyin.
 */
package com.daltavik.android.officeasy.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 字符串工具
 */
public class StringFormatUtil {

    /**
     * The format is shared by every call, so it must not be changed after the static block sets it
     * up.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 汉字转为拼音（小写、无声调），非汉字原样保留；空名称返回"#"
     */
    public static String getPingYin(String src) {
        if (src == null || src.length() == 0) {
            // A null or empty name gives "#".
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] pinyin = null;
            try {
                // This returns null for characters that are not Chinese, such as letters, digits
                // and punctuation.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings uses only the first one. For example, "张三"
                // becomes "zhangsan".
                sb.append(pinyin[0]);
            } else {
                // Characters with no pinyin are appended unchanged, so "A张" gives "Azhang".
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
