// Stand-in for the host server's RMMException: an RMM API error with its status and code.
package com.me.rmm.common.api.exception;

import javax.ws.rs.core.Response;

public class RMMException extends Exception {
    private final Response.Status status;
    private final String errorCode;
    private final String referenceURI;

    public RMMException(Response.Status status, String errorCode, String errorMsg, String[] args) {
        this(status, errorCode, null, errorMsg, args);
    }

    public RMMException(Response.Status status, String errorCode, String referenceURI, String errorMsg, String[] args) {
        super(errorMsg);
        this.status = status;
        this.errorCode = errorCode;
        this.referenceURI = referenceURI;
    }

    public Response.Status getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getReferenceURI() {
        return referenceURI;
    }
}
