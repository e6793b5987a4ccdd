/*
 * init takes a stream's header and associated data; decryptSegment decrypts one numbered segment,
 * flagged when it is the last, into plaintext.
 */
package crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public interface SegmentDecrypter {
    void init(ByteBuffer header, byte[] associatedData) throws GeneralSecurityException;

    void decryptSegment(ByteBuffer ciphertext, int segmentNumber, boolean lastSegment, ByteBuffer plaintext) throws GeneralSecurityException;
}
