/*
 * Serializable holder for a screen title, a right-side flag and a list of request key/value
 * parameters.
 */
package com.fenvonix.gelinparttime.http;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentData implements Serializable {

	private static final long serialVersionUID = -4480689963472592665L;
	
	public String title;
	public boolean isShowRight;
	public ArrayList<ReqParameter> reqParams;
	
}
