/*
 * Splits text with the shared Segmenter, joins the pieces, and lowercases the result.
 * Segmenter.PINYIN segments contribute their alt value instead of their text.
 */
package com.gardelin.widget.text;

import java.util.ArrayList;

public class TextSegments {

    public static String segmentToLowerText(String text) {
        ArrayList<Segmenter.Segment> segments = Segmenter.getInstance().segment(text);
        StringBuilder builder = new StringBuilder();
        if (segments != null && segments.size() > 0) for (Segmenter.Segment segment : segments) {
            // segments of type 2 are written with their alternate form
            if (Segmenter.PINYIN == segment.type) {
                builder.append(segment.alt);
            } else {
                builder.append(segment.text);
            }
        }
        // A null or empty segment list skips the loop and returns an empty string.
        return builder.toString().toLowerCase();
    }
}
