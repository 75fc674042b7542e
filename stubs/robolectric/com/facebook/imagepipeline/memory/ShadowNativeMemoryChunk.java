/*
 * Robolectric stand-in for Fresco's native memory (libimagepipeline), which can't load on the JVM:
 * each chunk is a Java byte array at a made-up address. Test and start class paths only.
 */
package com.facebook.imagepipeline.memory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final long SPACING = 1L << 32;
    private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
    private static long nextAddress = SPACING;

    /**
     * The body is empty, so the native library that Fresco's real class loads from its static
     * block is never loaded here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Unlike Fresco, which hands out real native pointers, chunks here sit at multiples of 2^32,
     * and floorEntry maps an address inside one to its chunk; base 4294967296 plus 10 gives that
     * chunk at offset 10.
     */
    private static synchronized Map.Entry<Long, byte[]> chunkAt(long address) {
        return MEMORY.floorEntry(address);
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = nextAddress;
        nextAddress += SPACING;
        MEMORY.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        MEMORY.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(from);
        System.arraycopy(chunk.getValue(), (int) (from - chunk.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(to);
        System.arraycopy(from, offset, chunk.getValue(), (int) (to - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> target = chunkAt(to);
        Map.Entry<Long, byte[]> source = chunkAt(from);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()),
                target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        Map.Entry<Long, byte[]> chunk = chunkAt(from);
        return chunk.getValue()[(int) (from - chunk.getKey())];
    }
}
