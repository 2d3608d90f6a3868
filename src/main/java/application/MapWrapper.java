package application;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one entry of a reply line: its space-separated key=value pairs, values unescaped.
 */
public class MapWrapper {

	private Map<String, String> map = new LinkedHashMap<>();

	public MapWrapper(String text) {
		for(String pair : text.split(" ")) {
			int eq = pair.indexOf('=');
			if(eq < 0)
				map.put(pair, "");
			else
				map.put(pair.substring(0, eq), unescape(pair.substring(eq + 1)));
		}
	}

	public String getString(String key) {
		return map.get(key);
	}

	public int getInt(String key) {
		return Integer.parseInt(map.get(key));
	}

	@Override
	public String toString() {
		return map.toString();
	}

	/**
	 * One left-to-right pass: \s is a space, \p is |, and \/ and \\ stand for the character after
	 * the backslash.
	 */
	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if(c == '\\' && i + 1 < value.length()) {
				c = value.charAt(++i);
				if(c == 's')
					c = ' ';
				else if(c == 'p')
					c = '|';
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
