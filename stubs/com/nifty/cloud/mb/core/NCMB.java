/*
 * Stand-in for the mobile backend's SDK (com.nifty.cloud.mb.core) and its server. The server is a
 * store kept in memory for the life of the process: records by class name, each a map of fields.
 */
package com.nifty.cloud.mb.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMB {
	static Context context;
	private static String applicationKey;
	private static String clientKey;
	private static final Map<String, List<Map<String, String>>> store = new HashMap<>();

	public static void initialize(Context context, String applicationKey, String clientKey) {
		NCMB.context = context.getApplicationContext();
		NCMB.applicationKey = applicationKey;
		NCMB.clientKey = clientKey;
	}

	/** The stored records of a class; refused, as the server refuses a request it can't authenticate, without keys. */
	static List<Map<String, String>> records(String className) throws NCMBException {
		if (TextUtils.isEmpty(applicationKey) || TextUtils.isEmpty(clientKey)) {
			throw new NCMBException("E401001", "no application key or client key");
		}
		List<Map<String, String>> records = store.get(className);
		if (records == null) {
			records = new ArrayList<>();
			store.put(className, records);
		}
		return records;
	}
}
