/*
 * Holds one home-page recommendation. SplashActivity copies only name and pic into Declare; width
 * and height stay 0 unless set.
 */
package com.quatera.domain;

public class Recommend {
	private String name;
	private int width;
	private int height;
	private String pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
