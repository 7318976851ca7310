package com.zalvanex.worker.wxpay;

/**
 * WeChat pay; PayActivity only declares it.
 */
public class WXPay {
}
