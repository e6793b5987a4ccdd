/*
 * Robolectric tests of RuntimeManager used for key handling. They register serializers and parsers
 * over a SerializationRegistry, and build AES-CTR-HMAC keys and HMAC parameters from values the
 * test puts into the generic primary to quaternary slots. They also decrypt streaming AES-GCM
 * segments under an HKDF-derived key, look up entries by output prefix, and choose key and storage
 * cipher algorithms. What each slot holds depends on the method called next, so each test fills
 * the slots directly right before that call.
 */
package app;

import static org.junit.Assert.*;

import aead.*;
import android.content.SharedPreferences;
import android.os.Build;
import app.runtime.RuntimeManager;
import com.apm.insight.g_2;
import crypto.GcmHkdfStreaming;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.*;
import javax.crypto.spec.*;
import keyset.*;
import mac.*;
import monitoring.Annotations;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import secret.SecretBytes;
import serialization.*;

@RunWith(RobolectricTestRunner.class)
public class KeyAndCipherTest {

    @Before
    public void setUp() {
        g_2.a = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // This puts SDK_INT back to 35 after each test, undoing the 22 that cipherChoice sets.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void serializationRegistry() throws Exception {
        SerializationRegistry registry = new SerializationRegistry();
        Parser old = new Parser("t");
        // The registry is seeded with `old` under (ProtoSerialization, "t") before the manager
        // wraps it.
        registry.parsers.put(new ParserIndex(ProtoSerialization.class, "t"), old);
        RuntimeManager m = new RuntimeManager(registry);
        Serializer s = new Serializer(String.class);
        KeySerializer ks = new KeySerializer(String.class);
        KeyParser kp = new KeyParser("t");
        // Registering the same instance a second time, as with s and old below, is accepted
        // without error.
        m.registerSerializer(s);
        m.registerKeySerializer(ks);
        m.registerKeyParser(kp);
        m.registerParser(old);
        m.registerSerializer(s);
        // Each registered object lands in its own map: serializers in primary, parsers in
        // secondary, key serializers in tertiary and key parsers in quaternary. Keys are a class
        // paired with a serialization type, or a serialization type paired with an identifier.
        assertSame(s, ((Map) m.primary).get(new SerializerIndex(String.class, ProtoSerialization.class)));
        assertSame(ks, ((Map) m.tertiary).get(new SerializerIndex(String.class, ProtoKeySerialization.class)));
        assertSame(kp, ((Map) m.quaternary).get(new ParserIndex(ProtoKeySerialization.class, "t")));
        // Registration fills the manager's maps and does not write into registry.serializers.
        assertTrue(registry.serializers.isEmpty());
        // A new instance under an existing key counts as non-equal and is rejected. The message
        // names the simple class names and the identifier.
        assertEquals("Attempt to register non-equal parser for already existing object of type: ProtoSerialization, object identifier: t",
                assertThrows(GeneralSecurityException.class, () -> m.registerParser(new Parser("t"))).getMessage());
        assertEquals("Attempt to register non-equal serializer for already existing object of type: String with serialization type: ProtoKeySerialization",
                assertThrows(GeneralSecurityException.class, () -> m.registerKeySerializer(new KeySerializer(String.class))).getMessage());
        assertThrows(GeneralSecurityException.class, () -> m.registerSerializer(new Serializer(String.class)));
        assertThrows(GeneralSecurityException.class, () -> m.registerKeyParser(new KeyParser("t")));
        // Null registrations fail with NullPointerException rather than GeneralSecurityException.
        assertThrows(NullPointerException.class, () -> m.registerParser(null));
        assertThrows(NullPointerException.class, () -> m.registerKeyParser(null));
        // The refused registrations left the maps unchanged: one parser (old) and one key parser
        // (kp).
        assertEquals(1, ((Map) m.secondary).size());
        assertEquals(1, ((Map) m.quaternary).size());
    }

    @Test
    public void aesCtrHmacKeyHoldsPrefix() throws Exception {
        // 258 is 0x0102, so the id written as four big-endian bytes is 0,0,1,2. A one-byte marker
        // of 0 or 1 comes first, depending on the variant. The array is indexed by the variant's
        // ordinal.
        byte[][] prefixes = {{}, {0, 0, 0, 1, 2}, {1, 0, 0, 1, 2}};
        for (Variant v : Variant.values()) {
            RuntimeManager m = new RuntimeManager(0, false);
            m.primary = new AesCtrHmacParameters(16, 32, v);
            m.secondary = new SecretBytes(new byte[16]);
            m.tertiary = new SecretBytes(new byte[32]);
            // Only NO_PREFIX gets no id requirement. Every other variant gets id 258.
            m.quaternary = v == Variant.NO_PREFIX ? null : 258;
            AesCtrHmacKey key = m.buildAesCtrHmac();
            assertArrayEquals(prefixes[v.ordinal()], key.outputPrefix.data);
            // assertSame shows that the key keeps the very objects passed in, with no copies.
            assertSame(m.primary, key.parameters);
            assertSame(m.secondary, key.aesKeyBytes);
            assertSame(m.tertiary, key.hmacKeyBytes);
            assertEquals(m.quaternary, key.idRequirement);
        }
    }

