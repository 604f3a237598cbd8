/*
 * Holds a single string constant, KEY, for other code to reference.
 */
package com.evritec.kuai.serve.http;

public class Key {

	public static final String KEY = "YOUR_API_KEY";
}
