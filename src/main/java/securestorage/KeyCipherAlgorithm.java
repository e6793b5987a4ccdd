/*
 * Lists two RSA cipher transformations, each paired with an int minSdk of 1 or 23.
 */
package securestorage;

public enum KeyCipherAlgorithm {
    RSA_ECB_PKCS1Padding(1),
    RSA_ECB_OAEPwithSHA_256andMGF1Padding(23);

    public final int minSdk;

    KeyCipherAlgorithm(int minSdk) {
        this.minSdk = minSdk;
    }
}
