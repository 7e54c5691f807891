/*
 * Parses INI text into a map from section name to a map of keys and values, and answers lookups
 * from it. load fills a fresh map and swaps it in only after the whole stream has been read, so a
 * read error leaves the previous content in place. setProperty edits the current map directly. The
 * stream is not closed here; the caller owns it.
 */
package com.dratetor.cleancore.processclear;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * INI data: "[section]" lines and "key=value" lines. Keys before any section, and the methods
 * without a section, use the section "".
 */
public class IniProperties {
    private Map<String, Map<String, String>> mSections = new HashMap<String, Map<String, String>>();

    public void load(InputStream in) throws IOException {
        Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String section = "";
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Header names are trimmed inside the brackets, so "[ net ]" names section "net". A
            // repeated header merges its keys into the same section.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
            } else if (!line.startsWith("#") && !line.startsWith(";")) {
                int pos = line.indexOf('=');
                // pos > 0 skips blank lines, lines without '=' and lines with an empty key such as
                // "=x". The value is everything after the first '=', so "a=b=c" gives key a with
                // value b=c. A repeated key keeps its last value.
                if (pos > 0) {
                    put(sections, section, line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                }
            }
        }
        mSections = sections;
    }

    public String getProperty(String section, String key) {
        Map<String, String> map = mSections.get(section);
        return map == null ? null : map.get(key);
    }

    public String getProperty(String key) {
        return getProperty("", key);
    }

    public void setProperty(String section, String key, String value) {
        put(mSections, section, key, value);
    }

    public void setProperty(String key, String value) {
        setProperty("", key, value);
    }

    private static void put(Map<String, Map<String, String>> sections, String section, String key, String value) {
        Map<String, String> map = sections.get(section);
        if (map == null) {
            map = new HashMap<String, String>();
            sections.put(section, map);
        }
        map.put(key, value);
    }
}
