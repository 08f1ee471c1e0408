// Stand-in for the host server's APIException: an API error with its status and code.
package com.me.ems.framework.common.api.utils;

import javax.ws.rs.core.Response;

public class APIException extends Exception {
    private final Response.Status status;
    private final String errorCode;
    private final String referenceURI;
    private final String[] args;

    public APIException(Response.Status status, String errorCode, String errorMsg) {
        super(errorMsg);
        this.status = status;
        this.errorCode = errorCode;
        this.referenceURI = null;
        this.args = null;
    }

    public APIException(Response.Status status, String referenceURI, String errorCode, String[] args) {
        this.status = status;
        this.errorCode = errorCode;
        this.referenceURI = referenceURI;
        this.args = args;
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

    public String[] getArgs() {
        return args;
    }
}
