/*
 * Tests DcExecutorImpl, which applies a synced event to this host. CustomerManagement events are
 * posted to the customer API, whose URL comes from the ADSProducts and ADSProductAPIS rows.
 * RMMBuildHistory events update RmmParams and, for one build number parameter, rmm-product.conf. A
 * single CustomerApiServer serves the whole class, and before each test the stored rows, the kept
 * customers and the conf file are wiped and the API rows are stored again, so every test starts
 * from the same state. Events are built by eventRow as OPERATION 1 lists of NAME/VALUE pairs.
 */
package com.me.rmm.dc.dbsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import peer.CustomerApiServer;

class DcExecutorImplTest {

    private static final String BUILD_NUMBER = "OpManager_RMM_FW_BUILDNUMBER";
    private static CustomerApiServer customerApi;
    /**
     * Resolved from server.home for each instance, so that property must be set before the class
     * is instantiated.
     */
    private final File productConf = new File(System.getProperty("server.home"), "conf/rmm-product.conf");

    @BeforeAll
    static void startCustomerApi() throws Exception {
        // Started once for the class; its kept customers carry over between tests unless
        // storeProductApis clears them.
        customerApi = new CustomerApiServer();
        DBSyncModulesContainer.addModule("CustomerManagement", "CustomerInfo");
        DBSyncModulesContainer.addModule("RMMBuildHistory", "RmmParams");
    }

    @AfterAll
    static void stopCustomerApi() {
        customerApi.stop();
    }

    @BeforeEach
    void storeProductApis() {
        // DataAccess, the customer list and the conf file all outlive a single test, so all three
        // are reset before the API rows are stored again.
        DataAccess.clear();
        customerApi.getCustomers().clear();
        productConf.delete();
        DataAccess.add(row("ADSProducts", "PRODUCT_ID", 1L, "TAG_NAME", "DC"));
        DataAccess.add(row("ADSProductAPIS", "API_ID", 11L, "PRODUCT_ID", 1L, "API_NAME", "ADD_CUSTOMER", "API_URL", customerApi.getUrl()));
    }

    @Test
    void syncedCustomerIsAddedThroughAddCustomerApi() {
        String result = new DcExecutorImpl().execute(eventRow("CustomerManagement", "CUSTOMER_NAME", "Acme",
                "LANDLINE", "555-0100", "NO_OF_COMPUTERS", "50", "TIMEZONE", "UTC", "CUSTOMER_EMAIL", "it@acme.test"));

        // The executor reports success with the lower-case text "success".
        assertEquals("success", result);
        assertEquals(1, customerApi.getCustomers().size());
        JSONObject customer = customerApi.getCustomers().get(0);
        assertEquals("Acme", customer.getString("customerName"));
        assertEquals("555-0100", customer.getString("phoneNo"));
        assertEquals("50", customer.getString("computerLimit"));
        assertEquals("UTC", customer.getString("timeZone"));
        assertEquals("it@acme.test", customer.getString("customerEmail"));
        // Five columns map to customerName, phoneNo, computerLimit, timeZone and customerEmail,
        // and the length check proves that no other key is sent.
        assertEquals(5, customer.length());
    }

    @Test
    void customerRejectedByTheApiFails() {
        // Without CUSTOMER_NAME the API rejects the customer; the executor then returns text
        // starting with "Failed :: " instead of throwing, and no customer is kept.
        String result = new DcExecutorImpl().execute(eventRow("CustomerManagement", "LANDLINE", "555-0100"));

        assertTrue(result.startsWith("Failed :: "), result);
        assertTrue(customerApi.getCustomers().isEmpty());
    }

