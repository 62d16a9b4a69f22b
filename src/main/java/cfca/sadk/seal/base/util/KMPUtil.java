/*
 * Finds a pattern in text or bytes with Knuth-Morris-Pratt matching, and offers small character
 * tests that the matchers use. A caller first builds a table with kmpnext from the pattern, then
 * passes it to kmp, kmpList, getFirstPosition or getEqualsSubString; a table built from a
 * different pattern gives wrong jumps. The pattern must be non-empty, because searchStr.charAt(0)
 * and next[0] are read without a check.
 */
package cfca.sadk.seal.base.util;

import cfca.sadk.seal.base.bean.sign.KeywordPosition;

import java.util.List;

public class KMPUtil {

	/**
	 * Adds the start of each match to posList and resets j to 0 after each match, so matches never
	 * overlap: "aaaa" searched for "aa" adds 0 and 2. The return value is -1 however many matches
	 * are found.
	 */
	public static int kmpList(String inputStr, String searchStr, int[] next,
			List<Integer> posList) {
		int j = 0;
		for (int i = 0; i < inputStr.length(); i++) {
			char ch = inputStr.charAt(i);
			while (j > 0 && ch != searchStr.charAt(j)) {
				j = next[j - 1];
			}
			if (ch == searchStr.charAt(j)) {
				j++;
			}
			if (j == searchStr.length()) {
				int index = i - j + 1;
				posList.add(index);
				j = 0;
			}
		}
		return -1;
	}

	/**
	 * Returns the start and end indexes in inputStr of the first match, or null if there is none,
	 * skipping spaces as checkTypographyFlag decides. With the flag on, "a b" searched for "ab"
	 * compares only indexes 0 and 2, so the start is 0 and the end is 2.
	 */
	public static KeywordPosition getFirstPosition(String inputStr,
			String searchStr, int[] next, boolean checkTypographyFlag) {
		KeywordPosition kp = new KeywordPosition();
		int j = 0;
		int preChar = -1;
		// the index in inputStr of each character compared, so the match found gives its start
		int[] compared = new int[inputStr.length()];
		int n = 0;
		for (int i = 0; i < inputStr.length(); i++) {
			char ch = inputStr.charAt(i);
			// spaces are only matched when the flag is off and the previous char was not a space
			if (!isSpaceOrSpecial(ch)
					|| (!checkTypographyFlag && !isSpaceOrSpecial(preChar))) {
				compared[n++] = i;
				while (j > 0 && ch != searchStr.charAt(j)) {
					j = next[j - 1];
				}
				if (ch == searchStr.charAt(j)) {
					j++;
				}
				if (j == searchStr.length()) {
					// The last j compared chars form the match, so compared[n - j] maps its first
					// char back to an index in inputStr.
					kp.setStartIndex(compared[n - j]);
					kp.setEndIndex(i);
					return kp;
				}
				// preChar is set only for chars that were compared, so with the flag off a run of
				// spaces shrinks to its first space.
				preChar = ch;
			}
		}
		return null;
	}

	/**
	 * Works like the version above but skips no chars; the end index is inclusive.
	 */
	public static KeywordPosition getFirstPosition(String inputStr,
			String searchStr, int[] next) {
		KeywordPosition kp = new KeywordPosition();
		int j = 0;
		for (int i = 0; i < inputStr.length(); i++) {
			char ch = inputStr.charAt(i);
			while (j > 0 && ch != searchStr.charAt(j)) {
				j = next[j - 1];
			}
			if (ch == searchStr.charAt(j)) {
				j++;
			}
			if (j == searchStr.length()) {
				kp.setStartIndex(i - j + 1);
				kp.setEndIndex(i);
				return kp;
			}
		}
		return null;
	}

	public static int kmp(String inputStr, String searchStr, int[] next) {
		int j = 0;
		for (int i = 0; i < inputStr.length(); i++) {
			char ch = inputStr.charAt(i);
			while (j > 0 && ch != searchStr.charAt(j)) {
				j = next[j - 1];
			}
			if (ch == searchStr.charAt(j)) {
				j++;
			}
			if (j == searchStr.length()) {
				return i - j + 1;
			}
		}
		return -1;
	}

	// result[0]: start index of the match, result[1]: number of matched chars
	public static int[] getEqualsSubString(String inputStr, String searchStr,
			int[] next) {

		int[] result = new int[2];
		searchStr = searchStr.replaceAll(" ", "");
		inputStr = inputStr.trim();
		int subSubStringLength = 0;
		int j = 0;
		for (int i = 0; i < inputStr.length(); i++) {
			char ch = inputStr.charAt(i);
			if (isSpaceOrSpecial(ch)) {
				if (j > 0) {
					subSubStringLength++;
				}
				continue;
			}

			while (j > 0) {
				// After a full match j equals the pattern length, so j falls back through next
				// before the next comparison.
				if (j == searchStr.length() || ch != searchStr.charAt(j)) {
					j = next[j - 1];
				} else {
					break;
				}
			}
			if (ch == searchStr.charAt(j)) {
				j++;
			}
			result[0] = i;
			result[1] = j;
		}

		result[0] = result[0] - result[1] + 1 - subSubStringLength;

		return result;
	}

	/**
	 * Byte version of kmp: returns the index of the first match, or -1 if there is none.
	 */
	public static int kmp(byte[] inputBytes, byte[] searchBytes, int[] next) {
		int j = 0;
		for (int i = 0; i < inputBytes.length; i++) {
			byte b = inputBytes[i];
			while (j > 0 && b != searchBytes[j]) {
				j = next[j - 1];
			}
			if (b == searchBytes[j]) {
				j++;
			}
			if (j == searchBytes.length) {
				return i - j + 1;
			}
		}
		return -1;
	}

	// builds the KMP partial match table
	public static int[] kmpnext(String searchStr) {
		int[] next = new int[searchStr.length()];
		// next[i] is the length of the longest proper prefix of searchStr[0..i] that is also a
		// suffix of it; "abab" gives [0,0,1,2].
		next[0] = 0;
		int j = 0;
		for (int i = 1; i < searchStr.length(); i++) {
			char k = searchStr.charAt(i);
			while (j > 0 && searchStr.charAt(j) != k) {
				j = next[j - 1];
			}
			if (k == searchStr.charAt(j)) {
				j++;
			}
			next[i] = j;
		}
		return next;
	}

	public static int[] kmpnext(byte[] searchBytes) {
		int[] next = new int[searchBytes.length];
		next[0] = 0;
		int j = 0;
		for (int i = 1; i < searchBytes.length; i++) {
			byte k = searchBytes[i];
			while (j > 0 && searchBytes[j] != k) {
				j = next[j - 1];
			}
			if (k == searchBytes[j]) {
				j++;
			}
			next[i] = j;
		}
		return next;
	}

	public static boolean isNumberOrChar(int b) {
		if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z')
				|| (b >= 'a' && b <= 'z')) {
			return true;
		}
		return false;
	}

	public static boolean isSpaceOrSpecial(int b) {
		// Matches the no-break space, the space, the replacement char U+FFFD and the tab.
		if (b == '\u00A0' || b == ' ' || b == '\uFFFD' || b == '\t') {
			return true;
		}
		return false;
	}

	public static boolean isChinese(char b) {
		// Accepts the CJK unified ideograph range from U+4E00 to U+9FBB, both ends included.
		if (b >= '\u4e00' && b <= '\u9fbb') {
			return true;
		} else {
			return false;
		}
	}
}
