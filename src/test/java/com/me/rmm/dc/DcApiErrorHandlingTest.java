/*
 * Tests how DcApiErrorHandling judges API replies and turns an error payload into an exception.
 * apiResponseCheck is given arrays, objects and non-JSON values and must answer "Success" or
 * "Failed". The two static throw helpers get the same errorCode/errorMsg payload, once without and
 * once with a referenceURI, and must raise a BAD_REQUEST exception that carries it.
 */
package com.me.rmm.dc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.common.api.exception.RMMException;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DcApiErrorHandlingTest {

    /**
     * The numeric code 10001 is expected back from getErrorCode as the string "10001".
     */
    private final JSONObject error = new JSONObject().put("errorCode", 10001).put("errorMsg", "Customer exists");
    /**
     * Parsing error's text gives a separate object, so adding referenceURI here leaves the plain
     * payload without one.
     */
    private final JSONObject detailedError = new JSONObject(error.toString()).put("referenceURI", "/api/customers");

    @Test
    void apiResponseCheckPassesArraysAndObjectsWithoutErrorCode() throws Exception {
        DcApiErrorHandling handling = new DcApiErrorHandling();
        // An array passes even when its element holds an errorCode, so only a top-level object's
        // errorCode counts.
        assertEquals("Success", handling.apiResponseCheck(new JSONArray().put(error)));
        assertEquals("Success", handling.apiResponseCheck(new JSONObject().put("customerName", "Acme")));
        assertEquals("Failed", handling.apiResponseCheck(null));
        // The text "null", an empty string and a plain number all fail just like a real null.
        assertEquals("Failed", handling.apiResponseCheck("null"));
        assertEquals("Failed", handling.apiResponseCheck(""));
        assertEquals("Failed", handling.apiResponseCheck(42));
        // An errorCode key fails the check even when its value is empty, so the key's presence
        // alone decides.
        assertEquals("Failed", handling.apiResponseCheck(new JSONObject().put("errorCode", "")));
    }

    @Test
    void throwAPIExceptionCarriesThePayload() {
        APIException plain = assertThrows(APIException.class, () -> DcApiErrorHandling.throwAPIException(error));
        assertEquals(Response.Status.BAD_REQUEST, plain.getStatus());
        assertEquals("10001", plain.getErrorCode());
        assertEquals("Customer exists", plain.getMessage());
        // Without a referenceURI, errorMsg becomes the message and the URI stays null.
        assertNull(plain.getReferenceURI());

        APIException detailed = assertThrows(APIException.class, () -> DcApiErrorHandling.throwAPIException(detailedError));
        assertEquals(Response.Status.BAD_REQUEST, detailed.getStatus());
        assertEquals("10001", detailed.getErrorCode());
        assertEquals("/api/customers", detailed.getReferenceURI());
        // With a referenceURI, APIException carries errorMsg in its args array.
        assertArrayEquals(new String[]{"Customer exists"}, detailed.getArgs());
    }

    @Test
    void throwRMMExceptionCarriesThePayload() {
        RMMException plain = assertThrows(RMMException.class, () -> DcApiErrorHandling.throwRMMException(error));
        assertEquals(Response.Status.BAD_REQUEST, plain.getStatus());
        assertEquals("10001", plain.getErrorCode());
        assertEquals("Customer exists", plain.getMessage());
        assertNull(plain.getReferenceURI());

        RMMException detailed = assertThrows(RMMException.class, () -> DcApiErrorHandling.throwRMMException(detailedError));
        assertEquals(Response.Status.BAD_REQUEST, detailed.getStatus());
        assertEquals("10001", detailed.getErrorCode());
        assertEquals("/api/customers", detailed.getReferenceURI());
        // RMMException keeps errorMsg as its message even when a referenceURI is present.
        assertEquals("Customer exists", detailed.getMessage());
    }
}
