package com.gardelin.widget.text;

import android.annotation.TargetApi;
import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;

/**
 * Splits text into Han characters, each with its pinyin (type PINYIN, alt = pinyin), and runs of
 * other characters (type LATIN). Before Android 10, which has no Han-Latin transliterator, Han
 * characters are returned as LATIN text.
 */
public class Segmenter {

	public static final int LATIN = 1;
	public static final int PINYIN = 2;

	private static Segmenter instance;

	private Transliterator toPinyin;

	public static class Segment {
		public int type;
		public String text;
		public String alt;

		Segment(int type, String text, String alt) {
			this.type = type;
			this.text = text;
			this.alt = alt;
		}
	}

	public static synchronized Segmenter getInstance() {
		if (instance == null) {
			instance = new Segmenter();
		}
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.Q)
	private synchronized String pinyin(String han) {
		if (toPinyin == null) {
			toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		// Latin-ASCII turns the pinyin into plain ASCII letters, and any spaces in the result are
		// removed.
		return toPinyin.transliterate(han).replace(" ", "");
	}

	public ArrayList<Segment> segment(String text) {
		ArrayList<Segment> segments = new ArrayList<Segment>();
		if (text == null) {
			return segments;
		}
		boolean canConvert = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each char is tested on its own. A Han character outside the BMP (a surrogate pair)
			// is therefore not HAN here and stays in the LATIN run.
			if (canConvert && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				if (run.length() > 0) {
					segments.add(new Segment(LATIN, run.toString(), null));
					run.setLength(0);
				}
				String s = String.valueOf(c);
				segments.add(new Segment(PINYIN, s, pinyin(s)));
			} else {
				run.append(c);
			}
		}
		if (run.length() > 0) {
			segments.add(new Segment(LATIN, run.toString(), null));
		}
		return segments;
	}
}
