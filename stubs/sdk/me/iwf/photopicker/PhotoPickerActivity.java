// Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves.
package me.iwf.photopicker;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Lists the images under Pictures and DCIM (newest first); a tap toggles one, "完成" returns the chosen paths. */
public class PhotoPickerActivity extends Activity {
    private final ArrayList<String> files = new ArrayList<>();
    private ArrayList<String> selected;
    private int max;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        ArrayList<String> given = getIntent().getStringArrayListExtra(PhotoPicker.EXTRA_ORIGINAL_PHOTOS);
        selected = given != null ? new ArrayList<>(given) : new ArrayList<String>();

        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : found) {
            files.add(f.getAbsolutePath());
            names.add(f.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < files.size(); i++) list.setItemChecked(i, selected.contains(files.get(i)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = files.get(position);
                // Once max paths are chosen, a further tap on an unchecked row is silently ignored
                // in this stub, whereas the library shows a toast naming the limit.
                if (selected.contains(path)) selected.remove(path);
                else if (selected.size() < max) selected.add(path);
                list.setItemChecked(position, selected.contains(path));
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有找到照片");
        empty.setGravity(Gravity.CENTER);
        list.setEmptyView(empty);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        root.addView(empty, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * This stub finds images itself by walking the public Pictures and DCIM folders, skipping
     * dot-names and keeping only jpg, jpeg, png and webp files, whereas the library reads its
     * images from the MediaStore.
     */
    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            String name = f.getName().toLowerCase();
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) collect(f, out);
            else if (name.matches(".*\\.(jpe?g|png|webp)")) out.add(f);
        }
    }
}
