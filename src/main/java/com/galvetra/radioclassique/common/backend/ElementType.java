/*
 * Maps element and key names found in server responses to enum constants, and maps back through
 * getTypeValue. A static block fills a lookup map from every constant once all constants exist,
 * and getType resolves a name through that map.
 */
package com.galvetra.radioclassique.common.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Element names used when parsing server responses
 *
 */
public enum ElementType {
    ARTIST("artiste"),
    PLAYLIST("playlist"),
    URLPHOTOANIMATOR("masque_url_photo_animateur"),
    TRANSMISSIONS("emissions"),
    TRANSMISSION("emission"),
    DATE("date"),
    TITLE("titre"),
    DESCRIPTION("description"),
    ANIMATOR("animateur"),
    NAMEANIMATOR("nom"),
    PHOTOANIMATOR("photo"),
    SONGS("items"),
    PODCAST("podcast"),
    PODCAST_ID("id"),
    PODCAST_STREAM("stream"),
    PODCAST_TIME("time"),
    SONG("item"),
    BEGIN_TS("begin_ts"),
    BEGIN_TIMESTAMP("begin_timestamp"),
    NAME("name"),
    TITLE_SEARCH("title"),
    SINGERS("Interpretes"),
    DURATION("duration"),
    OPUS("opus"),
    TONE("tonalite"),
    SONG_SEARCH("song"),
    DATE_SEARCH("date_generation"),
    XML("xml"),

    DATE_DEBUT("date_debut"),
    DATE_FIN("date_fin");

    /**
     * Filled once by the static block below. The enum constructor cannot use it, because the
     * constants are built before this field is initialised.
     */
    private static Map<String, ElementType> mapElements = new HashMap<String, ElementType>();

    private String typeValue;

    private ElementType(String typeValue) {
        this.typeValue = typeValue;
    }

    static {
        ElementType[] vals = ElementType.values();
        for (ElementType ele : vals) {
            // Each value is distinct, so no constant overwrites another; with a duplicate value,
            // only the later constant would be reachable through getType.
            mapElements.put(ele.getTypeValue(), ele);
        }
    }

    /**
     * Lookup is exact and case-sensitive: "Interpretes" resolves to SINGERS, but "interpretes"
     * throws RuntimeException, as does any name that is not listed.
     */
    public static ElementType getType(String statusCode) {
        if (!mapElements.containsKey(statusCode)) {
            throw new RuntimeException("unknown type " + statusCode);
        }

        return mapElements.get(statusCode);
    }

    public String getTypeValue() {
        return typeValue;
    }
}
