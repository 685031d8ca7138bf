/*
 * Sends one HTTP request through Ion and turns the reply into a string that is passed to a
 * ResultListener. The flow checks connectivity, defaults the method to GET and the timeout to 30
 * seconds, and puts any payload through Utils.base64String into a single "request" body parameter.
 * The reply is then read as a JSON envelope: a status other than 1 is reported through onFail,
 * otherwise the "data" field goes to onSucceded. Every callback is skipped when the listener is
 * null.
 */
package vn.cyredex.utils;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.HeadersCallback;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import org.json.JSONException;
import org.json.JSONObject;

import vn.cyredex.ICaseApp;

public class HttpUtils {
    private static final Gson GSON = new Gson();

    public static <T> void sendRequestAsync(
            final String url, final Object data, int timeoutMillis, String method, final ResultListener<String> resultListener) {

        // With no network, the listener gets a fixed failure message synchronously and no request
        // is built.
        boolean hasNetwork = Utils.isHasNetwork();
        if (!hasNetwork) {
            if (resultListener != null) {
                resultListener.onFail("Không có kết nối mạng.");
            }
            return;
        }

        DebugLog.d("url: " + url);
        method = method == null ? "GET" : method;

        Builders.Any.B builder;

        // Zero or negative means use the default, 30 * 1000 = 30000 ms.
        if (timeoutMillis <= 0) {
            timeoutMillis = 1000 * 30;
        }

        builder = Ion.with(ICaseApp.get()).load(method, url).setTimeout(timeoutMillis);

        // Only data.toString() is sent, so the payload's toString defines the body text.
        if (data != null) {

            String strData = data.toString();
            DebugLog.d("data 1=>>>> " + strData);

            strData = Utils.base64String(strData );
            builder.setBodyParameter("request", strData);

            DebugLog.d("data: >>>> " + strData);
        }

        builder.onHeaders(new HeadersCallback() {
            @Override
            public void onHeaders(HeadersResponse headers) {
                headers.code();
            }
        });

        builder.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                DebugLog.d("Received: >>>> " + result);
                DebugLog.d("Received data: " + (result != null ? result : "NULL"));
                // A non-null e covers transport failures and timeouts, and its message goes to
                // onFail.
                if (e == null) {
                    if (resultListener != null) {

                        try {
                            JSONObject joStatus = new JSONObject(result);
                            // A reply with no status key counts as success. A failing status
                            // passes msg to onFail with '|' replaced by spaces, e.g. "a|b" becomes
                            // "a b".
                            if (joStatus.has("status") && joStatus.getInt("status") != 1) {
                                String msg = joStatus.getString("msg");
                                if (msg != null) {
                                    msg = msg.replace("|", " ");
                                }
                                resultListener.onFail(msg);
                                return;
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            if (resultListener != null) {
                                resultListener.onFail("Lỗi dữ liệu.");
                                return;
                            }
                        }

                        try {
                            // data is converted back to its JSON text, so an object or array
                            // reaches the listener as a string. A missing data key, or an
                            // exception thrown inside onSucceded itself, lands in the catch below
                            // and is reported through onFail.
                            String content = new JSONObject(result).get("data").toString();
                            DebugLog.d("content: " + content);
                            resultListener.onSucceded(content);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (resultListener != null) {
                                resultListener.onFail(ex.getMessage());
                            }
                        }
                    }
                } else {
                    e.printStackTrace();
                    if (resultListener != null) {
                        resultListener.onFail(e.getMessage());
                    }
                }
            }
        });
    }
}
