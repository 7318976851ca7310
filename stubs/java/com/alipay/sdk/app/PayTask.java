// Stand-in for Alipay's payment SDK (billing): no payment happens, so every pay answers unpaid (cancelled) unless a test sets it to answer paid.
package com.alipay.sdk.app;

import android.content.Context;

public class PayTask {
	private static volatile boolean answerPaid;

	/** For tests only: makes pay answer paid ("9000") or, with false, unpaid again. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public PayTask(Context context) {
	}

	/** Answers in "key={value};" pairs: resultStatus, memo, result. */
	public String pay(String orderInfo, boolean showLoading) {
		// This answers at once and shows no cashier screen, unlike Alipay's pay, which blocks
		// while its own payment screen is shown.
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
