/*
 * Persists the seed list as Gson JSON under one KvStore key. When nothing usable is stored, it
 * falls back to the entries of SafetyTool.seeds, numbered by index and unselected.
 */
package prirovo.page.secret.test

import android.text.TextUtils
import com.google.gson.Gson
import prirovo.SafetyTool
import prirovo.util.KvStore

class SeedStore {
    fun loadSeeds(): MutableList<SeedModel> {
        val result = mutableListOf<SeedModel>()
        val rawJson = KvStore.getString(SEED_STORE_KEY)
        if (TextUtils.isEmpty(rawJson)) {
            val defaultSeedArr = SafetyTool.seeds
            for (i in defaultSeedArr.indices) {
                result.add(SeedModel(i, false, defaultSeedArr[i]))
            }
        } else {
            val store = Gson().fromJson(rawJson, SeedListData::class.java)
            // Stored JSON holding a null or empty list is treated as no data. Malformed JSON is
            // not caught here, so Gson's exception reaches the caller.
            if (store?.seedList?.size ?: 0 > 0) {
                result.addAll(store?.seedList ?: emptyList())
            } else {
                val defaultSeedArr = SafetyTool.seeds
                for (i in defaultSeedArr.indices) {
                    result.add(SeedModel(i, false, defaultSeedArr[i]))
                }
            }
        }

        return result
    }

    fun saveSeeds(store: SeedListData?) {
        val str =
            if (store?.seedList?.size ?: 0 > 0) {
                Gson().toJson(store)
            } else ""
        KvStore.putString(SEED_STORE_KEY, str)
    }

    companion object {

        private const val SEED_STORE_KEY = "SeedSelectCacheData"
    }

}
