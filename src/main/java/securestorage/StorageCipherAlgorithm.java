/*
 * Lists two AES cipher transformations, each paired with a minSdk of 1 or 23.
 */
package securestorage;

public enum StorageCipherAlgorithm {
    AES_CBC_PKCS7Padding(1),
    AES_GCM_NoPadding(23);

    public final int minSdk;

    StorageCipherAlgorithm(int minSdk) {
        this.minSdk = minSdk;
    }
}
