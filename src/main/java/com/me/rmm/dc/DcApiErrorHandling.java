/*
 * Classifies responses from the remote API as success or failure and turns an error response into
 * a thrown exception. apiResponseCheck does the test. The two static throwers expect a JSONObject
 * with errorCode and errorMsg, and use a detailed form when referenceURI is present.
 */
package com.me.rmm.dc;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.common.api.exception.RMMException;

import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DcApiErrorHandling extends RmmApiErrorHandling{ 
    
    private static Logger logger = Logger.getLogger("RMMLogger"); 

    /**
     * Anything that is not a JSON object or array is a failure, as is an object carrying
     * errorCode; an array is always Success, whatever it contains.
     */
    public String apiResponseCheck(Object responseObject) throws JSONException {
    	if(responseObject == null || responseObject.equals("null") || responseObject.equals("") 
    			|| !(responseObject instanceof JSONObject || responseObject instanceof JSONArray)) {
			return "Failed";
		}
		else if(responseObject instanceof JSONObject){
			JSONObject jsonObject = (JSONObject) responseObject;
			if (jsonObject.has("errorCode")) {
				return "Failed";
			} 
		}
		return "Success";
    }
    
    
    /**
     * Never returns normally: a non-JSONObject argument fails the cast with ClassCastException,
     * and a missing or non-numeric errorCode makes getLong throw JSONException instead of
     * APIException.
     */
    public static void throwAPIException(Object responseObject) throws Exception {
    	JSONObject responseJSON = (JSONObject)responseObject;
		if (responseJSON.has("referenceURI")) { // API Detailed Error Codes
			throw new APIException(Response.Status.BAD_REQUEST, responseJSON.getString("referenceURI"), String.valueOf(responseJSON.getLong("errorCode")), new String[]{String.valueOf(responseJSON.get("errorMsg"))});
		}
		throw new APIException(Response.Status.BAD_REQUEST, String.valueOf(responseJSON.getLong("errorCode")), String.valueOf(responseJSON.get("errorMsg")));
    }
    
    public static void throwRMMException(Object responseObject) throws Exception{
    	JSONObject responseJSON = (JSONObject)responseObject;
		// Unlike the plain branch below, this branch reads errorCode with get, so a non-numeric
		// code is passed on as text rather than rejected.
		if (responseJSON.has("referenceURI")) { // API Detailed Error Codes
			 throw new RMMException(Response.Status.BAD_REQUEST, String.valueOf(responseJSON.get("errorCode")), responseJSON.getString("referenceURI"), String.valueOf(responseJSON.get("errorMsg")), null);
		}
		throw new RMMException(Response.Status.BAD_REQUEST, String.valueOf(responseJSON.getLong("errorCode")), String.valueOf(responseJSON.get("errorMsg")), new String[0]);
    }
}
