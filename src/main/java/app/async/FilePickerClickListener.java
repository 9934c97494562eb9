/*
 * Click handler for FilePickerActivity, chosen by classId. Id 0 leaves search or closes the
 * picker. Id 1 toggles selection of all listed entries. Id 2 returns the selected search results
 * as a JSON result. Any other id opens the custom source dialog. Case 1 edits selectedPaths
 * against sourceViews and then refreshes the adapter and selection texts. Case 2 filters
 * searchResults by selectedPaths and the repository's size and count limits before finishing with
 * a result Intent. Checked exceptions from the JSON calls are rethrown unwrapped through
 * sneakyThrow.
 */
package app.async;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.renmevia.nearshare.FilePickerActivity;
import com.renmevia.nearshare.source.SourceAggregator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;

public final class FilePickerClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers runs
    public final int classId;
    public final FilePickerActivity activity;

    public FilePickerClickListener(FilePickerActivity filePickerActivity, int i) {
        this.classId = i;
        this.activity = filePickerActivity;
    }

    @Override
    public final void onClick(View view) {
        int i;
        try {
            switch (this.classId) {
                case 0 /*0*/: {
                    FilePickerActivity picker = this.activity;
                    // While searchQuery is set, resetToGroups runs instead; the activity finishes
                    // only when no query is set.
                    if (picker.searchQuery != null) {
                        picker.resetToGroups();
                    } else {
                        picker.finish();
                    }
                    return;
                }
                case 1 /*1*/:
                    FilePickerActivity filePickerActivity = this.activity;
                    // Select-all acts only when searchQuery is non-null; otherwise the click does
                    // nothing.
                    if (filePickerActivity.searchQuery != null) {
                        Set set = filePickerActivity.selectedPaths;
                        // i ends as 1 only when sourceViews is non-empty and every entry's path is
                        // in selectedPaths; an empty list gives 0.
                        if (!filePickerActivity.sourceViews.isEmpty()) {
                            List list = filePickerActivity.sourceViews;
                            i = 1;
                            if (!(list instanceof Collection) || !list.isEmpty()) {
                                // The loop stops at the first path that is not selected; e.g. with
                                // paths a and b and only a selected, i becomes 0.
                                for (Object item : list) {
                                    if (!set.contains(((SourceAggregator.SourceView) item).getPath())) {
                                        i = 0;
                                        break;
                                    }
                                }
                            }
                        } else {
                            i = 0;
                        }
                        // Deselect the listed entries when all of them are selected, otherwise select them all
                        if (i != 0) {
                            // Only the listed paths are removed, so selections outside sourceViews
                            // stay.
                            for (Object item : filePickerActivity.sourceViews) {
                                set.remove(((SourceAggregator.SourceView) item).getPath());
                            }
                        } else {
                            // Set.add ignores paths already present, so reselecting does not
                            // create duplicates.
                            for (Object item : filePickerActivity.sourceViews) {
                                set.add(((SourceAggregator.SourceView) item).getPath());
                            }
                        }
                        // The adapter can be null; it is notified only when set.
                        BaseAdapter adapter = filePickerActivity.adapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Both updates run after the set has changed, so they read its new
                        // contents.
                        filePickerActivity.updateSelectionUi();
                        filePickerActivity.updateSelectAllText();
                        return;
                    }
                    return;
                case 2 /*2*/:
                    FilePickerActivity filePickerActivity2 = this.activity;
                    // Unlike case 1, this reads searchResults and does not check searchQuery.
                    Iterable iterable = filePickerActivity2.searchResults;
                    ArrayList arrayList = new ArrayList();
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        // The first pass keeps results whose path is selected, in searchResults
                        // order.
                        if (filePickerActivity2.selectedPaths.contains(((SourceAggregator.SourceView) next).getPath())) {
                            arrayList.add(next);
                        }
                    }
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        Object next2 = it2.next();
                        // The second pass drops files above the per-file byte limit; a size
                        // exactly equal to the limit is kept.
                        if (((SourceAggregator.SourceView) next2).getSize() <= filePickerActivity2.getRepository().getMaxSingleFileBytes()) {
                            arrayList2.add(next2);
                        }
                    }
                    // z is true when at least one selected file was dropped for size.
                    boolean z = arrayList.size() != arrayList2.size();
                    // take keeps the first getMaxSelectionCount() items; e.g. 12 fitting files
                    // with a limit of 10 keep the first 10.
                    List limitedViews = CollectionsKt.take(arrayList2, filePickerActivity2.getRepository().getMaxSelectionCount());
                    // z2 is counted on the size-filtered list, so files dropped for size do not
                    // count toward the count limit.
                    boolean z2 = arrayList2.size() > filePickerActivity2.getRepository().getMaxSelectionCount();
                    if (z || z2) {
                        // Long toast (duration 1) with the number actually kept, shown when either
                        // limit removed something.
                        Toast.makeText(filePickerActivity2, String.format(Locale.getDefault(), "部分文件已超出可传输数量/大小限制，已自动截取前 %1$d 个。", Arrays.copyOf(new Object[]{Integer.valueOf(limitedViews.size())}, 1)), 1).show();
                    }
                    // Each kept file becomes one JSON object; with nothing selected the array is
                    // empty and still returned.
                    JSONArray jSONArray = new JSONArray();
                    Iterator it3 = limitedViews.iterator();
                    while (it3.hasNext()) {
                        SourceAggregator.SourceView sourceView4 = (SourceAggregator.SourceView) it3.next();
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("id", sourceView4.getId());
                        jSONObject.put("name", sourceView4.getName());
                        jSONObject.put("size", sourceView4.getSize());
                        jSONObject.put("mime", sourceView4.getMime());
                        jSONObject.put("path", sourceView4.getPath());
                        jSONObject.put("lastModified", sourceView4.getLastModified());
                        jSONObject.put("isCustom", sourceView4.isCustom());
                        String customId = sourceView4.getCustomId();
                        // A null customId is written as an empty string, so every object has the
                        // customId key.
                        if (customId == null) {
                            customId = "";
                        }
                        jSONObject.put("customId", customId);
                        jSONArray.put(jSONObject);
                    }
                    Intent intent = new Intent();
                    // The array is returned as one string under the selected_files_json extra.
                    intent.putExtra("selected_files_json", jSONArray.toString());
                    // -1 is Activity.RESULT_OK; the result is set before finish.
                    filePickerActivity2.setResult(-1, intent);
                    filePickerActivity2.finish();
                    return;
                default:
                    // Every classId other than 0, 1 and 2 lands here.
                    FilePickerActivity.showCustomSourceDialog(this.activity);
                    return;
            }
        } catch (Throwable th) {
            // Any Throwable, including JSONException, leaves this method unchanged rather than
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }
}
