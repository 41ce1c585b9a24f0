/*
 * Stand-in for the mobile backend SDK's query: the stored records of a class whose fields equal the
 * given values. Installations are the only class this stand-in serves.
 */
package com.nifty.cloud.mb.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMBQuery<T> {
	private final String className;
	private final Map<String, Object> where = new HashMap<>();

	public NCMBQuery(String className) {
		this.className = className;
	}

	public void whereEqualTo(String key, Object value) {
		where.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public List<T> find() throws NCMBException {
		List<T> found = new ArrayList<>();
		for (Map<String, String> record : NCMB.records(className)) {
			if (record.entrySet().containsAll(where.entrySet())) {
				found.add((T) new NCMBInstallation(new HashMap<>(record), false));
			}
		}
		return found;
	}
}
