/*
 * Reads single values out of JSON strings cached through SharedPreferencesUtil.readObject1. The
 * "userinfo" entry supplies token, openid, regtype and isbindphone, and the "INITINFO" entry
 * supplies the version status and whether a notice exists. Every call reads and parses the stored
 * string again, so no parsed state is kept between calls. A missing or empty entry, a missing
 * "data" object or malformed JSON yields a default value instead of an exception. "AUTH_PAY" is
 * read directly as a stored Integer.
 */
package com.lanlevio.topsdk.ui.view.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopGetToken {
	/**
	 * 获得token
	 *
	 * @param mContext
	 * @return token，获取失败时为""
	 */

	public static String getToken(Activity mContext) {
		String userinfo = "";
		String token = "";
		// The stored object is cast to String outside the try block, so a non-String value throws
		// ClassCastException to the caller. A null result passes the isEmpty check below and gives
		// "".
		userinfo = (String) SharedPreferencesUtil.readObject1(mContext,
				"userinfo");
		try {
			if (!TextUtils.isEmpty(userinfo)) {
				JSONObject jo = new JSONObject(userinfo);
				JSONObject data = jo.optJSONObject("data");
				if (data != null) {
					// optString gives "" when "data" has no "token" key, so callers cannot tell a
					// missing token from a failed read.
					token = data.optString("token");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

	// 获得openid
	public static String getOpenid(Activity mContext) {
		String userinfo = "";
		String openid = "";
		userinfo = (String) SharedPreferencesUtil.readObject1(mContext,
				"userinfo");
		try {
			if (!TextUtils.isEmpty(userinfo)) {
				JSONObject jo = new JSONObject(userinfo);
				JSONObject data = jo.optJSONObject("data");
				if (data != null) {
					openid = data.optString("openid");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return openid;
	}

	// 获取状态值
	public static int getVersionStaues(Activity mContext) {
		String initinfo = "";
		JSONObject data = null;
		int status = 0;
		initinfo = (String) SharedPreferencesUtil.readObject1(mContext,
				"INITINFO");
		if (TextUtils.isEmpty(initinfo)) {

			// An empty or absent INITINFO returns 0 without parsing. This is the same value as a
			// parsed status of 0.
			return 0;
		} else {
			try {
				JSONObject json = new JSONObject(initinfo);
				data = json.optJSONObject("data");
				if (data != null) {
					JSONObject version = data.optJSONObject("version");
					if (version != null) {
						status = version.optInt("status");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return status;
	}

	public static boolean isNotice(Activity mContext) {
		String initinfo = "";
		JSONObject data = null;
		boolean isNoticed = false;
		initinfo = (String) SharedPreferencesUtil.readObject1(mContext,
				"INITINFO");
		if (TextUtils.isEmpty(initinfo)) {
			return false;
		} else {
			try {
				JSONObject json = new JSONObject(initinfo);
				data = json.optJSONObject("data");
				if (data != null) {
					JSONObject notice = data.optJSONObject("notice");
					// Only a non-empty JSON object counts as a notice. An empty object, or a
					// "notice" that is an array or string, gives false.
					if (notice != null && notice.length() > 0) {
						isNoticed = true;
					} else {
						isNoticed = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isNoticed;
	}

	public static int getPayAuth(Activity mContext) {

		// A null entry gives 0. Otherwise the entry is read a second time and unboxed, so it must
		// be stored as an Integer.
		return (SharedPreferencesUtil.readObject1(mContext, "AUTH_PAY") == null) ? 0
				: (Integer) SharedPreferencesUtil.readObject1(mContext,
						"AUTH_PAY");
	}
	// 获取注册类型
	public static int getRegtype(Activity mContext) {
		String userinfo = "";
		// The default 3 survives only when userinfo is empty, has no "data" object or fails to
		// parse. If "data" exists but lacks "regtype", optInt returns 0, not 3.
		int regtype = 3;
		userinfo = (String) SharedPreferencesUtil.readObject1(mContext,
				"userinfo");
		try {
			if (!TextUtils.isEmpty(userinfo)) {
				JSONObject jo = new JSONObject(userinfo);
				JSONObject data = jo.optJSONObject("data");
				if (data != null) {
					regtype = data.optInt("regtype");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return regtype;
	}
	public static int getisbindphone(Activity mContext) {
		String userinfo = "";
		int isbindphone = 0;
		userinfo = (String) SharedPreferencesUtil.readObject1(mContext,
				"userinfo");
		try {
			if (!TextUtils.isEmpty(userinfo)) {
				JSONObject jo = new JSONObject(userinfo);
				JSONObject data = jo.optJSONObject("data");
				if (data != null) {
					// optInt yields 0 when the key is missing or not numeric, matching the initial
					// default.
					isbindphone = data.optInt("isbindphone");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isbindphone;
	}
}
