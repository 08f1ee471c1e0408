// Stand-in for the host server's RestAPI: POSTs properties as a JSON object to the API_URL of an
// ADSProductAPIS row and keeps the body the server answered.
package com.me.rmm.ads.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;

public class RestAPI {
    private Properties requestHeaders = new Properties();
    private String responseText;

    public void setRequestHeaders(Properties requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void execute(Long apiId, Properties properties) throws Exception {
        Row apiRow = DataAccess.get("ADSProductAPIS", new Criteria(new Column("ADSProductAPIS", "API_ID"), apiId, QueryConstants.EQUAL)).getFirstRow("ADSProductAPIS");
        if (apiRow == null) {
            throw new IllegalArgumentException("No API with id " + apiId);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(apiRow.getString("API_URL")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        for (String header : requestHeaders.stringPropertyNames()) {
            connection.setRequestProperty(header, requestHeaders.getProperty(header));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject(properties).toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (InputStream in = body) {
            responseText = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getResponseText() {
        return responseText;
    }
}
