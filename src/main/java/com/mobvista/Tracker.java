/*
 * Sends a one-time install report: conversionTrack reads a launch counter from the default shared
 * preferences and, while it is still zero, gathers the OS release, device model, Wi-Fi IP, Android
 * ID, telephony device ID and Wi-Fi MAC into a query URL. The GET request runs on a new background
 * thread, so the caller returns at once. Only a 200 response stores the counter as 1, which makes
 * isFirstlaunch false and stops later reports. A failed or non-200 request leaves the counter at
 * zero, so the next call tries again.
 */
package com.mobvista;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class Tracker {
	
	/**
	 * Tag for error logs from the interface lookup and from failures while collecting fields.
	 */
	private static String LOG_TAG = "com.mobista.Tracker";
	/**
	 * Preference key that holds 0 until a report succeeds and 1 afterwards; isFirstlaunch reads it
	 * and only the background thread writes it.
	 */
	private  static String LAUNCH_COUNT_KEY = "LAUNCH_COUNT";
	
	/**
	 * Returns at once when either argument is null; the fields are collected on the caller's
	 * thread, and only the network call moves off it.
	 */
	public static void conversionTrack(final Context context,final String appkey){

		//是否第一次启动,如果不是，则不统计
		if(context==null || appkey==null) return;
		if(isFirstlaunch(context)){
			String url = "https://next.mobvista.com/install?mobvista_pl=%s&mobvista_campuuid=%s&mobvista_ip=%s&mobvista_devid=%s&mobvista_phoneid=%s&mobvista_mac=%s&mobvista_os=%s&mobvista_device=%s&mobvista_type=sdk";
			final String mv_pl = "android";
			String mv_os = Build.VERSION.RELEASE;
			final String mv_device = getEncodeString(Build.MODEL);
			
			// Keeps at most three characters of the release string, so "4.4.2" becomes "4.4".
			if(mv_os.length()>3){
				mv_os = mv_os.substring(0, 3);
			}
			try{
				String mv_ip = getLocalIpAddress(context);
	            String mv_devid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	            // A null ID is replaced by "" so that String.format does not write the text "null"
	            // into the URL.
	            if(mv_devid == null || mv_devid.length() == 0) mv_devid = "";
	            //手机识别
	            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
	            // Unlike the model, this value and the other fields are inserted into the URL
	            // without URL encoding.
	            String mv_phoneid = telephonyManager.getDeviceId();
	            
				String mv_mac = getLocalMacAddress(context);
				
				if(context instanceof Activity){
					getScreenResolution((Activity)context);
				}
				// The argument order must match the eight %s slots in url: platform, key, IP,
				// Android ID, phone ID, MAC, OS, model.
				final String postUrl = String.format(url,mv_pl,appkey,mv_ip,mv_devid,mv_phoneid,mv_mac,mv_os,mv_device);
				new Thread(new Runnable(){

					@Override
					public void run() {
						HttpClient client = new DefaultHttpClient();
						HttpGet httpRequest = new HttpGet(postUrl);
						// Only the connection timeout is set, to 10000 ms; no read timeout is
						// configured here.
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); //连接超时10s
						try
						{
							//提交参数
							HttpResponse httpResponse = client.execute(httpRequest);
							// When the key ends in "&", the counter is never stored, so the report
							// is sent again on every call.
							if(!appkey.endsWith("&"))
							{
								final int st=httpResponse.getStatusLine().getStatusCode();
								if(st==200)
								{
									SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
									SharedPreferences.Editor editor = preferences.edit();
									//存入数据
									editor.putInt(LAUNCH_COUNT_KEY, 1);
									//提交修改
									editor.commit();
								}
							}
						}
						catch(Exception e)
						{
						}
						finally
						{
							// Releases the client's connections whether the request succeeded or
							// threw.
							client.getConnectionManager().shutdown();
						}
					}
				}).start();
		        
			}catch(Exception ex){
				// Any exception while gathering fields is logged, and no request is sent for this
				// call.
				Log.e(LOG_TAG, ex.toString());
			}
		}
	}
	
	/**
	 * Returns the first non-loopback address of any interface, or "" when none is found or
	 * enumeration fails.
	 */
	private static String getLocalIpAddress()
	{
		try
		{
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		}
		catch(SocketException ex)
		{
			Log.e(LOG_TAG, ex.toString());
		}
		return "";
	}
	
	private static String getLocalIpAddress(Context context) {
	    
		String ipstr = "";
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager.isWifiEnabled()){  
			//获取当前链接信息   
			WifiInfo wifiinfo= wifiManager.getConnectionInfo();  
			//获取32位整型IP地址   
			int ipAdd=wifiinfo.getIpAddress();  

			//把整型地址转换成“*.*.*.*”地址   
			ipstr = (ipAdd & 0xff) + "." + (ipAdd >> 8 & 0xff) + "."
						+ (ipAdd >> 16 & 0xff) + "." + (ipAdd >> 24 & 0xff);
		}
		
		return ipstr;
	}
	
	/**
	 * Removes the colons and lowercases the result, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff";
	 * a null address yields "".
	 */
	private static String getLocalMacAddress(Context context){
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if(mac==null) mac = "";
        mac = mac.replaceAll(":", "").toLowerCase();
        return mac;
	}
	/**
	 * Formats the display size as width x height, for example "1080x1920".
	 */
	private static String getScreenResolution(Activity context) {  
	    DisplayMetrics dm = new DisplayMetrics();
	    context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenWidth = dm.widthPixels;
	    int screenHeight = dm.heightPixels;
	    return screenWidth + "x" + screenHeight;
	}
	
	/**
	 * Returns true until the counter key has been stored; a missing key counts as 0.
	 */
	private static boolean isFirstlaunch(Context context)
	{
		//返回实例化对象
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		//返回存入的数据
		int count = preferences.getInt(LAUNCH_COUNT_KEY, 0);

		return count == 0;
	}
	/**
	 * Spaces become "+" and other unsafe characters become percent escapes; if encoding throws,
	 * the raw string is returned.
	 */
	private static String getEncodeString(String str)
	{
		String res;
		try {
			res = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			res = str;
		}
		return res;
	}
}
