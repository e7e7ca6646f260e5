/*
 * One seed entry: its number, whether it is the selected one, and its seed bytes.
 */
package prirovo.page.secret.test;

import java.io.Serializable;

public class SeedModel implements Serializable {

    /**
     * Keeps the array that is passed in, not a copy.
     */
    public SeedModel(int no, boolean isSelected, byte[] seed) {
        this.no = no;
        this.isSelected = isSelected;
        this.seed = seed;
    }

    /**
     * Zero-based; screens show no + 1.
     */
    public int no;
    public boolean isSelected;
    /**
     * Exactly 16 bytes once edited in SeedSelectActivity.
     */
    public byte[] seed;
}
