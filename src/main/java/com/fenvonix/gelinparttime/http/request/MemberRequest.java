package com.fenvonix.gelinparttime.http.request;

import java.util.HashMap;
import java.util.Map;

public class MemberRequest extends BasePageIndexRequest{
	private String MemberID;//查看我的职位申请接口:	String	否	会员编号

	/**
	 * Like CollectionRequest, this sends PageIndex. An unset MemberID goes in as null.
	 */
	@Override
	public Map<String, String> getMapParams() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("action", "MemberApplication");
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
