/*
 * Empty result for calls whose answer content is not read.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

public class ShopCart2OrderResult {
}
