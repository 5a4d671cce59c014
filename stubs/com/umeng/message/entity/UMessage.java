// Stand-in for Umeng push's UMessage: one push message; extra holds its custom key/value pairs.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

	public Map<String, String> extra = new HashMap<String, String>();
}
