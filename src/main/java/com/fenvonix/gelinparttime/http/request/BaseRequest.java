/*
 * Common type of the request objects: each one turns its fields into the parameter map for a POST.
 */
package com.fenvonix.gelinparttime.http.request;

import java.util.Map;

/**
 * A Volley request of the data handler: each subclass puts its action and its values into the
 * form parameters that SimpleHttpRequest.Post sends.
 */
public abstract class BaseRequest {

	public abstract Map<String, String> getMapParams();
}
