/*
 * Static helpers for blank values and for the formats of phone numbers, e-mail addresses,
 * passwords and identity numbers; every format check returns false for null.
 */
package com.ralvator.tool;

import java.util.regex.Pattern;

/*
 * 字符串工具：空值判断与输入格式校验
 */
public class StringUtil {

	/**
	 * The second digit must be 3 to 9, so 13912345678 passes and 12912345678 fails.
	 */
	private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * In the 18-character form, the last character may be X in either case.
	 */
	private static final Pattern CODE = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	// null, or a value whose text is empty or only blanks
	public static boolean isNull(Object o) {
		// toString lets any object be tested, not just a String; "  " counts as null.
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean isNotNull(Object o) {
		return !isNull(o);
	}

	// 11 digits of a mainland mobile number
	public static boolean isTel(String tel) {
		return tel != null && TEL.matcher(tel).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	// a password has at least 6 characters and fewer than 32 (密码必须大于6位小于32位)
	public static boolean isPwd(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() < 32;
	}

	// an identity card number: 15 digits, or 17 digits and a digit or X
	public static boolean isCode(String code) {
		return code != null && CODE.matcher(code).matches();
	}

	// the first length characters, with "..." where the text was cut
	public static String sub(String s, int length) {
		// Null and strings of length or fewer characters come back unchanged; e.g. sub("abcdef",
		// 3) gives "abc...".
		if (s == null || s.length() <= length) {
			return s;
		}
		return s.substring(0, length) + "...";
	}
}
