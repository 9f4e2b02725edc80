/*
 * Drives the login screen's network work: password login, third-party token login, login by SMS
 * code, and sending that code. Each public method builds a parameter map, serializes it to JSON
 * text with Gson, and hands it with a URL and an anonymous CallBackUTF8 to the login module. A
 * response is only handled when its HTTP status is 200. The body then goes to one of two parsers,
 * which read the server's errcode and report to the view. The view is null-checked at every use,
 * since release clears it and a request may still be in flight.
 */
package com.dorbetor.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.module.ILoginModule;
import com.dorbetor.module.LoginModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.ui.uiinterface.ILoginView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LoginPresenter implements IPresenter {
    /**
     * Set by the constructor and cleared by release; every callback checks it for null before use.
     */
    private ILoginView view;
    private ILoginModule module;

    public LoginPresenter(ILoginView loginView) {
        view = loginView;
        if (module == null)
            module = new LoginModule();
    }

    /**
     * Shared result handler for password, third-party and code logins, so all three report success
     * and failure to the view the same way. It expects a JSON object with an integer errcode
     * field, plus a data object when errcode is 0.
     */
    private void onReceiveInfo(String str) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
        int errcode = jsonObject.get("errcode").getAsInt();
        LogUtil.log("LoginPresenter onReceiveInfo errcode=" +
                errcode);

        if (errcode == 0) {
            JsonObject dataJsonObject = jsonObject.get("data")
                    .getAsJsonObject();
            // The user data is stored before onSubmitSuccess is called, so the stored info is
            // already in place when the view hears of success.
            MyUtil.saveUserInfo(dataJsonObject);
            if (view != null)
                view.onSubmitSuccess();
            LogUtil.log("LoginPresenter onReceiveInfo onSuccess ");
        } else {
            // Any nonzero errcode goes to the view as is; for this path no server message is read.
            if (view!=null) {
                view.showLoginError(errcode);
            }
        }
    }

    /**
     * Handles the reply to a send-code request: errcode 0 means the code was sent; otherwise the
     * server's message text goes to the view with the errcode.
     */
    private void onReceiveCode(String str) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
        int errcode = jsonObject.get("errcode").getAsInt();
        LogUtil.log("LoginPresenter onReceiveCode errcode=" +
                errcode);

        if (errcode == 0) {
            if (view!=null) {
                view.onCodeSent();
            }
            LogUtil.log("LoginPresenter onReceiveCode onSuccess ");
        } else {
            if (view!=null) {
                // The message field is read only on failure and only when a view is attached; a
                // success reply needs no message.
                String message = jsonObject.get("message").getAsString();
                view.showLoginMessage(errcode,message);
            }
        }
    }

    @Override
    public void release() {
        // Dropping both references detaches the presenter; callbacks that arrive later skip their
        // view updates because view is null.
        view = null;
        module = null;
    }

    /**
     * Sends name and password as one JSON object, for example {"name":"a","password":"b"}, and
     * routes a 200 reply to onReceiveInfo.
     */
    public void login(String name, String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("password", pwd);

        // A null listener is passed to CallBackUTF8, so only the overridden hooks below react to
        // the call.
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("LoginPresenter  onSuccess  utf8=" + MyUtil.decodeUnicodeEscapes(utf8));
                // Non-200 replies are logged and otherwise ignored; the view is not told.
                if (response.code() == 200) {
                    onReceiveInfo(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // A network failure here is only logged, unlike verifyCode and sendVerifyCode,
                // which also show an error to the view.
                LogUtil.log("LoginPresenter  onError=" + call.toString());
            }
        };

        Gson gson = new Gson();
        String string = gson.toJson(params);
        module.loginWithPassword("http://192.168.1.21:8081/login/", string,callBackUTF8);
    }

    /**
     * The caller's string map is serialized directly, so its keys become the JSON field names sent
     * to the third-party login endpoint.
     */
    public void loginThirdParty(final  Map<String, String> params) {
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("sendThirdPlatFormLogin  onSuccess  utf8=" + MyUtil.decodeUnicodeEscapes(utf8));
                if (response.code() == 200) {
                    onReceiveInfo(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("sendThirdPlatFormLogin  onError=" + call.toString());
            }
        };

        Gson gson = new Gson();
        String string = gson.toJson(params);
        module.loginWithToken("http://192.168.1.21:8081/third_login/", string,callBackUTF8);
    }

    /**
     * Logs in with a phone number and the code that was sent to it; success is handled like a
     * password login by onReceiveInfo.
     */
    public void verifyCode(String phone, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);

        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("LoginPresenter  onSuccess  utf8=" + MyUtil.decodeUnicodeEscapes(utf8));
                if (response.code() == 200) {
                    onReceiveInfo(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("LoginPresenter  onError=" + call.toString());
                // On a network failure the view gets the localized network_wrong text with code
                // -1, a value the server's errcode path does not use here.
                if (view != null) {
                    view.showLoginMessage(-1, MyUtil.getLocalizedText("network_wrong"));
                }
            }
        };

        Gson gson = new Gson();
        String string = gson.toJson(params);
        module.loginWithCode("http://192.168.1.21:8081/identifycode/", string,callBackUTF8);
    }

    /**
     * Asks the server to send a code to the phone; the reply goes to onReceiveCode rather than
     * onReceiveInfo, because there is no user data yet.
     */
    public void sendVerifyCode(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        //未注册用户
        params.put("regist", false);

        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("LoginPresenter getYanZhenMaInfo() onSuccess  utf8=" + MyUtil.decodeUnicodeEscapes(utf8) +
                        " \n response="+response.toString());

                // Only a 200 reply is parsed; other statuses are logged with the full response and
                // dropped.
                if (response.code() == 200) {
                    onReceiveCode(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("LoginPresenter getYanZhenMaInfo() onError=" + call.toString());
                if (view != null) {
                    view.showLoginMessage(-1, MyUtil.getLocalizedText("network_wrong"));
                }
            }
        };

        Gson gson = new Gson();
        String string = gson.toJson(params);
        module.sendCode("http://192.168.1.21:8081/sendcode/", string,callBackUTF8);
    }

}
