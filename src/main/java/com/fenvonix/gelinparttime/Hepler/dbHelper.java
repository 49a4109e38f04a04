/*
 * Persists the CurrentUser session to a JSON file and restores it. saveData gathers account fields
 * plus a one-element "Resume" array of profile fields and overwrites the file. initData reads the
 * file back and hands the parsed object to CurrentUser.login. Both methods swallow every
 * exception, so a missing or corrupt file leaves CurrentUser untouched and a failed save leaves no
 * error for the caller.
 */
package com.fenvonix.gelinparttime.Hepler;

import com.fenvonix.gelinparttime.http.entity.CurrentUser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class dbHelper {

	
	public static void initData(String path)
	{
		try {
			String data = readFile(path);
			// Unparseable content throws here, so CurrentUser.login is skipped.
			JSONObject js = new JSONObject(data);
			CurrentUser.login(js);
		} catch (Exception e) {}
	}
	
	public static void saveData(String path)
	{
		try {
			JSONObject js = new JSONObject();
			js.put("ID", CurrentUser.getID());
			js.put("Account", CurrentUser.getAccount());
			js.put("NickName", CurrentUser.getNickName());
			js.put("VirtualImage", CurrentUser.getVirtualImage());
			
			js.put("SID", CurrentUser.getSID());
			js.put("MemberID", CurrentUser.getMemberID());
			
			// These key names form the file format; initData passes the whole object to
			// CurrentUser.login, so renaming a key here changes what login receives.
			js.put("JJobPropertyID", CurrentUser.getJl_JobPropertyID());
			js.put("JJobPropertyName", CurrentUser.getJl_JobPropertyName());
			js.put("JPayCategoryID", CurrentUser.getJl_PayCategoryID());
			js.put("JPayCategoryName", CurrentUser.getJl_PayCategoryName());
			js.put("JPayrollsID", CurrentUser.getJl_PayrollsID());
			js.put("JPayrollsName", CurrentUser.getJl_PayrollsName());
			
			// Resume is stored as an array holding exactly one object.
			JSONArray ResumeArr = new JSONArray();
			
			JSONObject ResumeJson = new JSONObject();
			ResumeJson.put("Mobile", CurrentUser.getMobile());
			ResumeJson.put("Address", CurrentUser.getJl_Address());
			ResumeJson.put("CountyID", CurrentUser.getJl_CountyID());
			ResumeJson.put("Height", CurrentUser.getJl_Height());
			ResumeJson.put("Image", CurrentUser.getJl_Image());
			ResumeJson.put("Name", CurrentUser.getJl_Name());
			ResumeJson.put("Remark", CurrentUser.getJl_Remark());
			ResumeJson.put("Sex", CurrentUser.getJl_Sex());
			ResumeJson.put("UniversityID", CurrentUser.getJl_UniversityID());
			ResumeJson.put("Weight", CurrentUser.getJl_Weight());
			ResumeJson.put("UniversityName", CurrentUser.getJl_UniversityName());
			ResumeJson.put("CountyName", CurrentUser.getJl_CountyName());
			
			ResumeArr.put(ResumeJson);
			js.put("Resume", ResumeArr);
			
			writeFile(path, js.toString());
		} catch (Exception e) {}
	}
	
	public static void writeFile(String file,String writestr) throws IOException{
		FileOutputStream outputstream= null;
		try {
			// Passing false truncates, so each save replaces the whole file.
			outputstream= new FileOutputStream(file,false);
			byte[] buffer = writestr.getBytes();
			outputstream.write(buffer);
			outputstream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			if(outputstream != null){
				outputstream.close();
			}
		}
	}
	
	public static String readFile(String file) throws IOException{
		String res = "";
		FileInputStream fin = null;
		try{
			fin = new FileInputStream(file);
			// Sizes the buffer from available() and fills it with a single read call before
			// decoding the bytes as UTF-8.
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			if(fin != null){
				fin.close();
			}
		}
		// Returns "" when the file cannot be opened or read, since the exception is printed and
		// swallowed.
		return res;
	}

}
