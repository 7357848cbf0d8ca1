/*
 * Returns the most frequent string by counting occurrences in a HashMap. An empty array gives "".
 */
package com.cynonia.util;

import java.util.HashMap;

public class Statistics {
	public static String mode(String[] data) {
		String mode = "";
		HashMap<String, Integer> frequency = new HashMap<String, Integer>();
		for(String value : data) {
			int freq = 0;
			if(frequency.containsKey(value)) {
				freq = frequency.get(value);
			}
			freq++;
			frequency.put(value, freq);
		}
		int max = 0;
		// For equal counts, whichever key HashMap iteration reaches first wins.
		for(String key : frequency.keySet()) {
			if(max < frequency.get(key)) {
				max = frequency.get(key);
				mode = key;
			}
		}
		return mode;
	}
}
