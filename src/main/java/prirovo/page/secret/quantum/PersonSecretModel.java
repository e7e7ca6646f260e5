/*
 * Mutable state for one person-secret row, read directly by the adapter and the cache. secretStr
 * stays null, version stays 0, and single mode stays off until they are set.
 */
package prirovo.page.secret.quantum;

import java.io.Serializable;

public class PersonSecretModel implements Serializable {

    public PersonSecretModel(int uuid, String name, boolean isSelected) {
        this.uuid = uuid;
        this.name = name;
        this.isSelected = isSelected;
    }

    public PersonSecretModel(int uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public boolean isSingleMode=false;
    public int uuid;
    public String name;
    public String secretStr;
    public boolean isSelected;
    public int version;
}
