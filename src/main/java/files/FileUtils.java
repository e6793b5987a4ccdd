/*
 * Adds short aliases over util.FileUtils for reading text, writing JSON objects or arrays, and
 * reporting a caught throwable. It also adds an HKDF key derivation built on javax.crypto.Mac.
 */
package files;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The runtime's file helpers; reading, writing, deleting and reporting are util.FileUtils'.
 */
public final class FileUtils extends util.FileUtils {

    public static String readText(String path) throws IOException {
        return readFile(path);
    }

    public static void reportCatch(String tag, Throwable throwable) {
        logThrowable(tag, throwable);
    }

    public static void writeJson(File file, JSONObject json) throws IOException {
        writeFile(json.toString(), file, false);
    }

    public static void writeJsonArray(File file, JSONArray array) throws IOException {
        writeFile(array.toString(), file, false);
    }

    /**
     * HKDF (RFC 5869) with the given HMAC algorithm: extract with the salt, expand with the info.
     */
    public static byte[] hkdf(String macAlgorithm, byte[] ikm, byte[] salt, byte[] info, int size) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(macAlgorithm);
        // An empty or null salt becomes mac-length zero bytes, since SecretKeySpec rejects an
        // empty key.
        mac.init(new SecretKeySpec(salt == null || salt.length == 0 ? new byte[mac.getMacLength()] : salt, macAlgorithm));
        // Extract step: the pseudorandom key is HMAC(salt, ikm), which then keys every expand
        // round.
        byte[] prk = mac.doFinal(ikm);
        mac.init(new SecretKeySpec(prk, macAlgorithm));
        byte[] result = new byte[size];
        byte[] block = new byte[0];
        // Expand step: each block is HMAC(prk, previous block, info, counter byte), starting from
        // an empty block and counter 1. With HmacSHA256 and size 42, block one fills bytes 0 to 31
        // and block two supplies the last 10. A size of 0 returns an empty array without running
        // the loop.
        for (int offset = 0, counter = 1; offset < size; counter++) {
            mac.update(block);
            mac.update(info);
            mac.update((byte) counter);
            block = mac.doFinal();
            int length = Math.min(block.length, size - offset);
            System.arraycopy(block, 0, result, offset, length);
            offset += length;
        }
        return result;
    }
}
