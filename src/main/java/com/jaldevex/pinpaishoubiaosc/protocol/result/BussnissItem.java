/*
 * Serializable record of shop id, phone and title, filled through its public fields.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

import java.io.Serializable;

public class BussnissItem implements Serializable {
	public int shopId;
	public String phone;
	public String title;
}
