package com.ixmenix.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * 正则 match
     *
     * @param org
     * @param pattern
     * @param splitter
     */
    public static String regexString(String org, Pattern pattern, char splitter) {
        // Only the first match counts. Its groups are joined by splitter, so "(\\d+)-(\\d+)" on "a
        // 12-34" with ',' gives "12,34". Returns null with no match, "" with no groups, and "null"
        // for an unmatched group.
        Matcher matcher = pattern.matcher(org);

        if(matcher.find()) {
            StringBuffer buffer = new StringBuffer();
            final int size = matcher.groupCount();

            for(int i = 1; i <= size; i++) {
                buffer.append(matcher.group(i)). append(splitter);
            }

            // Removes the splitter after the last group.
            final int length = buffer.length();
            if(length > 0) {
                buffer.delete(length - 1, length);
            }

            return buffer.toString();
        }

        return null;
    }

    /**
     * Whole text of each non-overlapping match, in order. Empty list when nothing matches.
     */
    public static List<String> regexList(String org, Pattern pattern) {
        List<String> result = new ArrayList<String>();
        Matcher matcher = pattern.matcher(org);

        while (matcher.find()) {
            result.add(matcher.group());
        }

        return result;
    }


    /**
     * 正则 find
     * @param org
     * @param patternList
     * @param patternString
     * @param splitter
     */
    public static List<String> regex(String org, Pattern patternList, Pattern patternString, char splitter) {
        // Runs patternString on each patternList match. Matches it fails on are dropped.
        List<String> result = new ArrayList<String>();
        List<String> list = regexList(org, patternList);
        final int forLen = list.size();

        for(int i = 0; i < forLen; i++) {
            String joinedGroups = regexString(list.get(i), patternString, splitter);
            if(joinedGroups != null) {
                result.add(joinedGroups);
            }
        }

        return result;
    }

    /**
     * The string overloads compile per call with DOTALL, so '.' also matches newlines.
     */
    public static String regexString(String org, String pattern, char splitter) {
        return regexString(org, Pattern.compile(pattern, Pattern.DOTALL), splitter);
    }

    public static List<String> regexList(String org, String pattern) {
        return regexList(org, Pattern.compile(pattern, Pattern.DOTALL));
    }

    public static List<String> regex(String org, String patternList, String patternString, char splitter) {
        return regex(org, Pattern.compile(patternList, Pattern.DOTALL), Pattern.compile(patternString, Pattern.DOTALL), splitter);
    }

    /**
     * Compiled without DOTALL, unlike the other overloads. True if the pattern occurs anywhere.
     */
    public static boolean reges(String org, String patternString) {
        Pattern p= Pattern.compile(patternString);
        Matcher matcher=p.matcher(org);

        return matcher.find();
    }
}
