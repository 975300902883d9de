/*
 * Copies resultStatus and result out of the map returned by the payment call without parsing them;
 * either is null when the map lacks it.
 */
package com.ralvator.tool.zfb;

import java.util.Map;

/*
 * 支付宝支付结果：PayTask.payV2 返回的 map，resultStatus 为 9000 代表支付成功
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
