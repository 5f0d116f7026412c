// Stand-in for the net.xinhuamm paged list widgets (not served by any registry): the shared part
// of TotiPotentListView and TotiPotentGridView. initData reloads from the first page; the next
// page loads when the list is scrolled to its end, until a page comes back empty.
package net.xinhuamm.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.List;

public abstract class TotiPotentView extends FrameLayout implements AbsListView.OnScrollListener {

	/** doInBackGround runs off the main thread; callBackListData and onHeadRefresh run on it. */
	public interface ICommViewListener {
		List<Object> doInBackGround(int page);

		void callBackListData(List<Object> list);

		void onHeadRefresh();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ICommViewListener listener;
	private boolean loadMore = true;
	private boolean loading;
	private boolean ended;
	private int page;
	private int generation;

	protected TotiPotentView(Context context, AttributeSet attrs, AbsListView list) {
		super(context, attrs);
		list.setOnScrollListener(this);
		addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setCommViewListener(ICommViewListener listener) {
		this.listener = listener;
	}

	/** This stand-in drives every list the same way, so the choice is not kept. */
	public void setListViewDriver(int driver) {
	}

	public void setIsLoadMoreData(boolean loadMore) {
		this.loadMore = loadMore;
	}

	public void initData() {
		generation++;
		ended = false;
		page = 0;
		listener.onHeadRefresh();
		loadPage();
	}

	private void loadPage() {
		loading = true;
		final int pageNo = ++page;
		final int myGeneration = generation;
		new Thread() {
			public void run() {
				final List<Object> list = listener.doInBackGround(pageNo);
				handler.post(new Runnable() {
					public void run() {
						if (myGeneration != generation)
							return;
						loading = false;
						ended = list == null || list.isEmpty();
						listener.callBackListData(list);
					}
				});
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loadMore && !loading && !ended && page > 0 && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