    @Test
    void peerBuildNumberUpdatesTheExistingParam() throws Exception {
        // The stored parameter holds 100 and 1000; the synced event carries 200 and 2000.
        Row param = row("RmmParams", "PARAM_NAME", BUILD_NUMBER, "PARAM_VALUE", "100", "MODIFIED_TIME", "1000");
        DataAccess.add(param);

        assertEquals("success", new DcExecutorImpl().execute(eventRow("RMMBuildHistory",
                "PARAM_NAME", BUILD_NUMBER, "PARAM_VALUE", "200", "MODIFIED_TIME", "2000")));

        // assertSame shows the executor changes the stored Row in place rather than adding a
        // second one, and operation index 2 marks that Row as updated.
        assertSame(param, single(DataAccess.get("RmmParams", null)));
        assertEquals("200", param.get("PARAM_VALUE"));
        assertEquals("2000", param.get("MODIFIED_TIME"));
        assertEquals(2, param.getOperationIndex());
        // The conf key is the parameter name lower-cased, and its value is the new build number.
        assertEquals("200", productConf().getProperty(BUILD_NUMBER.toLowerCase()));
    }

    @Test
    void peerBuildNumberIsInsertedWhenNoParamExists() throws Exception {
        // With no RmmParams row present, the same event inserts one and still writes the conf
        // file.
        new DcExecutorImpl().execute(eventRow("RMMBuildHistory", "PARAM_NAME", BUILD_NUMBER, "PARAM_VALUE", "300", "MODIFIED_TIME", "3000"));

        assertEquals("300", single(DataAccess.get("RmmParams", null)).get("PARAM_VALUE"));
        assertEquals("300", productConf().getProperty(BUILD_NUMBER.toLowerCase()));
    }

    @Test
    void otherBuildHistoryParamGoesToTheParentExecutor() throws Exception {
        // Any other RMMBuildHistory parameter is stored by the parent executor, which leaves
        // rmm-product.conf unwritten.
        new DcExecutorImpl().execute(eventRow("RMMBuildHistory", "PARAM_NAME", "RMM_DB_VERSION", "PARAM_VALUE", "7"));

        Row param = single(DataAccess.get("RmmParams", null));
        assertEquals("RMM_DB_VERSION", param.get("PARAM_NAME"));
        assertEquals("7", param.get("PARAM_VALUE"));
        assertFalse(productConf.exists());
    }

    @Test
    void unregisteredModuleIsSkipped() throws Exception {
        // A module that is not registered still returns "success", but it touches no table and
        // sends no customer.
        assertEquals("success", new DcExecutorImpl().execute(eventRow("UnregisteredModule", "CUSTOMER_NAME", "Acme")));

        assertTrue(DataAccess.get("RmmParams", null).isEmpty());
        assertTrue(DataAccess.get("CustomerInfo", null).isEmpty());
        assertTrue(customerApi.getCustomers().isEmpty());
    }

    /**
     * Package-visible so that DcPublisherImplTest can import it statically; the arguments
     * alternate between column name and value.
     */
    static Row row(String table, Object... columnValues) {
        Row row = new Row(table);
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        return row;
    }

    private static JSONObject eventRow(String module, String... nameValues) {
        JSONArray details = new JSONArray();
        for (int i = 0; i < nameValues.length; i += 2) {
            details.put(new JSONObject().put("NAME", nameValues[i]).put("VALUE", nameValues[i + 1]).put("ORIGINAL_VALUE", ""));
        }
        return new JSONObject().put("MODULE_NAME", module).put("OPERATION", 1).put("ROW_DETAILS", details);
    }

    private static Row single(DataObject dataObject) {
        // Throws NoSuchElementException when the table is empty, and the assertion rejects a
        // second row, so callers get exactly one row.
        Iterator rows = dataObject.getRows("RmmParams");
        Row row = (Row) rows.next();
        assertFalse(rows.hasNext(), "more than one RmmParams row");
        return row;
    }

    /**
     * Reads the file again on each call, so assertions see what the executor last wrote.
     */
    private Properties productConf() throws Exception {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(productConf)) {
            properties.load(reader);
        }
        return properties;
    }
}
