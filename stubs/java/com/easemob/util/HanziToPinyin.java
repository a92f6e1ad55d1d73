package com.easemob.util;

import android.icu.text.AlphabeticIndex;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for Easemob 2's HanziToPinyin, as far as it is used: for each character of a text its index letter (a
 * Chinese character's pinyin initial, from the Chinese collation; for Latin text the letter itself).
 */
public class HanziToPinyin {
	private static HanziToPinyin instance;

	private final AlphabeticIndex.ImmutableIndex<Object> index = new AlphabeticIndex<Object>(Locale.CHINESE)
			.buildImmutableIndex();

	public static class Token {
		public final String target;

		Token(String target) {
			this.target = target;
		}
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i = input.offsetByCodePoints(i, 1)) {
			String c = input.substring(i, input.offsetByCodePoints(i, 1));
			// The target is one index letter per character, not the real class's full pinyin, and
			// a run of Latin letters is not kept together as one token.
			tokens.add(new Token(index.getBucket(index.getBucketIndex(c)).getLabel()));
		}
		return tokens;
	}
}
