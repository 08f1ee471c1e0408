/*
 * Tests DcPublisherImpl, which turns a host table row into one or more sync events. Each event is
 * a JSON object with MODULE_NAME, OPERATION and ROW_DETAILS, a list of NAME/VALUE/ORIGINAL_VALUE
 * entries, and getEvent returns all events built so far. Modules are registered once for the
 * class. Before each test the tables and the customer logo mapping are cleared and the credential
 * is set, because events carry its name and domain as EVENT_USER and EVENT_USER_DOMAIN. Each test
 * stores rows with stored, changes them with update, calls addRow with a changed-column list for
 * updates, and checks the result through single, column and value. The expected OPERATION follows
 * the row's operation index: 1 once added, 2 once updated and 3 once deleted, whether or not a
 * column list is passed.
 */
package com.me.rmm.dc.dbsync;

import static com.me.rmm.dc.dbsync.DcExecutorImplTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.rmm.server.api.v1.service.RMMCustomerServiceImpl;
import com.me.rmm.util.RMMConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DcPublisherImplTest {

    /**
     * Each key of this settings JSON comes back as its own event column, with booleans as the text
     * "true" or "false".
     */
    private static final String SDP_SETTINGS = "{\"ticketType\":\"Incident\",\"AutoSync\":true,\"futureSync\":false}";
    private final File serverHome = new File(System.getProperty("server.home"));
    /**
     * Not final because some tests replace it with a fresh publisher, so that earlier events do
     * not break single's one-event check.
     */
    private DcPublisherImpl publisher = new DcPublisherImpl();

    @BeforeAll
    static void registerModules() {
        DBSyncModulesContainer.addModule("CustomerManagement", "CustomerInfo", "CUSTOMER_EMAIL");
        DBSyncModulesContainer.addModule("CustomerAddress", "CustomerAddress");
        DBSyncModulesContainer.addModule("RemoteOfficeProductMapping", "RmmRemoteOfficeProductMapping");
        DBSyncModulesContainer.addModule("RemoteOfficeInfo", "BranchOfficeDetails");
        DBSyncModulesContainer.addModule("RemoteOfficeProxyDetails", "BranchOffProxyDetails");
        DBSyncModulesContainer.addModule("UserManagement", "AaaLogin");
        DBSyncModulesContainer.addModule("UserEmail", "AaaContactInfo");
        DBSyncModulesContainer.addModule("DeleteUser", "AaaUser");
        DBSyncModulesContainer.addModule("PasswordManagement", "AaaPassword");
        DBSyncModulesContainer.addModule("DefaultAdminStatus", "AaaUserStatus");
        DBSyncModulesContainer.addModule("LanguageSettings", "UserSettings");
        DBSyncModulesContainer.addModule("SDPIntegration", "SDPIntegrationDetails");
        DBSyncModulesContainer.addModule("RMMSettings", "RmmSettings");
        DBSyncModulesContainer.addModule("NatSettings", "RmmNatSettings");
        DBSyncModulesContainer.addModule("AaaPasswordRule", "AaaPasswordRule");
        DBSyncModulesContainer.addModule("RMMBuildHistory", "RmmParams");
    }

    @BeforeEach
    void setUpHost() {
        DataAccess.clear();
        // The customer-to-file map is static and so shared by all tests; it is emptied so that a
        // logo mapped in one test cannot leak into another.
        RMMCustomerServiceImpl.customerFileMapping.clear();
        AuthUtil.setUserCredential(new Credential("admin", "local"));
    }

    // Customers

    @Test
    void customerInsertPublishesAllColumnsAndLogo() throws Exception {
        byte[] logo = {1, 2, 3};
        new File(serverHome, "temp").mkdirs();
        // The publisher reads the logo from server.home/temp under the file name mapped to the
        // customer name, and publishes its bytes Base64 encoded as CUSTOMER_LOGO.
        Files.write(new File(serverHome, "temp/acme.png").toPath(), logo);
        RMMCustomerServiceImpl.customerFileMapping.put("Acme", "acme.png");
        Row customer = stored("CustomerInfo", "CUSTOMER_ID", 5L, "CUSTOMER_NAME", "Acme", "IS_CUSTOM_LOGO_ENABLE", true);

        publisher.addRow(customer);

        JSONObject event = single("CustomerManagement", 1);
        assertEquals("5", value(event, "CUSTOMER_ID"));
        assertEquals("true", value(event, "IS_CUSTOM_LOGO_ENABLE"));
        // HEADER_DISPLAY_NAME repeats the customer name.
        assertEquals("Acme", value(event, "HEADER_DISPLAY_NAME"));
        assertEquals(Base64.getEncoder().encodeToString(logo), value(event, "CUSTOMER_LOGO"));
        assertEquals("admin", value(event, "EVENT_USER"));
        assertEquals("local", value(event, "EVENT_USER_DOMAIN"));

        Files.write(new File(serverHome, "outside.png").toPath(), logo);
        // A mapped name that climbs out of the temp folder must make addRow throw, even though the
        // file it points at exists.
        RMMCustomerServiceImpl.customerFileMapping.put("Acme", "../outside.png");
        assertThrows(Exception.class, () -> new DcPublisherImpl().addRow(customer));
    }

    @Test
    void customerUpdatePublishesChangedSyncColumnsAndSdpSync() throws Exception {
        Row customer = stored("CustomerInfo", "CUSTOMER_NAME", "Acme", "CUSTOMER_EMAIL", "old@acme.test", "IS_CUSTOM_LOGO_ENABLE", true);
        // An application server row with an APPNAME and the stored SDP settings sit alongside the
        // customer; the update is expected to yield a second SyncSDPSettings event after the
        // customer event.
        stored("ApplnServerSettings", "APPNAME", "helpdesk");
        stored("RmmSettings", "SETTING_NAME", "OPM_SDP_SETTINGS", "SETTING_VALUE", SDP_SETTINGS);
        update(customer, "CUSTOMER_NAME", "Acme Ltd", "CUSTOMER_EMAIL", "new@acme.test", "IS_CUSTOM_LOGO_ENABLE", false);

        publisher.addRow(customer, List.of("CUSTOMER_NAME", "CUSTOMER_EMAIL", "IS_CUSTOM_LOGO_ENABLE"));

        JSONArray events = publisher.getEvent();
        assertEquals(2, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals(2, event.getInt("OPERATION"));
        assertEquals("new@acme.test", value(event, "CUSTOMER_EMAIL"));
        assertEquals("old@acme.test", column(event, "CUSTOMER_EMAIL").getString("ORIGINAL_VALUE"));
        // Turning the custom logo off sends no IS_CUSTOM_LOGO_ENABLE column; instead
        // RESET_CUSTOMER_LOGO is "true".
        assertNull(column(event, "IS_CUSTOM_LOGO_ENABLE"));
        assertEquals("Acme Ltd", value(event, "CUSTOMER_NAME"));
        assertEquals("Acme", column(event, "CUSTOMER_NAME").getString("ORIGINAL_VALUE"));
        assertEquals("true", value(event, "RESET_CUSTOMER_LOGO"));
        assertEquals("admin", value(event, "EVENT_USER"));
        assertEquals("SyncSDPSettings", events.getJSONObject(1).getString("MODULE_NAME"));
        assertEquals("Incident", value(events.getJSONObject(1), "ticketType"));
    }

    @Test
    void addCustomerInfoColumnsAddsDetailsForInsertAndUpdateOnly() throws Exception {
        stored("CustomerInfo", "CUSTOMER_ID", 5L, "CUSTOMER_NAME", "Acme", "ACCOUNT_HEAD_NAME", "Ann", "CUSTOMER_EMAIL", "it@acme.test");
        // createRow, addCustomerInfoColumns and addRowtoEvent must run in this order to open, fill
        // and close one event; the second cycle repeats it with operation 3.
        publisher.createRow("CustomerAddress", 2);
        publisher.addCustomerInfoColumns(5L, 2);
        publisher.addRowtoEvent();
        publisher.createRow("CustomerAddress", 3);
        publisher.addCustomerInfoColumns(5L, 3);
        publisher.addRowtoEvent();

        JSONObject update = publisher.getEvent().getJSONObject(0);
        assertEquals("Acme", value(update, "CUSTOMER_NAME"));
        assertEquals("Ann", value(update, "ACCOUNT_HEAD_NAME"));
        // Operation 2 adds the name, account head and email of customer 5, with the name repeated
        // as HEADER_DISPLAY_NAME.
        assertEquals("Acme", value(update, "HEADER_DISPLAY_NAME"));
        assertEquals("it@acme.test", value(update, "CUSTOMER_EMAIL"));
        JSONObject delete = publisher.getEvent().getJSONObject(1);
        assertEquals("Acme", value(delete, "CUSTOMER_NAME"));
        // Operation 3 adds only CUSTOMER_NAME, so the delete event has a single column.
        assertEquals(1, delete.getJSONArray("ROW_DETAILS").length());
    }

    // Remote offices

    @Test
    void remoteOfficeMappingPublishesOnlyForOtherProducts() throws Exception {
        storeRemoteOffice();
        // Product 2 is not tagged DC, so the mapping is published together with office 7's name,
        // its customer's name and its proxy settings under the event's own column names.
        publisher.addRow(stored("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID", 7L, "PRODUCT_ID", 2L));

        JSONArray events = publisher.getEvent();
        assertEquals(2, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("RemoteOfficeProductMapping", event.getString("MODULE_NAME"));
        assertEquals("Chennai", value(event, "REMOTE_OFFICE_NAME"));
        assertEquals("Acme", value(event, "CUSTOMER_NAME"));
        assertEquals("true", value(event, "IS_PROXY_ENABLED"));
        assertEquals("proxy.local", value(event, "PROXY_HOST"));
        assertEquals("3128", value(event, "PROXY_PORT"));
        assertEquals("squid", value(event, "PROXY_USERNAME"));
        // The proxy password is stored encrypted but published as the decrypted text.
        assertEquals("secret", value(event, "PROXY_PASSWORD"));
        assertEquals("SyncSDPSettings", events.getJSONObject(1).getString("MODULE_NAME"));

        publisher = new DcPublisherImpl();
        // Product 1 carries the DC tag, so this mapping produces no event at all.
        publisher.addRow(stored("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID", 7L, "PRODUCT_ID", 1L));
        assertTrue(publisher.getEvent().isEmpty());
    }

    @Test
    void remoteOfficeInfoUpdatePublishesProxyAndSdpSync() throws Exception {
        Row office = storeRemoteOffice();
        update(office, "BRANCH_OFFICE_NAME", "Madras");

        publisher.addRow(office, List.of("BRANCH_OFFICE_NAME"));

        JSONArray events = publisher.getEvent();
        assertEquals(2, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("Madras", value(event, "BRANCH_OFFICE_NAME"));
        // A changed office name gives its old value as ORIGINAL_VALUE, and the proxy columns are
        // added even though they did not change.
        assertEquals("Chennai", column(event, "BRANCH_OFFICE_NAME").getString("ORIGINAL_VALUE"));
        assertEquals("proxy.local", value(event, "PROXY_HOST"));
        assertEquals("secret", value(event, "PROXY_PASSWORD"));
        assertEquals("SyncSDPSettings", events.getJSONObject(1).getString("MODULE_NAME"));
    }

    @Test
    void proxyDetailsUpdateCarriesApplicableProducts() throws Exception {
        storeRemoteOffice();
        Row proxy = DataAccess.get("BranchOffProxyDetails", null).getFirstRow("BranchOffProxyDetails");
        stored("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID", 7L, "PRODUCT_ID", 1L);
        stored("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID", 7L, "PRODUCT_ID", 2L);
        // The new password is stored encrypted like the old one; both come back decrypted, with
        // the old one as ORIGINAL_VALUE.
        update(proxy, "PROXY_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt("changed", 8));

        publisher.addRow(proxy, List.of("PROXY_PASSWORD"));

        JSONObject event = single("RemoteOfficeProxyDetails", 2);
        assertEquals("Acme", value(event, "CUSTOMER_NAME"));
        assertEquals("changed", value(event, "PROXY_PASSWORD"));
        assertEquals("secret", column(event, "PROXY_PASSWORD").getString("ORIGINAL_VALUE"));
        // APPLICABLE_PRODUCTS joins with commas the TAG_NAME of each product mapped to office 7,
        // here products 1 and 2.
        assertEquals("DC,PMP", value(event, "APPLICABLE_PRODUCTS"));
    }

    // Users

    @Test
    void userUpdatePublishesDetailsRoleAndCustomers() throws Exception {
        // UMRole names role 2 Technician, but the event expects Operator, which is the RmmRole
        // name for the same UM_ROLE_ID.
        Row login = storeUser(101L, 201L, "jdoe", 2L, "A", "B");

        publisher.addRow(login, List.of("NAME"));

        JSONObject event = single("UserManagement", 1);
        assertEquals("jdoe", value(event, "NAME"));
        assertEquals("jdoe@acme.test", value(event, "EMAILID"));
        assertEquals("Operator", value(event, "UM_ROLE_NAME"));
        // CUSTOMERS joins with commas the names of the customers mapped to user 201.
        assertEquals("A,B", value(event, "CUSTOMERS"));
        assertEquals("admin", value(event, "EVENT_USER"));
    }

    @Test
    void administratorsAndUnmappedUsersGetNoCustomers() throws Exception {
        // Role 1 is Administrator, so this user gets "-1" despite its mapping to customer A, the
        // same value as the user with no mapping at all.
        Row administrator = storeUser(101L, 201L, "root", 1L, "A");
        Row unmapped = storeUser(102L, 202L, "jdoe", 2L);

        publisher.addRow(administrator, List.of("NAME"));
        publisher.addRow(unmapped, List.of("NAME"));

        JSONArray events = publisher.getEvent();
        assertEquals(2, events.length());
        assertEquals("-1", value(events.getJSONObject(0), "CUSTOMERS"));
        assertEquals("jdoe", value(events.getJSONObject(1), "NAME"));
        assertEquals("-1", value(events.getJSONObject(1), "CUSTOMERS"));
    }

    @Test
    void contactInfoChangeFindsItsLogin() throws Exception {
        storeUser(101L, 201L, "jdoe", 2L, "A");
        Row contact = DataAccess.get("AaaContactInfo", null).getFirstRow("AaaContactInfo");
        update(contact, "EMAILID", "john@acme.test");

        // The contact row (CONTACTINFO_ID 201 + 1000 = 1201) holds no login name; the stored
        // AaaUserContactInfo and AaaLogin rows link it to user 201, and the event must carry login
        // jdoe.
        publisher.addRow(contact, List.of("EMAILID"));

        JSONObject event = single("UserEmail", 2);
        assertEquals("jdoe", value(event, "NAME"));
    }

    @Test
    void deletedUserPublishesItsName() throws Exception {
        Row user = stored("AaaUser", "USER_ID", 301L, "NAME", "gone");
        // Deleting before addRow gives the row operation index 3, yet its NAME is still read from
        // the Row object itself.
        DataAccess.delete(user);

        publisher.addRow(user);

        JSONObject event = single("DeleteUser", 3);
        assertEquals("gone", value(event, "NAME"));
        assertEquals("admin", value(event, "EVENT_USER"));
    }

    @Test
    void passwordChangePublishesHashOfItsLogin() throws Exception {
        storeUser(101L, 201L, "jdoe", 2L);
        stored("AaaAccount", "ACCOUNT_ID", 401L, "LOGIN_ID", 101L);
        stored("AaaAccPassword", "ACCOUNT_ID", 401L, "PASSWORD_ID", 501L);
        Row password = stored("AaaPassword", "PASSWORD_ID", 501L, "PASSWORD", "hash", "SALT", "salt", "CREATEDTIME", 1700000000000L);

        // Password 501 links to account 401 through AaaAccPassword, and account 401 links to login
        // 101 through AaaAccount, which is how the event gets NAME jdoe.
        publisher.addRow(password, List.of("PASSWORD"));

        JSONObject event = single("PasswordManagement", 1);
        assertEquals("jdoe", value(event, "NAME"));
        assertEquals("hash", value(event, "PASSWORD"));
        assertEquals("salt", value(event, "SALT"));
        // The long creation time is published as its decimal text.
        assertEquals("1700000000000", value(event, "CREATEDTIME"));
    }

    @Test
    void defaultAdminStatusPublishesOwnRowOnlyForDefaultAdmin() throws Exception {
        // Login and user id 1 belong to admin; only that user's status row is published, and a
        // change for user 2 yields no event.
        storeUser(1L, 1L, "admin", 1L);
        storeUser(2L, 2L, "jdoe", 2L);
        Row otherStatus = stored("AaaUserStatus", "USER_ID", 2L, "STATUS", "DISABLED");
        Row adminStatus = stored("AaaUserStatus", "USER_ID", 1L, "STATUS", "DISABLED");

        publisher.addRow(otherStatus, List.of("STATUS"));
        assertTrue(publisher.getEvent().isEmpty());
        publisher.addRow(adminStatus, List.of("STATUS"));

        JSONObject event = single("DefaultAdminStatus", 1);
        assertEquals("DISABLED", value(event, "STATUS"));
        assertEquals("admin", value(event, "EVENT_USER"));
    }

    // Settings

    @Test
    void languageSettingsPublishSessionTimeoutAndRenamedLocale() throws Exception {
        storeUser(101L, 201L, "jdoe", 2L);
        Row settings = stored("UserSettings", "USER_ACCOUNT_ID", 201L, "SESSION_EXPIRY_TIME", 1800);
        // SESSION_EXPIRY_TIME is published as SESSION_TIMEOUT divided by 60: 3600 gives 60 and the
        // old 1800 gives 30.
        update(settings, "SESSION_EXPIRY_TIME", 3600);

        publisher.addRow(settings, List.of("SESSION_EXPIRY_TIME"));

        JSONObject event = single("LanguageSettings", 2);
        assertEquals("60", value(event, "SESSION_TIMEOUT"));
        assertEquals("30", column(event, "SESSION_TIMEOUT").getString("ORIGINAL_VALUE"));
        // The login's LANGUAGE es and COUNTRY ES are expected as LANGUAGE_SELECTED sp_SP.
        assertEquals("sp_SP", value(event, "LANGUAGE_SELECTED"));
    }

    @Test
    void sdpIntegrationPublishesKeyWhenEnabledAndResetWhenDisabled() throws Exception {
        stored("RmmSettings", "SETTING_NAME", "OPM_SDP_SETTINGS", "SETTING_VALUE", SDP_SETTINGS);
        // The key is stored Base64 encoded and published decoded as AUTH_KEY, with the stored SDP
        // settings merged into the same event.
        String key = Base64.getEncoder().encodeToString("key-123".getBytes(StandardCharsets.UTF_8));
        Row integration = stored("SDPIntegrationDetails", "IS_ENABLED", true, "AUTHENDICATION_KEY", key);

        publisher.addRow(integration, List.of("IS_ENABLED"));
        JSONObject event = single("SDPIntegration", 1);
        assertEquals("key-123", value(event, "AUTH_KEY"));
        assertEquals("Incident", value(event, "ticketType"));
        assertEquals("true", value(event, "AutoSync"));
        assertEquals("false", value(event, "futureSync"));

        publisher = new DcPublisherImpl();
        // Disabling the integration publishes a ResetSDPIntegration event instead, with the row's
        // update operation 2.
        update(integration, "IS_ENABLED", false);
        publisher.addRow(integration, List.of("IS_ENABLED"));
        assertEquals("ResetSDPIntegration", single("ResetSDPIntegration", 2).getString("MODULE_NAME"));
    }

    @Test
    void rmmSettingsPublishRebrandingAndSdpSettings() throws Exception {
        byte[] logo = {4, 5, 6};
        // The rebranded logo is read from the fixed REBRANDED_CONSOLE_LOGO_PATH, so its parent
        // folders are created first.
        new File(RMMConstants.REBRANDED_CONSOLE_LOGO_PATH).getParentFile().mkdirs();
        Files.write(new File(RMMConstants.REBRANDED_CONSOLE_LOGO_PATH).toPath(), logo);

        publisher.addRow(stored("RmmSettings", "SETTING_NAME", "REBRAND_SETTINGS", "SETTING_VALUE", "{\"logoRebranded\":true}"));
        // A restoreDefault setting produces RESET_DEFAULT "true" instead of a logo.
        publisher.addRow(stored("RmmSettings", "SETTING_NAME", "REBRAND_SETTINGS", "SETTING_VALUE", "{\"restoreDefault\":true}"));
        publisher.addRow(stored("RmmSettings", "SETTING_NAME", "OPM_SDP_SETTINGS", "SETTING_VALUE", SDP_SETTINGS));

        JSONArray events = publisher.getEvent();
        assertEquals(3, events.length());
        assertEquals("RebrandWebConsoleLogo", events.getJSONObject(0).getString("MODULE_NAME"));
        assertEquals(Base64.getEncoder().encodeToString(logo), value(events.getJSONObject(0), "REBRANDED_LOGO"));
        assertEquals("true", value(events.getJSONObject(1), "RESET_DEFAULT"));
        assertEquals("SyncSDPSettings", events.getJSONObject(2).getString("MODULE_NAME"));
        assertEquals("Incident", value(events.getJSONObject(2), "ticketType"));
    }

    @Test
    void natAndPasswordPolicySettingsCarryAllColumns() throws Exception {
        // NAT and password-rule rows go out with every stored column as text; the numeric port
        // 8443 becomes "8443".
        publisher.addRow(stored("RmmNatSettings", "NAT_ADDRESS", "rmm.acme.test", "NAT_PORT", 8443));
        publisher.addRow(stored("AaaPasswordRule", "MIN_LENGTH", 8));

        JSONArray events = publisher.getEvent();
        assertEquals("rmm.acme.test", value(events.getJSONObject(0), "NAT_ADDRESS"));
        assertEquals("8443", value(events.getJSONObject(0), "NAT_PORT"));
        assertEquals("admin", value(events.getJSONObject(0), "EVENT_USER"));
        assertEquals("AaaPasswordRule", events.getJSONObject(1).getString("MODULE_NAME"));
        assertEquals("8", value(events.getJSONObject(1), "MIN_LENGTH"));
    }

    // Modules handed to the parent publisher

    @Test
    void onlyTheDcBuildNumberGoesToTheParentPublisher() throws Exception {
        // For RmmParams only the DC_RMM_FW_BUILDNUMBER parameter is handed to the parent
        // publisher; any other parameter produces no event.
        publisher.addRow(stored("RmmParams", "PARAM_NAME", "RMM_DB_VERSION", "PARAM_VALUE", "7"), List.of("PARAM_VALUE"));
        assertTrue(publisher.getEvent().isEmpty());

        publisher.addRow(stored("RmmParams", "PARAM_NAME", "DC_RMM_FW_BUILDNUMBER", "PARAM_VALUE", "120"), List.of("PARAM_VALUE"));
        JSONObject event = single("RMMBuildHistory", 1);
        assertEquals("120", value(event, "PARAM_VALUE"));
    }

    @Test
    void customerAddressGoesToTheParentWithEventUser() throws Exception {
        // CustomerAddress is left to the parent publisher, and the event still gets EVENT_USER
        // added.
        publisher.addRow(stored("CustomerAddress", "CUSTOMER_ID", 5L, "CITY", "Chennai"));

        JSONObject event = single("CustomerAddress", 1);
        assertEquals("Chennai", value(event, "CITY"));
        assertEquals("admin", value(event, "EVENT_USER"));
    }

    private Row storeRemoteOffice() throws Exception {
        stored("ADSProducts", "PRODUCT_ID", 1L, "TAG_NAME", "DC");
        stored("ADSProducts", "PRODUCT_ID", 2L, "TAG_NAME", "PMP");
        stored("CustomerInfo", "CUSTOMER_ID", 5L, "CUSTOMER_NAME", "Acme");
        stored("BranchOffProxyDetails", "BRANCH_OFFICE_ID", 7L, "IS_PROXY", true, "PROXY_SERVER_NAME", "proxy.local",
                "PROXY_PORT_NUMBER", 3128, "PROXY_USERNAME", "squid", "PROXY_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt("secret", 8));
        stored("ApplnServerSettings", "APPNAME", "HELPDESK");
        return stored("BranchOfficeDetails", "BRANCH_OFFICE_ID", 7L, "BRANCH_OFFICE_NAME", "Chennai", "CUSTOMER_ID", 5L);
    }

    /** Stores a login with its user, contact, role and customer rows; role 1 is Administrator. */
    private static Row storeUser(Long loginId, Long userId, String name, Long roleId, String... customers) throws Exception {
        // Related ids are derived from the arguments: CONTACTINFO_ID is userId + 1000, and
        // customer i gets userId * 100 + i, so user 201 with A and B gets customers 20100 and
        // 20101.
        Row login = stored("AaaLogin", "LOGIN_ID", loginId, "USER_ID", userId, "NAME", name, "DOMAINNAME", "local");
        stored("AaaLoginExtn", "LOGIN_ID", loginId, "LANGUAGE", "es", "COUNTRY", "ES");
        stored("AaaUser", "USER_ID", userId);
        stored("AaaUserContactInfo", "USER_ID", userId, "CONTACTINFO_ID", userId + 1000);
        stored("AaaContactInfo", "CONTACTINFO_ID", userId + 1000, "EMAILID", name + "@acme.test", "LANDLINE", "555");
        stored("UsersRoleMapping", "LOGIN_ID", loginId, "UM_ROLE_ID", roleId);
        // The role rows are stored only for the first user of a test, so a second storeUser call
        // in the same test adds no duplicate roles.
        if (DataAccess.get("UMRole", null).isEmpty()) {
            stored("UMRole", "UM_ROLE_ID", 1L, "UM_ROLE_NAME", "Administrator");
            stored("UMRole", "UM_ROLE_ID", 2L, "UM_ROLE_NAME", "Technician");
            stored("RmmRole", "UM_ROLE_ID", 1L, "RMM_ROLE_ID", 11L, "OPM_ROLE_NAME", "Admin");
            stored("RmmRole", "UM_ROLE_ID", 2L, "RMM_ROLE_ID", 12L, "OPM_ROLE_NAME", "Operator");
        }
        for (int i = 0; i < customers.length; i++) {
            stored("CustomerInfo", "CUSTOMER_ID", userId * 100 + i, "CUSTOMER_NAME", customers[i]);
            stored("LoginUserCustomerMapping", "DC_USER_ID", userId, "CUSTOMER_ID", userId * 100 + i);
        }
        return login;
    }

    private static Row stored(String table, Object... columnValues) {
        Row row = row(table, columnValues);
        DataAccess.add(row);
        return row;
    }

    /**
     * Setting columns and then saving through a DataObject update follows the host's update path;
     * afterwards events are expected with OPERATION 2 and the previous values as ORIGINAL_VALUE.
     */
    private static void update(Row row, Object... columnValues) throws Exception {
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        DataObject dataObject = new DataObject();
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
    }

    /** The only event row, checked for its module and operation. */
    private JSONObject single(String module, int operation) {
        // The failure message prints every event, so an unexpected extra event shows up in the
        // output.
        assertEquals(1, publisher.getEvent().length(), publisher.getEvent().toString());
        JSONObject event = publisher.getEvent().getJSONObject(0);
        assertEquals(module, event.getString("MODULE_NAME"));
        assertEquals(operation, event.getInt("OPERATION"));
        return event;
    }

    /** The last column of that name, or null. */
    private static JSONObject column(JSONObject event, String name) {
        JSONObject found = null;
        JSONArray details = event.getJSONArray("ROW_DETAILS");
        for (int i = 0; i < details.length(); i++) {
            if (details.getJSONObject(i).getString("NAME").equals(name)) {
                found = details.getJSONObject(i);
            }
        }
        return found;
    }

    private static String value(JSONObject event, String name) {
        JSONObject column = column(event, name);
        // Columns are compared as text, since numbers and booleans come back as strings such as
        // "5" or "true".
        return column == null ? null : column.getString("VALUE");
    }
}
