/*
 * Unit tests for M3uParser's static helpers, which take the text after "#EXTINF:" and turn it into
 * an attribute map. They need no Android runner.
 */
package com.brivira.iptvonline.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

public class M3uParserTest {

    @Test
    public void readsQuotedAndUnquotedAttributesAndTheTitleAfterTheFirstOutsideComma() {
        Map<String, String> a = M3uParser.parseAttributes(
                "-1 tvg-id=bbc1.uk group-title=\"News, Sport\" logo=\"http://x/a b.png\",BBC One, London");

        assertEquals("bbc1.uk", M3uParser.getValue(a, "tvg-id"));
        assertEquals("News, Sport", M3uParser.getValue(a, "group-title"));
        assertEquals("http://x/a b.png", M3uParser.getValue(a, "logo"));
        assertEquals("BBC One, London", M3uParser.getValue(a, "channel_name"));
        assertNull(M3uParser.getValue(a, "plugin"));
    }

    @Test
    public void normalizeStripsTheByteOrderMarkAndBlanksAndPassesNullThrough() {
        // A leading byte-order mark, spaces and a trailing carriage return are all removed.
        assertEquals("#EXTM3U", M3uParser.normalize("\uFEFF #EXTM3U \r"));
        assertNull(M3uParser.normalize(null));
    }

    @Test
    public void durationIsTheLeadingNumberOrMinusOne() {
        // The leading number is stored under "duration". If it is missing or not numeric,
        // parseDuration gives -1.
        assertEquals(120, duration("120 tvg-id=x,Film"));
        assertEquals(-1, duration("tvg-id=\"x\",Live"));   // missing
        assertEquals(-1, duration("abc,Name"));            // not a number
    }

    private static int duration(String text) {
        return M3uParser.parseDuration(M3uParser.getValue(M3uParser.parseAttributes(text), "duration"));
    }
}
