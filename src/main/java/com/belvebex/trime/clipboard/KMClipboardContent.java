/*
 * Shows a clipboard panel with a list and a clear button. It is filled either directly through
 * setData or by loadFromCache, which decodes a Gson-encoded ClipCacheData string read from
 * KvStore. setData copies entries into its own items list and passes that to ClipboardAdapter,
 * which copies them again and refreshes. Clicking clear notifies the registered
 * OnClearClipboardListener, if any, and then empties the displayed list; the stored cache string
 * is not changed here.
 */
package com.belvebex.trime.clipboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvebex.trime.R;
import prirovo.util.KvStore;

import java.util.ArrayList;
import java.util.List;

public class KMClipboardContent extends LinearLayout {

    private ListView listView;
    private TextView clearTv;
    private OnClearClipboardListener clipboardListener;
    private ClipboardAdapter adapter;
    private List<String> items = new ArrayList<>();

    public KMClipboardContent(Context context) {
        super(context);
        init(context);
    }

    public KMClipboardContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, and the layout is inflated into this LinearLayout itself. The
     * adapter exists before any setData call can reach it.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.km_clipboard_content, this);
        listView = view.findViewById(R.id.clipboardLv);
        clearTv = view.findViewById(R.id.clearClipboardTv);
        adapter = new ClipboardAdapter(context);
        listView.setAdapter(adapter);

        clearTv.setOnClickListener(getClickListern());
    }

    private View.OnClickListener getClickListern() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the clear view is handled. The listener runs before the list is emptied, so
                // the old rows are still shown while it runs.
                switch (v.getId()){
                    case R.id.clearClipboardTv:
                        if (clipboardListener != null){
                            clipboardListener.onClearClipboardClick();
                        }
                        setData(null);
                        break;
                }
            }
        };
    }

    /**
     * 从缓存读取剪贴板内容并显示
     */
    public void loadFromCache() {
        // A missing or empty string, or JSON that Gson decodes to null, ends in an empty list. For
        // example, cached JSON holding two strings shows two rows. Malformed JSON makes Gson
        // throw, and that is not caught here.
        String clipItemsString = KvStore.getString("unSigmClipContentChcheKey");
        ClipCacheData cacheData = null;
        if (clipItemsString != null && clipItemsString.length() > 0) {
            Gson g = new Gson();
            cacheData = g.fromJson(clipItemsString, ClipCacheData.class);
        }
        if (cacheData != null) {
            setData(cacheData.getClipCacheDatas());
        } else {
            setData(null);
        }
    }

    public void setClipboardContentListener(OnClearClipboardListener clipboardListener) {
        this.clipboardListener = clipboardListener;
    }

    public interface OnClearClipboardListener {
        /**
         * 点击事件
         */
        void onClearClipboardClick();
    }

    /**
     * A null or empty argument clears the display.
     */
    public void setData(List<String> arrays) {
        items.clear();
        if (arrays != null && arrays.size() > 0) {
            items.addAll(arrays);
        }
        adapter.setItems(items);
    }
}
