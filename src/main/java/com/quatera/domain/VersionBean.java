/*
 * Holds the fields of a version check, with no logic. MySetupActivity reads isHasNewVersion and
 * getVersion from the bean that UpdateVersionService.getUpdateInfo returns, and Declare can keep
 * one through setUpdateInfo. Both booleans default to false, so a bean never filled in reports no
 * new version and no forced update.
 */
package com.quatera.domain;

public class VersionBean {
	/**
	 * Starts with a fixed endpoint that setUpateUrl can replace. The field, its getter and its
	 * setter all use the spelling upateUrl.
	 */
	private String upateUrl = "http://api.example/m/iphone/version";
	private String uuid;
	private String currentVersion;
	private String channel;
	private boolean hasNewVersion;
	private String uid;
	private boolean enforce;
	private String url;
	private String info;
	private String version;

	public String getUpateUrl() {
		return upateUrl;
	}

	public void setUpateUrl(String upateUrl) {
		this.upateUrl = upateUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public boolean isHasNewVersion() {
		return hasNewVersion;
	}

	public void setHasNewVersion(boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean getEnforce() {
		return enforce;
	}

	public void setEnforce(boolean enforce) {
		this.enforce = enforce;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
