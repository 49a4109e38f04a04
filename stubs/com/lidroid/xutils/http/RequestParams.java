/*
 * Small replacement of xUtils 2 (com.lidroid.xutils), written for this app from its callers.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Body fields of a POST, kept in the order they were added. A File field makes the request
 * multipart/form-data; otherwise the fields are sent url-encoded.
 */
public class RequestParams {

	final List<String[]> fields = new ArrayList<String[]>();
	final List<Object[]> files = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}
}
