/*
 * The list getters return the live lists, not copies, so SplashActivity clears and fills them in
 * place. No getter or setter copies or locks anything. The lists written by SplashActivity's
 * worker thread are safe to read only because MainActivity is started after that load has
 * finished.
 */
package com.quatera.app;

import android.app.Application;

import com.quatera.domain.VersionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application object: holds what the start loads (uuid, home-page lists, categories) and the
 * state the screens share (status flags, the dangdang sid, the last version check).
 */
public class Declare extends Application {
	/**
	 * Empty until SplashActivity sets it from preferences or from a new random UUID.
	 */
	private String uuid = "";
	private String sid = "";
	/**
	 * Status values keyed by string; getMyStatus(key) returns null for a key that was never set.
	 */
	private Map<String, Object> myStatus = new HashMap<String, Object>();
	private List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> siteList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> recommendList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> searchClassList = new ArrayList<Map<String, Object>>();
	/**
	 * Null until setUpdateInfo is called.
	 */
	private VersionBean updateInfo;

	public String getuuid() {
		return uuid;
	}

	public void setuuid(String uuid) {
		this.uuid = uuid;
	}

	public Map<String, Object> getMyStatus() {
		return myStatus;
	}

	public Object getMyStatus(String key) {
		return myStatus.get(key);
	}

	public void setMyStatus(String key, Object value) {
		myStatus.put(key, value);
	}

	public List<Map<String, Object>> getTagList() {
		return tagList;
	}

	public List<Map<String, Object>> getSiteList() {
		return siteList;
	}

	public List<Map<String, Object>> getRecommendList() {
		return recommendList;
	}

	public List<Map<String, Object>> getSearchClassList() {
		return searchClassList;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUpdateInfo(VersionBean updateInfo) {
		this.updateInfo = updateInfo;
	}
}
