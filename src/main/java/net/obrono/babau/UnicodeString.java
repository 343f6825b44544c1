package net.obrono.babau;

import java.text.Normalizer;

/**
 * Vietnamese text without its marks, for TitleAscii, search keywords and file names.
 */
public class UnicodeString {

	/**
	 * "Ru con ngủ say" gives "Ru con ngu say"; đ and Đ become d and D. Case and spacing stay.
	 */
	public String ConvertString(String str) {
		String decomposed = Normalizer.normalize(str, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
	}

	/**
	 * The keyword trimmed, with one space between words: "  ru   con " gives "ru con".
	 */
	public String CvString(String str) {
		return str.trim().replaceAll("\\s+", " ");
	}

	/**
	 * A name safe for files and links: without marks, keeping letters, digits, spaces, dots,
	 * dashes and underscores. "Ru con/ngủ?.jpg" gives "Ru conngu.jpg".
	 */
	public String UniReplace(String str) {
		return ConvertString(str).replaceAll("[^A-Za-z0-9 ._-]", "");
	}
}
