/*
 * Serializable holder for a secret-key byte array and two integer indexes; the constructor stores
 * the array reference as given.
 */
package prirovo.model;

import java.io.Serializable;

public class SecretKeyModel implements Serializable {
    public int bigIndex;
    public int smallIndex;
    public byte[] secretKey;

    public SecretKeyModel(int bigIndex, int smallIndex, byte[] secretKey) {
        this.bigIndex = bigIndex;
        this.smallIndex = smallIndex;
        this.secretKey = secretKey;
    }
}
