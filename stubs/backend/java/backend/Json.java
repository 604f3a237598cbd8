/*
 * Part of the delivery backend stand-in: writes maps, lists, strings and numbers as JSON text.
 */
package backend;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Json {

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append('{');
			for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry<?, ?> entry = it.next();
				write(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
				out.append(it.hasNext() ? "," : "");
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext();) {
				write(it.next(), out);
				out.append(it.hasNext() ? "," : "");
			}
			out.append(']');
		} else if (value instanceof Number) {
			out.append(value);
		} else if (value == null) {
			out.append("null");
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
	}
}