    @Test
    public void aesCtrHmacErrorsInOrder() {
        RuntimeManager m = new RuntimeManager(0, false);
        m.quaternary = 7;
        assertEquals("Cannot build without parameters", buildError(m));
        m.primary = new AesCtrHmacParameters(16, 32, Variant.NO_PREFIX);
        assertEquals("Cannot build without key material", buildError(m));
        // Both sizes are wrong here, and the AES size is the one reported first.
        m.secondary = new SecretBytes(new byte[15]);
        m.tertiary = new SecretBytes(new byte[31]);
        assertEquals("AES key size mismatch", buildError(m));
        m.secondary = new SecretBytes(new byte[16]);
        assertEquals("HMAC key size mismatch", buildError(m));
        m.tertiary = new SecretBytes(new byte[32]);
        // A NO_PREFIX key with an id requirement (7) is refused. The opposite case, PREFIX_ONE
        // without an id, is checked next.
        assertEquals("Cannot create key with ID requirement with parameters without ID requirement", buildError(m));
        m.primary = new AesCtrHmacParameters(16, 32, Variant.PREFIX_ONE);
        m.quaternary = null;
        assertEquals("Cannot create key without ID requirement with parameters with ID requirement", buildError(m));
    }

    private static String buildError(RuntimeManager m) {
        // Returns the message of the GeneralSecurityException thrown by buildAesCtrHmac, and fails
        // the test if none is thrown.
        return assertThrows(GeneralSecurityException.class, m::buildAesCtrHmac).getMessage();
    }

    @Test
    public void hmacParameters() throws Exception {
        // The slots here are key size in primary, tag size in secondary, hash type in tertiary and
        // variant in quaternary. They are checked in that order.
        RuntimeManager m = new RuntimeManager(0, false);
        assertEquals("key size is not set", assertThrows(GeneralSecurityException.class, m::buildHmacParams).getMessage());
        m.primary = 16;
        assertEquals("tag size is not set", assertThrows(GeneralSecurityException.class, m::buildHmacParams).getMessage());
        m.secondary = 10;
        assertEquals("hash type is not set", assertThrows(GeneralSecurityException.class, m::buildHmacParams).getMessage());
        m.tertiary = HmacOption.SHA256;
        assertEquals("variant is not set", assertThrows(GeneralSecurityException.class, m::buildHmacParams).getMessage());
        // The variant slot takes HmacOption.SHA1 as it stands, and p.variant echoes it back below.
        m.quaternary = HmacOption.SHA1;
        m.primary = 15;
        // A 15-byte key is refused with InvalidAlgorithmParameterException, while 16 passes.
        assertThrows(InvalidAlgorithmParameterException.class, m::buildHmacParams);
        m.primary = 16;
        m.secondary = 9;
        // A 9-byte tag is refused, while 10 passes below for SHA-1.
        assertThrows(GeneralSecurityException.class, m::buildHmacParams);
        // These are the digest lengths in bytes of SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512.
        // Indexing by ordinal holds only if HmacOption lists the hashes in that order.
        int[] digest = {20, 28, 32, 48, 64};
        for (HmacOption hash : HmacOption.values()) {
            m.tertiary = hash;
            // A tag one byte longer than the digest is refused, and a tag exactly as long as the
            // digest is accepted. For SHA-256, 33 fails and 32 passes.
            m.secondary = digest[hash.ordinal()] + 1;
            assertThrows(GeneralSecurityException.class, m::buildHmacParams);
            m.secondary = digest[hash.ordinal()];
            HmacParameters p = m.buildHmacParams();
            assertEquals(Arrays.asList(16, digest[hash.ordinal()], HmacOption.SHA1, hash), Arrays.asList(p.keySize, p.tagSize, p.variant, p.hashType));
        }
    }

