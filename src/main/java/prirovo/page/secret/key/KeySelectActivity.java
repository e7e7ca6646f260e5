/*
 * Lists the files found in a secrets folder and the key files in the app's private files
 * directory, showing each by its bare file name. Tapping a row opens a confirmation dialog.
 * Confirming returns the row's full path as the "fileFullName" extra with RESULT_OK and closes the
 * screen. onCreate must build the adapter before loadKeyFiles runs, because refreshList notifies
 * that adapter.
 */
package prirovo.page.secret.key;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.belvebex.trime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prirovo.page.resource.FileUtils;

public class KeySelectActivity extends AppCompatActivity {
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * The adapter is built over this exact list object, so refreshList clears and refills it in
     * place instead of replacing it.
     */
    List<Map<String, String>> items = new ArrayList<>();

    private void loadKeyFiles() {
        List<String> result = new ArrayList<>();
        // Entries from the secrets folder come first in the list and the listKeyFiles results
        // follow; a null result from either call is skipped.
        List<String> files = FileUtils.listFiles(getFilesDir().getAbsolutePath() + "/" + FileUtils.secretsDirName);
        if (files != null) {
            result.addAll(files);
        }
        List<String> keyFiles = FileUtils.listKeyFiles(getFilesDir().getAbsolutePath());
        if (keyFiles != null) {
            result.addAll(keyFiles);
        }
        refreshList(result);
    }

    private void confirmUpdate(final int position) {
        // Guards against a tap on a row index that the list no longer holds.
        if (position >= items.size()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("更新后将覆盖原密钥，确定更新？")
                .setNegativeButton("取消", null)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fileName = items.get(position).get("fileName");
                        Intent intent = new Intent();
                        intent.putExtra("fileFullName", fileName);
                        KeySelectActivity.this.setResult(RESULT_OK, intent);
                        KeySelectActivity.this.finish();
                    }
                }).create();
        if (dialog != null) {
            dialog.show();
        }
    }

    private void refreshList(List<String> files) {
        items.clear();
        if (files != null && files.size() > 0) {
            for (String fileName : files) {
                Map<String, String> item = new HashMap<>();
                // The display name is the text after the last slash, so "/x/secrets/a.key" shows
                // as "a.key"; with no slash, lastIndexOf gives -1, the start becomes 0, and the
                // whole name is shown.
                item.put("displayFileName", fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()));
                item.put("fileName", fileName);
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_select);
        listView = findViewById(R.id.keyListView);
        adapter = new SimpleAdapter(this, items, R.layout.key_select_item, new String[]{"displayFileName"}, new int[]{R.id.keyFileNameTv});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmUpdate(position);
            }
        });
        // Runs after the adapter is set on the ListView, so the first refresh populates a list
        // that is already visible.
        loadKeyFiles();
    }
}
