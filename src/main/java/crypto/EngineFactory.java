/*
 * Maps each engine kind to a factory keyed by algorithm name. CIPHER uses Cipher.getInstance, so
 * an unknown name throws a GeneralSecurityException.
 */
package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public enum EngineFactory {
    CIPHER(Cipher::getInstance);

    public interface Engine {
        Object getInstance(String algorithm) throws GeneralSecurityException;
    }

    public final Engine engine;

    EngineFactory(Engine engine) {
        this.engine = engine;
    }
}
