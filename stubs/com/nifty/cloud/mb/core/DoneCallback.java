/*
 * Stand-in for the mobile backend SDK's callback of a background call: e is null on success.
 */
package com.nifty.cloud.mb.core;

public interface DoneCallback {
	void done(NCMBException e);
}
