/*
 * Turns database row changes into sync events, choosing per module which columns each event
 * carries. Both addRow overloads look up the module name for the row's original table in the
 * inherited tableModuleMap and branch on it. Modules not matched here are passed to the
 * superclass. A typical branch calls createRow, adds columns (all row data via
 * createEventColumnForAllData, or values queried from customer, remote office, user, proxy or
 * settings tables), adds the acting user with addEventUserDetails and ends with addRowtoEvent.
 * Helpers that only add columns depend on createRow having been called first and on addRowtoEvent
 * coming after them.
 */
package com.me.rmm.dc.dbsync;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dbsync.RmmPublisherImpl;
import com.me.rmm.server.api.v1.service.RMMCustomerServiceImpl;
import com.me.rmm.util.RMMConstants;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Adds no instance state of its own; every event column goes through the inherited createRow,
 * addColumn and addRowtoEvent calls, so helpers share whatever row the last createRow started.
 */
public class DcPublisherImpl extends RmmPublisherImpl {

    /**
     * One static logger named "RMMDBSyncLogger", shared by every instance and every branch below.
     */
    private static Logger logger = Logger.getLogger("RMMDBSyncLogger");
    /**
     * Table name used both as the query table and as the getFirstRow key in
     * addCustomerInfoColumns, so the two always match.
     */
    private static String tableCustomerInfo = "CustomerInfo";
    /**
     * Handles rows that arrive without a list of changed columns. The operation index from the row
     * is passed unchanged to createRow and to the helpers; only the CustomerManagement,
     * RemoteOfficeProductMapping and user branches change what they publish based on it. Some
     * helpers end the event themselves, which is why some branches here have no addRowtoEvent
     * call.
     */
    @Override
    public void addRow(Row row) throws Exception {
        int operation = row.getOperationIndex();
        String tableName = row.getOriginalTableName();
        String moduleName = (String) tableModuleMap.get(tableName);
        // Logging is skipped for the ADSProductAPIS module, compared without regard to case, and
        // for tables that have no module mapping.
        if (moduleName != null && !moduleName.equalsIgnoreCase("ADSProductAPIS")) {
            logger.log(Level.INFO, "DC publisher publishing for module - " + moduleName + " & table - " + tableName);
        }
        // For CustomerManagement, createRow and the user-details and addRowtoEvent steps run for
        // every operation, but the full column set, header name and logo handling run only when
        // the operation index is 1.
        if (moduleName.equals("CustomerManagement")) {
            createRow(moduleName, operation);
            if (operation == 1) {
                createEventColumnForAllData(moduleName, tableName, operation, row);
                // String.valueOf turns a null CUSTOMER_NAME into the text "null"; "--" is given as
                // the original value.
                addColumn("HEADER_DISPLAY_NAME", String.valueOf(row.get("CUSTOMER_NAME")), "--");
                handleCustomLogo(row);
            }
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(moduleName.equals("RemoteOfficeProductMapping")){
            // The product ID is looked up by the tag name "DC". Mappings to that product publish
            // nothing at all; mappings to any other product publish the mapping event and, for
            // operation index 1, a second SyncSDPSettings event.
            Long parentProductID = AdsCommonUtilExtn.getProductIdByTagName("DC");
            // Boxed Long values are compared with equals, so the numeric values are compared, not
            // object identity.
            if(!row.getLong("PRODUCT_ID").equals(parentProductID))
            {
                createRow(moduleName, operation);
                createEventColumnForAllData(moduleName, tableName, operation, row);
                // addROCustomerInfo only adds name columns. publishRemoteOfficeDetails adds the
                // proxy columns and also calls addEventUserDetails and addRowtoEvent, so this
                // branch does not end the event itself.
                addROCustomerInfo(row, operation);
                publishRemoteOfficeDetails(row, operation);
                if(operation == 1) {
                    // publishEventForSDPSync starts a separate row with createRow, so it must run
                    // after the remote office event has already been added.
                    publishEventForSDPSync(operation);
                }
            }
        }
        else if(moduleName.equals("RemoteOfficeInfo")){
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(Arrays.asList("AaaPasswordRule","AaaPasswordProfile","AaaAccAdminProfile").contains(moduleName)){
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(moduleName.equals("UserManagement") || moduleName.equals("DeleteUser")){
            // Both module names go to publishUserDetails, which ends the event only when it finds
            // something to publish.
            createRow(moduleName, operation);
            publishUserDetails(row, operation);
        }
        else if(moduleName.equals("PasswordManagement")){
            // publishPasswordDetails looks up the owning login and ends the event itself.
            createRow(moduleName, operation);
            publishPasswordDetails(row);
        }
        else if(moduleName.contains("NatSettings")) {
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if (moduleName.equals("LanguageSettings")) {
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            // Adds LANGUAGE_SELECTED, and SESSION_TIMEOUT for UserSettings rows, to the row
            // started just above, before the event is ended.
            updatePersonalization(row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(moduleName.equals("SDPIntegration")){
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            // publishIntegrationDetails adds the auth key and settings columns and ends the event.
            publishIntegrationDetails(row);
        }
        else if(moduleName.equals("RMMSettings")) {
            // publishRMMSettings chooses the createRow module from SETTING_NAME, so this branch
            // does not call createRow itself.
            publishRMMSettings(row, operation);
            addEventUserDetails();
            addRowtoEvent();
        }
        else {
            // Unmatched modules are left to the superclass. CustomerAddress and RMMIntegProduct
            // then also receive the EVENT_USER columns.
            super.addRow(row);
            if(moduleName.equals("CustomerAddress") || moduleName.equals("RMMIntegProduct")){
                addEventUserDetails();
            }
        }
    }

    /**
     * Collects the TAG_NAME of every product mapped to a remote office into one comma-separated
     * APPLICABLE_PRODUCTS column. The same text is passed as value and original value. If no
     * mapping rows are found, no column is added. The remote office ID is read from the row's
     * BRANCH_OFFICE_ID column in both branches below.
     */
    private void addApplicableProducts(Row row, int operation) throws Exception {
        Long remoteOfficeID = -1L;
        if (row.getOriginalTableName().equalsIgnoreCase("BRANCH_OFFICE_ID")) {
            remoteOfficeID = row.getLong("BRANCH_OFFICE_ID");
        } else {
            remoteOfficeID = row.getLong("BRANCH_OFFICE_ID");
        }
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("RmmRemoteOfficeProductMapping"));
        selectQuery.addSelectColumn(new Column("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID"));
        selectQuery.addSelectColumn(new Column("ADSProducts", "PRODUCT_ID"));
        selectQuery.addSelectColumn(new Column("ADSProducts", "TAG_NAME"));
        Join productJoin = new Join("RmmRemoteOfficeProductMapping", "ADSProducts",
                new String[]{"PRODUCT_ID"}, new String[]{"PRODUCT_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(productJoin);
		
		Criteria roCriteria = new Criteria(new Column("RmmRemoteOfficeProductMapping","REMOTE_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
		selectQuery.setCriteria(roCriteria);
		
        DataObject result = DataAccess.get(selectQuery);
		if(!result.isEmpty()) {
            String applicableProducts = "";
            Iterator itr = result.getRows("ADSProducts");
            while (itr.hasNext()) {
                Row productRow = (Row) itr.next();
                String productTag = productRow.getString("TAG_NAME");
                // The first tag is added without a separator. For example, tags "A" then "B" give
                // "A", then "A,B".
                if (applicableProducts.isEmpty()) {
                    applicableProducts = productTag;
                } else {
                    applicableProducts += "," + productTag;
                }
            }
            logger.log(Level.INFO, "Applicable Products - [{0}]", applicableProducts);
            addColumn("APPLICABLE_PRODUCTS", applicableProducts, applicableProducts);
        }
    }
    
    /**
     * Adds REMOTE_OFFICE_NAME and CUSTOMER_NAME for one remote office, using each row's current
     * and original values. Mapping rows carry the office ID in REMOTE_OFFICE_ID, other tables in
     * BRANCH_OFFICE_ID. The inner join to CustomerInfo means an office without a matching customer
     * gives an empty result, and no columns are added.
     */
    private void addROCustomerInfo(Row row, int operation) throws Exception {
        Long remoteOfficeID;
        if(row.getOriginalTableName().equalsIgnoreCase("RmmRemoteOfficeProductMapping")){
            remoteOfficeID = row.getLong("REMOTE_OFFICE_ID");
        }else{
           remoteOfficeID = row.getLong("BRANCH_OFFICE_ID");
       }
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addSelectColumn(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"));
        selectQuery.addSelectColumn(new Column("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
        selectQuery.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(new Column("CustomerInfo","CUSTOMER_NAME"));        
        Join customerDetails = new Join("BranchOfficeDetails","CustomerInfo"
                , new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"},Join.INNER_JOIN);
        selectQuery.addJoin(customerDetails);
		
		Criteria roCriteria = new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
		selectQuery.setCriteria(roCriteria);
		
		DataObject result = DataAccess.get(selectQuery);
		if(!result.isEmpty()) {
			// getFirstRow is used because the criteria match a single BRANCH_OFFICE_ID value.
			Row remoteOfficeRow = result.getFirstRow("BranchOfficeDetails");
            Row custRow = result.getFirstRow("CustomerInfo");
            addColumn("REMOTE_OFFICE_NAME", remoteOfficeRow.getString("BRANCH_OFFICE_NAME"), (remoteOfficeRow.getOriginalValue("BRANCH_OFFICE_NAME").toString()));
            addColumn("CUSTOMER_NAME", custRow.getString("CUSTOMER_NAME"), (custRow.getOriginalValue("CUSTOMER_NAME").toString()));
        }
    }
    
    /**
     * Publishes proxy settings for a remote office and ends the event, but only when
     * getRemoteOfficeDetails returns data. Otherwise it logs and adds no row, even though the
     * caller has already called createRow. The office ID column is chosen the same way as in
     * addROCustomerInfo.
     */
    private void publishRemoteOfficeDetails(Row row,int operation) throws Exception {
        Long remoteOfficeID;
        if(row.getOriginalTableName().equalsIgnoreCase("RmmRemoteOfficeProductMapping")){
            remoteOfficeID = row.getLong("REMOTE_OFFICE_ID");
        }
        else{
           remoteOfficeID = row.getLong("BRANCH_OFFICE_ID");
        }
		DataObject roDetailsDO = getRemoteOfficeDetails(remoteOfficeID);
		if(!roDetailsDO.isEmpty()) {
			Row proxyRow = roDetailsDO.getFirstRow("BranchOffProxyDetails");
            Boolean isProxyEnabled = proxyRow.getBoolean("IS_PROXY");
            // IS_PROXY_ENABLED is always added when details exist. Host, port, username and
            // password are added only when the flag is true.
            addColumn("IS_PROXY_ENABLED", isProxyEnabled.toString(), (proxyRow.getOriginalValue("IS_PROXY").toString()));
            if(isProxyEnabled) {
                addColumn("PROXY_HOST", proxyRow.getString("PROXY_SERVER_NAME"), (proxyRow.getOriginalValue("PROXY_SERVER_NAME").toString()));
                addColumn("PROXY_PORT", proxyRow.get("PROXY_PORT_NUMBER").toString(), (proxyRow.getOriginalValue("PROXY_PORT_NUMBER").toString()));
                addColumn("PROXY_USERNAME", proxyRow.getString("PROXY_USERNAME"), (proxyRow.getOriginalValue("PROXY_USERNAME").toString()));
                // The encrypted password comes from the query result, not from the changed row.
                // addDecryptedProxyPassword adds it only for operation index 1 or 2.
                addDecryptedProxyPassword(proxyRow, operation);
            }
            addEventUserDetails();
            addRowtoEvent();
        }
        else {
            logger.log(Level.INFO, "RO Details not found, Skipping Event");
        }
	}

    /**
     * Joins BranchOfficeDetails to BranchOffProxyDetails with an inner join, so an office with no
     * proxy row gives an empty DataObject. That empty result is what makes
     * publishRemoteOfficeDetails skip the event.
     */
    private DataObject getRemoteOfficeDetails(Long remoteOfficeID) throws Exception {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addSelectColumn(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"));
        selectQuery.addSelectColumn(new Column("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
        selectQuery.addSelectColumn(new Column("BranchOffProxyDetails", "BRANCH_OFFICE_ID"));
        selectQuery.addSelectColumn(new Column("BranchOffProxyDetails", "IS_PROXY"));
        selectQuery.addSelectColumn(new Column("BranchOffProxyDetails", "PROXY_SERVER_NAME"));
        selectQuery.addSelectColumn(new Column("BranchOffProxyDetails", "PROXY_PORT_NUMBER"));
        selectQuery.addSelectColumn(new Column("BranchOffProxyDetails", "PROXY_USERNAME"));
        selectQuery.addSelectColumn(new Column("BranchOffProxyDetails", "PROXY_PASSWORD"));
        Join proxyDetails = new Join("BranchOfficeDetails", "BranchOffProxyDetails",
                new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(proxyDetails);

		Criteria roCriteria = new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
		selectQuery.setCriteria(roCriteria);

		return DataAccess.get(selectQuery);
    }
    /**
     * Extends a query that already contains AaaLogin. It adds joins to user, contact, role,
     * customer and RmmRole tables, plus the columns that publishUserDetails reads. The contact,
     * role and RmmRole joins are inner joins, so a login missing any of those rows drops out of
     * the result.
     */
    private void addUserDataColumns(SelectQueryImpl selectQuery) {
        Join userRel = new Join("AaaLogin", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN);
        Join userContactRel = new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN);
        Join contactRel = new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN);
        Join userRoleRel = new Join("AaaLogin", "UsersRoleMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
        Join roleRel = new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.INNER_JOIN);
        // Left joins to the customer mapping and to CustomerInfo keep users that have no customer
        // mapping; they are published with CUSTOMERS "-1".
        Join userCustomerRel = new Join("AaaUser","LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.LEFT_JOIN);
        Join customerRel = new Join("LoginUserCustomerMapping","CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN);
        Join rmmRoleRel = new Join("UMRole", "RmmRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.INNER_JOIN);
        selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
        selectQuery.addJoin(userRel);
        selectQuery.addJoin(userContactRel);
        selectQuery.addJoin(contactRel);
        selectQuery.addJoin(userRoleRel);
        selectQuery.addJoin(roleRel);
        selectQuery.addJoin(userCustomerRel);
        selectQuery.addJoin(customerRel);

        selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME"));
        selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "USER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "LANDLINE"));
        selectQuery.addSelectColumn(Column.getColumn("UsersRoleMapping", "LOGIN_ID"));
        selectQuery.addSelectColumn(Column.getColumn("UsersRoleMapping", "UM_ROLE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("UMRole", "UM_ROLE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("UMRole", "UM_ROLE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));

        // RmmRole joins on UM_ROLE_ID from UMRole and supplies OPM_ROLE_NAME, which
        // publishUserDetails publishes as UM_ROLE_NAME.
        selectQuery.addJoin(rmmRoleRel);
        selectQuery.addSelectColumn(Column.getColumn("RmmRole", "RMM_ROLE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("RmmRole", "OPM_ROLE_NAME"));
    }

    /**
     * Builds the user lookup for one login ID. The query starts from AaaLoginExtn with an inner
     * join to AaaLogin, so a login with no AaaLoginExtn row gives an empty result. The user data
     * joins are added only when the operation index is not 3.
     */
    private SelectQuery getUserDataQuery(Long loginId, int operation) {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("AaaLoginExtn"));
        Criteria loginCriteria = new Criteria(Column.getColumn("AaaLoginExtn","LOGIN_ID"),loginId, QueryConstants.EQUAL);
        selectQuery.setCriteria(loginCriteria);
        Join loginRel = new Join("AaaLoginExtn", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(loginRel);

        selectQuery.addSelectColumn(Column.getColumn("AaaLoginExtn", "LOGIN_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
        if(operation != 3){
            addUserDataColumns(selectQuery);
        }
        return selectQuery;
    }

    /**
     * Two paths. For operation index 3, it publishes only the NAME column carried by the row
     * itself, and does nothing if that column is absent. For other operations, it resolves a login
     * ID, queries the user's name, domain, contact, role and customers, and publishes them. When
     * the query returns nothing, no event is added.
     */
    private void publishUserDetails(Row row, int operation) throws Exception {
        Long loginId = -1L;
        if(operation == 3){
            List columnList = row.getColumns();
            if(columnList.contains("NAME")){
                addColumn("NAME", String.valueOf(row.get("NAME")), "");
                addEventUserDetails();
                addRowtoEvent();
            }
        }
        else{
            if (row.getOriginalTableName().equalsIgnoreCase("AaaContactInfo")) {
                Long contactInfoId = row.getLong("CONTACTINFO_ID");
                // getLoginIdFromContactInfo returns -1 when no login is found. The query below
                // then matches nothing, so no event is added.
                loginId = getLoginIdFromContactInfo(contactInfoId);
            }
            else {
                // Going through toString accepts a LOGIN_ID value stored as a number or as text,
                // as long as it parses as a long.
                loginId = Long.parseLong(row.get("LOGIN_ID").toString());
            }
            SelectQuery selectQuery = getUserDataQuery(loginId, operation);
            DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()){
                // getRow returns one row per table, so a user with several contact or role rows
                // publishes only the first one.
                Row userRow = dataObject.getRow("AaaLogin");
                addColumn("NAME", String.valueOf(userRow.get("NAME")), "");
                addColumn("DOMAINNAME", String.valueOf(userRow.get("DOMAINNAME")), "");
                Row contactRow = dataObject.getRow("AaaContactInfo");
                addColumn("EMAILID", String.valueOf(contactRow.get("EMAILID")), "");
                addColumn("LANDLINE", String.valueOf(contactRow.get("LANDLINE")), "");
                Row rmmRoleRow = dataObject.getRow("RmmRole");
                addColumn("UM_ROLE_NAME", String.valueOf(rmmRoleRow.get("OPM_ROLE_NAME")), "");
                Iterator customerRows = dataObject.getRows("CustomerInfo");
                StringBuilder customers = new StringBuilder();
                Row roleRow = dataObject.getRow("UMRole");
                // The condition does not change inside the loop. For the Administrator role, no
                // customers are collected; for any other role, every CustomerInfo row is appended
                // with a leading comma and the loop breaks when rows run out. Example: customers
                // "A" and "B" build ",A,B".
                while(!String.valueOf(roleRow.get("UM_ROLE_NAME")).equals("Administrator")){
                    if(customerRows.hasNext()) {
                        Row customerRow = (Row)customerRows.next();
                        customers.append(",").append(customerRow.get("CUSTOMER_NAME"));
                    }
                    else{
                        break;
                    }
                }
                // substring(1) drops the leading comma, so ",A,B" is published as "A,B". An empty
                // builder, from an Administrator or a user with no customer rows, is published as
                // "-1".
                if(customers.length() > 0) {
                    addColumn("CUSTOMERS", customers.substring(1), "");
                }
                else addColumn("CUSTOMERS","-1","");
                addEventUserDetails();
                addRowtoEvent();
            }
        }
    }

    /**
     * Follows AaaContactInfo to AaaUserContactInfo to AaaLogin. It returns the first login found,
     * or logs a warning and returns -1 when there is none.
     */
    private Long getLoginIdFromContactInfo(Long contactInfoId) throws DataAccessException {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("AaaContactInfo"));
        Join userContactRel = new Join("AaaContactInfo", "AaaUserContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN);
        Join userLoginRel = new Join("AaaUserContactInfo", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(userContactRel);
        selectQuery.addJoin(userLoginRel);
        selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
        Criteria contactIdCrit = new Criteria(Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), contactInfoId, QueryConstants.EQUAL);
        selectQuery.setCriteria(contactIdCrit);
        DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("AaaLogin");
            return row.getLong("LOGIN_ID");
        }
        logger.log(Level.WARNING, "Unable to fetch loginId from contactInfoId");
        return -1L;
    }

    /**
     * AUTH_KEY is the row's AUTHENDICATION_KEY after Encoder.convertFromBase. The OPM_SDP_SETTINGS
     * columns come from stored settings, not from the row. Ends the event.
     */
    private void publishIntegrationDetails(Row row) throws Exception {
        addColumn("AUTH_KEY", Encoder.convertFromBase((String)row.get("AUTHENDICATION_KEY")), "");
        addColumnForOpmSdpSettings(RMMSettingsUtil.getSettingsAsMap("OPM_SDP_SETTINGS"));
        addEventUserDetails();
        addRowtoEvent();
    }

    /**
     * Reads SETTING_NAME and parses SETTING_VALUE as a JSON object, so invalid JSON throws out of
     * addRow. Each known key starts its own row under a module name (SyncSDPSettings or
     * RebrandWebConsoleLogo). An unknown key is only logged and starts no row.
     */
    private void publishRMMSettings(Row row, int operation) throws Exception {
        String key = (String) row.get("SETTING_NAME");
        String value = (String) row.get("SETTING_VALUE");
        logger.log(Level.INFO, "Publishing RMM Setting ::: {0}", key);
        switch (key) {
            case "OPM_SDP_SETTINGS":
                createRow("SyncSDPSettings", operation);
                addColumnForOpmSdpSettings(new JSONObject(value).toMap());
                break;
            case "REBRAND_SETTINGS":
                createRow("RebrandWebConsoleLogo", operation);
                publishRebrandSettings(new JSONObject(value).toMap());
                break;
            default:
                logger.log(Level.INFO, "No Module Published for RMM Setting: {0}", key);
                break;
        }
    }
    /**
     * When logoRebranded is true, the logo file at the rebrand path is Base64-encoded into
     * REBRANDED_LOGO, and nothing is added if the file is missing. RESET_DEFAULT is considered
     * only when logoRebranded is not true. A non-Boolean value in either key throws
     * ClassCastException.
     */
    private void publishRebrandSettings(Map<String, Object> rebrandSettings) throws Exception {
        Boolean logoRebranded = (Boolean) rebrandSettings.get("logoRebranded");
        Boolean isResetDefault = (Boolean) rebrandSettings.get("restoreDefault");
        if (logoRebranded != null && logoRebranded) {
            Path consoleLogoPath = Paths.get(RMMConstants.REBRANDED_CONSOLE_LOGO_PATH);
            if (Files.exists(consoleLogoPath)) {
                String encodedLogo = Base64.getEncoder().encodeToString(Files.readAllBytes(consoleLogoPath));
                addColumn("REBRANDED_LOGO", encodedLogo, "");
            }
        } else if (isResetDefault != null && isResetDefault) {
            addColumn("RESET_DEFAULT", "true", "");
        }
    }

    /**
     * String.valueOf means a key missing from the map is published as the text "null".
     */
    private void addColumnForOpmSdpSettings(Map<String, Object> opmSettings) throws Exception {
        addColumn("ticketType", String.valueOf(opmSettings.get("ticketType")), "");
        addColumn("AutoSync", String.valueOf(opmSettings.get("AutoSync")), "");
        addColumn("futureSync", String.valueOf(opmSettings.get("futureSync")), "");
    }
    /**
     * Adds a separate SyncSDPSettings event only when ApplnServerSettings has a row whose APPNAME
     * matches "HelpDesk". The settings come from stored OPM_SDP_SETTINGS, so the result does not
     * depend on the triggering row.
     */
    private void publishEventForSDPSync(int operation) throws Exception {
        Criteria appNameCriteria = new Criteria(Column.getColumn("ApplnServerSettings", "APPNAME"), "HelpDesk", QueryConstants.EQUAL,false);
        DataObject dataObject = DataAccess.get("ApplnServerSettings",appNameCriteria);
        if (!dataObject.isEmpty()) {
            createRow("SyncSDPSettings", operation);
            addColumnForOpmSdpSettings(RMMSettingsUtil.getSettingsAsMap("OPM_SDP_SETTINGS"));
            addEventUserDetails();
            addRowtoEvent();
        }
    }

    /**
     * Handles updated rows with the names of the changed columns. It routes by module like the
     * other overload, but the module set differs: it adds RemoteOfficeProxyDetails, UserEmail,
     * ProductSync, RMMBuildHistory, UserPersonalization and DefaultAdminStatus, and handles
     * CustomerManagement and RemoteOfficeInfo with extra steps.
     */
    @Override
    public void addRow(Row row, List<String> columnList) throws Exception {
        int operation = row.getOperationIndex();
        String tableName = row.getOriginalTableName();
        String moduleName = (String) tableModuleMap.get(tableName);
        if(moduleName != null && !moduleName.equalsIgnoreCase("ADSProductAPIS")) {
            logger.log(Level.INFO, "DC publisher publishing updated row for module - " + moduleName + " & table - " + tableName);
        }
        // Adds only the changed columns that have sync details, then always adds the name and
        // header columns with old and new values and the logo handling. After this event is added,
        // publishEventForSDPSync may add a second one.
        if(moduleName.equals("CustomerManagement")) {
            createRow(moduleName, operation);
            for (String columnName : columnList) {
                JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName);
                // Changed columns with no sync details configured in DBSyncModulesContainer are
                // left out of the event.
                if (columnSyncDetails != null) {
                    JSONObject column = constructColumn(row, columnSyncDetails);
                    // optString gives an empty string when VALUE or ORIGINAL_VALUE is missing from
                    // the constructed column.
                    addColumn(column.getString("NAME"), column.optString("VALUE"), column.optString("ORIGINAL_VALUE"));
                }
            }
            String customerName = (String) row.get("CUSTOMER_NAME");
            String origCustomerName = (String) row.getOriginalValue("CUSTOMER_NAME");
            addColumn("CUSTOMER_NAME", customerName, origCustomerName);
            addColumn("HEADER_DISPLAY_NAME", customerName, origCustomerName);
            handleCustomLogo(row);
            addEventUserDetails();
            addRowtoEvent();
            publishEventForSDPSync(operation);
        }
        else if(moduleName.equals("SDPIntegration")) {
            // equals(true) compares with Boolean.TRUE. False, or any non-Boolean value, publishes
            // a ResetSDPIntegration event with only the user columns.
            if(row.get("IS_ENABLED").equals(true)) {
                createRow(moduleName, operation);
                createEventColumnForAllData(moduleName, tableName, operation, row);
                publishIntegrationDetails(row);
            }else{//Event for integ-disable
                createRow("ResetSDPIntegration", operation);
                addEventUserDetails();
                addRowtoEvent();
            }
        }
        else if(moduleName.equals("RMMSettings")) {
            publishRMMSettings(row, operation);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(moduleName.equals("RemoteOfficeInfo")){
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            // Unlike the other overload, this adds the proxy columns through
            // publishRemoteOfficeDetails, which ends the event, and then adds the SDP sync event.
            publishRemoteOfficeDetails(row, operation);
            publishEventForSDPSync(operation);
        }
        else if(moduleName.equals("RemoteOfficeProxyDetails")){
            // Here the proxy password is decrypted from the changed row itself, and the event also
            // carries customer info and applicable products.
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addROCustomerInfo(row, operation);
            addDecryptedProxyPassword(row, operation);
            addApplicableProducts(row, operation);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(moduleName.equals("UserManagement") || moduleName.equals("UserEmail")){
            createRow(moduleName, operation);
            publishUserDetails(row, operation);
        }
        else if(moduleName.equals("PasswordManagement")){
            createRow(moduleName, operation);
            publishPasswordDetails(row);
        }
        else if(Arrays.asList("AaaPasswordRule","AaaPasswordProfile","AaaAccAdminProfile").contains(moduleName)){
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(moduleName.equals("NatSettings")) {
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if (moduleName.equals("ProductSync")) {
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if(moduleName.equals("RMMBuildHistory")){
            // Only the DC_RMM_FW_BUILDNUMBER parameter, compared without regard to case, is passed
            // to the superclass; other parameters publish nothing.
            String paramName = (String) row.get("PARAM_NAME");
            if(paramName.equalsIgnoreCase("DC_RMM_FW_BUILDNUMBER")){
                super.addRow(row, columnList);
            }
        }
        else if (moduleName.contains("UserPersonalization") || moduleName.equals("LanguageSettings")) {
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            updatePersonalization(row);
            addEventUserDetails();
            addRowtoEvent();
        }
        else if (moduleName.contains("DefaultAdminStatus")) {
            // publishUserStatus publishes only for one particular user ID and otherwise does
            // nothing.
            publishUserStatus(moduleName, tableName, operation, row);

        }
        else {
            super.addRow(row, columnList);
            if(moduleName.equals("CustomerAddress") || moduleName.equals("RMMIntegProduct")){
                addEventUserDetails();
            }
        }
    }

    /**
     * Finds the login that owns the changed password by joining AaaLogin through AaaAccount to
     * AaaAccPassword on PASSWORD_ID. It publishes that login's NAME with the row's own PASSWORD,
     * SALT and CREATEDTIME. If no owner is found, no event is added.
     */
    private void publishPasswordDetails(Row row) throws Exception {
        long passwordId = Long.parseLong(row.get("PASSWORD_ID").toString());
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
        selectQuery.addSelectColumn(new Column("AaaLogin", "*"));
        Join loginRel = new Join("AaaLogin", "AaaAccount",
                new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
        Join accountRel = new Join("AaaAccount", "AaaAccPassword",
                new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN);
        Criteria passwordIdCriteria = new Criteria(new Column("AaaAccPassword", "PASSWORD_ID"),Long.valueOf(passwordId), QueryConstants.EQUAL);
        selectQuery.addJoin(loginRel);
        selectQuery.addJoin(accountRel);
        selectQuery.setCriteria(passwordIdCriteria);

        DataObject result = AdsCommonUtilExtn.getPersistence().get(selectQuery);
        if(!result.isEmpty()){
            String name = (String) result.getFirstRow("AaaLogin").get("NAME");
            addColumn("NAME", name, "");
            addColumn("PASSWORD",row.getString("PASSWORD"), "");
            addColumn("SALT",row.getString("SALT"), "");
            addColumn("CREATEDTIME",String.valueOf(row.getLong("CREATEDTIME")), "");
            addEventUserDetails();
            addRowtoEvent();
        }
    }

    /**
     * For UserSettings rows, the login comes from USER_ACCOUNT_ID and SESSION_EXPIRY_TIME is
     * published in whole minutes by integer division. For example, 1800 gives "30" and 90 gives
     * "1"; a null original value gives "". Other tables take the login from USER_ID.
     */
    private void updatePersonalization(Row row) throws Exception {
        Long loginID;
        if(row.getTableName().equals("UserSettings")){
            loginID = DMUserHandler.getLoginIdForUserId((Long) row.get("USER_ACCOUNT_ID"));
        Integer sessionInMins =  ((Integer)row.get("SESSION_EXPIRY_TIME")).intValue() / 60;
        Integer oldSessionTime = (Integer)row.getOriginalValue("SESSION_EXPIRY_TIME");
            String oldSessionTimeStr = oldSessionTime == null ? "" : String.valueOf(oldSessionTime.intValue() / 60);
        addColumn("SESSION_TIMEOUT", String.valueOf(sessionInMins), oldSessionTimeStr);
        }
        else{
            loginID = DMUserHandler.getLoginIdForUserId((Long) row.get("USER_ID"));
        }
        // Two locale strings are renamed before publishing: es_ES becomes sp_SP and nb_NO becomes
        // no_NO. All others pass unchanged.
        String selectedLang = DMUserHandler.getUserLocaleFromDB(loginID).toString();
        switch(selectedLang){
            case "es_ES" : selectedLang = "sp_SP";
                            break;
            case "nb_NO" : selectedLang = "no_NO";
                            break;
            default: break;
        }
        // The original value is the JVM default locale, not the user's previous selection.
        addColumn("LANGUAGE_SELECTED", selectedLang, Locale.getDefault().toString());
    }

    /**
     * Adds CUSTOMER_NAME for the given customer. Operation index 1 or 2 also adds account head,
     * header name and email. Lookup errors are logged and not thrown, so the caller continues
     * without these columns.
     */
    public void addCustomerInfoColumns(Long customerId, int operation) {
        try {
            DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(tableCustomerInfo, new Criteria(new Column(tableCustomerInfo, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                Row customerRow = dataObject.getFirstRow(tableCustomerInfo);
                if (customerRow != null) {
                    addColumn("CUSTOMER_NAME", String.valueOf(customerRow.get("CUSTOMER_NAME")), "");
                    if (operation == 1 || operation == 2) {
                        addColumn("ACCOUNT_HEAD_NAME", String.valueOf(customerRow.get("ACCOUNT_HEAD_NAME")), "");
                        addColumn("HEADER_DISPLAY_NAME", String.valueOf(customerRow.get("CUSTOMER_NAME")), "");
                        addColumn("CUSTOMER_EMAIL", String.valueOf(customerRow.get("CUSTOMER_EMAIL")), "");
                    }
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccess Error in getting customer column", e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting customer column", e);
        }
    }
    /**
     * Adds the decrypted PROXY_PASSWORD with the decrypted previous value, only when the current
     * value is non-null and the operation index is 1 or 2. Empty values are published as ""
     * without decrypting. Any exception is logged and swallowed, so the event goes on without this
     * column.
     */
    public void addDecryptedProxyPassword(Row row, int operation) {
        try{
            Object encProxyPwd = row.get("PROXY_PASSWORD");
            Object prevEncProxyPwd = row.getOriginalValue("PROXY_PASSWORD");
            if (encProxyPwd != null && (operation == 1 || operation == 2)) {
                String decProxyPwd = "";
                String prevDecProxyPwd = "";
                if (encProxyPwd != null && !encProxyPwd.toString().isEmpty()) {
                    decProxyPwd = ApiFactoryProvider.getCryptoAPI().decrypt((String) encProxyPwd, 8);
                }
                if (prevEncProxyPwd != null && !prevEncProxyPwd.toString().isEmpty()) {
                    prevDecProxyPwd = ApiFactoryProvider.getCryptoAPI().decrypt((String) prevEncProxyPwd, 8);
                }
                addColumn("PROXY_PASSWORD", decProxyPwd, prevDecProxyPwd);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in publishing proxy columns for remote office", e);
        }
    }
    /**
     * Resolves the logo name under the "temp" folder of the server.home system property. It
     * publishes the file as Base64 only when the file exists and its canonical path starts with
     * the temp folder's canonical path. For example, "../x.png" resolves outside the folder and
     * throws, and so does a missing file.
     */
    private void addColumnForCustomerLogo(String logoFileName) throws Exception {
        String tempFolderPath = System.getProperty("server.home") + File.separator + "temp";
        String customerLogoPath = tempFolderPath + File.separator + logoFileName;
        File logoFile = new File(customerLogoPath);
        File tempFolder = new File(tempFolderPath);
        if (logoFile.exists() && logoFile.getCanonicalPath().startsWith(tempFolder.getCanonicalPath())) {
            String encodedValue = Base64.getEncoder().encodeToString(Files.readAllBytes(logoFile.toPath()));
            addColumn("CUSTOMER_LOGO", encodedValue, "");
        }
        else{
            throw new Exception("Error syncing customer logo :: Invalid logo path found - " + logoFile.getPath());
        }
    }

    /**
     * With the custom logo enabled, the logo file name is looked up by customer name in
     * RMMCustomerServiceImpl.customerFileMapping; a name with no entry adds nothing. When the logo
     * is now disabled but was enabled before, RESET_CUSTOMER_LOGO is added instead. Errors from
     * the logo file propagate out of addRow.
     */
    private void handleCustomLogo(Row row) throws Exception {
        Boolean customLogoStatus = row.getBoolean("IS_CUSTOM_LOGO_ENABLE");
        Boolean oldCustomLogoStatus = (Boolean)row.getOriginalValue("IS_CUSTOM_LOGO_ENABLE");
        if(customLogoStatus){
            String customerName = row.getString("CUSTOMER_NAME");
            String logoFileName = (String) RMMCustomerServiceImpl.customerFileMapping.get(customerName);
            if (logoFileName != null) {
                addColumnForCustomerLogo(logoFileName);
            }
        }
        else if (oldCustomLogoStatus != null && oldCustomLogoStatus) {
            addColumn("RESET_CUSTOMER_LOGO", "true", "");
        }
    }

    /**
     * Adds the login name and domain of the current credential from AuthUtil, with "-" as the
     * domain's original value. A null credential adds nothing. Exceptions are logged and rethrown,
     * so the calling addRow fails.
     */
    private void addEventUserDetails() throws Exception {
        try {
            Credential userCredential = AuthUtil.getUserCredential();
            if (userCredential != null) {
                String loginName = userCredential.getLoginName();
                String domainName = userCredential.getDomainName();
                addColumn("EVENT_USER", loginName, "");
                addColumn("EVENT_USER_DOMAIN", domainName, "-");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding the event created user details to event.", e);
            throw e;
        }
    }

    /**
     * Publishes all columns of the row, plus the user columns, only when USER_ID equals the value
     * DBUtil.getUVHValue returns for the given key. Every other user ID publishes nothing.
     */
    private void publishUserStatus(String moduleName, String tableName, int operation, Row row) throws Exception{
        Long id = row.getLong("USER_ID");
        if(id.equals(DBUtil.getUVHValue("AaaLogin:login_id:0"))) {
            createRow(moduleName, operation);
            createEventColumnForAllData(moduleName, tableName, operation, row);
            addEventUserDetails();
            addRowtoEvent();
            logger.log(Level.INFO, "Default admin status - {0}", row.getString("STATUS"));
        }

    }
}
