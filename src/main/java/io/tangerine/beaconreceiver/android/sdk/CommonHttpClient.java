/*
 * Sends HTTP GET and POST requests with configurable timeouts and returns either the raw response
 * or its body as a string. The string variants prepend the configured host to a relative path,
 * call the matching Response-returning method, read the whole body and close the response whether
 * the read succeeds or fails. The OkHttp-based methods build a new client for each call, set only
 * the connection timeout, and retry a failed call up to three more times, one second apart.
 * requestGet instead uses the Apache client with both timeouts and no retry. Timeouts are in
 * milliseconds and default to 10000.
 */
package io.tangerine.beaconreceiver.android.sdk;

import okio.ByteString;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class CommonHttpClient {
  private int connectionTimeout;
  private String host;
  private int soTimeout;
  /**
   * This is the media type for the JSON bodies that requestPostHttp sends.
   */
  MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

  public CommonHttpClient() {
    // host stays null until setHost is called. The relative-path methods concatenate it directly,
    // so it must be the full URL prefix that the paths are appended to.
    this.host = null;
    this.connectionTimeout = 10000;
    this.soTimeout = 10000;
  }

  public int getConnectionTimeout() {
    return this.connectionTimeout;
  }

  public Gson getGson() {
    // A new Gson is built on each call, and it writes and parses dates with the 24-hour pattern
    // year-month-day hour:minute:second.
    return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
  }

  public String getHost() {
    return this.host;
  }

  public int getSoTimeout() {
    return this.soTimeout;
  }

  /**
   * Expects an absolute URL. The Response is returned open, so the caller must close it, as
   * requestGetString does.
   */
  public Response getStringHttp(String url) throws IOException {
    TGRLog.e("API", "API URL :::1: "+url);
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    clientBuilder.connectTimeout(this.connectionTimeout, TimeUnit.MILLISECONDS);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    Request request = requestBuilder.build();
    // First attempt plus up to three retries, one second apart.
    try {
      // OkHttp throws only on transport failures, not on HTTP error statuses, so a 404 or 500
      // response comes back without a retry. With the default timeout, a connect that keeps
      // failing can take about 43 seconds before the final IOException: four 10000 ms timeouts
      // plus three one-second sleeps.
      return client.newCall(request).execute();
    } catch (Exception e) {
      try {
        Thread.sleep(1000L);
        return client.newCall(request).execute();
      } catch (Exception e2) {
        try {
          Thread.sleep(1000L);
          return client.newCall(request).execute();
        } catch (Exception e3) {
          try {
            Thread.sleep(1000L);
            return client.newCall(request).execute();
          } catch (Exception e4) {
            throw new IOException("retry 3 times but failed.Maybe the network is not connected.", e4);
          }
        }
      }
    }
  }

  /**
   * This is the only path that applies soTimeout. It does not retry and leaves the response entity
   * for the caller to consume.
   */
  public HttpResponse requestGet(String partialUrl) throws IOException {
    TGRLog.e("API", "API URL :::2: "+partialUrl);
    HttpClient httpClient = new DefaultHttpClient();
    HttpGet httpGet = new HttpGet(this.host + partialUrl);
    HttpParams params = httpGet.getParams();
    HttpConnectionParams.setConnectionTimeout(params, this.connectionTimeout);
    HttpConnectionParams.setSoTimeout(params, this.soTimeout);
    httpGet.setParams(params);
    return httpClient.execute(httpGet);
  }

  public String requestGetString(String partialUrl) throws IOException {
    TGRLog.e("API", "API URL :::3: "+partialUrl);
    Response response = null;
    String body;
    try {
      try {
        // An IOException from the retries is wrapped once more here. A null body surfaces as a
        // NullPointerException, which is converted to an IOException.
        response = getStringHttp(this.host + partialUrl);
        body = response.body().string();
      } catch (NullPointerException e) {
        throw new IOException(e);
      } catch (IOException e2) {
        throw new IOException(e2);
      }
    } catch (Throwable th) {
      // response is non-null only if the request itself succeeded, so there is a connection to
      // release before the original exception is rethrown.
      if (response != null) {
        try {
          response.close();
        } catch (NullPointerException e3) {
          throw new IOException(e3);
        }
      }
      throw th;
    }
    try {
      // string() has already read the whole body, so closing here only releases the connection.
      response.close();
      return body;
    } catch (NullPointerException e4) {
      throw new IOException(e4);
    }
  }

  /**
   * Uploads a file as multipart/form-data with two fields: zipFile carries the file as
   * application/zip under its own name, and accessToken carries the token. It uses the same retry
   * loop as getStringHttp and returns the Response open.
   */
  public Response requestPostFile(String url, File file, String apiAccessToken) throws IOException {
    TGRLog.e("API", "API URL :::5: "+url);
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    clientBuilder.connectTimeout(this.connectionTimeout, TimeUnit.MILLISECONDS);
    OkHttpClient client = clientBuilder.build();
    String fileName = file.getName();
    MediaType MEDIA_TYPE_ZIP = MediaType.get("application/zip");
    // The boundary is the current time in milliseconds written as text.
    ByteString boundary = ByteString.encodeUtf8(String.valueOf(System.currentTimeMillis()));
    MediaType multipartType = MultipartBody.FORM;
    ArrayList parts = new ArrayList();
    MediaType type = MultipartBody.FORM;
    if (!"multipart".equals(multipartType.type())) {
      throw new IllegalArgumentException("multipart != " + multipartType);
    } else {
      RequestBody body = RequestBody.create(MEDIA_TYPE_ZIP, file);
      parts.add(MultipartBody.Part.createFormData("zipFile", fileName, body));
      // The null media type sends the token part with no Content-Type, and the null file name
      // makes it an ordinary form field.
      parts.add(MultipartBody.Part.createFormData("accessToken", null, RequestBody.create(apiAccessToken, null)));
      if (!parts.isEmpty()) {
        MultipartBody multipartBody = new MultipartBody(boundary, type, Util.toImmutableList(parts));
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", multipartBody);
        Request request = builder.build();
        try {
          return client.newCall(request).execute();
        } catch (Exception ex1) {
          try {
            Thread.sleep(1000L);
            return client.newCall(request).execute();
          } catch (Exception ex2) {
            try {
              Thread.sleep(1000L);
              return client.newCall(request).execute();
            } catch (Exception ex3) {
              try {
                Thread.sleep(1000L);
                return client.newCall(request).execute();
              } catch (Exception ex4) {
                throw new IOException("retry 3 times but failed.Maybe the network is not connected.", ex4);
              }
            }
          }
        }
      } else {
        throw new IllegalStateException("Multipart body must have at least one part.");
      }
    }
  }

  public Response requestPostHttp(String url, String json) throws IOException {
    TGRLog.e("API", "API URL :::4: "+url);

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    clientBuilder.connectTimeout(this.connectionTimeout, TimeUnit.MILLISECONDS);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    // The body is built once and reused by each retry, which works because a string body can be
    // written again.
    RequestBody body = RequestBody.create(this.MEDIA_TYPE_JSON, json);
    requestBuilder.method("POST", body);
    Request request = requestBuilder.build();

    try {
      return client.newCall(request).execute();
    } catch (Exception e) {
      try {
        Thread.sleep(1000L);
        return client.newCall(request).execute();
      } catch (Exception e2) {
        try {
          Thread.sleep(1000L);
          return client.newCall(request).execute();
        } catch (Exception e3) {
          try {
            Thread.sleep(1000L);
            return client.newCall(request).execute();
          } catch (Exception e4) {
            throw new IOException("retry 3 times but failed.Maybe the network is not connected.", e4);
          }
        }
      }
    }

  }

  /**
   * Same read-and-close pattern as requestGetString, posting json to host plus partialUrl.
   */
  public String requestPostString(String partialUrl, String json) throws IOException {
    TGRLog.e("API", "API URL :::6: "+partialUrl);
    Response response = null;
    String body;
    try {
      try {
        response = requestPostHttp(this.host + partialUrl, json);
        body = response.body().string();
      } catch (NullPointerException e) {
        throw new IOException(e);
      } catch (IOException e2) {
        throw new IOException(e2);
      }
    } catch (Throwable th) {
      if (response != null) {
        try {
          response.close();
        } catch (NullPointerException e3) {
          throw new IOException(e3);
        }
      }
      throw th;
    }
    try {
      response.close();
      return body;
    } catch (NullPointerException e4) {
      throw new IOException(e4);
    }
  }

  /**
   * Despite the parameter name, url is relative: the host is prefixed before requestPostFile is
   * called. The body is then read and the response closed as in requestGetString.
   */
  public String requestPostsFile(String url, File file, String apiAccessToken) throws IOException {
    TGRLog.e("API", "API URL :::7: "+url);
    Response response = null;
    String body;
    try {
      try {
        response = requestPostFile(this.host + url, file, apiAccessToken);
        body = response.body().string();
      } catch (NullPointerException e) {
        throw new IOException(e);
      } catch (IOException e2) {
        throw new IOException(e2);
      }
    } catch (Throwable th) {
      if (response != null) {
        try {
          response.close();
        } catch (NullPointerException e3) {
          throw new IOException(e3);
        }
      }
      throw th;
    }
    try {
      response.close();
      return body;
    } catch (NullPointerException e4) {
      throw new IOException(e4);
    }
  }

  public void setConnectionTimeout(double connectionTimeout) {
    // The value is truncated to whole milliseconds, e.g. 2500.9 becomes 2500, and it only affects
    // clients built after this call.
    this.connectionTimeout = (int) connectionTimeout;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setSoTimeout(double soTimeout) {
    this.soTimeout = (int) soTimeout;
  }
}
