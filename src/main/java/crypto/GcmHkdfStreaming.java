package crypto;

import java.nio.ByteBuffer;

import javax.crypto.spec.GCMParameterSpec;

/**
 * Settings of AES-GCM streaming with an HKDF-derived segment key. A stream's header is its length
 * byte, the salt (keySize bytes) and a 7-byte nonce prefix.
 */
public final class GcmHkdfStreaming {
    public final int keySize;
    public final String hkdfAlgorithm;
    public final byte[] keyMaterial;

    public GcmHkdfStreaming(byte[] keyMaterial, String hkdfAlgorithm, int keySize) {
        this.keyMaterial = keyMaterial;
        this.hkdfAlgorithm = hkdfAlgorithm;
        this.keySize = keySize;
    }

    public int headerLength() {
        // With keySize 16 this is 1 + 16 + 7 = 24 bytes.
        return 1 + keySize + 7;
    }

    /**
     * The nonce of one segment: the prefix, the segment number (4 bytes, big-endian), then 1 for the last segment.
     */
    public static GCMParameterSpec segmentSpec(byte[] noncePrefix, int segmentNumber, boolean lastSegment) {
        // 12 bytes: a 7-byte prefix, a 4-byte segment number and a 1-byte last-segment flag. A
        // longer prefix throws BufferOverflowException.
        ByteBuffer nonce = ByteBuffer.allocate(12);
        // The flag byte means a segment sealed as not last cannot decrypt as the last one, so a
        // cut-off stream fails.
        nonce.put(noncePrefix).putInt(segmentNumber).put((byte) (lastSegment ? 1 : 0));
        // A 128-bit tag, the full GCM tag length.
        return new GCMParameterSpec(128, nonce.array());
    }
}
