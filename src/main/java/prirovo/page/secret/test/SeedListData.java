/*
 * Wraps the seed list so that Gson can store and load it as one object; the no-argument
 * constructor lets Gson create an empty instance.
 */
package prirovo.page.secret.test;

import java.io.Serializable;
import java.util.List;

/**
 * Gson wrapper stored by SeedStore under SeedSelectCacheData.
 */
public class SeedListData implements Serializable {
    public SeedListData() {}

    public SeedListData(List<SeedModel> seedList) {
        this.seedList = seedList;
    }

    /**
     * Null until the constructor, the setter or Gson sets it.
     */
    private List<SeedModel> seedList;

    public List<SeedModel> getSeedList() {
        return seedList;
    }

    public void setSeedList(List<SeedModel> seedList) {
        this.seedList = seedList;
    }
}
