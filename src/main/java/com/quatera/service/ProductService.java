/*
 * Wraps a remote product HTTP API: each method builds a parameter map, sends it with HttpUtil
 * (GET, or POST for search), decodes the UTF-8 reply, and maps the JSON or XML body into Product
 * or Pinpai objects. The class has no fields, so calls share no state and may run in any order.
 * Most methods catch every exception and return a fallback instead: a fixed message string, null,
 * false, or the list built so far. QueryProduct and GetProductLikeList let exceptions reach the
 * caller. The paged list methods attach the server's next-page cursor and date to the last
 * returned item, so a caller can pass them back on the next call.
 */
package com.quatera.service;

import com.quatera.domain.Pinpai;
import com.quatera.domain.Product;
import com.quatera.handler.ProductListHandler;
import com.quatera.util.HttpUtil;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ProductService {
    /* 添加产品信息 */
    public String AddProduct(Product product) {
        // Numeric fields become strings by concatenation with "", so a height of 0 is sent as "0"
        // rather than being left out. String fields are put as they are, including nulls. The map
        // differs from UpdateProduct's only in the action value.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", product.getId());
        params.put("title", product.getTitle());
        params.put("height", product.getHeight() + "");
        params.put("sourcePrice", product.getSourcePrice() + "");
        params.put("width", product.getWidth() + "");
        params.put("discountPrice", product.getDiscountPrice() + "");
        params.put("pic", product.getPic());
        params.put("bid", product.getBid() + "");
        params.put("url", product.getUrl());
        params.put("size", product.getSize());
        params.put("discount", product.getDiscount());
        params.put("action", "add");
        String result = "";
        try {
            // The whole reply body is decoded as UTF-8 and returned unchanged, so the caller
            // receives whatever text the servlet answers.
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/ProductServlet", params, "UTF-8");
            result = new String(resultByte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, network or decoding, is logged and replaced by a fixed failure message.
            // The caller always gets a String and never an exception.
            result = "产品信息添加失败!";
        }
        return result;
    }

    /* 查询产品信息 */
    public List<Product> QueryProduct(Product queryConditionProduct) throws Exception {
        // This query string is built by hand instead of through HttpUtil. Both filters are
        // optional: a null condition sends only action=query, a null title is skipped, and bid 0
        // means no bid filter. The title is URL-encoded and the bid is appended as a plain number;
        // for example, title "a b" with bid 5 gives ...?action=query&title=a+b&bid=5.
        String urlString = "http://api.example/ProductServlet?action=query";
        if (queryConditionProduct != null) {
            if (queryConditionProduct.getTitle() != null)
                urlString += "&title=" + URLEncoder.encode(queryConditionProduct.getTitle(), "UTF-8");
            if (queryConditionProduct.getBid() != 0)
                urlString += "&bid=" + queryConditionProduct.getBid();
        }
        URL url = new URL(urlString);
        // Unlike the other methods, this reply is XML, and it is parsed with SAX as a stream
        // instead of being read into a string first.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // Turning off external general and parameter entities stops the parser from loading
        // outside files or URLs named in the reply. This must be done before parse is called.
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The handler gathers products from parse events. Its list can only be read after parse
        // returns.
        ProductListHandler productListHandler = new ProductListHandler();
        xr.setContentHandler(productListHandler);
        // If openStream throws, the exception leaves the method before the try, and there is no
        // reader to close. Once the reader exists, the finally block closes it whether parsing
        // succeeds or throws. Every exception propagates to the caller.
        InputStreamReader isr = new InputStreamReader(url.openStream(), "UTF-8");
        try {
            InputSource is = new InputSource(isr);
            xr.parse(is);
        } finally {
            isr.close();
        }
        // The returned list is exactly what ProductListHandler built; its contents depend entirely
        // on that handler.
        List<Product> productList = productListHandler.getProductList();
        return productList;
    }

    /* 更新产品信息 */
    public String UpdateProduct(Product product) {
        // The map is the same as in AddProduct except that action is "update".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", product.getId());
        params.put("title", product.getTitle());
        params.put("height", product.getHeight() + "");
        params.put("sourcePrice", product.getSourcePrice() + "");
        params.put("width", product.getWidth() + "");
        params.put("discountPrice", product.getDiscountPrice() + "");
        params.put("pic", product.getPic());
        params.put("bid", product.getBid() + "");
        params.put("url", product.getUrl());
        params.put("size", product.getSize());
        params.put("discount", product.getDiscount());
        params.put("action", "update");
        String result = "";
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/ProductServlet", params, "UTF-8");
            result = new String(resultByte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller gets an update-specific message, in the same way as
            // AddProduct.
            result = "产品信息更新失败!";
        }
        return result;
    }

    /* 删除产品信息 */
    public String DeleteProduct(String id) {
        // Only the id and the action are sent; the method needs no other product data.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("action", "delete");
        String result = "";
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/ProductServlet", params, "UTF-8");
            result = new String(resultByte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Failures turn into a fixed message, never an exception.
            result = "产品信息删除失败!";
        }
        return result;
    }

    /* 根据uuid和id获取产品详情,失败时返回null */
    public Product GetProduct(String uuid, String id) {
        // The method starts from an empty Product and fills it field by field. device is always
        // "ZTC". An empty uuid or id is left out of the request instead of being sent blank; a
        // null is not equal to "" and is still put in the map.
        Product product = new Product();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(id)) {
            params.put("id", id);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/goods/detail", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject object = new JSONObject(result);
            // getBoolean throws if resStatus is missing or not a boolean. That exception lands in
            // the catch and gives null, so a reply without a status counts the same as a refusal.
            boolean success = object.getBoolean("resStatus");

            if (!success) {
                product = null;
            } else {
                // Each field is copied only when its key is present, so a missing key leaves that
                // field at the Product default. Prices are read as double and narrowed to float;
                // for example, 19.99 becomes the nearest float value.
                if (object.has("id")) {
                    product.setId(object.getString("id"));
                }
                if (object.has("title")) {
                    product.setTitle(object.getString("title"));
                }
                if (object.has("height")) {
                    product.setHeight(object.getInt("height"));
                }
                if (object.has("sourcePrice")) {
                    product.setSourcePrice((float) object.getDouble("sourcePrice"));
                }
                if (object.has("width")) {
                    product.setWidth(object.getInt("width"));
                }
                if (object.has("discountPrice")) {
                    product.setDiscountPrice((float) object.getDouble("discountPrice"));
                }
                if (object.has("pic")) {
                    product.setPic(object.getString("pic"));
                }
                if (object.has("bid")) {
                    product.setBid(object.getInt("bid"));
                }
                if (object.has("url")) {
                    product.setUrl(object.getString("url"));
                }
                if (object.has("size")) {
                    product.setSize(object.getString("size"));
                }
                if (object.has("discount")) {
                    product.setDiscount(object.getString("discount"));
                }
                if (object.has("isLike")) {
                    product.setIsLike(object.getBoolean("isLike"));
                }
                if (object.has("script")) {
                    product.setScript(object.getString("script"));
                }
                if (object.has("from")) {
                    product.setFrom(object.getString("from"));
                }

            }

        } catch (Exception e) {
            // Any exception, whether transport, malformed JSON or a value of the wrong type,
            // discards the partly filled product and returns null. Callers therefore cannot tell
            // this case apart from resStatus false.
            e.printStackTrace();
            product = null;
        }

        return product;
    }

    public Product GetProductDetailBuy(String uuid, String id) {
        // The reply is split in two levels: isLike, tbkPageUrl, bid and url sit at the top, and
        // the remaining product fields sit inside the nested goodinfo object.
        Product product = new Product();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(id)) {
            params.put("id", id);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/goods/detailbuy", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject object = new JSONObject(result);
            boolean success = object.getBoolean("resStatus");

            if (!success) {
                product = null;
            } else {
                if (object.has("isLike")) {
                    product.setIsLike(object.getBoolean("isLike"));
                }
                if (object.has("tbkPageUrl")) {
                    product.setTbkPageUrl(object.getString("tbkPageUrl"));
                }
                if (object.has("bid")) {
                    product.setBid(object.getInt("bid"));
                }
                if (object.has("url")) {
                    product.setUrl(object.getString("url"));
                }

                // Without goodinfo the product keeps only the top-level fields, and its id and
                // title stay at their defaults.
                if (object.has("goodinfo")) {
                    JSONObject goodinfo = object.getJSONObject("goodinfo");
                    if (goodinfo.has("id")) {
                        product.setId(goodinfo.getString("id"));
                    }
                    if (goodinfo.has("title")) {
                        product.setTitle(goodinfo.getString("title"));
                    }
                    if (goodinfo.has("height")) {
                        product.setHeight(goodinfo.getInt("height"));
                    }
                    if (goodinfo.has("sourcePrice")) {
                        product.setSourcePrice((float) goodinfo.getDouble("sourcePrice"));
                    }
                    if (goodinfo.has("width")) {
                        product.setWidth(goodinfo.getInt("width"));
                    }
                    if (goodinfo.has("discountPrice")) {
                        product.setDiscountPrice((float) goodinfo.getDouble("discountPrice"));
                    }
                    if (goodinfo.has("pic")) {
                        product.setPic(goodinfo.getString("pic"));
                    }

                    if (goodinfo.has("size")) {
                        product.setSize(goodinfo.getString("size"));
                    }
                    if (goodinfo.has("discount")) {
                        product.setDiscount(goodinfo.getString("discount"));
                    }

                    if (goodinfo.has("script")) {
                        product.setScript(goodinfo.getString("script"));
                    }
                    if (goodinfo.has("from")) {
                        product.setFrom(goodinfo.getString("from"));
                    }

                    // Each picture URL is added directly into the list returned by getAllPicList;
                    // no new list is set on the product. That getter must therefore return a
                    // non-null, modifiable list. Any exception here goes to the catch and makes
                    // the whole result null.
                    if (goodinfo.has("allPicList")) {
                        List<String> picList = product.getAllPicList();
                        JSONArray arrayPicList = goodinfo.getJSONArray("allPicList");
                        for (int j = 0; j < arrayPicList.length(); j++) {
                            String pic = arrayPicList.getString(j);
                            picList.add(pic);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }

        return product;
    }

    public List<Product> GetProductLikeList(String uuid, String lastid) throws Exception {
        // An empty lastid is left out of the request. The returned list starts empty and gains one
        // Product per element of goodsList.
        List<Product> productList = new ArrayList<Product>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(lastid)) {
            params.put("lastid", lastid);
        }

        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/v2.2/goods/like", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            // resStatus is not checked here. A reply without goodsList throws, and that exception
            // is rethrown below.
            JSONArray array = new JSONObject(result).getJSONArray("goodsList");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                Product product = new Product();
                if (object.has("id")) {
                    product.setId(object.getString("id"));
                }
                if (object.has("title")) {
                    product.setTitle(object.getString("title"));
                }
                if (object.has("height")) {
                    product.setHeight(object.getInt("height"));
                }
                if (object.has("sourcePrice")) {
                    product.setSourcePrice((float) object.getDouble("sourcePrice"));
                }
                if (object.has("width")) {
                    product.setWidth(object.getInt("width"));
                }
                if (object.has("discountPrice")) {
                    product.setDiscountPrice((float) object.getDouble("discountPrice"));
                }
                if (object.has("pic")) {
                    product.setPic(object.getString("pic"));
                }
                // This endpoint delivers the brand id under "brandid", while the other endpoints
                // use "bid". The value still ends up in the product's bid.
                if (object.has("brandid")) {
                    product.setBid(object.getInt("brandid"));
                }
                if (object.has("url")) {
                    product.setUrl(object.getString("url"));
                }
                if (object.has("size")) {
                    product.setSize(object.getString("size"));
                }
                if (object.has("discount")) {
                    product.setDiscount(object.getString("discount"));
                }
                if (object.has("favorId")) {
                    product.setFavorId(object.getString("favorId"));
                }
                // favorId and isExpired are read only by this method. isExpired lets callers mark
                // favourites that no longer apply.
                if (object.has("isExpired")) {
                    product.setIsExpired(object.getBoolean("isExpired"));
                }
                if (object.has("from")) {
                    product.setFrom(object.getString("from"));
                }

                // Every array element adds one Product, even one that has none of the known keys.
                productList.add(product);
            }
        } catch (Exception e) {
            // Unlike most methods here, this one logs the error and rethrows it. The caller sees
            // the failure, and any products parsed before it are lost.
            e.printStackTrace();
            throw e;
        }
        return productList;
    }

    /**
     * Returns the server's resStatus. false covers both a refusal from the server and any
     * exception, because the initial false is kept when the catch runs.
     */
    public boolean AddProductLike(String uuid, String id) {
        boolean success = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(id)) {
            params.put("id", id);
        }

        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/goods/like/add", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject object = new JSONObject(result);
            success = object.getBoolean("resStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same request shape and failure handling as AddProductLike, sent to the remove endpoint.
     */
    public boolean RemoveProductLike(String uuid, String id) {
        boolean success = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(id)) {
            params.put("id", id);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/goods/like/remove", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject object = new JSONObject(result);
            success = object.getBoolean("resStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Builds Pinpai items from a search. Each non-empty filter is sent under its own name, except
     * lastid, which is sent as "p"; for example, lastid "3" becomes p=3.
     */
    public List<Pinpai> SearchProductList(String uuid, String cat, String q, String date, String tagid, String lastid) {
        List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(cat)) {
            params.put("cat", cat);
        }
        if (!"".equals(q)) {
            params.put("q", q);
        }
        if (!"".equals(date)) {
            params.put("date", date);
        }
        if (!"".equals(tagid)) {
            params.put("tagid", tagid);
        }
        if (!"".equals(lastid)) {
            params.put("p", lastid);
        }
        try {
            // This call uses POST, unlike the GET used by the other list methods.
            byte[] resultByte = HttpUtil.SendPostRequest("http://api.example/m/iphone/v2.2/goods/search", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = jsonObject.getJSONArray("goodsList");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                Pinpai pinpai = new Pinpai();
                // Keys are mapped onto Pinpai fields as follows: title→name, pic→image,
                // url→proUrl, from→brand. Numeric values are stored as strings through getString.
                if (object.has("id")) {
                    pinpai.setId(object.getString("id"));
                }
                if (object.has("title")) {
                    pinpai.setName(object.getString("title"));
                }
                if (object.has("height")) {
                    pinpai.setHeight(object.getString("height"));
                }
                if (object.has("width")) {
                    pinpai.setWidth(object.getString("width"));
                }
                if (object.has("sourcePrice")) {
                    pinpai.setSourcePrice(object.getString("sourcePrice"));
                }
                if (object.has("discountPrice")) {
                    pinpai.setDiscountPrice(object.getString("discountPrice"));
                }
                if (object.has("pic")) {
                    pinpai.setImage(object.getString("pic"));
                }
                if (object.has("bid")) {
                    pinpai.setBid(object.getString("bid"));
                }
                if (object.has("url")) {
                    pinpai.setProUrl(object.getString("url"));
                }
                if (object.has("size")) {
                    pinpai.setSize(object.getString("size"));
                }
                if (object.has("discount")) {
                    pinpai.setDiscount(object.getString("discount"));
                }
                if (object.has("from")) {
                    pinpai.setBrand(object.getString("from"));
                }
                pinpaiList.add(pinpai);
            }
            // Paging data goes only on the last item. currentPage becomes its lastId and date
            // becomes its date, so the caller reads the next cursor from the final element. An
            // empty result carries no cursor.
            if (pinpaiList != null && pinpaiList.size() != 0) {
                Pinpai lastItem = pinpaiList.get(pinpaiList.size() - 1);
                if (jsonObject.has("currentPage")) {
                    String newLastid = jsonObject.getString("currentPage");
                    lastItem.setLastId(newLastid);
                }
                if (jsonObject.has("date")) {
                    String newDate = jsonObject.getString("date");
                    lastItem.setDate(newDate);
                }
            }
            return pinpaiList;
        } catch (Exception e) {
            // If an exception occurs, the list still holds the items added before it, possibly
            // none, and no cursor is attached. The caller gets that partial list instead of an
            // exception.
            e.printStackTrace();
        }
        return pinpaiList;
    }

    /**
     * The date is sent as "time" and lastid as "p". The reply's "p" and "time" are copied onto the
     * last item, so passing that item's lastId and date back into this method requests the
     * following page.
     */
    public List<Pinpai> QueryCheapProductList(String uuid, String date, String lastid) {

        List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(date)) {
            params.put("time", date);
        }
        if (!"".equals(lastid)) {
            params.put("p", lastid);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/v2.2/qwbc", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject jsonObject = new JSONObject(result);
            // goodscount is 0 when the reply lacks it. It is stored only on the last item, and
            // only when the list is non-empty.
            int goodscount = 0;
            if (jsonObject.has("goodscount")) {
                goodscount = jsonObject.getInt("goodscount");
            }
            JSONArray array = jsonObject.getJSONArray("goodsList");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                Pinpai pinpai = new Pinpai();
                if (object.has("id")) {
                    pinpai.setId(object.getString("id"));
                }
                if (object.has("title")) {
                    pinpai.setName(object.getString("title"));
                }
                if (object.has("height")) {
                    pinpai.setHeight(object.getString("height"));
                }
                if (object.has("width")) {
                    pinpai.setWidth(object.getString("width"));
                }
                if (object.has("sourcePrice")) {
                    pinpai.setSourcePrice(object.getString("sourcePrice"));
                }
                if (object.has("discountPrice")) {
                    pinpai.setDiscountPrice(object.getString("discountPrice"));
                }
                if (object.has("pic")) {
                    pinpai.setImage(object.getString("pic"));
                }
                if (object.has("bid")) {
                    pinpai.setBid(object.getString("bid"));
                }
                if (object.has("url")) {
                    pinpai.setProUrl(object.getString("url"));
                }
                if (object.has("size")) {
                    pinpai.setSize(object.getString("size"));
                }
                if (object.has("discount")) {
                    pinpai.setDiscount(object.getString("discount"));
                }
                if (object.has("from")) {
                    pinpai.setBrand(object.getString("from"));
                }
                pinpaiList.add(pinpai);
            }
            if (pinpaiList != null && pinpaiList.size() != 0) {
                Pinpai lastItem = pinpaiList.get(pinpaiList.size() - 1);
                if (jsonObject.has("p")) {
                    String newLastid = jsonObject.getString("p");
                    lastItem.setLastId(newLastid);
                }
                if (jsonObject.has("time")) {
                    String newDate = jsonObject.getString("time");
                    lastItem.setDate(newDate);
                }
                // The count is set even when it is 0, so the last item always carries a value
                // here.
                lastItem.setNewGoodsCount(goodscount);
            }
            return pinpaiList;
        } catch (Exception e) {
            // As with search, a failure returns the items collected so far, without paging data.
            e.printStackTrace();
        }
        return pinpaiList;
    }

    /**
     * Same parameters, parsing and paging as QueryCheapProductList, but against the yzfd endpoint.
     */
    public List<Pinpai> QueryDiscountProductList(String uuid, String date, String lastid) {
        List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(date)) {
            params.put("time", date);
        }
        if (!"".equals(lastid)) {
            params.put("p", lastid);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/v2.2/yzfd", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject jsonObject = new JSONObject(result);
            int goodscount = 0;
            if (jsonObject.has("goodscount")) {
                goodscount = jsonObject.getInt("goodscount");
            }
            JSONArray array = jsonObject.getJSONArray("goodsList");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                Pinpai pinpai = new Pinpai();
                if (object.has("id")) {
                    pinpai.setId(object.getString("id"));
                }
                if (object.has("title")) {
                    pinpai.setName(object.getString("title"));
                }
                if (object.has("height")) {
                    pinpai.setHeight(object.getString("height"));
                }
                if (object.has("width")) {
                    pinpai.setWidth(object.getString("width"));
                }
                if (object.has("sourcePrice")) {
                    pinpai.setSourcePrice(object.getString("sourcePrice"));
                }
                if (object.has("discountPrice")) {
                    pinpai.setDiscountPrice(object.getString("discountPrice"));
                }
                if (object.has("pic")) {
                    pinpai.setImage(object.getString("pic"));
                }
                if (object.has("bid")) {
                    pinpai.setBid(object.getString("bid"));
                }
                if (object.has("url")) {
                    pinpai.setProUrl(object.getString("url"));
                }
                if (object.has("size")) {
                    pinpai.setSize(object.getString("size"));
                }
                if (object.has("discount")) {
                    pinpai.setDiscount(object.getString("discount"));
                }
                if (object.has("from")) {
                    pinpai.setBrand(object.getString("from"));
                }
                pinpaiList.add(pinpai);
            }
            if (pinpaiList != null && pinpaiList.size() != 0) {
                Pinpai lastItem = pinpaiList.get(pinpaiList.size() - 1);
                if (jsonObject.has("p")) {
                    String newLastid = jsonObject.getString("p");
                    lastItem.setLastId(newLastid);
                }
                if (jsonObject.has("time")) {
                    String newDate = jsonObject.getString("time");
                    lastItem.setDate(newDate);
                }
                // The count and cursor end up on the final element, just as in
                // QueryCheapProductList.
                lastItem.setNewGoodsCount(goodscount);
            }
            return pinpaiList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinpaiList;
    }

    /**
     * Only device and uuid are sent. The result is the server's resStatus, or false on any
     * exception.
     */
    public boolean RemoveProductLikeExpired(String uuid) {
        boolean success = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/goods/like/expired/remove", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject object = new JSONObject(result);
            success = object.getBoolean("resStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Sends the uuid, id and type to the brand/userlike endpoint; empty values are left out. The
     * result is resStatus, or false if anything fails.
     */
    public boolean AddProductToCartOrder(String uuid, String id, String type) {
        boolean success = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "ZTC");
        if (!"".equals(uuid)) {
            params.put("uuid", uuid);
        }
        if (!"".equals(id)) {
            params.put("id", id);
        }
        if (!"".equals(type)) {
            params.put("type", type);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/v2.2/brand/userlike", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject object = new JSONObject(result);
            success = object.getBoolean("resStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

}
