package com.fenvonix.gelinparttime.http.request;

import android.text.TextUtils;

import java.util.Map;

public abstract class BasePageIndexRequest extends BaseRequest {
	
	public String PageIndex;

	
	
	/**
	 * Each subclass builds its own form parameters, PageIndex among them.
	 */
	public abstract Map<String, String> getMapParams();

	/**
	 * Null or empty becomes "0" and is stored back.
	 */
	public String getPageIndex() {
		if(TextUtils.isEmpty(PageIndex)) PageIndex="0";
		return PageIndex;
	}

	public void setPageIndex(String pageIndex) {
		PageIndex = pageIndex;
	}
	
}
