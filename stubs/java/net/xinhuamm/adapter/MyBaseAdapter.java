// Stand-in for the net.xinhuamm list library's base adapter (not served by any registry):
// the rows live in alObjects; setList appends a page or replaces them.
package net.xinhuamm.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {
	protected List<Object> alObjects = new ArrayList<Object>();
	protected AbsListView absListView;

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	public void setList(List<Object> list, boolean append) {
		if (!append)
			alObjects.clear();
		if (list != null)
			alObjects.addAll(list);
		notifyDataSetChanged();
	}

	public List<Object> getAlObjects() {
		return alObjects;
	}
}
