package org.pelrevik.utils;

public class MatchUtility {

    /**
     * Jaro similarity of two names as a percentage, ignoring letter case: 100 for equal names, 0
     * when no character matches.
     */
    public static double jaro_distance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        if (s1.equals(s2)) {
            return 100;
        }
        int len1 = s1.length();
        int len2 = s2.length();
        // Characters match when equal and no further apart than this window.
        int window = Math.max(0, Math.max(len1, len2) / 2 - 1);
        boolean[] matched1 = new boolean[len1];
        boolean[] matched2 = new boolean[len2];
        int matches = 0;
        for (int i = 0; i < len1; i++) {
            for (int j = Math.max(0, i - window); j < Math.min(len2, i + window + 1); j++) {
                if (!matched2[j] && s1.charAt(i) == s2.charAt(j)) {
                    matched1[i] = true;
                    matched2[j] = true;
                    matches++;
                    break;
                }
            }
        }
        if (matches == 0) {
            return 0;
        }
        // Half the matched characters that stand in a different order.
        int outOfOrder = 0;
        int j = 0;
        for (int i = 0; i < len1; i++) {
            if (matched1[i]) {
                while (!matched2[j]) {
                    j++;
                }
                if (s1.charAt(i) != s2.charAt(j)) {
                    outOfOrder++;
                }
                j++;
            }
        }
        double transpositions = outOfOrder / 2.0;
        return ((double) matches / len1 + (double) matches / len2 + (matches - transpositions) / matches) / 3 * 100;
    }
}
