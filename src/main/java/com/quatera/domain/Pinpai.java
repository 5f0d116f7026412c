/*
 * Holds one brand entry as plain fields with getters and setters and no logic. PinpaiListHandler
 * fills only id, name, logo and image, and SplashActivity reads only id and name from the
 * home-page query. Most values, including sizes, prices and counts such as total, are kept as
 * strings, so callers must parse them. Only hasLogoPic and the two new-item counts are typed,
 * defaulting to false and 0.
 */
package com.quatera.domain;

import java.util.ArrayList;
import java.util.List;

public class Pinpai {
	private String id;
	private String name;
	private String logo;
	private String image;
	/**
	 * Width and height are strings here, unlike Product's int sizes.
	 */
	private String width;
	private String height;
	private String start;
	private String end;
	private String discount;
	private String type;
	private boolean hasLogoPic;
	private String logoPic;
	/**
	 * Starts as an empty list; setGoodsList stores the given list itself, so later changes to that
	 * list show through here.
	 */
	private List<Product> goodsList = new ArrayList<Product>();
	/**
	 * total and lastId are kept as text; nothing in this class parses them.
	 */
	private String total;
	private String lastId;
	/**
	 * Both counts stay 0 when never set.
	 */
	private int newBrandCount;
	private int newGoodsCount;
	private String brand;
	/**
	 * Prices are strings here, while Product keeps them as floats.
	 */
	private String sourcePrice;
	private String discountPrice;
	/**
	 * bid is a string here but an int in Product, so moving a value between the two needs a parse.
	 */
	private String bid;
	private String proUrl;
	private String size;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getHasLogoPic() {
		return hasLogoPic;
	}

	public void setHasLogoPic(boolean hasLogoPic) {
		this.hasLogoPic = hasLogoPic;
	}

	public String getLogoPic() {
		return logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}

	public List<Product> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Product> goodsList) {
		this.goodsList = goodsList;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	public int getNewBrandCount() {
		return newBrandCount;
	}

	public void setNewBrandCount(int newBrandCount) {
		this.newBrandCount = newBrandCount;
	}

	public int getNewGoodsCount() {
		return newGoodsCount;
	}

	public void setNewGoodsCount(int newGoodsCount) {
		this.newGoodsCount = newGoodsCount;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSourcePrice() {
		return sourcePrice;
	}

	public void setSourcePrice(String sourcePrice) {
		this.sourcePrice = sourcePrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getProUrl() {
		return proUrl;
	}

	public void setProUrl(String proUrl) {
		this.proUrl = proUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
