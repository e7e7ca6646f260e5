/*
 * Saves and loads the full list of PersonSecretModel entries as Gson JSON under one KvStore key.
 * An empty or missing list is stored as an empty string, so the next load returns an empty list
 * rather than parsing anything.
 */
package prirovo.page.secret.quantum;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import prirovo.util.KvStore;

public class PersonSecretCache {
    public List<PersonSecretModel> loadPersonSecrets() {
        List<PersonSecretModel> result = new ArrayList<>();
        String json = KvStore.getString("PersonSecretCacheData");
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        Gson gson = new Gson();
        PersonSecretData data = gson.fromJson(json, PersonSecretData.class);
        // When there is no data, the fresh empty list is returned, so callers can always add to
        // the result.
        if (data != null && data.getPersonSecretModels() != null && data.getPersonSecretModels().size() > 0) {
            result = data.getPersonSecretModels();
        }
        return result;
    }

    public void savePersonSecrets(PersonSecretData data) {
        String json = "";
        if (data != null && data.getPersonSecretModels() != null && data.getPersonSecretModels().size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(data);
        }
        KvStore.putString("PersonSecretCacheData", json);
    }
}
