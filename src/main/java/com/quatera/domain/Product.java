/*
 * Holds one product as plain fields. Its fixed serialVersionUID lets instances be written with
 * Java serialization, for example as Intent extras. ProductListHandler sets eleven fields, from id
 * to discount, parsing width, height and bid as int and the two prices as float. The other fields
 * keep their defaults: null, false, or an empty allPicList.
 */
package com.quatera.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {
	private String id;
	private String title;
	private int width;
	private int height;
	/**
	 * float stores prices approximately; for example, 19.9 is held as the nearest float, not
	 * exactly.
	 */
	private float sourcePrice;
	private float discountPrice;
	private String pic;
	private int bid;
	private String url;
	private String size;
	private String discount;
	private boolean isLike;
	private String script;
	private String from;
	private String tbkPageUrl;
	/**
	 * Every field must stay Serializable. An ArrayList of String qualifies, and any list passed to
	 * setAllPicList must too.
	 */
	private List<String> allPicList = new ArrayList<String>();
	private String favorId;
	private boolean isExpired;
	/**
	 * Fixed at 1, so data serialized by a build with different fields still loads, and fields it
	 * lacks keep their defaults.
	 */
	private static final long serialVersionUID = 1L;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getSourcePrice() {
		return sourcePrice;
	}

	public void setSourcePrice(float sourcePrice) {
		this.sourcePrice = sourcePrice;
	}

	public float getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(float discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public boolean getIsLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTbkPageUrl() {
		return tbkPageUrl;
	}

	public void setTbkPageUrl(String tbkPageUrl) {
		this.tbkPageUrl = tbkPageUrl;
	}

	public List<String> getAllPicList() {
		return allPicList;
	}

	public void setAllPicList(List<String> allPicList) {
		this.allPicList = allPicList;
	}

	public String getFavorId() {
		return favorId;
	}

	public void setFavorId(String favorId) {
		this.favorId = favorId;
	}

	public boolean getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

}
