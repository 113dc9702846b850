/*
 * Collects unrelated static helpers: two ways to name the active network connection, a
 * confirm-then-call dialog, and conversion of a Bitmap to and from a Base64 string. The network
 * helpers share one pattern: ask ConnectivityManager for the active network and return an empty
 * string when there is no context, no connected network or the lookup throws. The methods keep no
 * state between calls.
 */
package com.elnenia.xd.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Utility {
	
	/**
	 * return network type(wifi, mobile)
	 */
	public static String getCurrentNetWorkType(Context con){
		String netWorkType = "";
        if (con != null) {
            ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            try {
                // A failure while reading the active network ends the method with the empty string
                // rather than propagating.
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
               return netWorkType;
            }
            // Connecting counts as connected; getTypeName gives e.g. "WIFI" or "MOBILE", returned
            // lowercased.
            if (info != null && info.isConnectedOrConnecting())
                netWorkType = info.getTypeName().toLowerCase();
        }
        return netWorkType;
	}
	
	/**
	 * return network type(WF, 2G, 3G, 4G)
	 */
	public static String getWifiOr2gOr3G(Context context) {
        String netWorkType = "";
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            try {
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                return netWorkType;
            }
            if (info != null && info.isConnectedOrConnecting()){
               if(info.getTypeName().toLowerCase().equals("wifi")){
                   netWorkType = "WF";
               }else{
                   // "2G" is the fallback for every non-Wi-Fi subtype not named in the switch,
                   // including unknown or newer ones.
                   netWorkType = "2G";
                   int networkType = info.getSubtype();
                   // E.g. HSPA maps to "3G" and LTE to "4G"; the 1xRTT and EVDO CDMA subtypes are
                   // grouped as 3G here.
                   switch (networkType) {
                       case TelephonyManager.NETWORK_TYPE_GPRS:
                       case TelephonyManager.NETWORK_TYPE_EDGE:
                       case TelephonyManager.NETWORK_TYPE_CDMA:
                       case TelephonyManager.NETWORK_TYPE_IDEN:
                           netWorkType = "2G";  
                           break; 
                       case TelephonyManager.NETWORK_TYPE_UMTS:
                       case TelephonyManager.NETWORK_TYPE_EVDO_0:
                       case TelephonyManager.NETWORK_TYPE_EVDO_A:
                       case TelephonyManager.NETWORK_TYPE_1xRTT:
                       case TelephonyManager.NETWORK_TYPE_HSDPA:
                       case TelephonyManager.NETWORK_TYPE_HSUPA:
                       case TelephonyManager.NETWORK_TYPE_HSPA:
                       case TelephonyManager.NETWORK_TYPE_EVDO_B:
                       case TelephonyManager.NETWORK_TYPE_HSPAP:
                       case TelephonyManager.NETWORK_TYPE_EHRPD:
                           netWorkType = "3G";
                           break;
                       case TelephonyManager.NETWORK_TYPE_LTE:
                           netWorkType = "4G";
                           break;
                   }
               }
            }
        }
        return netWorkType;
	}
	
	/**
	 * Call someone
	 * @param msg, alert notes of call someone
	 * @param ensureMsg, alert notes of ensure
	 * @param phonecall, phone call
	 */
	public static void callSomeOne(final Activity activity, String msg, String ensureMsg, final String phonecall) {
        // The call is placed only when the user presses the confirm button, whose label comes from
        // ensureMsg, while the negative button uses the cancel string resource.
        new CustomAlertDialog.Builder(activity)
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(ensureMsg, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // ACTION_CALL dials directly without the dialer screen and needs the
                        // CALL_PHONE permission; phonecall is appended to "tel:" as given.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonecall));
                        activity.startActivity(intent);
                    }
                }).show();
	}
	
	/**
	 * 将Bitmap转化成base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {  
        String result = null;  
        ByteArrayOutputStream baos = null;  
        try {  
            if (bitmap != null) {  
                baos = new ByteArrayOutputStream();  
                // JPEG at quality 100 keeps the most detail but drops any transparency; a null
                // bitmap leaves the result null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
                baos.flush();  
                baos.close();  
                byte[] bitmapBytes = baos.toByteArray();  
                // DEFAULT adds line breaks to the output, and base64ToBitmap decodes with the same
                // flag.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);  
            }  
        } catch (IOException e) {  
            // An I/O error is printed and null is returned.
            e.printStackTrace();  
        } finally {  
            try {  
                if (baos != null) {  
                    baos.flush();  
                    baos.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return result;  
    }  
	
	/**
	 * 将base64转化成Bitmap
	 */
	public static Bitmap base64ToBitmap(String base64Str){
        // Malformed Base64 makes decode throw IllegalArgumentException; bytes that are not an
        // image make decodeByteArray return null.
        byte[] base64Bytes = Base64.decode(base64Str, Base64.DEFAULT) ;
        return BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
    }
	
}
