/*
 * Drives phone registration in two steps: sendVerificationCode asks the server to send a code, and
 * verifyIdentifyCode submits the fields the caller puts in its map. Both methods turn their
 * parameters into a JSON string with Gson and pass it to the module with a callback. That callback
 * acts only on HTTP 200 and, on a network error, shows the localized network_wrong text with code
 * -1. A successful verification saves the returned user data before the view is told. detach
 * clears the view and the module, so both requests must be sent before it.
 */
package com.dorbetor.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.module.IRegisterModule;
import com.dorbetor.module.RegisterModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.ui.uiinterface.IRegisterView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterPresenter implements IPresenter {

    private IRegisterView view;
    private IRegisterModule module;

    public RegisterPresenter(IRegisterView view) {
        this.view = view;
        if (module == null) {
            module = new RegisterModule();
        }
    }

    /**
     * @Name：handleRegisterResponse
     * @Description: 注册结果处理
     */
    private void handleRegisterResponse(String result) {
        // errcode 0 means data holds the new user's info, which is saved through
        // MyUtil.saveUserInfo before onSubmitSuccess. Any other code is passed to
        // showRegisterError.
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result)
                .getAsJsonObject();
        int errCode = jsonObject.get("errcode").getAsInt();
        if (errCode != 0) {// 注册失败
            if (view != null) {
                view.showRegisterError(errCode);
            }
        } else {
            JsonObject userObject = jsonObject.get("data")
                    .getAsJsonObject();
            MyUtil.saveUserInfo(userObject);// 保存用户信息
            if (view != null) {
                view.onSubmitSuccess();
            }
        }
    }

    /**
     * @param : result 获取验证码的回调信息
     * @return : void
     * @Name：handleSendCodeResponse
     * @Description: 处理获取验证码的结果
     */
    private void handleSendCodeResponse(String result) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result)
                .getAsJsonObject();
        int errCode = jsonObject.get("errcode").getAsInt();
        LogUtil.log("LoginPresenter onReceiveCode errcode=" + errCode);

        // On failure, both the code and the server's message text go to the view, so a failed
        // reply is expected to carry a string message field. On success, the view only gets
        // onCodeSent.
        if (errCode != 0) {// 获取验证码失败
            if (view != null) {
                // 失败提示信息
                String message = jsonObject.get("message").getAsString();
                view.showRegisterMessage(errCode,message);
            }
        } else {
            // 通知视图修改登陆按钮状态
            if (view != null) {
                view.onCodeSent();
            }
            LogUtil.log("LoginPresenter onReceiveCode onSuccess ");
        }
    }

    public void detach() {
        view = null;
        module = null;
    }

    /**
     * @param : phone 手机号
     * @return : void
     * @Name：sendVerificationCode
     * @Description: 发送注册验证码
     */
    public void sendVerificationCode(String phone) {
        Map paramsMap = new HashMap();
        paramsMap.put("phone", phone);
        // regist is serialized as the JSON boolean true, not as a string.
        paramsMap.put("regist", true);
        // 回调方法
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("RegisterPresenter getYanZhenMaInfo() onSuccess  utf8="+ MyUtil.decodeUnicodeEscapes(utf8)+" \n response="+response.toString());
                int responseCode = response.code();// 获取返回码
                if (responseCode == 200) {// 服务器应答正确
                    handleSendCodeResponse(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("RegisterPresenter getYanZhenMaInfo() onError=" + call.toString());
                if (view != null) {
                    // A network failure is reported with code -1 and the text looked up by the
                    // network_wrong key.
                    view.showRegisterMessage(-1, MyUtil.getLocalizedText("network_wrong"));
                }
            }
        };
        // The map is serialized here, so the module receives a ready JSON body rather than a map
        // of form fields.
        String body = new Gson().toJson(paramsMap);
        String url = "http://192.168.1.21:8081/sendcode/";
        module.registerAccount(url,  body, callBackUTF8);
    }

    public void verifyIdentifyCode(Map<String,String> paramsMap) {
        // 回调方法
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                // verify successfully and parse info,get user's information
                LogUtil.log("RegisterPresenter  onSuccess  utf8="+ MyUtil.decodeUnicodeEscapes(utf8)+" \n response="+response.toString());
                int responseCode = response.code();// 获取返回码
                if (responseCode == 200) {// 服务器应答正确
                    handleRegisterResponse(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("RegisterPresenter  onError="+call.toString());
                if (view != null) {
                    view.showRegisterMessage(-1, MyUtil.getLocalizedText("network_wrong"));
                }
            }
        };

        // The caller's map is serialized as is, so whatever keys it holds become the body of the
        // verification request.
        String body = new Gson().toJson(paramsMap);
        String url="http://192.168.1.21:8081/identifycode/";
        module.verifyRegistration(url, body, callBackUTF8);
    }
}