    @Test
    public void streamDecryption() throws Exception {
        byte[] ikm = "input key material".getBytes(), salt = new byte[16], prefix = {1, 2, 3, 4, 5, 6, 7}, ad = "ad".getBytes();
        Arrays.fill(salt, (byte) 9);
        // HKDF-SHA256: extract with the salt, then one expand block over the associated data
        Mac mac = Mac.getInstance("HmacSHA256");
        // Extract step: the pseudo-random key is HMAC(salt, ikm).
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        mac.init(new SecretKeySpec(mac.doFinal(ikm), "HmacSHA256"));
        // Expand step: the first block is HMAC(PRK, ad || 0x01), truncated to 16 bytes for
        // AES-128.
        mac.update(ad);
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(mac.doFinal(new byte[] {1}), 16), "AES");
        byte[][] parts = {"first segment".getBytes(), "second".getBytes()}, ct = new byte[2][];
        for (int n = 0; n < 2; n++) {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // The 12-byte nonce is the 7-byte prefix, the segment number as a 4-byte big-endian
            // int, and one byte that is 1 only for the last segment. The second segment is the
            // last, so (byte) n serves as that flag.
            byte[] nonce = ByteBuffer.allocate(12).put(prefix).putInt(n).put((byte) n).array();
            // 128 is the GCM tag length in bits.
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            ct[n] = c.doFinal(parts[n]);
        }
        GcmHkdfStreaming streaming = new GcmHkdfStreaming(ikm, "HmacSHA256", 16);
        RuntimeManager m = new RuntimeManager(streaming);
        // The header is 24 bytes: a first byte holding the header length (24), the 16-byte salt
        // and the 7-byte prefix, which makes 1 + 16 + 7.
        byte[] header = ByteBuffer.allocate(24).put((byte) 24).put(salt).put(prefix).array();
        // init derives the segment key from the header's salt and the associated data, matching
        // the derivation above.
        m.init(ByteBuffer.wrap(header), ad);
        for (int n = 0; n < 2; n++) {
            // The output buffer is exactly plaintext-sized, so the whole array can be compared.
            ByteBuffer out = ByteBuffer.allocate(parts[n].length);
            m.decryptSegment(ByteBuffer.wrap(ct[n]), n, n == 1, out);
            assertArrayEquals(parts[n], out.array());
        }
        // Flipping one ciphertext bit must make the GCM tag check fail.
        ct[0][3] ^= 1;
        assertThrows(AEADBadTagException.class, () -> m.decryptSegment(ByteBuffer.wrap(ct[0]), 0, false, ByteBuffer.allocate(64)));

        // A 25-byte buffer no longer matches the 24 bytes the header should have.
        assertThrows(InvalidAlgorithmParameterException.class, () -> m.init(ByteBuffer.wrap(Arrays.copyOf(header, 25)), ad));
        // A first byte of 23 disagrees with the expected header size and gives "Invalid
        // ciphertext".
        header[0] = 23;
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> m.init(ByteBuffer.wrap(header), ad));
        assertEquals("Invalid ciphertext", e.getMessage());
    }

    @Test
    public void prefixLookUp() {
        ConcurrentHashMap map = new ConcurrentHashMap();
        List stored = new ArrayList(Collections.singletonList("entry"));
        map.put(new PrefixKey(new byte[] {1, 0, 0, 1, 2}), stored);
        RuntimeManager m = new RuntimeManager(map, new ArrayList(), new EntryFactory() {}, new Annotations(), Object.class);
        // A new array with the same bytes finds the stored list, so PrefixKey compares contents,
        // not identity.
        assertSame(stored, m.getListByKey(new byte[] {1, 0, 0, 1, 2}));
        // An unknown prefix gives an empty list rather than null.
        assertTrue(m.getListByKey(new byte[] {1, 0, 0, 1, 3}).isEmpty());
    }

    @Test
    public void cipherChoice() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cipher", 0);
        Map options = new HashMap();
        String defaults = "[RSA_ECB_PKCS1Padding, AES_CBC_PKCS7Padding, RSA_ECB_PKCS1Padding, AES_CBC_PKCS7Padding]";
        // With nothing stored and no options, all four slots hold the PKCS1 and CBC defaults.
        assertEquals(defaults, slots(new RuntimeManager(prefs, options)));
        prefs.edit().putString("FlutterSecureSAlgorithmKey", "RSA_ECB_OAEPwithSHA_256andMGF1Padding")
                .putString("FlutterSecureSAlgorithmStorage", "AES_GCM_NoPadding").commit();
        options.put("keyCipherAlgorithm", "RSA_ECB_OAEPwithSHA_256andMGF1Padding");
        options.put("storageCipherAlgorithm", "AES_GCM_NoPadding");
        // At the default SDK, both pairs of slots follow the stored names and options.
        assertEquals("[RSA_ECB_OAEPwithSHA_256andMGF1Padding, AES_GCM_NoPadding, RSA_ECB_OAEPwithSHA_256andMGF1Padding, AES_GCM_NoPadding]", slots(new RuntimeManager(prefs, options)));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        // At SDK 22 the first two slots still show OAEP and GCM, but the last two fall back to the
        // PKCS1 and CBC defaults.
        assertEquals("[RSA_ECB_OAEPwithSHA_256andMGF1Padding, AES_GCM_NoPadding, RSA_ECB_PKCS1Padding, AES_CBC_PKCS7Padding]", slots(new RuntimeManager(prefs, options)));
        options.put("storageCipherAlgorithm", "DES");
        // A storage algorithm name outside the known set, "DES", makes the constructor throw.
        assertThrows(IllegalArgumentException.class, () -> new RuntimeManager(prefs, options));
    }

    private static String slots(RuntimeManager m) {
        // Lists the slots in the fixed order primary, secondary, tertiary, quaternary.
        return Arrays.asList(m.primary, m.secondary, m.tertiary, m.quaternary).toString();
    }
}
