package com.zallador.g11n.text;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

/**
 * Punycode (RFC 3492) with the delimiter '-'. In Java mode the basic code points are ASCII letters
 * and digits, plus every character added with {@link #addUnencodedCharacter(char)}; otherwise they
 * are all ASCII characters. A string with nothing to encode comes back unchanged.
 */
public class PunycodeCoder {

	/**
	 * With bias 72, the threshold t is 1 for k = 36 and 72 and 26 for k = 108, so the first digits
	 * of a delta have the most room.
	 */
	private static final int BASE = 36;
	private static final int TMIN = 1;
	private static final int TMAX = 26;
	private static final int SKEW = 38;
	private static final int DAMP = 700;
	private static final int INITIAL_BIAS = 72;
	private static final char DELIMITER = '-';

	private boolean javaMode = false;
	private final Set<Character> unencoded = new HashSet<Character>();

	/**
	 * @param javaMode whether only ASCII letters, digits and the added characters are basic
	 */
	public void setJavaMode(boolean javaMode) {
		this.javaMode = javaMode;
	}

	/**
	 * @param c a character that is left as it is in Java mode
	 */
	public void addUnencodedCharacter(char c) {
		unencoded.add(c);
	}

	private boolean isBasic(int c) {
		if (!javaMode) {
			return c < 0x80;
		}
		// Code points above Character.MAX_VALUE cannot be cast to char without losing bits, so
		// they are never looked up in the added set.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| (c <= Character.MAX_VALUE && unencoded.contains((char) c));
	}

	/** The smallest code point that may be not basic. */
	private int initialN() {
		// In Java mode ASCII punctuation is not basic, so the search for the next code point has
		// to start at 0, not 0x80.
		return javaMode ? 0 : 0x80;
	}

	/**
	 * Encodes the string; one with only basic characters comes back unchanged.
	 * @throws ParseException when the encoding overflows
	 */
	public String encode(String input) throws ParseException {
		int[] cps = input.codePoints().toArray();
		StringBuilder out = new StringBuilder();
		for (int c : cps) {
			if (isBasic(c)) {
				out.appendCodePoint(c);
			}
		}
		int b = out.length();
		if (b == cps.length) {
			return input;
		}
		// With no basic characters there is no delimiter, and the output starts with the first
		// encoded digit.
		if (b > 0) {
			out.append(DELIMITER);
		}
		int n = initialN();
		int delta = 0;
		int bias = INITIAL_BIAS;
		int h = b;
		while (h < cps.length) {
			int m = Integer.MAX_VALUE;
			for (int c : cps) {
				if (!isBasic(c) && c >= n && c < m) {
					m = c;
				}
			}
			// Checked in long before adding, since delta is an int. Text whose deltas would pass
			// Integer.MAX_VALUE throws instead of wrapping.
			if ((long) (m - n) * (h + 1) + delta > Integer.MAX_VALUE) {
				throw new ParseException(input, 0);
			}
			delta += (m - n) * (h + 1);
			n = m;
			for (int c : cps) {
				if (c < n || isBasic(c)) {
					delta++;
				}
				if (c == n && !isBasic(c)) {
					int q = delta;
					for (int k = BASE;; k += BASE) {
						int t = k <= bias ? TMIN : (k >= bias + TMAX ? TMAX : k - bias);
						if (q < t) {
							break;
						}
						out.append(digit(t + (q - t) % (BASE - t)));
						q = (q - t) / (BASE - t);
					}
					out.append(digit(q));
					bias = adapt(delta, h + 1, h == b);
					delta = 0;
					h++;
				}
			}
			delta++;
			n++;
		}
		return out.toString();
	}

	/**
	 * @return true for what {@link #encode(String)} gives: basic characters only, or basic
	 * characters, the delimiter and digits that decode; false for text that still holds
	 * characters to encode
	 */
	public boolean isEncoded(String text) {
		try {
			// Encoded digits in upper case decode, but they encode back in lower case, so such
			// text does not count as encoded.
			return text.codePoints().allMatch(this::isBasic) || encode(decode(text)).equals(text);
		} catch (ParseException e) {
			return false;
		}
	}

	private String decode(String input) throws ParseException {
		int d = input.lastIndexOf(DELIMITER);
		StringBuilder out = new StringBuilder(d > 0 ? input.substring(0, d) : "");
		for (int j = 0; j < out.length(); j++) {
			if (!isBasic(out.charAt(j))) {
				throw new ParseException(input, j);
			}
		}
		int n = initialN();
		int i = 0;
		int bias = INITIAL_BIAS;
		int in = d > 0 ? d + 1 : 0;
		while (in < input.length()) {
			int oldi = i;
			int w = 1;
			for (int k = BASE;; k += BASE) {
				if (in >= input.length()) {
					throw new ParseException(input, in);
				}
				int digit = value(input.charAt(in++));
				if (digit < 0 || digit > (Integer.MAX_VALUE - i) / w) {
					throw new ParseException(input, in);
				}
				i += digit * w;
				int t = k <= bias ? TMIN : (k >= bias + TMAX ? TMAX : k - bias);
				if (digit < t) {
					break;
				}
				w *= BASE - t;
			}
			// One more than the code points decoded so far, because the one being decoded is
			// inserted among them.
			int length = out.codePointCount(0, out.length()) + 1;
			bias = adapt(i - oldi, length, oldi == 0);
			n += i / length;
			i %= length;
			if (n > Character.MAX_CODE_POINT) {
				throw new ParseException(input, in);
			}
			out.insert(out.offsetByCodePoints(0, i), Character.toChars(n));
			i++;
		}
		return out.toString();
	}

	private static int adapt(int delta, int numPoints, boolean firstTime) {
		delta = firstTime ? delta / DAMP : delta / 2;
		delta += delta / numPoints;
		int k = 0;
		while (delta > ((BASE - TMIN) * TMAX) / 2) {
			delta /= BASE - TMIN;
			k += BASE;
		}
		return k + (BASE - TMIN + 1) * delta / (delta + SKEW);
	}

	private static char digit(int d) {
		// 0..25 map to 'a'..'z' and 26..35 to '0'..'9', so 27 gives '1'.
		return (char) (d < 26 ? 'a' + d : '0' + d - 26);
	}

	private static int value(char c) {
		if (c >= 'a' && c <= 'z') {
			return c - 'a';
		}
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}
		if (c >= '0' && c <= '9') {
			return c - '0' + 26;
		}
		return -1;
	}
}
