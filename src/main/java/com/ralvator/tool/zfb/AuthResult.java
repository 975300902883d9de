/*
 * Reads resultStatus and result from the map, then splits result on & into key=value pairs,
 * keeping result_code, auth_code and alipay_open_id and ignoring all other keys.
 */
package com.ralvator.tool.zfb;

import java.util.Map;

/*
 * 支付宝授权结果：AuthTask.authV2 返回的 map。
 * result 是以 & 分隔的 key="value" 串，其中 result_code 为 200 代表授权成功，
 * removeQuotes 为 true 时去掉值两边的引号
 */
public class AuthResult {

	private String resultStatus;
	private String result;
	private String resultCode;
	private String authCode;
	private String alipayOpenId;

	public AuthResult(Map<String, String> rawResult, boolean removeQuotes) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		// Without a result string, the three parsed fields stay null.
		if (result == null) {
			return;
		}
		for (String pair : result.split("&")) {
			// Splitting at the first = keeps any later = signs in the value; a pair with no = is
			// skipped.
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			// E.g. result_code="200" becomes 200 when removeQuotes is true; the length check
			// leaves a lone quote alone.
			if (removeQuotes && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			// A key that appears twice keeps its last value.
			if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("auth_code")) {
				authCode = value;
			} else if (key.equals("alipay_open_id")) {
				alipayOpenId = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getAlipayOpenId() {
		return alipayOpenId;
	}
}
