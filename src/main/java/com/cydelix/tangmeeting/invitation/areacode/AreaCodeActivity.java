/*
 * Lists the calling codes read from a string-array resource. It returns the tapped one to the
 * caller as a Serializable extra under RESULT_OK, then closes; Back returns no result.
 */
package com.cydelix.tangmeeting.invitation.areacode;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the calling code of a phone number: the chosen SortModel is the result, extra
 * AREA_CODE_SORT_MODEL.
 */
public class AreaCodeActivity extends BaseToolbarActivity {

    /**
     * Filled in the same order as the adapter's rows, so a clicked position indexes straight into
     * it.
     */
    private final List<SortModel> areas = new ArrayList<>();

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_area_code;
    }

    @Override
    protected void initViewsAndEvents() {
        ((AppBar) findViewById(R.id.gnet_area_code_appbar)).setTitle(getString(R.string.gnet_area_code_title));
        List<String> rows = new ArrayList<>();
        // each entry is "name|code"
        for (String entry : getResources().getStringArray(R.array.gnet_area_codes)) {
            // split takes a regex, so the bar is escaped. "Name|+86" gives ["Name", "+86"], and an
            // entry without a bar throws at parts[1].
            String[] parts = entry.split("\\|");
            areas.add(new SortModel(parts[0], parts[1]));
            // Two spaces separate name and code in the visible row.
            rows.add(parts[0] + "  " + parts[1]);
        }
        ListView list = (ListView) findViewById(R.id.gnet_area_code_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // SortModel is Serializable, which lets it travel in the result Intent; the caller
                // reads it back under the same key.
                data.putExtra("AREA_CODE_SORT_MODEL", areas.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
