/*
 * Checks the product results grid and the recommend grid. The results grid searches by typed text,
 * by tag, or by category. The category search is paged by selecting the last row and refreshed
 * with initData(). When nothing is found, the grid shows a dialog, and a new intent runs a fresh
 * search in the same activity. The recommend grid sets its title and new-goods tip from the
 * recommend id.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quatera.activity.PinpaiProductListActivity;
import com.quatera.activity.ProductActivity;
import com.quatera.activity.ProductMyDetailActivity;
import com.quatera.activity.ProductRecommendListActivity;
import com.quatera.activity.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.xinhuamm.widget.TotiPotentGridView;

/** Product results (PinpaiProductListActivity) and the recommend grid (ProductRecommendListActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProductGridsTest extends AppTestSupport {

	/**
	 * Grid items are maps, so a field is read by its key.
	 */
	private static Object item(GridView grid, int position, String key) {
		return ((Map<?, ?>) grid.getAdapter().getItem(position)).get(key);
	}

	@Test
	public void resultsByTypedTextByTagAndPaged() throws Exception {
		launch();
		PinpaiProductListActivity typed = start(intent(PinpaiProductListActivity.class, "textValue", "连衣裙"));
		final GridView byText = grid(typed, R.id.gridView1);
		waitFor(() -> byText.getAdapter().getCount() == 3);
		assertEquals("艾格碎花连衣裙", item(byText, 0, "name"));

		// With a tagId the search goes by tag and finds 4 goods, where the same text alone found
		// 3.
		PinpaiProductListActivity tagged = start(intent(PinpaiProductListActivity.class, "tagId", "101", "textValue", "连衣裙"));
		final GridView byTag = grid(tagged, R.id.gridView1);
		waitFor(() -> byTag.getAdapter().getCount() == 4);
		byTag.performItemClick(null, 0, 0);
		assertEquals("1001", next(tagged, ProductActivity.class).getStringExtra("id"));

		// A category search with empty text pages through its goods: 6 on the first page, then 4
		// more for 10 after the last row is selected.
		PinpaiProductListActivity category = start(intent(PinpaiProductListActivity.class, "cat", "1", "textValue", ""));
		final GridView paged = grid(category, R.id.gridView1);
		waitFor(() -> paged.getAdapter().getCount() == 6);
		paged.setSelection(5);
		waitFor(() -> paged.getAdapter().getCount() == 10);

		// A refresh asks for the first page afresh, with neither page nor date of the last one.
		((TotiPotentGridView) category.findViewById(R.id.gridView1)).initData();
		// The refresh drops the grid back to the 6 rows of the first page.
		waitFor(() -> paged.getAdapter().getCount() == 6);
		String refreshed = "";
		// The server's thread appends to the request list, so it is read under the server's lock;
		// the loop keeps the last goods search it sees.
		synchronized (server) {
			for (String request : server.requests)
				if (request.contains("goods/search"))
					refreshed = request;
		}
		assertTrue(refreshed, refreshed.contains("cat=1") && !refreshed.contains("date=") && !refreshed.contains("p="));
	}

	@Test
	public void nothingFoundShowsThePromptAndANewIntentSearchesAgain() throws Exception {
		launch();
		// Built through a controller so that newIntent can be delivered to the same activity
		// later.
		ActivityController<PinpaiProductListActivity> controller = Robolectric.buildActivity(
				PinpaiProductListActivity.class, intent(PinpaiProductListActivity.class, "textValue", "没有这个")).setup();
		// The dialog appears only after the empty result arrives, so the test waits for it before
		// reading the message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有找到相关商品", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());

		// A new intent makes the activity search again, and the search box shows the new text.
		controller.newIntent(intent(PinpaiProductListActivity.class, "textValue", "衬衫"));
		final GridView grid = grid(controller.get(), R.id.gridView1);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("衬衫", ((TextView) controller.get().findViewById(R.id.sear_index_seartextView)).getText().toString());
		grid.performItemClick(null, 1, 1);
		assertEquals("1501", next(controller.get(), ProductActivity.class).getStringExtra("id"));

		// A further intent with a tagId replaces the rows with that tag's single result.
		controller.newIntent(intent(PinpaiProductListActivity.class, "tagId", "501", "textValue", "面膜"));
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("欧莱雅面膜", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
	}

	@Test
	public void recommendGridShowsCheapGoodsWithTheNewGoodsTip() throws Exception {
		launch();
		ProductRecommendListActivity cheap = start(intent(ProductRecommendListActivity.class,
				"opentype", "recommend", "id", "recommend_cheap"));
		final GridView grid = grid(cheap, R.id.gridView1);
		// The first page holds 6 goods, while the tip counts all 7, so one more page is due.
		waitFor(() -> grid.getAdapter().getCount() == 6);
		assertEquals("全网白菜", ((TextView) cheap.findViewById(R.id.title)).getText().toString());
		TextView tip = (TextView) cheap.findViewById(R.id.tv_new);
		assertEquals("今日有白菜价商品 7件", tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());
		grid.setSelection(5);
		waitFor(() -> grid.getAdapter().getCount() == 7);
		// A click on a recommended item opens ProductMyDetailActivity, not ProductActivity.
		grid.performItemClick(null, 4, 4);
		assertEquals("1301", next(cheap, ProductMyDetailActivity.class).getStringExtra("id"));

		ProductRecommendListActivity discount = start(intent(ProductRecommendListActivity.class,
				"opentype", "recommend", "id", "recommend_discount"));
		final GridView grid2 = grid(discount, R.id.gridView1);
		// The discount list fits on one page of 4, and its tip uses the discount wording with the
		// same count.
		waitFor(() -> grid2.getAdapter().getCount() == 4);
		assertEquals("今日有一折封顶商品 4件", ((TextView) discount.findViewById(R.id.tv_new)).getText().toString());
	}
}
