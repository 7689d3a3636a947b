/*
 * Bit flags for memory-cache use, plus a test of whether a policy allows the lookup: policies 0
 * and 2 read the cache, 1 and 3 skip it.
 */
package com.alberia.wrap.core.image;

public final class MemoryPolicy {

    /**
     * The bit of a memory policy that skips the memory cache lookup.
     */
    public static final int NO_CACHE = 1;

    public static boolean shouldReadFromMemoryCache(int memoryPolicy) {
        return (memoryPolicy & NO_CACHE) == 0;
    }
}
