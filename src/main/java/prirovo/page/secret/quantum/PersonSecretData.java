/*
 * Gson and Serializable wrapper around the person-secret list; PersonSecretCache saves it whole as
 * JSON and reads it back the same way.
 */
package prirovo.page.secret.quantum;

import java.io.Serializable;
import java.util.List;

public class PersonSecretData implements Serializable {
    public PersonSecretData() {}

    public PersonSecretData(List<PersonSecretModel> personSecretModels) {
        this.personSecretModels = personSecretModels;
    }

    /**
     * Gson maps this field by its name, so renaming it would stop older saved JSON from loading
     * into it.
     */
    private List<PersonSecretModel> personSecretModels;

    public List<PersonSecretModel> getPersonSecretModels() {
        return personSecretModels;
    }

    public void setPersonSecretModels(List<PersonSecretModel> personSecretModels) {
        this.personSecretModels = personSecretModels;
    }
}
