package com.jaldevex.pinpaishoubiaosc.protocol.result;

/** The Upgradeorders answer, which carries nothing that the screens read. */
public class UpdateOrderStatusResult {
}
