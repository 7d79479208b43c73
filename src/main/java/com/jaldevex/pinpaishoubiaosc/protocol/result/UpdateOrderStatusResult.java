/*
 * Empty result; only the call's success or error matters.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

public class UpdateOrderStatusResult {
}
