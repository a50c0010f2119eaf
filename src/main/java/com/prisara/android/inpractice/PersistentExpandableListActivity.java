/*
 * Saves the indexes of the expanded groups as a comma-separated string in this activity's private
 * preferences during onPause, and expands those groups again during onResume. A later instance of
 * the screen therefore opens the same groups. Both steps do nothing until a subclass has set an
 * adapter.
 */
package com.prisara.android.inpractice;

import android.app.ExpandableListActivity;
import android.content.SharedPreferences;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListActivity that keeps which groups are open, so that a new instance of the
 * screen opens the same groups again. The open groups are stored in the activity's own
 * preferences when the screen is left, and expanded again when it is shown.
 */
public class PersistentExpandableListActivity extends ExpandableListActivity {

	private static final String PREF_EXPANDED_GROUPS = "expandedGroups";

	@Override
	protected void onResume() {
		super.onResume();
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null) {
			return;
		}
		ExpandableListView listView = getExpandableListView();
		// If groups 0 and 2 were open, the stored value is "0,2,". split drops the trailing empty
		// piece, and an empty preference gives a single empty string, which the check below skips.
		String groups = getPreferences(MODE_PRIVATE).getString(PREF_EXPANDED_GROUPS, "");
		for (String group : groups.split(",")) {
			// Indexes at or past the current group count are skipped, so a list stored from a
			// larger adapter does not expand groups that no longer exist.
			if (!group.equals("") && Integer.parseInt(group) < adapter.getGroupCount()) {
				listView.expandGroup(Integer.parseInt(group));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null) {
			return;
		}
		ExpandableListView listView = getExpandableListView();
		StringBuilder groups = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (listView.isGroupExpanded(i)) {
				groups.append(i).append(',');
			}
		}
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString(PREF_EXPANDED_GROUPS, groups.toString());
		editor.commit();
	}
}
