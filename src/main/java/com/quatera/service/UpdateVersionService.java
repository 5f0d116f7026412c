/*
 * Asks an update server whether a newer app version exists and records the answer in a
 * VersionBean. getUpdateInfo fills the bean with the installed version, the uuid from the Declare
 * application object and the manifest channel, then hands it to getRometeVersion, which sends them
 * as GET query parameters and copies fields from the JSON reply back into the same bean. The
 * filled bean is returned and also stored on the application object.
 */
package com.quatera.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quatera.app.Declare;
import com.quatera.domain.VersionBean;
import com.quatera.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateVersionService {
	
	
	/**
	 * Results travel through updateInfo, not the return value: result starts at 0 and stays 0 on
	 * every path. Any exception from connecting, reading or parsing is caught, leaving the bean
	 * with whatever was set before it.
	 */
	public static Integer getRometeVersion(VersionBean updateInfo) {
		Integer result = 0;	
		InputStream is = null;
		InputStreamReader inputStreamReader = null;
		HttpURLConnection httpUrlConnection = null;
 
        try
        {
        	URL url = new URL(updateInfo.getUpateUrl() + "?uuid=" + updateInfo.getUuid() + "&v=" + updateInfo.getCurrentVersion() + "&channel=" + updateInfo.getChannel() );
            httpUrlConnection = (HttpURLConnection) url.openConnection();            
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setReadTimeout(60000);
            httpUrlConnection.connect();           
            
            is = httpUrlConnection.getInputStream(); 
            inputStreamReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            
            // Only the first line of the body is parsed, so the JSON reply must fit on one line;
            // an empty body gives a null line and the parse fails into the catch.
            String line = bufferedReader.readLine();
            is.close();
            
            JSONObject object = new JSONObject(line);
            
            if (object.has("hasNewVersion")) {
            	updateInfo.setHasNewVersion(object.getBoolean("hasNewVersion"));
            }  
            
            // Detail fields are copied only when the bean's hasNewVersion flag and the server's
            // resStatus are both true; a missing resStatus counts as false.
            boolean resStatus = false;
            if (object.has("resStatus")) {
            	resStatus = object.getBoolean("resStatus");
            }  
            
            if (updateInfo.isHasNewVersion() && resStatus) {
            	
            	if (object.has("uid")) {
                	updateInfo.setUid(object.getString("uid"));
                } 
            	
            	if (object.has("enforce")) {
                	updateInfo.setEnforce(object.getBoolean("enforce"));
                } 
            	
            	if(object.has("url")){
            		updateInfo.setUrl(object.getString("url"));
            	}
            	
            	if (object.has("info")) {
            		updateInfo.setInfo(object.getString("info"));
            	}
            	
            	if (object.has("version")) {
            		updateInfo.setVersion(object.getString("version"));
            	}
            }
        	
        	
        } catch (Exception ex)
        {
        	result = 0;
        } finally {
        	if (httpUrlConnection != null)
        		httpUrlConnection.disconnect();
        }
        
        return result;
	}
	
	/**
	 * Runs the request on a fresh VersionBean with no Context, so it sends whatever the bean holds
	 * by default.
	 */
	public static void main(String[] args) { 
		VersionBean updateInfo = new VersionBean();
		getRometeVersion(updateInfo);
	}
	
	/**
	 * Returns "" when the meta-data, the key or the package itself cannot be found.
	 */
	public static String getChannel(Context context) {
		String channel = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);   
			if(info != null && info.metaData != null){
				Object channelFromMeta = info.metaData.get("UMENG_CHANNEL");  
				if(channelFromMeta!=null){
					channel = channelFromMeta.toString();
				}
			}				
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	
	/**
	 * The request runs on the calling thread, so this returns only after the server answers or the
	 * call fails; the cast below throws ClassCastException if the application object is not a
	 * Declare.
	 */
	public static VersionBean getUpdateInfo(Context context) {
		
		VersionBean updateInfo = new VersionBean();
		
		String currentVer = Utils.getVersion(context);
		
		updateInfo.setCurrentVersion(currentVer);
		
		// 取uuid
		Declare declare = (Declare) context.getApplicationContext();		
		updateInfo.setUuid(declare.getuuid());
		
		String channel = getChannel(context);
		updateInfo.setChannel(channel);
		
		getRometeVersion(updateInfo);
		
		// The bean is stored even when the request failed, with only the local fields set.
		declare.setUpdateInfo(updateInfo);
		
		return updateInfo;
	}

}
