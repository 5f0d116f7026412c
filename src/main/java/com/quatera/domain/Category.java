/*
 * Holds one category as SplashActivity reads it: id, name, picture and its tags. tagList starts as
 * an empty list, so getTagList returns null only if setTagList was given null.
 */
package com.quatera.domain;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private String id;
	private String name;
	private String pic;
	private List<Tag> tagList = new ArrayList<Tag>();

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public List<Tag> getTagList() {
		return tagList;
	}

	public void setTagList(List<Tag> tagList) {
		this.tagList = tagList;
	}

}
