// Stand-in for the net.xinhuamm list view inside TotiPotentListView: a plain ListView.
package net.xinhuamm.widget;

import android.content.Context;
import android.widget.ListView;

public class LoadMoreListView extends ListView {
	public LoadMoreListView(Context context) {
		super(context);
	}
}
