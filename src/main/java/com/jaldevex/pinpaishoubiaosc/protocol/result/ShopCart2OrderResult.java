package com.jaldevex.pinpaishoubiaosc.protocol.result;

/** The ShopCarOrder answer, which carries nothing that the screens read. */
public class ShopCart2OrderResult {
}
