/*
 * Holds the list of clipboard strings that KMClipboardContent decodes with Gson from a cached JSON
 * string.
 */
package com.belvebex.trime.clipboard;

import java.io.Serializable;
import java.util.List;

public class ClipCacheData implements Serializable {
    private List<String> clipCacheDatas;

    public List<String> getClipCacheDatas() {
        return clipCacheDatas;
    }

    public void setClipCacheDatas(List<String> clipCacheDatas) {
        this.clipCacheDatas = clipCacheDatas;
    }
}
