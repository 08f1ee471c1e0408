// A short example that does the host server's part with the stand-ins: it registers the sync
// modules, stores the rows the plug-in reads, starts the peer's customer API stand-in, and runs
// the publisher, the executor and the API error handling once each.
package host;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.dc.dbsync.DcExecutorImpl;
import com.me.rmm.dc.dbsync.DcPublisherImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import peer.CustomerApiServer;

public class DcPluginExample {

    public static void main(String[] args) throws Exception {
        // server.home is only given a default when it is not already set, so a -Dserver.home
        // passed at launch wins; the rmm-product.conf printed near the end is read from the same
        // folder.
        if (System.getProperty("server.home") == null) {
            System.setProperty("server.home", new File("target/example-server-home").getAbsolutePath());
        }
        // The executor skips any module name missing from this container, so both modules are
        // registered before the first execute call.
        DBSyncModulesContainer.addModule("CustomerManagement", "CustomerInfo", "CUSTOMER_EMAIL");
        DBSyncModulesContainer.addModule("RMMBuildHistory", "RmmParams");
        // The publisher copies this credential's name and domain into the EVENT_USER and
        // EVENT_USER_DOMAIN columns of the events it builds.
        AuthUtil.setUserCredential(new Credential("admin", "local"));
        // Created before the try so that the finally block always stops it, even when a step below
        // throws.
        CustomerApiServer customerApi = new CustomerApiServer();
        try {
            // The CustomerManagement sync reaches the customer API through these two rows, joined
            // on PRODUCT_ID 1: the product tagged DC and its ADD_CUSTOMER entry holding the
            // server's URL.
            DataAccess.add(row("ADSProducts", "PRODUCT_ID", 1L, "TAG_NAME", "DC"));
            DataAccess.add(row("ADSProductAPIS", "API_ID", 11L, "PRODUCT_ID", 1L, "API_NAME", "ADD_CUSTOMER", "API_URL", customerApi.getUrl()));

            Row customer = row("CustomerInfo", "CUSTOMER_ID", 5L, "CUSTOMER_NAME", "Acme", "CUSTOMER_EMAIL", "it@acme.test", "IS_CUSTOM_LOGO_ENABLE", false);
            // The row is stored before it is published, so it carries the operation index of an
            // added row and the insert event gets OPERATION 1.
            DataAccess.add(customer);
            DcPublisherImpl insertPublisher = new DcPublisherImpl();
            insertPublisher.addRow(customer);
            System.out.println("Customer insert event: " + insertPublisher.getEvent());
            // Saving the changed email through a DataObject update marks the row as updated, so
            // the event below has OPERATION 2 and keeps the old email as ORIGINAL_VALUE.
            customer.set("CUSTOMER_EMAIL", "support@acme.test");
            DataObject changed = new DataObject();
            changed.updateRow(customer);
            DataAccess.update(changed);
            // A fresh publisher keeps the update event out of the array that already holds the
            // insert event.
            DcPublisherImpl updatePublisher = new DcPublisherImpl();
            updatePublisher.addRow(customer, Arrays.asList("CUSTOMER_EMAIL"));
            System.out.println("Customer update event: " + updatePublisher.getEvent());

            DcExecutorImpl executor = new DcExecutorImpl();
            // The executor posts this row to the ADD_CUSTOMER API, where LANDLINE arrives as
            // phoneNo and NO_OF_COMPUTERS arrives as computerLimit.
            System.out.println("CustomerManagement row: " + executor.execute(eventRow("CustomerManagement",
                    "CUSTOMER_NAME", "Globex", "LANDLINE", "555-0100", "NO_OF_COMPUTERS", "25")));
            // This parameter is written to RmmParams and to rmm-product.conf under its lower-cased
            // name, which the file read below prints.
            System.out.println("Peer build number row: " + executor.execute(eventRow("RMMBuildHistory",
                    "PARAM_NAME", "OpManager_RMM_FW_BUILDNUMBER", "PARAM_VALUE", "130", "MODIFIED_TIME", "1765526400000")));
            System.out.println("Customers kept by the customer API: " + customerApi.getCustomers());
            System.out.println("rmm-product.conf:\n" + new String(Files.readAllBytes(
                    Paths.get(System.getProperty("server.home"), "conf", "rmm-product.conf"))));

            DcApiErrorHandling errorHandling = new DcApiErrorHandling();
            JSONObject error = new JSONObject().put("errorCode", 10001).put("errorMsg", "Customer already exists");
            // An array passes whatever it holds; only an object with an errorCode key, like the
            // one below, is reported as failed.
            System.out.println("Check of a success payload: " + errorHandling.apiResponseCheck(new JSONArray(customerApi.getCustomers())));
            System.out.println("Check of an error payload: " + errorHandling.apiResponseCheck(error));
            try {
                // Throws a BAD_REQUEST APIException whose error code is the number as text,
                // "10001", and whose message is errorMsg.
                DcApiErrorHandling.throwAPIException(error);
            } catch (APIException e) {
                System.out.println("throwAPIException: code " + e.getErrorCode() + ", message " + e.getMessage());
            }
        } finally {
            customerApi.stop();
        }
    }

    /**
     * Reads alternating column names and values; an odd count fails with
     * ArrayIndexOutOfBoundsException, and a name that is not a String fails with
     * ClassCastException.
     */
    private static Row row(String table, Object... columnValues) {
        Row row = new Row(table);
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        return row;
    }

    /**
     * Each pair becomes one NAME/VALUE entry with an empty ORIGINAL_VALUE, wrapped in an insert
     * event (OPERATION 1), which is the shape the executor reads.
     */
    private static JSONObject eventRow(String module, String... nameValues) {
        JSONArray details = new JSONArray();
        for (int i = 0; i < nameValues.length; i += 2) {
            details.put(new JSONObject().put("NAME", nameValues[i]).put("VALUE", nameValues[i + 1]).put("ORIGINAL_VALUE", ""));
        }
        return new JSONObject().put("MODULE_NAME", module).put("OPERATION", 1).put("ROW_DETAILS", details);
    }
}
