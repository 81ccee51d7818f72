/*
 * Decodes a byte stream one byte at a time by XOR with a repeating key. The key position is
 * per-instance state, so consecutive decode calls must pass bytes in stream order. Starting again
 * from the first key byte needs a new instance.
 */
package com.elravia.battery.strings;

public final class Decryptor {

    private static final byte encodedBytes[] = {
            (byte) 'K', (byte) 'E', (byte) 'Y', (byte) '_', (byte) 'P',
            (byte) 'L', (byte) 'A', (byte) 'C', (byte) 'E', (byte) 'H',
            (byte) 'O', (byte) 'L', (byte) 'D', (byte) 'E', (byte) 'R'};

    public static final byte[] xorKey = { (byte)'K', (byte)'E', (byte)'Y',
            (byte)'_', (byte)'P', (byte)'L', (byte)'A', (byte)'C', (byte)'E',
            (byte)'H', (byte)'O', (byte)'L', (byte)'D', (byte)'E', (byte)'R' };

    private int offset = 0;
    private int keyIndex = 0;

    public final byte decode(final byte e) {

        // The index wraps to 0 once it passes the last key byte. With this 15-byte key, the 16th
        // byte of a stream reuses key byte 0.
        if (keyIndex >= xorKey.length) {
            keyIndex = 0;
        }
        return (byte) (xorKey[keyIndex++] ^ e);
    }
}
