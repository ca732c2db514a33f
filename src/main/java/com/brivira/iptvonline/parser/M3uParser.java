/*
 * Splits M3U header and entry lines into key-value maps and converts durations. A single shared
 * instance holds the channel being built between lines. A reader fills currentChannel from an
 * #EXTINF: line, sets its URL from a later line, then calls flushChannel to pass it to a
 * PlaylistListener. The static helpers keep no state. getInstance always returns the same object,
 * so two reads running at once would share currentChannel.
 */
package com.brivira.iptvonline.parser;

import com.brivira.iptvonline.models.Channel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Line helpers for reading M3U playlists. The reading loop itself lives in the caller, which keeps
 * the channel being read in currentChannel until its stream URL line arrives.
 */
public final class M3uParser {

    private static final M3uParser instance = new M3uParser();

    // Everything up to the first comma outside quotes, then the title
    private static final Pattern TITLE = Pattern.compile("((?:[^\",]|\"[^\"]*\")*),(.*)");
    // key="quoted value" or key=value
    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=\"]+)=(?:\"([^\"]*)\"|(\\S*))");

    /**
     * Holds null between channels. flushChannel delivers whatever this holds, so it should be set
     * only while a channel is being read.
     */
    public Channel currentChannel;

    private M3uParser() {
    }

    public static M3uParser getInstance() {
        return instance;
    }

    /**
     * Hands the pending channel, if any, to the listener and clears it.
     */
    public void flushChannel(PlaylistListener listener) {
        // When currentChannel is null, as before the first entry, nothing is sent.
        if (currentChannel != null) {
            listener.onChannel(currentChannel);
            currentChannel = null;
        }
    }

    /**
     * Drops the UTF-8 byte order mark a file's first line can carry, then trims. null (end of file)
     * is passed through.
     */
    public static String normalize(String line) {
        if (line == null)
            return null;
        // Removes every U+FEFF in the line, not only a leading one. trim also drops a trailing \r
        // left by CRLF files.
        return line.replace("\uFEFF", "").trim();
    }

    /**
     * Reads the part of an #EXTM3U or #EXTINF: line after its prefix. A leading word without '='
     * is stored as "duration" and the text after the first comma outside quotes as "channel_name";
     * every key=value pair is stored under its key.
     */
    public static Map<String, String> parseAttributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        // Worked example with `-1 logo="x" group-title="News, World",One, HD`: the comma inside
        // quotes is skipped, so channel_name becomes "One, HD" and duration becomes "-1". The
        // pairs logo and group-title are read only from the text before that comma.
        Matcher title = TITLE.matcher(text);
        if (title.matches()) {
            text = title.group(1);
            attributes.put("channel_name", title.group(2).trim());
        }
        // When there is no comma outside quotes, TITLE fails, the whole text is scanned and no
        // channel_name is stored. Example: `name="Test list"` gives only name, because its first
        // word contains '='. Empty text splits into one empty word, so no duration is stored
        // either.
        String first = text.trim().split("\\s+")[0];
        if (!first.isEmpty() && !first.contains("=")) {
            attributes.put("duration", first);
        }
        Matcher attribute = ATTRIBUTE.matcher(text);
        while (attribute.find()) {
            // A later duplicate key overwrites an earlier one. An unquoted value stops at the
            // first whitespace.
            attributes.put(attribute.group(1),
                    attribute.group(2) != null ? attribute.group(2) : attribute.group(3));
        }
        return attributes;
    }

    public static String getValue(Map<String, String> attributes, String key) {
        return attributes.get(key);
    }

    /**
     * A missing or non-numeric duration reads as -1, like a live stream.
     */
    public static int parseDuration(String duration) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing key also
            // ends at -1.
            return Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
