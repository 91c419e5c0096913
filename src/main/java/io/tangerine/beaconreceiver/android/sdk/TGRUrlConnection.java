/*
 * Runs one HTTP request on an AsyncTask background thread and passes the resulting string to a
 * callback on the main thread. Before execute, the caller sets the HTTP method and an optional
 * JSON body with setParameter, and a CallBackTask with setOnCallBack. doInBackground sends the
 * body if there is one, then reads the reply and requires it to parse as a JSON object. Any
 * failure along the way yields null, and onPostExecute forwards that null to the callback.
 */
package io.tangerine.beaconreceiver.android.sdk;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class TGRUrlConnection extends AsyncTask<URL, Void, String> {

    private CallBackTask callbacktask;

    /**
     * The default CallBack does nothing; callers subclass it and override CallBack to receive the
     * result.
     */
    public static class CallBackTask {
        public void CallBack(String result) {
        }
    }

    private static final String USER_AGENT = "Android";
    private String method;
    private String params;

    @Override
    public String doInBackground(URL... params) {

        // Only the first URL is used; any extra URLs passed to execute are ignored.
        URL url = params[0];
        String result = null;
        JSONObject jsonObj = new JSONObject();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout (30 seconds) is set here; reads use the connection's
            // default.
            conn.setConnectTimeout(30000);
            conn.setRequestMethod(this.method);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            // Output and Content-Type are only set when there is a non-empty body. They must be
            // set before connect().
            if(this.params != null && !this.params.equals("")) {
                conn.setDoOutput(true);
                conn.addRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            conn.connect();

            // The same non-empty test as above decides whether a body is written, so the output
            // setup and the write stay in step.
            if(this.params != null && !this.params.equals("")) {
                OutputStream os = conn.getOutputStream();
                PrintStream ps = new PrintStream(conn.getOutputStream());
                ps.print(this.params);  //write the JSON parameter string
                ps.close();
                os.close();
            }
            // Forces the request to complete. For an error status, getInputStream below throws
            // IOException, which is caught and leaves the result null.
            conn.getResponseCode();

            String html = readInputStream(conn.getInputStream());

                // The reply must be a JSON object. An array or plain text throws JSONException and
                // yields null.
                jsonObj = new JSONObject(html);

            // The returned string is the re-serialized object, so its whitespace and key layout
            // may differ from the server text.
            result = jsonObj.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } finally {
            // close the Http connection
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // callbacktask has no default, so setOnCallBack must be called before execute.
        callbacktask.CallBack(result);
    }
    /**
     * read  InputStream to string
     */
    public String readInputStream(InputStream intputStream) throws IOException, UnsupportedEncodingException {
        // Lines are joined without separators. For example, a body "a\nb" becomes "ab".
        String encode = "UTF-8";
        StringBuffer buff = new StringBuffer();

        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(intputStream, encode));

        while ((line = reader.readLine()) != null) {
            buff.append(line);
        }
        try {
            if (intputStream != null) {
                intputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buff.toString();
    }
    public void setOnCallBack(CallBackTask callBackTask) {
        callbacktask = callBackTask;
    }
    /**
     * params is the request body, where null or "" means no body. method is the HTTP verb passed
     * to setRequestMethod.
     */
    public void setParameter(String params, String method) {
        this.params = params;
        this.method = method;
    }



}
