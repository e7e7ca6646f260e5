/*
 * Maps each bound layout to its binding class for the three activity layouts. getDataBinder builds
 * the binding Impl for a layout id, and that Impl finds and keeps the layout's views. getLayoutId
 * turns a root tag such as layout/activity_home_0 back into a layout id. convertBrIdToString names
 * the only BR id.
 */
package androidx.databinding;

import android.view.View;

import com.belvebex.trime.R;
import com.belvebex.trime.binding.ActivityHomeBindingImpl;
import com.belvebex.trime.binding.ActivityResourceBindingImpl;
import com.belvebex.trime.binding.ActivitySecretBindingImpl;

/**
 * The mapper that DataBindingUtil creates, written here in place of the one the data binding
 * compiler generates: it maps each bound layout to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_home) {
            return new ActivityHomeBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_secret) {
            return new ActivitySecretBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_resource) {
            return new ActivityResourceBindingImpl(component, view);
        }
        // Any other layout id yields null, so no binding is made for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only a one-view array is mapped, through the single-view overload; any other length
        // yields null.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A switch on a null String throws NullPointerException, so a null tag is first turned
        // into an empty string, which matches no case and returns 0.
        switch (tag == null ? "" : tag) {
            case "layout/activity_home_0":
                return R.layout.activity_home;
            case "layout/activity_secret_0":
                return R.layout.activity_secret;
            case "layout/activity_resource_0":
                return R.layout.activity_resource;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only BR._all has a name; every other id gives null.
        return id == com.belvebex.trime.BR._all ? "_all" : null;
    }
}
