/*
 * Interface used as a holder for app-wide constants. Fields declared in an interface are
 * implicitly public, static and final, so even the fields written without final cannot be
 * reassigned. It holds option label groups, messages, request names and the OptionType enum used
 * by the option dialogs.
 */
package com.fenvonix.util;

public interface KeyUtil {
	/**
	 * Four groups of 3, 23, 4 and 3 labels. The array reference is fixed, but its elements can
	 * still be reassigned at run time.
	 */
	public String[][] SEARCH_JOB_ARRAY = { { "兼职", "假期工", "实习生" },
			{ "促销", "会展", "礼仪", "销售", "派发", "服务员", "家教", "推广", "客服", "财会",
					"翻译", "才艺", "烹饪", "司机", "程序员", "设计师", "钟点工", "文员", "营业员",
					"志愿者", "督导", "义工", "其他" }, { "0-100", "100-150", "150-200", ">200" },
			{ "日结", "周结", "月结" } };

	public static int SCALE = 5;
	public static String OPTION_ALL_TXT = "全部";
	public static String OTHER_REGISTER_CATEGORY = "1";
	public static String VALIDATE_CODE = "123456";
	public static String JsonExceptionStr = "Json 错误";
	public static String serverExceptionStr = "服务器故障，请稍后...";
	public final static String IMAGE_CACHE_PATH = "imageloader/Cache";
	public final static String server_port = "8888";
	public final static int APP_PLATFORM = 0;

	/**
	 * Tags which option list a JobSettingDialog pick came from; it is passed back unchanged to
	 * JobSettingOptionInterface.
	 */
	public enum OptionType {
		JobCategory, JobProperty, Payroll, PayCategory
	};

	/** HTTP_PARAMS **/
	public static final String HTTP_REGISTER = "Register";
	public static final String HTTP_OTHER_REGISTER = "OtherRegister";
	public static final String HTTP_VERSION = "Version";
	public static final String HTTP_GET_JOBS = "GetJobs";
	public static final String HTTP_APPLY_JOB = "ApplyJob";
	public static final String HTTP_RUNLOG = "RunLog";
	public static final String HTTP_MEMBER_COLLECTION = "MemberCollection";
	public static final String HTTP_MEMBER_APPLICATION = "MemberApplication";
	public static final String HTTP_GEOCODER = "geocoder";

	public static final int locationLength = 3;
}
