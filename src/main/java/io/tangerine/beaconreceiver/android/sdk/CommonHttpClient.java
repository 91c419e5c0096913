package io.tangerine.beaconreceiver.android.sdk;

import tls.b_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import g7.j_2;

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

import t6.c0_2;
import t6.d0_2;
import t6.e0_2;
import t6.g0_2;
import t6.h0_2;
import t6.k0_2;
import t6.l0_2;
import t6.n0_2;
import t6.s_2;
import t6.z_2;

public class CommonHttpClient {
  private int connectionTimeout;
  private String host;
  private int soTimeout;
  z_2 MEDIA_TYPE_MARKDOWN = s_2.t("application/json; charset=utf-8");

  public CommonHttpClient() {
    this.host = null;
    this.connectionTimeout = 10000;
    this.soTimeout = 10000;
  }

  public int getConnectionTimeout() {
    return this.connectionTimeout;
  }

  public Gson getGson() {
    return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
  }

  public String getHost() {
    return this.host;
  }

  public int getSoTimeout() {
    return this.soTimeout;
  }

  public n0_2 getStringHttp(String url) throws IOException {
    TGRLog.e("API", "API URL :::1: "+url);
    d0_2 clientBuilder = new e0_2().a();
    clientBuilder.a((long) this.connectionTimeout, TimeUnit.MILLISECONDS);
    e0_2 Client = new e0_2(clientBuilder);

    g0_2 requestBuilder = new g0_2();
    requestBuilder.g(url);

    h0_2 request = requestBuilder.a();
    // First attempt plus up to three retries, one second apart.
    try {
      return Client.b(request).e();
    } catch (Exception e) {
      try {
        Thread.sleep(1000L);
        return Client.b(request).e();
      } catch (Exception e2) {
        try {
          Thread.sleep(1000L);
          return Client.b(request).e();
        } catch (Exception e3) {
          try {
            Thread.sleep(1000L);
            return Client.b(request).e();
          } catch (Exception e4) {
            throw new IOException("retry 3 times but failed.Maybe the network is not connected.", e4);
          }
        }
      }
    }
  }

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

  public String requestGetString(String str) throws IOException {
    TGRLog.e("API", "API URL :::3: "+str);
    n0_2 response = null;
    String body;
    try {
      try {
        response = getStringHttp(this.host + str);
        body = response.j.string();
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

  public n0_2 requestPostFile(String url, File file, String apiAccessToken) throws IOException {
    TGRLog.e("API", "API URL :::5: "+url);
    d0_2 clientBuilder = new e0_2().a();
    clientBuilder.a((long) this.connectionTimeout, TimeUnit.MILLISECONDS);
    e0_2 client = new e0_2(clientBuilder);
    String fileName = file.getName();
    z_2 MEDIA_TYPE_ZIP = s_2.t("application/zip");
    j_2 boundary = b_2.j(String.valueOf(System.currentTimeMillis()));
    z_2 multipartType = c0_2.f;
    ArrayList arrayList = new ArrayList();
    z_2 type = c0_2.f;
    if (!"multipart".equals(multipartType.b)) {
      throw new IllegalArgumentException(("multipart != " + multipartType).toString());
    } else {
      l0_2 body = l0_2.create(MEDIA_TYPE_ZIP, file);
      arrayList.add(s_2.g("zipFile", fileName, body));
      arrayList.add(s_2.g("accessToken", null, k0_2.a(apiAccessToken, null)));
      if (!arrayList.isEmpty()) {
        c0_2 requestPostFile = new c0_2(boundary, type, u6.b_2.w(arrayList));
        g0_2 builder = new g0_2();
        builder.g(url);
        builder.d("POST", requestPostFile);
        h0_2 request = builder.a();
        try {
          return client.b(request).e();
        } catch (Exception ex1) {
          try {
            Thread.sleep(1000L);
            return client.b(request).e();
          } catch (Exception ex2) {
            try {
              Thread.sleep(1000L);
              return client.b(request).e();
            } catch (Exception ex3) {
              try {
                Thread.sleep(1000L);
                return client.b(request).e();
              } catch (Exception ex4) {
                throw new IOException("retry 3 times but failed.Maybe the network is not connected.", ex4);
              }
            }
          }
        }
      } else {
        throw new IllegalStateException("Multipart body must have at least one part.".toString());
      }
    }
  }

  public n0_2 requestPostHttp(String str, String str2) throws IOException {
    TGRLog.e("API", "API URL :::4: "+str);

    d0_2 clientBuilder = new e0_2().a();
    clientBuilder.a((long) this.connectionTimeout, TimeUnit.MILLISECONDS);
    e0_2 Client = new e0_2(clientBuilder);

    g0_2 requestBuilder = new g0_2();
    requestBuilder.g(str);
    l0_2 create = l0_2.create(this.MEDIA_TYPE_MARKDOWN, str2);
    requestBuilder.d("POST", create);
    h0_2 request = requestBuilder.a();

    try {
      return Client.b(request).e();
    } catch (Exception e) {
      try {
        Thread.sleep(1000L);
        return Client.b(request).e();
      } catch (Exception e2) {
        try {
          Thread.sleep(1000L);
          return Client.b(request).e();
        } catch (Exception e3) {
          try {
            Thread.sleep(1000L);
            return Client.b(request).e();
          } catch (Exception e4) {
            throw new IOException("retry 3 times but failed.Maybe the network is not connected.", e4);
          }
        }
      }
    }

  }

  public String requestPostString(String partialUrl, String json) throws IOException {
    TGRLog.e("API", "API URL :::6: "+partialUrl);
    n0_2 response = null;
    String body;
    try {
      try {
        response = requestPostHttp(this.host + partialUrl, json);
        body = response.j.string();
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

  public String requestPostsFile(String url, File file, String apiAccessToken) throws IOException {
    TGRLog.e("API", "API URL :::7: "+url);
    n0_2 response = null;
    String body;
    try {
      try {
        response = requestPostFile(this.host + url, file, apiAccessToken);
        body = response.j.string();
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
    this.connectionTimeout = (int) connectionTimeout;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setSoTimeout(double soTimeout) {
    this.soTimeout = (int) soTimeout;
  }
}
