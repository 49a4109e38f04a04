/*
 * Maps the reply of a version check onto Java fields; the JSONField names tie each field to its
 * JSON key, so the Java names can differ from the server's.
 */
package com.fenvonix.gelinparttime.http.result;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Reply of the Version request (parsed with fastjson): the usual envelope, whose Data lists the
 * newest version with its size, description, version name and APK address.
 */
public class VersionResult {
	/**
	 * ResultCode arrives as a boolean and is stored under the name success.
	 */
	@JSONField(name = "ResultCode")
	private boolean success;
	@JSONField(name = "Message")
	private String message;
	/**
	 * Data is a list even when it holds one version; it stays null when the reply has no Data key.
	 */
	@JSONField(name = "Data")
	private List<Version> data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Version> getData() {
		return data;
	}

	public void setData(List<Version> data) {
		this.data = data;
	}

	/** 一个版本 */
	public static class Version {
		@JSONField(name = "Size")
		private long size;
		@JSONField(name = "Description")
		private String description;
		@JSONField(name = "Ver")
		private String ver;
		@JSONField(name = "Url")
		private String url;

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getVer() {
			return ver;
		}

		public void setVer(String ver) {
			this.ver = ver;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
