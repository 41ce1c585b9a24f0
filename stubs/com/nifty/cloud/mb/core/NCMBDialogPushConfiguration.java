/*
 * Stand-in for the mobile backend SDK's dialog push settings: the display type, 0 showing nothing.
 */
package com.nifty.cloud.mb.core;

public class NCMBDialogPushConfiguration {
	private int displayType;

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
}
