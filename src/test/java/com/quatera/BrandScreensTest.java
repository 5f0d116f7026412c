/*
 * Checks the brand list screen and a brand's goods screen end to end under Robolectric. Each test
 * calls launch(), starts an activity from an intent with string extras, and waits for the rows to
 * be filled in the background. It then asserts on views and on the intent that the next click
 * starts. The brand list is opened two ways: as a sale list (opentype "temai") and as a site list
 * (opentype "site"), and each way sets its own header text and colour. Paging is driven by moving
 * the selection to the last loaded row.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatera.activity.PinpaiProductActivity;
import com.quatera.activity.PinpaiZCActivity;
import com.quatera.activity.ProductActivity;
import com.quatera.activity.ProductMyDetailActivity;
import com.quatera.activity.R;
import com.quatera.activity.SearchActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import net.xinhuamm.widget.TotiPotentListView;

/** The brand list (PinpaiProductActivity) and a brand's goods (PinpaiZCActivity). */
@RunWith(RobolectricTestRunner.class)
public class BrandScreensTest extends AppTestSupport {

	@Test
	public void brandListPagesWithCountBarNewTipAndLogoName() throws Exception {
		launch();
		final PinpaiProductActivity list = start(intent(PinpaiProductActivity.class, "opentype", "temai", "cid", "0"));
		final ListView listView = ((TotiPotentListView) list.findViewById(R.id.pinpai_list_view))
				.getLoadMoreListView();
		// Rows arrive after a background fetch, so the count is polled rather than read once; the
		// first page holds 6 of the 7 brands.
		waitFor(() -> listView.getAdapter().getCount() == 6);
		// The count bar shows the server's total of 7, not the 6 rows loaded so far.
		assertEquals("全部特卖 7个品牌最新特卖", ((TextView) list.findViewById(R.id.t_num)).getText().toString());
		assertEquals(0xFFFF6498, ((ColorDrawable) list.findViewById(R.id.sear_layout).getBackground()).getColor());
		final TextView tip = (TextView) list.findViewById(R.id.tv_new);
		assertEquals("今日上新全部特卖品牌  3个", tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());

		// Passing a null convertView makes the adapter build a fresh row for position 3, so its
		// fields can be read without scrolling the list.
		View row = listView.getAdapter().getView(3, null, listView);
		assertEquals("欧莱雅", ((TextView) row.findViewById(R.id.tv_logoName)).getText().toString());
		assertEquals("当当尾品会", ((TextView) row.findViewById(R.id.tv_site)).getText().toString());

		// Selecting row 5, the last of the first page, makes the list ask for the next page and
		// grow from 6 to 7 rows.
		listView.setSelection(5);
		waitFor(() -> listView.getAdapter().getCount() == 7);
		// The new-goods tip is expected to hide once a further page has loaded.
		waitFor(() -> tip.getVisibility() == View.GONE);
		listView.setSelection(6);
		// "ended" is a private field of the TotiPotentListView, read by reflection; it is polled
		// until the list reports no further page after the seventh row is selected.
		waitFor(() -> ReflectionHelpers.getField(list.findViewById(R.id.pinpai_list_view), "ended"));
		assertEquals("全部特卖 7个品牌最新特卖", ((TextView) list.findViewById(R.id.t_num)).getText().toString());

		// A null view and id are enough here, because only the position decides which brand opens;
		// row 0 is brand 11.
		listView.performItemClick(null, 0, 0);
		Intent next = next(list, PinpaiZCActivity.class);
		assertEquals("11", next.getStringExtra("id"));
		assertEquals("艾格", next.getStringExtra("title"));

		// The search button passes the cid extra of this list on as the "cat" extra.
		list.findViewById(R.id.sear_index_search).performClick();
		next = next(list, SearchActivity.class);
		assertEquals("0", next.getStringExtra("cat"));
		final SearchActivity search = start(next);
		// The hot grid may not exist or have an adapter until its fetch returns, so both
		// conditions are checked before reading it.
		waitFor(() -> search.findViewById(R.id.h_list_view) != null
				&& ((GridView) search.findViewById(R.id.h_list_view)).getAdapter() != null);
		assertEquals("连衣裙", ((Map<?, ?>) ((GridView) search.findViewById(R.id.h_list_view)).getAdapter().getItem(0))
				.get("name"));
	}

	@Test
	public void siteListTakesTheSiteColour() throws Exception {
		launch();
		// For a site list the site comes from "fromtag" and no cid is given.
		PinpaiProductActivity list = start(intent(PinpaiProductActivity.class, "opentype", "site", "fromtag", "vipshop"));
		final ListView listView = ((TotiPotentListView) list.findViewById(R.id.pinpai_list_view))
				.getLoadMoreListView();
		waitFor(() -> listView.getAdapter().getCount() == 3);
		assertEquals("3个品牌最新特卖", ((TextView) list.findViewById(R.id.t_num)).getText().toString());
		assertEquals(0xFFD90C8D, ((ColorDrawable) list.findViewById(R.id.sear_layout).getBackground()).getColor());
		// getCreatedFromResId names the drawable resource the background was inflated from, so the
		// site's label picture can be compared by id.
		assertEquals(R.drawable.vipshop_label,
				shadowOf(list.findViewById(R.id.search_result_page).getBackground()).getCreatedFromResId());
	}

	@Test
	public void brandGoodsShowTitleTimeLeftAndOpenTheRightDetail() throws Exception {
		launch();
		PinpaiZCActivity brand = start(intent(PinpaiZCActivity.class, "id", "11"));
		final GridView grid = grid(brand, R.id.gridView1);
		waitFor(() -> grid.getAdapter().getCount() == 6);
		assertEquals("艾格", ((TextView) brand.findViewById(R.id.title)).getText().toString());
		String left = ((TextView) brand.findViewById(R.id.tv_time)).getText().toString();
		// The time left is counted against the current clock, so a minute may tick over before it
		// is read; either reading near three days is accepted.
		assertTrue(left, left.equals("剩余3天0小时0分") || left.equals("剩余2天23小时59分"));
		grid.setSelection(5);
		waitFor(() -> grid.getAdapter().getCount() == 7);
		grid.performItemClick(null, 0, 0);
		Intent next = next(brand, ProductActivity.class);
		assertEquals("1001", next.getStringExtra("id"));

		// Brand 13's goods lead to ProductMyDetailActivity with a "from" extra, whereas brand 11's
		// goods open ProductActivity.
		PinpaiZCActivity juhuasuan = start(intent(PinpaiZCActivity.class, "id", "13"));
		final GridView grid2 = grid(juhuasuan, R.id.gridView1);
		waitFor(() -> grid2.getAdapter().getCount() == 2);
		grid2.performItemClick(null, 1, 1);
		next = next(juhuasuan, ProductMyDetailActivity.class);
		assertEquals("juhuasuan", next.getStringExtra("from"));
	}
}
