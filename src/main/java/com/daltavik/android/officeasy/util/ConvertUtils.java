/*
 * Converts between dp and pixels using the screen density, hashes strings to MD5 hex, checks the
 * format of a mobile number and copies text to the clipboard. The methods are independent statics
 * with no shared state.
 */
package com.daltavik.android.officeasy.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单位转换
 * */

public class ConvertUtils {

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dipValue
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// and adding 0.5 gives 17 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 * 
	 * @param pxValue
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 加密
	 * 
	 */

	public static String md5(String... strings) {
		if (strings == null || strings.length == 0) {
			throw new RuntimeException("请输入需要加密的字符串!");
		}
		// Null and empty arguments are skipped and the rest are hashed as one run of bytes in
		// argument order, so md5("ab") equals md5("a", "b"). If every argument is null or empty,
		// it throws.
		boolean isAllEmpty = true;
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			for (String string : strings) {
				if (!TextUtils.isEmpty(string)) {
					isAllEmpty = false;
					// getBytes uses the platform default charset, so the hash of non-ASCII input
					// depends on that encoding.
					digest.update(string.getBytes());
				}
			}
			if (isAllEmpty) {
				throw new RuntimeException("请输入需要加密的字符串!");
			}
			// Padded to 32 hex digits, as BigInteger alone drops leading zeros.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;

		// The whole string must match: 11 digits, starting with 1 and then one of 3, 4, 5, 7 or 8.
		Pattern p = Pattern.compile("[1][34578]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static void copyText(Context context, String text){
		ClipboardManager cm = (ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cm.setText(text);
	}


}
