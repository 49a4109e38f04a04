/*
 * Holds one job listing. setApkEntity fills it from a server JSON object, the getters and setters
 * expose each field, and the Parcelable methods write it to an Android Parcel and rebuild it from
 * one. writeToParcel and CREATOR must handle the nine fields in the same order and with the same
 * types, or values land in the wrong fields.
 */
package com.fenvonix.gelinparttime.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkEntity implements Parcelable{
	private int ID;
	/**
	 * Filled from the JSON key Name, not from a key called JobPropertyName.
	 */
	private String JobPropertyName;
	private String Persons;
	private String CountyName;
	private String CreateDate;
	private String Payroll;
	private String PayUnitName;
	private int JobCategoryID;
	private String Format;
	
	
	/**
	 * Every key is required: getInt and getString throw JSONException when a key is missing, and
	 * the fields set before that key have already changed, so a caller that catches the exception
	 * can be left with a half-filled object. A number read through getString comes back as its
	 * text, so 50 becomes "50".
	 */
	public void setApkEntity(JSONObject kObject) throws JSONException {
		this.setID(kObject.getInt("ID"));
		this.setJobPropertyName(kObject.getString("Name"));
		this.setPersons(kObject.getString("Persons"));
		this.setCountyName(kObject.getString("CountyName"));
		this.setCreateDate(kObject.getString("CreateDate"));
		this.setPayroll(kObject.getString("Payroll"));
		this.setPayUnitName(kObject.getString("PayUnitName"));
		this.setJobCategoryID(kObject.getInt("JobCategoryID"));
		this.setFormat(kObject.getString("Format"));
	}
	
	
	
	public int getJobCategoryID() {
		return JobCategoryID;
	}

	public void setJobCategoryID(int jobCategoryID) {
		JobCategoryID = jobCategoryID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getJobPropertyName() {
		return JobPropertyName;
	}

	public void setJobPropertyName(String jobPropertyName) {
		JobPropertyName = jobPropertyName;
	}

	public String getPersons() {
		return Persons;
	}

	public void setPersons(String persons) {
		Persons = persons;
	}

	public String getCountyName() {
		return CountyName;
	}

	public void setCountyName(String countyName) {
		CountyName = countyName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getPayroll() {
		return Payroll;
	}

	public void setPayroll(String payroll) {
		Payroll = payroll;
	}

	public String getPayUnitName() {
		return PayUnitName;
	}

	public void setPayUnitName(String payUnitName) {
		PayUnitName = payUnitName;
	}

	public String getFormat() {
		return Format;
	}

	public void setFormat(String format) {
		Format = format;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order written here is the order read back: ID, name, persons, county, date, payroll, pay
	 * unit, category ID, format.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(ID);
		parcel.writeString(JobPropertyName);
		parcel.writeString(Persons);
		parcel.writeString(CountyName);
		parcel.writeString(CreateDate);
		parcel.writeString(Payroll);
		parcel.writeString(PayUnitName);
		parcel.writeInt(JobCategoryID);
		parcel.writeString(Format);
		
	}
	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them, so a new field has to
	 * go in the same position in both methods.
	 */
	public static final Parcelable.Creator<ApkEntity> CREATOR = new Creator<ApkEntity>() {
		@Override
		public ApkEntity createFromParcel(Parcel source) {
			ApkEntity entity = new ApkEntity();
			entity.ID = source.readInt();
			entity.JobPropertyName = source.readString();
			entity.Persons = source.readString();
			entity.CountyName = source.readString();
			entity.CreateDate = source.readString();
			entity.Payroll = source.readString();
			entity.PayUnitName = source.readString();
			entity.JobCategoryID = source.readInt();
			entity.Format = source.readString();
			return entity;
		}

		@Override
		public ApkEntity[] newArray(int size) {
			return new ApkEntity[size];
		}
	};



	@Override
	public String toString() {
		return "ApkEntity [ID=" + ID + ", JobPropertyName=" + JobPropertyName
				+ ", Persons=" + Persons + ", CountyName=" + CountyName
				+ ", CreateDate=" + CreateDate + ", Payroll=" + Payroll
				+ ", PayUnitName=" + PayUnitName + ", JobCategoryID="
				+ JobCategoryID + ", Format=" + Format + "]";
	}

}
