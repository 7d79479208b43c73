package com.jaldevex.pinpaishoubiaosc.protocol.result;

import java.io.Serializable;

/** A goods item as a goods screen hands it on: its shop, the shop's phone and its title. */
public class BussnissItem implements Serializable {
	public int shopId;
	public String phone;
	public String title;
}
