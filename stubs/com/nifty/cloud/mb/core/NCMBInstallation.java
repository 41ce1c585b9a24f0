/*
 * Stand-in for the mobile backend SDK's installation (a device registered for push). The device's
 * own installation is kept in the app's data, as a device keeps it; getRegistrationIdInBackground
 * stands for the push service and gives a token that is the same for the same device and sender id.
 */
package com.nifty.cloud.mb.core;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NCMBInstallation {
	private static final String CLASS_NAME = "installation";
	private final Map<String, String> fields;
	private final boolean current;

	NCMBInstallation(Map<String, String> fields, boolean current) {
		this.fields = fields;
		this.current = current;
	}

	public static NCMBInstallation getCurrentInstallation() {
		Map<String, String> fields = new HashMap<>();
		for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
			fields.put(entry.getKey(), (String) entry.getValue());
		}
		return new NCMBInstallation(fields, true);
	}

	public void getRegistrationIdInBackground(final String senderId, final DoneCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(senderId)) {
					callback.done(new NCMBException("E400001", "senderId is empty"));
					return;
				}
				String deviceId = Settings.Secure.getString(NCMB.context.getContentResolver(), Settings.Secure.ANDROID_ID);
				fields.put("deviceToken", UUID.nameUUIDFromBytes((deviceId + "/" + senderId).getBytes()).toString());
				callback.done(null);
			}
		});
	}

	/** Adds the record, or with an objectId updates it; the device's own installation is kept on the device too. */
	public void save() throws NCMBException {
		List<Map<String, String>> records = NCMB.records(CLASS_NAME);
		String objectId = getObjectId();
		if (objectId == null) {
			for (Map<String, String> record : records) {
				if (getDeviceToken() != null && getDeviceToken().equals(record.get("deviceToken"))) {
					throw new NCMBException("E409001", "deviceToken is duplicated");
				}
			}
			fields.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
			records.add(new HashMap<>(fields));
		} else {
			Map<String, String> stored = null;
			for (Map<String, String> record : records) {
				if (objectId.equals(record.get("objectId"))) {
					stored = record;
				}
			}
			if (stored == null) {
				throw new NCMBException("E404001", "no installation " + objectId);
			}
			stored.putAll(fields);
		}
		if (current) {
			SharedPreferences.Editor editor = preferences().edit();
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				editor.putString(entry.getKey(), entry.getValue());
			}
			editor.commit();
		}
	}

	public String getDeviceToken() {
		return fields.get("deviceToken");
	}

	public String getObjectId() {
		return fields.get("objectId");
	}

	public void setObjectId(String objectId) {
		fields.put("objectId", objectId);
	}

	private static SharedPreferences preferences() {
		return NCMB.context.getSharedPreferences("NCMBInstallation", 0);
	}
}
