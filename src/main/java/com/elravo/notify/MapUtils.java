package com.elravo.notify;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapUtils
{
    /*
     * Create an immutable map of two entries
     * @param k1 key to first entry
     * @param v1 value of first entry
     * @param k2 key to second entry
     * @param v2 value of second entry
     * @param K class of map keys
     * @param V class of map values
     * @return an immutable map with the specified entries
     */
    public static <K,V> Map<K,V> of(final K k1,final V v1,
                                    final K k2,final V v2)
    {
        // Map.ofEntries rejects null keys or values and throws when k1 equals k2.
        return Map.ofEntries(new AbstractMap.SimpleEntry<>(k1,v1),new AbstractMap.SimpleEntry<>(k2,v2));
    }
}
