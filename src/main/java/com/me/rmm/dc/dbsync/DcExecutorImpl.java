/*
 * Applies incoming sync rows for two modules and hands the rest of their work to the parent
 * executor. execute reads the module name and operation and asks canExecute whether to proceed. It
 * then either creates a customer through the ADD_CUSTOMER REST call, using properties from
 * constructCreateCustomerProps, or stores a new build number in RmmParams and rmm-product.conf.
 * Rows for any other module are left untouched and still report success.
 */
package com.me.rmm.dc.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dbsync.RmmExecutorImpl;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DcExecutorImpl extends RmmExecutorImpl  {

	private static Logger logger = Logger.getLogger("RMMDBSyncLogger");
	
	@Override
	public String execute(JSONObject jsonRow) {
		String result = "success";
		JSONArray jsonResult = null;
		try {
			String moduleName = jsonRow.getString("MODULE_NAME");
			int operation = jsonRow.getInt("OPERATION");
			JSONObject rowDetails = getRowDetails(jsonRow);
			logger.log(Level.FINE, "DC executor executing for module - "+moduleName+" for an operation - "+operation);	
			
			// Rows the parent refuses are skipped but still reported as success.
			if(!super.canExecute(moduleName)){
				return result;
			}
			
			if(moduleName.equals("CustomerManagement")) {//add the customer in DC
				try {
					Long productId = AdsCommonUtilExtn.getProductId();
					RestAPI restApi = new RestAPI();
					Properties properties = constructCreateCustomerProps(getRowDetails(jsonRow));
					Properties headerProps = new Properties();
					headerProps.put("Content-Type", "application/json");
					restApi.setRequestHeaders(headerProps);
					// The API id is looked up for the current product id, so the endpoint called
					// depends on what getProductId returns.
					restApi.execute(RestAPIUtil.getAPIId(productId, "ADD_CUSTOMER"), properties);				
					String responseText = restApi.getResponseText();
					// A body that is the literal text "null" is handled like no body and only
					// logged. A body that is not an array makes the JSONArray constructor throw,
					// and the catch below turns that into a Failed result.
					if(responseText != null && !responseText.equals("null")) {
						jsonResult = new JSONArray(responseText);
					} else {
						logger.log(Level.WARNING, "Empty/null response returned for ADD_CUSTOMER API in DC");
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error in DC executor when executing CustomerInfo module", e);
					// For example, an exception with message "timeout" gives "Failed :: timeout";
					// this is the only path that changes the result.
					result = "Failed :: "+e.getMessage();
				}				
			}
			
			else if(moduleName.equals("RMMBuildHistory")) {				
				// Only the build number parameter gets special handling; its name is compared
				// ignoring case here, while the database lookup below uses the exact spelling.
				if(rowDetails.optString("PARAM_NAME").equalsIgnoreCase("OpManager_RMM_FW_BUILDNUMBER")) {//incase of DC buildnumber changes we should make table and file changes
					Criteria recordCriteria = new Criteria(new Column("RmmParams", "PARAM_NAME"), "OpManager_RMM_FW_BUILDNUMBER", QueryConstants.EQUAL);
					DataObject dataObjectWithCriteria = AdsCommonUtilExtn.getPersistence().get("RmmParams", recordCriteria);
					// An existing row is updated in place with the incoming value and time; when
					// there is none, the parent executor applies the row instead.
					if(!dataObjectWithCriteria.isEmpty()) {
						Row rmmParamRow = dataObjectWithCriteria.getFirstRow("RmmParams");
						rmmParamRow.set("PARAM_VALUE", rowDetails.optString("PARAM_VALUE"));
						rmmParamRow.set("MODIFIED_TIME", rowDetails.optString("MODIFIED_TIME"));	
						dataObjectWithCriteria.updateRow(rmmParamRow);
						AdsCommonUtilExtn.getPersistence().update(dataObjectWithCriteria);
					} else {
						super.execute(jsonRow);
					}
					
					// Register the valid property in the rmm-product properties
					Properties props = new Properties();
					// The file key is the lowercased parameter name, and the file is written
					// whether the table row was updated here or delegated.
					props.put("OpManager_RMM_FW_BUILDNUMBER".toLowerCase(), rowDetails.optString("PARAM_VALUE"));

					String productConfFile = System.getProperty("server.home") + File.separator + "conf" +
							File.separator + "rmm-product.conf";
					// The path comes from the server.home system property, so that property must
					// be set or the path starts with "null".
					FileAccessUtil.storeProperties(props, productConfFile, Boolean.TRUE);
				} else {
					super.execute(jsonRow);
				}
			}
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "JSON Error in DC executor", e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in DC executor", e);
		}
		return result;
	}
	
	/**
	 * Copies only the keys present in the row and renames database columns to API field names:
	 * LANDLINE becomes phoneNo and NO_OF_COMPUTERS becomes computerLimit. A row holding only
	 * CUSTOMER_NAME yields the single property customerName. An exception stops the copying, and
	 * the properties collected so far are returned.
	 */
	private Properties constructCreateCustomerProps(JSONObject jsonRow) {
		Properties properties = new Properties();
		try {
			if(jsonRow.has("CUSTOMER_ID")) {
				properties.put("customerID", jsonRow.get("CUSTOMER_ID"));				
			}
			if(jsonRow.has("CUSTOMER_NAME")) {
				properties.put("customerName", jsonRow.get("CUSTOMER_NAME"));				
			}
			if(jsonRow.has("COMPANY_NAME")) {
				properties.put("companyName", jsonRow.get("COMPANY_NAME"));				
			}
			if(jsonRow.has("CUSTOMER_EMAIL")) {
				properties.put("customerEmail", jsonRow.get("CUSTOMER_EMAIL"));				
			}
			if(jsonRow.has("DESCRIPTION")) {
				properties.put("description", jsonRow.get("DESCRIPTION"));			
			}
			if(jsonRow.has("DOOR_NO")) {
				properties.put("doorNo", jsonRow.get("DOOR_NO"));
			}
			if(jsonRow.has("STREET")) {
				properties.put("street", jsonRow.get("STREET"));				
			}
			if(jsonRow.has("LANDMARK")) {
				properties.put("landmark", jsonRow.get("LANDMARK"));				
			}
			if(jsonRow.has("CITY")) {
				properties.put("city", jsonRow.get("CITY"));				
			}
			if(jsonRow.has("POSTALCODE")) {
				properties.put("postalCode", jsonRow.get("POSTALCODE"));
			}
			if(jsonRow.has("STATE")) {
				properties.put("state", jsonRow.get("STATE"));
			}
			if(jsonRow.has("COUNTRY")) {
				properties.put("country", jsonRow.get("COUNTRY"));				
			}
			if(jsonRow.has("FAX")) {
				properties.put("fax", jsonRow.get("FAX"));				
			}
			if(jsonRow.has("LANDLINE")) {
				properties.put("phoneNo", jsonRow.get("LANDLINE"));				
			}
			if(jsonRow.has("WEB_URL")) {
				properties.put("website", jsonRow.get("WEB_URL"));				
			}
			if(jsonRow.has("NO_OF_COMPUTERS")) {
				properties.put("computerLimit", jsonRow.get("NO_OF_COMPUTERS"));				
			}
			if(jsonRow.has("NO_OF_DEVICES")) {
				properties.put("mobileDeviceLimit", jsonRow.get("NO_OF_DEVICES"));				
			}
			if(jsonRow.has("IS_CUSTOM_LOGO_ENABLE")) {
				properties.put("alsoRebrandTrayIcon", jsonRow.get("IS_CUSTOM_LOGO_ENABLE"));				
			}
			if(jsonRow.has("TIMEZONE")) {
				properties.put("timeZone", jsonRow.get("TIMEZONE"));				
			}			
		} catch(JSONException e) {
			logger.log(Level.SEVERE, "JSON Error in constructing customer properties", e);
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Error in constructing customer properties", e);
		}
		return properties;
	}
	
	
}
