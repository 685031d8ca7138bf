/*
 * Wraps the cover-store backend's endpoints. Each static method builds a JSON body with the client
 * id, adds the stored session token where the call uses one, and adds the call's own fields. It
 * then posts the body asynchronously with a 10000 ms timeout and gives the reply to a
 * ResultListener. Most calls go through HttpUtils.sendRequestAsync and parse its success string
 * with Gson. saveCover instead does a multipart upload through Ion and reads a status/data/message
 * envelope itself. getContent keeps its reply in shared preferences and reuses it later.
 */
package vn.cyredex.utils.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.cyredex.ICaseApp;
import vn.cyredex.models.BGCateModel;
import vn.cyredex.models.CaseModel;
import vn.cyredex.models.ContentModel;
import vn.cyredex.models.DeviceSelectorModel;
import vn.cyredex.models.FrameModel;
import vn.cyredex.models.LoginInfo;
import vn.cyredex.models.Photo;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.HttpUtils;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.SharedPrefsUtils;
import vn.cyredex.utils.Utils;

public class CaseService {
    /**
     * Codes sent in the "type" field. getCover sends the value the caller passes, and saveCover
     * always sends TYPE_ALL.
     */
    public static final int TYPE_COMMUNITY = 1;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_PERSON = 3;


    /**
     * Searches covers page by page. When no login info is stored, the request goes out without a
     * token. With org.json, putting a null search removes that key instead of sending null.
     */
    public static void getCover(String search, int type, int page, int limit, final ResultListener<ArrayList<CaseModel>> resultListener) {
        JSONObject params = new JSONObject();
        LoginInfo user = LoginService.getLoginInfo();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("search", search);
            // Only positive types are sent. For example, TYPE_COMMUNITY sends "type":1, while 0
            // leaves the field out.
            if (type > 0) {
                params.put("type", type);
            }
            params.put("page", page);
            params.put("limit", limit);
            if (user != null){
                params.put("token", user.token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The success body should be a JSON array of CaseModel. Gson returns null for an empty
        // body, so the listener can get a null list.
        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "cover", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                if (resultListener != null) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken keeps the generic element type, so Gson builds
                    // CaseModel objects instead of maps.
                    Type listType = new TypeToken<ArrayList<CaseModel>>() {
                    }.getType();
                    ArrayList<CaseModel> list = gson.fromJson(data, listType);
                    resultListener.onSucceded(list);
                }
            }

            @Override
            public void onFail(String message) {
                if (resultListener != null) {
                    resultListener.onFail(message);
                }
            }
        });
    }

    /**
     * Works like getCover but has no search or type fields. Without a stored login, no token is
     * sent.
     */
    public static void getFavorites(int page, int limit, final ResultListener<ArrayList<CaseModel>> resultListener) {
        JSONObject params = new JSONObject();
        LoginInfo user = LoginService.getLoginInfo();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("page", page);
            params.put("limit", limit);
            if (user != null){
                params.put("token", user.token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "favorites", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                if (resultListener != null) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<CaseModel>>() {
                    }.getType();
                    ArrayList<CaseModel> list = gson.fromJson(data, listType);
                    resultListener.onSucceded(list);
                }
            }

            @Override
            public void onFail(String message) {
                if (resultListener != null) {
                    resultListener.onFail(message);
                }
            }
        });
    }

    /**
     * isAdd picks the addfavorite or removefavorite endpoint. The success callback reports true
     * without reading the body, so any reply that HttpUtils treats as success counts.
     */
    public static void toggleFav(boolean isAdd, String caseId, final ResultListener<Boolean> resultListener) {
        LoginInfo user = LoginService.getLoginInfo();

        JSONObject params = new JSONObject();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
            if (user != null){
                params.put("token", user.token);
            }
            params.put("cover_id", caseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + (isAdd ? "addfavorite" : "removefavorite"), params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                if (resultListener != null) {
                    resultListener.onSucceded(true);
                }
            }

            @Override
            public void onFail(String message) {
                if (resultListener != null) {
                    resultListener.onFail(message);
                }
            }
        });
    }

    /**
     * Sends only the client id, no token. The reply is parsed as a list of DeviceSelectorModel.
     */
    public static void getCoverCategory(final ResultListener<List<DeviceSelectorModel>> resultListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "category", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                if (resultListener != null) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<DeviceSelectorModel>>() {
                    }.getType();
                    ArrayList<DeviceSelectorModel> list = gson.fromJson(data, listType);
                    resultListener.onSucceded(list);
                }
            }

            @Override
            public void onFail(String message) {
                if (resultListener != null) {
                    resultListener.onFail(message);
                }
            }
        });
    }

    /**
     * The category goes in the "casecategory" key. The reply is parsed as a list of FrameModel.
     */
    public static void getFrameOfCategory(String category, final ResultListener<List<FrameModel>> resultListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("casecategory", category);
            params.put("client_id", "YOUR_CLIENT_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "frame", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                if (resultListener != null) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<FrameModel>>() {
                    }.getType();
                    ArrayList<FrameModel> list = gson.fromJson(data, listType);
                    resultListener.onSucceded(list);
                }
            }

            @Override
            public void onFail(String message) {
                if (resultListener != null) {
                    resultListener.onFail(message);
                }
            }
        });
    }

    /**
     * Uploads two images as multipart form parts: cover as "photoin" and covers as "photo". The
     * JSON metadata goes in a third text part.
     */
    public static void saveCover(String categoryId, File covers, File cover, final ResultListener<CaseModel> resultListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("category", categoryId);
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("type", TYPE_ALL);
            LoginInfo user = LoginService.getLoginInfo();
            if (user != null) {
                params.put("token", user.token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Builders.Any.B b = Ion.with(ICaseApp.get())
                .load("POST", "https://api.coverstore.example/api/" + "savecover").setTimeout(10000);
        DebugLog.d(params.toString());
        // Unlike the other calls, the JSON body is Base64-encoded into the "request" text part
        // instead of being handed to HttpUtils.
        b.setMultipartParameter("request", Utils.base64String(params.toString()));
        b.setMultipartFile("photoin", cover);
        b.setMultipartFile("photo", covers);

        // If the transport fails, the listener gets the exception's message. Otherwise the reply
        // is read as an envelope. For example, {"status":1,"data":{...}} gives a CaseModel, and
        // {"status":0,"message":"x"} gives onFail("x"). A reply that is not JSON, or lacks the
        // needed key, ends in the fixed error message.
        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                DebugLog.d("Received data: " + (result != null ? result : "NULL"));
                if (e == null) {
                    // With no listener, the reply is only logged and not parsed.
                    if (resultListener != null){
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("status");
                            if (status == 1){
                                Gson gson = new Gson();
                                Object dataJson = json.get("data");
                                // data is written back to a string so Gson can map that object to
                                // CaseModel.
                                CaseModel model = gson.fromJson(dataJson.toString(), CaseModel.class);
                                resultListener.onSucceded(model);
                            }else {
                                String message = json.getString("message");
                                resultListener.onFail(message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            resultListener.onFail("Lỗi dữ liệu.");
                        }
                    }
                }else {
                    e.printStackTrace();
                    if (resultListener != null) {
                        resultListener.onFail(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends the stored user's id, not the token. city and phone are sent as "town" and "mobile".
     */
    public static void orderCover(String coverId, String name, String address, String city, String phone,
                                  String note, final ResultListener<String> resultListener) {
        JSONObject params = new JSONObject();
        LoginInfo user = LoginService.getLoginInfo();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("user_id", user.id);
            params.put("cover_id", coverId);
            params.put("name", name);
            params.put("address", address);
            params.put("town", city);
            params.put("mobile", phone);
            params.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "order", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                // The body must hold "order_id". If it doesn't, the listener gets onFail.
                try {
                    JSONObject json = new JSONObject(data);
                    if (resultListener != null) {
                        resultListener.onSucceded(json.getString("order_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (resultListener != null) {
                        resultListener.onFail("Lỗi dữ liệu.");
                    }
                }
                // The raw body is logged after the listener has run, whether parsing worked or
                // not.
                DebugLog.d(data);
            }

            @Override
            public void onFail(String message) {
                if (resultListener != null) {
                    resultListener.onFail(message);
                }
            }
        });
    }

    /**
     * The stored login info is read here but not sent, so the request has only the client id.
     */
    public static void loadBGCategory(final ResultListener<List<BGCateModel>> listener) {
        JSONObject params = new JSONObject();
        LoginService.getLoginInfo();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "bgcategory", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                // The parse sits inside a catch of any Exception, so a malformed body reaches the
                // listener as the fixed error message.
                try {
                    if (listener != null) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<BGCateModel>>() {
                        }.getType();
                        List<BGCateModel> list = gson.fromJson(data, listType);
                        listener.onSucceded(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail("Lỗi dữ liệu.");
                    }
                }
                DebugLog.d(data);
            }

            @Override
            public void onFail(String message) {
                if (listener != null) {
                    listener.onFail(message);
                }
            }
        });
    }

    /**
     * Sends the stored token and the rating as a float. The success body is only logged, so the
     * listener hears only about failures.
     */
    public static void rateCover(String coverId, float rate, final ResultListener<String> listener) {
        JSONObject params = new JSONObject();
        LoginInfo user = LoginService.getLoginInfo();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("token", user.token);
            params.put("cover_id", coverId);
            params.put("rate", rate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "rate", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String dataRate) {
                DebugLog.d(dataRate);
            }

            @Override
            public void onFail(String message) {
                if (listener != null) {
                    listener.onFail(message);
                }
            }
        });
    }

    /**
     * Checks the cache first. Once a non-empty "content" string is stored, it is parsed and
     * returned without a network call. On a cache hit, the listener runs before this method
     * returns; otherwise it runs later from the request callback.
     */
    public static void getContent(final ResultListener<ContentModel> listener) {
        String data = SharedPrefsUtils.getStringPreference(ICaseApp.get(), "content");
        if (!TextUtils.isEmpty(data)) {
            ContentModel content = new Gson().fromJson(data, ContentModel.class);
            if (listener != null) {
                listener.onSucceded(content);
            }
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("client_id", "YOUR_CLIENT_ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.sendRequestAsync("https://api.coverstore.example/api/content", params, 10000, "POST", new ResultListener<String>() {
                @Override
                public void onSucceded(final String data) {
                    ContentModel content = new Gson().fromJson(data, ContentModel.class);
                    // The raw string is stored only after it has parsed, so later calls are served
                    // from the cache.
                    SharedPrefsUtils.setStringPreference(ICaseApp.get(), "content", data);
                    if (listener != null) {
                        listener.onSucceded(content);
                    }
                }

                @Override
                public void onFail(String message) {
                    if (listener != null) {
                        listener.onFail(message);
                    }
                }
            });
        }
    }

    /**
     * Sends the category id and parses the reply as a list of Photo before it checks the listener.
     */
    public static void getBG(String categoryId, final ResultListener<ArrayList<Photo>> resultListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("category", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/bg", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(final String data) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Photo>>() {
                }.getType();
                ArrayList<Photo> list = gson.fromJson(data, listType);
                if (resultListener != null) {
                    resultListener.onSucceded(list);
                }
            }

            @Override
            public void onFail(String message) {
                if (resultListener != null) {
                    resultListener.onFail(message);
                }
            }
        });
    }
}
