/*
 * Pulls resultStatus and result out of the SDK's raw result by matching each key={value} pair;
 * memo is matched but dropped. A null input, or one with no match, leaves both getters returning
 * null.
 */
package com.zalvanex.worker.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Alipay's result string: resultStatus={...};memo={...};result={...}.
 */
public class PayResult {
	/**
	 * The lazy value ends only at a brace that is followed by the next known key or by the end, so
	 * "result={a}b}" yields a}b, and "resultStatus={A};memo={B};result={C}" gives resultStatus A
	 * and result C.
	 */
	private static final Pattern PAIR = Pattern.compile(
			"(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|;?$)", Pattern.DOTALL);
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = PAIR.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
