/*
 * Drives the services' add, update, get, delete and query calls against the replacement server,
 * then checks their answers and, for login and version, the requests the server logged. Each test
 * builds fresh service objects and reads the shared server field from the support class, whose
 * request list grows in call order. The last test stops that server part way through, so every
 * call after the stop takes the failure path instead of getting a reply.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.domain.Category;
import com.quatera.domain.Pinpai;
import com.quatera.domain.Product;
import com.quatera.domain.VersionBean;
import com.quatera.service.CategoryService;
import com.quatera.service.PinpaiService;
import com.quatera.service.ProductService;
import com.quatera.service.SystemService;
import com.quatera.service.UpdateVersionService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service calls that no screen makes, against the replacement server, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestSupport {

	@Test
	public void categoriesAddUpdateGetDelete() {
		// The assertions run as one sequence: each step reads back what the step before it changed
		// on the server, so reordering them breaks the expected values.
		CategoryService service = new CategoryService();
		Category category = new Category();
		category.setId("9");
		category.setName("运动");
		category.setPic("cat-sport");
		assertEquals("分类信息添加成功!", service.AddCategory(category));
		assertEquals("运动", service.GetCategory("9").getName());
		// Index 4 expects the new category as the fifth entry, which holds only if the server
		// appends added records after the categories it started with.
		assertEquals("运动", service.QueryCategoryList("").get(4).getName());
		category.setName("户外");
		assertEquals("分类信息更新成功!", service.UpdateCategory(category));
		assertEquals("户外", service.GetCategory("9").getName());
		assertEquals("分类信息删除成功!", service.DeleteCategory("9"));
		// Once deleted, the id is unknown, so the update below is answered with the not-found
		// message rather than with an update.
		assertNull(service.GetCategory("9"));
		assertEquals("分类信息不存在!", service.UpdateCategory(category));
	}

	@Test
	public void brandsAddUpdateGetDeleteAndTheXmlFeed() throws Exception {
		PinpaiService service = new PinpaiService();
		Pinpai pinpai = new Pinpai();
		pinpai.setId("21");
		pinpai.setName("李宁");
		pinpai.setLogo("logo-21");
		pinpai.setImage("brand-21");
		assertEquals("品牌信息添加成功!", service.AddPinpai(pinpai));
		assertEquals("logo-21", service.GetPinpai(21).getLogo());
		pinpai.setName("李宁运动");
		// The update's reply is not checked here; the renamed brand read from the feed below is
		// what proves it.
		service.UpdatePinpai(pinpai);
		List<Pinpai> feed = service.QueryPinpai(null);
		// The feed grows by the one brand added here: eight entries now, and seven again after the
		// delete below.
		assertEquals(8, feed.size());
		assertEquals("艾格", feed.get(0).getName());
		assertEquals("李宁运动", feed.get(7).getName());
		assertEquals("brand-21", feed.get(7).getImage());
		// Queried with the brand itself as the condition, the feed holds just that one record.
		assertEquals(1, service.QueryPinpai(pinpai).size());
		assertEquals("品牌信息删除成功!", service.DeletePinpai(21));
		assertNull(service.GetPinpai(21));
		assertEquals(7, service.QueryPinpai(null).size());
	}

	@Test
	public void productsAddUpdateDeleteAndTheXmlQuery() throws Exception {
		ProductService service = new ProductService();
		Product product = new Product();
		product.setId("1801");
		product.setTitle("李宁跑鞋");
		product.setWidth(220);
		product.setHeight(300);
		product.setSourcePrice(499f);
		product.setDiscountPrice(199.5f);
		product.setPic("g-1801");
		product.setBid(21);
		product.setUrl("http://temai.example/goods/1801.html");
		product.setSize("42");
		product.setDiscount("4折");
		assertEquals("产品信息添加成功!", service.AddProduct(product));
		product.setDiscountPrice(149.5f);
		assertEquals("产品信息更新成功!", service.UpdateProduct(product));
		List<Product> all = service.QueryProduct(null);
		// The new product is taken as the last entry of the full list, which assumes added records
		// are appended at the end.
		Product added = all.get(all.size() - 1);
		assertEquals("李宁跑鞋", added.getTitle());
		// A delta of 0 demands the exact float; 149.5 is exactly representable in binary, so the
		// value read back can match exactly.
		assertEquals(149.5f, added.getDiscountPrice(), 0);
		Product condition = new Product();
		condition.setTitle("李宁跑鞋");
		assertEquals(1, service.QueryProduct(condition).size());
		assertEquals(21, added.getBid());
		assertEquals(300, added.getHeight());
		assertEquals("产品信息删除成功!", service.DeleteProduct("1801"));
		// The size saved before the delete must drop by exactly one.
		assertEquals(all.size() - 1, service.QueryProduct(null).size());
		// Deleting the same id a second time is reported as not found, not as a failure.
		assertEquals("产品信息不存在!", service.DeleteProduct("1801"));
	}

	@Test
	public void loginAndFeedbackReachTheServer() {
		// Login succeeds only with a non-empty uuid; the empty one below is refused.
		assertTrue(new SystemService().Login("u-1", "token"));
		assertFalse(new SystemService().Login("", "token"));
		// toString searches the whole request log, so this passes whichever login produced the
		// entry; get(0) on the next line expects the first login to be the first request logged in
		// this test.
		assertTrue(server.requests.toString().contains("GET /m/iphone/login device=ZTC") );
		assertTrue(server.requests.get(0).contains("uuid=u-1"));
		// An empty feedback text is refused, while a non-empty one is accepted.
		assertTrue(new SystemService().AddFeedback("u-1", "好"));
		assertFalse(new SystemService().AddFeedback("u-1", ""));
	}

	@Test
	public void versionCheckComparesWithTheServersVersion() {
		VersionBean older = new VersionBean();
		older.setCurrentVersion("1.0");
		// getRometeVersion fills the passed bean in place from the server's answer, so each check
		// reads the bean it passed.
		UpdateVersionService.getRometeVersion(older);
		assertTrue(older.isHasNewVersion());
		assertEquals("1.1", older.getVersion());
		assertEquals("http://api.example/download/app.apk", older.getUrl());

		VersionBean current = new VersionBean();
		current.setCurrentVersion("1.1");
		UpdateVersionService.getRometeVersion(current);
		assertFalse(current.isHasNewVersion());
		// The version field stays null when nothing newer is reported, since only a newer answer
		// carries version, info and url.
		assertNull(current.getVersion());

		VersionBean mine = UpdateVersionService.getUpdateInfo(app());
		assertEquals("official", mine.getChannel());
		assertTrue(mine.isHasNewVersion());
		UpdateVersionService.main(new String[0]);
		// The logged query shows main sending "v=null"; a version part that is not a number
		// compares as 0, so "null" against "1.1" gives 0 - 1 = -1 and counts as older.
		assertTrue(server.requests.get(server.requests.size() - 1).contains("v=null"));
	}

	@Test
	public void unknownIdsAndFailedRequests() {
		ProductService products = new ProductService();
		// Unknown ids yield null or false rather than an exception, so callers must test the
		// result.
		assertNull(products.GetProduct("u-1", "9999"));
		assertNull(products.GetProductDetailBuy("u-1", "9999"));
		assertFalse(products.AddProductLike("u-1", "9999"));
		assertTrue(new PinpaiService().QueryProductListItem("u-1", "9999", "", "", new Pinpai()).isEmpty());

		// After the stop every following call fails to connect, and each service must turn that
		// failure into its failure message, null or false.
		server.stop();
		Category category = new Category();
		category.setId("9");
		assertEquals("分类信息添加失败!", new CategoryService().AddCategory(category));
		assertEquals("分类信息删除失败!", new CategoryService().DeleteCategory("9"));
		assertEquals("品牌信息删除失败!", new PinpaiService().DeletePinpai(9));
		assertEquals("产品信息删除失败!", products.DeleteProduct("9"));
		// Here the null comes from the failed request, not from an unknown id.
		assertNull(products.GetProduct("u-1", "1401"));
		assertFalse(new SystemService().Login("u-1", ""));
		List<Pinpai> tags = new ArrayList<Pinpai>();
		assertFalse(new PinpaiService().QueryIndexData("u-1", tags, new ArrayList<Pinpai>(), new ArrayList<>()));
		// A failed index request must leave the passed-in lists untouched.
		assertTrue(tags.isEmpty());
	}
}
