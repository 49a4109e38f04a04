/*
 * Builds the form parameters for the MemberCollection action from the member ID and the page index
 * inherited from BasePageIndexRequest, which reads as "0" when unset.
 */
package com.fenvonix.gelinparttime.http.request;

import java.util.HashMap;
import java.util.Map;

public class CollectionRequest extends BasePageIndexRequest{
	private String MemberID;//查看我的职位收藏接口:	String	是	会员编号

	@Override
	public Map<String, String> getMapParams() {
		// An unset MemberID goes in as null.
		Map<String, String> map=new HashMap<String, String>();
		map.put("action", "MemberCollection");
		map.put("MemberID", getMemberID());
		map.put("PageIndex", getPageIndex());
		return map;
	}

	public String getMemberID() {
		return MemberID;
	}

	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
}
