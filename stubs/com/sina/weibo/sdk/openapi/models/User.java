// Stand-in for the Weibo SDK's User model: the fields the app reads, parsed from the users/show JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String idstr;
	public String name;
	public String avatar_hd;

	/** null when the text is not a user object. */
	public static User parse(String jsonString) {
		if (jsonString == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.idstr = json.optString("idstr", "");
			user.name = json.optString("name", "");
			user.avatar_hd = json.optString("avatar_hd", "");
			return user.idstr.length() == 0 ? null : user;
		} catch (JSONException e) {
			return null;
		}
	}
}
