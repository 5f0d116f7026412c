/*
 * Checks the search screen and the categories screen. An earlier text search is first run to its
 * last page so that it appears in the search history. The hot and history grids are padded with
 * blank entries to fill rows of four. Clicking a hot tag, a history entry, the search button, or a
 * category's tag opens the results grid with matching extras.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatera.activity.PinpaiProductListActivity;
import com.quatera.activity.R;
import com.quatera.activity.SearchActivity;
import com.quatera.activity.SearchClassActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The search screen (SearchActivity) and the categories tab (SearchClassActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest extends AppTestSupport {

	/**
	 * Grid items are maps; only their "name" is read.
	 */
	private static Object item(GridView grid, int position) {
		return ((Map<?, ?>) grid.getAdapter().getItem(position)).get("name");
	}

	@Test
	public void hotTagsAndHistoryInRowsOfFourEachOpenResults() throws Exception {
		launch();
		PinpaiProductListActivity earlier = start(intent(PinpaiProductListActivity.class, "textValue", "连衣裙"));
		final GridView results = grid(earlier, R.id.gridView1);
		waitFor(() -> results.getAdapter().getCount() == 3);
		// Selecting the last of the 3 results, and then waiting for "ended", lets this search
		// finish before the search screen opens.
		results.setSelection(2);
		waitFor(() -> ReflectionHelpers.getField(earlier.findViewById(R.id.gridView1), "ended"));

		final SearchActivity search = start(intent(SearchActivity.class, "cat", ""));
		waitFor(() -> search.findViewById(R.id.gv_history) != null
				&& ((GridView) search.findViewById(R.id.gv_history)).getAdapter() != null);
		GridView hot = (GridView) search.findViewById(R.id.h_list_view);
		GridView history = (GridView) search.findViewById(R.id.gv_history);
		// The hot tags fill two rows of four, so the eighth entry is a blank.
		assertEquals(8, hot.getAdapter().getCount());
		assertEquals("连衣裙", item(hot, 0));
		assertEquals("", item(hot, 7));
		// The history has one real entry, which is padded with 3 blanks to fill a row of four.
		assertEquals(4, history.getAdapter().getCount());
		assertEquals("连衣裙", item(history, 0));
		assertEquals("", item(history, 1));

		hot.performItemClick(null, 1, 1);
		Intent intent = next(search, PinpaiProductListActivity.class);
		assertEquals("201", intent.getStringExtra("tagId"));
		// A history entry opens the results by text.
		history.performItemClick(null, 0, 0);
		assertEquals("连衣裙", next(search, PinpaiProductListActivity.class).getStringExtra("textValue"));

		EditText text = (EditText) search.findViewById(R.id.sear_index_seartext);
		text.setText("衬衫");
		// A typed search sends an empty tagId, so the results go by text.
		search.findViewById(R.id.iv_right).performClick();
		intent = next(search, PinpaiProductListActivity.class);
		assertEquals("衬衫", intent.getStringExtra("textValue"));
		assertEquals("", intent.getStringExtra("tagId"));
		search.findViewById(R.id.iv_searchClear).performClick();
		assertEquals("", text.getText().toString());
	}

	@Test
	public void categoriesShowColourPictureAndTagsThatOpenResults() throws Exception {
		launch();
		SearchClassActivity categories = start(intent(SearchClassActivity.class));
		ListView list = (ListView) categories.findViewById(R.id.lv_view);
		// The five categories come without waiting for a fetch, but each category's picture still
		// loads in the background.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		TextView name = (TextView) row.findViewById(R.id.tv_class_name);
		assertEquals("女士", name.getText().toString());
		assertEquals(0xFFFF73A2, ((ColorDrawable) name.getBackground()).getColor());
		final ImageView picture = (ImageView) row.findViewById(R.id.iv_class_pic);
		waitFor(() -> picture.getDrawable());
		GridView tags = (GridView) row.findViewById(R.id.gv_list);
		assertEquals(3, tags.getAdapter().getCount());
		// It is the tag's text view that takes the click, not the grid item; the click passes the
		// category id, the tag id and the tag name.
		tags.getAdapter().getView(2, null, tags).findViewById(R.id.tv_name).performClick();
		Intent intent = next(categories, PinpaiProductListActivity.class);
		assertEquals("1", intent.getStringExtra("cat"));
		assertEquals("103", intent.getStringExtra("tagId"));
		assertEquals("包包", intent.getStringExtra("textValue"));

		// The title opens the search screen with an empty category.
		categories.findViewById(R.id.tv_center).performClick();
		assertEquals("", next(categories, SearchActivity.class).getStringExtra("cat"));
	}
}
