// Stand-in for the host server's RestAPIUtil: the id of a product's API in ADSProductAPIS.
package com.me.rmm.ads.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class RestAPIUtil {
    /** API_ID of the ADSProductAPIS row with that PRODUCT_ID and API_NAME; null if none. */
    public static Long getAPIId(Long productId, String apiName) throws DataAccessException {
        Iterator rows = DataAccess.get("ADSProductAPIS", new Criteria(new Column("ADSProductAPIS", "PRODUCT_ID"), productId, QueryConstants.EQUAL)).getRows("ADSProductAPIS");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            if (apiName.equals(row.get("API_NAME"))) {
                return row.getLong("API_ID");
            }
        }
        return null;
    }
}
