// Stand-in for the net.xinhuamm paged list (see TotiPotentView).
package net.xinhuamm.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TotiPotentListView extends TotiPotentView {
	private final LoadMoreListView listView;

	public TotiPotentListView(Context context, AttributeSet attrs) {
		this(context, attrs, new LoadMoreListView(context));
	}

	private TotiPotentListView(Context context, AttributeSet attrs, LoadMoreListView listView) {
		super(context, attrs, listView);
		this.listView = listView;
	}

	public LoadMoreListView getLoadMoreListView() {
		return listView;
	}
}
