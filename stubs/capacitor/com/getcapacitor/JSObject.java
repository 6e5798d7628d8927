// Stand-in for Capacitor's JSObject: a JSON object that a plugin answers with.
package com.getcapacitor;

import org.json.JSONObject;

public class JSObject extends JSONObject {}
