/*
 * Removes from a set every string that contains a match for any of a fixed list of regular
 * expressions. The expression strings are decoded into patternStrings when the class loads and
 * compiled lazily, once, under the class lock on the first call. Patterns that fail to compile are
 * dropped silently. The compiled array is published through a volatile field and then read without
 * the lock, so concurrent calls share one array.
 */
package app.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class FilterPatterns {
    public static void removeMatchingEntries(Set<String> entries) {
        Pattern[] compiledPatterns;
        synchronized (FilterPatterns.class) {
            // The null check runs under the class lock, so only the first caller compiles and the
            // others reuse its result.
            if(FilterPatterns.compiledPatterns == null) {
                String[] patternStrings = FilterPatterns.patternStrings;
                // This array only sets the loop bound; it is replaced below by the successfully
                // compiled patterns, so a bad expression shortens the array instead of leaving a
                // null slot.
                FilterPatterns.compiledPatterns = new Pattern[patternStrings.length];
                ArrayList compiled = new ArrayList();

                for(int i = 0; i < FilterPatterns.compiledPatterns.length; ++i) {
                    try {
                        Pattern pattern = Pattern.compile(patternStrings[i]);
                        compiled.add(pattern);
                    } catch (Throwable e) {
                    }
                }

                FilterPatterns.compiledPatterns = (Pattern[])compiled.toArray(new Pattern[0]);
            }

            compiledPatterns = FilterPatterns.compiledPatterns;
        }

        Iterator iterator = entries.iterator();

        nextEntry:
        while(iterator.hasNext()) {
            String entry = (String)iterator.next();
            Pattern[] patterns = compiledPatterns;
            int count = compiledPatterns.length;

            for(int i = 0; i < count; ++i) {
                Pattern pattern = patterns[i];
                // find() accepts a match anywhere in the entry: pattern "ab" removes "xaby". One
                // match is enough, so the loop moves on to the next entry.
                if (pattern.matcher(entry).find()) {
                    // Requires an iterator that supports removal; an unmodifiable set throws
                    // UnsupportedOperationException here.
                    iterator.remove();
                    continue nextEntry;
                }
            }
        }

    }

    public static final String[] patternStrings = new String[]{StringTables.decode(StringTables.PATTERN_0), StringTables.decode(StringTables.PATTERN_1), StringTables.decode(StringTables.PATTERN_2), StringTables.decode(StringTables.PATTERN_3), StringTables.decode(StringTables.PATTERN_4), StringTables.decode(StringTables.PATTERN_5), StringTables.decode(StringTables.PATTERN_6), StringTables.decode(StringTables.PATTERN_7), StringTables.decode(StringTables.PATTERN_8), StringTables.decode(StringTables.PATTERN_9), StringTables.decode(StringTables.PATTERN_10), StringTables.decode(StringTables.PATTERN_11), StringTables.decode(StringTables.PATTERN_12), StringTables.decode(StringTables.PATTERN_13), StringTables.decode(StringTables.PATTERN_14), StringTables.decode(StringTables.PATTERN_15), StringTables.decode(StringTables.PATTERN_16), StringTables.decode(StringTables.PATTERN_17), StringTables.decode(StringTables.PATTERN_18), StringTables.decode(StringTables.PATTERN_19), StringTables.decode(StringTables.PATTERN_20)};

    static {
        StringTables.decode(StringTables.PATTERN_0);
        StringTables.decode(StringTables.PATTERN_1);
        StringTables.decode(StringTables.PATTERN_2);
        StringTables.decode(StringTables.PATTERN_3);
        StringTables.decode(StringTables.PATTERN_4);
        StringTables.decode(StringTables.PATTERN_5);
        StringTables.decode(StringTables.PATTERN_6);
        StringTables.decode(StringTables.PATTERN_7);
        StringTables.decode(StringTables.PATTERN_9);
        StringTables.decode(StringTables.PATTERN_16);
        StringTables.decode(StringTables.PATTERN_17);
        StringTables.decode(StringTables.PATTERN_18);
        StringTables.decode(StringTables.PATTERN_19);
        StringTables.decode(StringTables.PATTERN_20);
    }

    /**
     * Stays null until the first removeMatchingEntries call fills it.
     */
    public static volatile Pattern[] compiledPatterns = null;
}
