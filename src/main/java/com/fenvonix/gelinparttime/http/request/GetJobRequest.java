/*
 * Collects job-search filters and turns them into form parameters for the HTTP_GET_JOBS action,
 * together with the inherited page index. Text filters default to "" and numeric-looking filters
 * to "0", both at field initialisation and again in each getter, so getMapParams never puts null
 * or empty values in the map. toString reads the raw fields instead, for logging.
 */
package com.fenvonix.gelinparttime.http.request;

import android.text.TextUtils;

import com.fenvonix.util.KeyUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GetJobRequest extends BasePageIndexRequest implements KeyUtil,Serializable{

	/**
	 * Initial values match the getters' fallbacks; the getters re-apply them because a setter may
	 * store null or "".
	 */
	private String Searchword="";//	String	否	搜索关键字
	private String JobCategorys="";//	String	否	职位类别（逗号分隔）
	private String JobProperty="0";//	String	否	工作性质
	private String PayCategory="0";//	String	否	薪资方式
	private String PayUnit = "0";//	String	否	薪资单位
	private String Payroll ="0";//	String	否	薪资水平
	private String Score="0";//	String	否	积分悬赏（悬赏金额）
	/**
	 * Province, City and County start as null; they only become "0" once their getter runs.
	 */
	private String Province;
	private String City;
	private String County;
	

	@Override
	public Map<String, String> getMapParams() {
		Map<String, String> map=new HashMap<String, String>();
		// HTTP_GET_JOBS is used unqualified because the class implements the KeyUtil interface,
		// which supplies it.
		map.put("action", HTTP_GET_JOBS);
		
		map.put("Searchword", getSearchword());
		map.put("JobCategorys", getJobCategorys());
		map.put("JobProperty", getJobProperty());
		map.put("PayCategory", getPayCategory());
		map.put("PayUnit", getPayUnit());
		map.put("Payroll", getPayroll());
		map.put("Score", getScore());
		map.put("Province", getProvince());
		map.put("City", getCity());
		map.put("County", getCounty());

		// Comes from BasePageIndexRequest.getPageIndex, so an unset page is sent as "0".
		map.put("PageIndex", getPageIndex());
		
		return map;
	}
	

	/**
	 * Getters write the fallback back into the field; e.g. setPayUnit("") followed by getPayUnit()
	 * returns "0" and leaves the field holding "0".
	 */
	public String getSearchword() {
		if(TextUtils.isEmpty(Searchword)) Searchword="";
		return Searchword;
	}

	public void setSearchword(String searchword) {
		Searchword = searchword;
	}

	public String getJobCategorys() {
		if(TextUtils.isEmpty(JobCategorys)) JobCategorys="";
		return JobCategorys;
	}

	public void setJobCategorys(String jobCategorys) {
		JobCategorys = jobCategorys;
	}

	public String getJobProperty() {
		if(TextUtils.isEmpty(JobProperty)) JobProperty="0";
		return JobProperty;
	}

	public void setJobProperty(String jobProperty) {
		JobProperty = jobProperty;
	}

	public String getPayCategory() {
		if(TextUtils.isEmpty(PayCategory)) PayCategory="0";
		return PayCategory;
	}

	public void setPayCategory(String payCategory) {
		PayCategory = payCategory;
	}

	public String getPayUnit() {
		if(TextUtils.isEmpty(PayUnit)) PayUnit="0";
		return PayUnit;
	}

	public void setPayUnit(String payUnit) {
		PayUnit = payUnit;
	}

	public String getPayroll() {
		if(TextUtils.isEmpty(Payroll)) Payroll="0";
		return Payroll;
	}

	public void setPayroll(String payroll) {
		Payroll = payroll;
	}

	public String getScore() {
		if(TextUtils.isEmpty(Score)) Score="0";
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getProvince() {
		if(TextUtils.isEmpty(Province)) Province="0";
		return Province;
	}


	public void setProvince(String province) {
		Province = province;
	}


	public String getCity() {
		if(TextUtils.isEmpty(City)) City="0";
		return City;
	}


	public void setCity(String city) {
		City = city;
	}


	public String getCounty() {
		if(TextUtils.isEmpty(County)) County="0";
		return County;
	}


	public void setCounty(String county) {
		County = county;
	}
	
	/**
	 * Reads fields directly, so before getMapParams runs it can show null for Province, City and
	 * County, which getMapParams would send as "0".
	 */
	@Override
	public String toString() {
		return "GetJobRequest [Searchword=" + Searchword + ", JobCategorys="
				+ JobCategorys + ", JobProperty=" + JobProperty
				+ ", PayCategory=" + PayCategory + ", PayUnit=" + PayUnit
				+ ", Payroll=" + Payroll + ", Score=" + Score + ", Province="
				+ Province + ", City=" + City + ", County=" + County + "]";
	}

}
