package com.welrovo.artemis;

import android.content.Context;

/**
 * アプリ内で共通に使用する処理
 */
public class CommonMethod {

	/**
	 * リソースのストリング値を名前で取得する
	 * @param	: Context
	 * @param	: String strings.xml のキー名
	 * @return	: String
	 */
	public static String getResourceString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(id);
	}
}
