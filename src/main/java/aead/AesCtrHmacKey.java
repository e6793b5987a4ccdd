/*
 * Groups what an AES-CTR plus HMAC key holds: its parameters, the two secret byte strings, the
 * prefix its outputs carry and an ID requirement. The constructor stores each as given, with no
 * checks.
 */
package aead;

import bytes.ByteSequence;

import secret.SecretBytes;

public final class AesCtrHmacKey {
    public final AesCtrHmacParameters parameters;
    public final SecretBytes aesKeyBytes;
    public final SecretBytes hmacKeyBytes;
    public final ByteSequence outputPrefix;
    public final Integer idRequirement;

    public AesCtrHmacKey(AesCtrHmacParameters parameters, SecretBytes aesKeyBytes, SecretBytes hmacKeyBytes, ByteSequence outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.aesKeyBytes = aesKeyBytes;
        this.hmacKeyBytes = hmacKeyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }
}
