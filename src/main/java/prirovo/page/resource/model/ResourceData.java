/*
 * Serializable holder for a list of ResourceDataItem entries; the getter returns the stored list
 * itself, and the list stays null when the no-argument constructor is used.
 */
package prirovo.page.resource.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourceData implements Serializable {
    private ArrayList<ResourceDataItem> data;

    public ResourceData() {
    }

    public ResourceData(ArrayList<ResourceDataItem> data) {
        this.data = data;
    }

    public ArrayList<ResourceDataItem> getData() {
        return data;
    }

    public void setData(ArrayList<ResourceDataItem> data) {
        this.data = data;
    }
}
