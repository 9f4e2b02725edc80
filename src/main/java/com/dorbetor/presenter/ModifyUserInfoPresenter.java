/*
 * Sends user profile changes to the server and reports the outcome to the view; the changes are
 * sex, signature, name, password and an uploaded file. Each public method builds a parameter map
 * and a CallBackUTF8. Its onSuccess logs the body, drops replies whose HTTP code is not 200, and
 * passes the body to one of two handlers. Each handler reads errcode; on 0 it saves the returned
 * data object through MyUtil.saveUserInfo and tells the view to show success, otherwise it passes
 * the error code to the view. Network errors are only logged. detach clears the view and the
 * module; the handlers check the view for null, but the public methods need the module, so they
 * must run before detach.
 */
package com.dorbetor.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.module.IModifyUserInfoModule;
import com.dorbetor.module.ModifyUserInfoModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.ui.uiinterface.IModifyUserInfoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ModifyUserInfoPresenter implements IPresenter {

    private IModifyUserInfoView view;
    private IModifyUserInfoModule module;

    public ModifyUserInfoPresenter(IModifyUserInfoView view) {
        this.view = view;
        if (module == null) {
            module = new ModifyUserInfoModule();
        }
    }

    /**
     * 修改用户信息    结果处理
     */
    private void handleModifyResponse(String result) {
        // Expects a JSON object with an integer errcode. Code 0 means the data object holds the
        // updated user, which is saved before onSubmitSuccess is called.
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result)
                .getAsJsonObject();
        int errCode = jsonObject.get("errcode").getAsInt();
        // Any nonzero errcode goes to the view unchanged and nothing is saved; for example,
        // errcode 3 leads to showModifyError(3).
        if (errCode != 0) {// 修改失败
            if (view != null) {
                view.showModifyError(errCode);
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

    // 处理上传文件后返回的用户信息
    private void handleUploadResponse(String result) {
        // Handles the upload reply like handleModifyResponse, but logs the raw body first. Code 0
        // saves data and reports success, and any other code goes to showModifyError.
        LogUtil.log("ModifyUserInfoPresenter   onReceiveInfo() result=  "+result);
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result)
                .getAsJsonObject();
        int errCode = jsonObject.get("errcode").getAsInt();
        if (errCode != 0) {// 获取用户信息失败
            if (view != null) {
                view.showModifyError(errCode);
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

    public void detach() {
        view = null;
        module = null;
    }

    // 修改性别
    public void modifySex(int userId,int sex) {
        Map<String,Object> paramsMap = new HashMap<>();
        // user_id and sex go in as Integer values here. modifySignature and modifyName put user_id
        // in as text, so the values in this map differ in type from theirs.
        paramsMap.put("user_id",userId);
        paramsMap.put("sex",sex);
        // 回调方法
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("ModifyUserInfoPresenter  onSuccess  utf8="+ MyUtil.decodeUnicodeEscapes(utf8)+"response.headers().get(\"user\")= "+response.headers().get("set-cookie")+"\n  header ="+response.headers());
                int responseCode = response.code();// 获取返回码
                // Only HTTP 200 reaches the JSON handler. Any other status is dropped without
                // notifying the view.
                if (responseCode == 200) {// 服务器应答正确
                    handleModifyResponse(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("ModifyUserInfoPresenter  onError="+call.toString());
            }
        };

        new Gson().toJson(paramsMap);
        String url="http://192.168.1.21:8081/modify/";
        // Sex and name both go through updateUserField, while signature uses updateUserSettings.
        // Each of these three posts to the same modify URL.
        module.updateUserField(url, paramsMap, callBackUTF8);
    }

    // 修改个性签名
    public void modifySignature(int userId,String signature) {
        Map<String,Object> paramsMap = new HashMap<>();
        // user_id is sent as its decimal text here; for example, 42 becomes "42".
        paramsMap.put("user_id",String.valueOf(userId));
        paramsMap.put("signature",signature);
        // 回调方法
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("ModifyUserInfoPresenter  onSuccess  utf8="+ MyUtil.decodeUnicodeEscapes(utf8)+"response.headers().get(\"user\")= "+response.headers().get("set-cookie")+"\n  header ="+response.headers());
                int responseCode = response.code();// 获取返回码
                if (responseCode == 200) {// 服务器应答正确
                    handleModifyResponse(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("ModifyUserInfoPresenter  onError="+call.toString());
            }
        };

        new Gson().toJson(paramsMap);
        String url="http://192.168.1.21:8081/modify/";
        module.updateUserSettings(url, paramsMap, callBackUTF8);
    }

    /**
     * 修改用户密码接口
     */
    public void changePassword(String user_id, String oldpasswd, String newpasswd) {
        // All three values are strings. The password change posts to its own URL through
        // updateUserInfoAsJson.
        Map<Object,Object> paramsMap = new HashMap<>();
        paramsMap.put("user_id", user_id);
        paramsMap.put("oldpasswd",oldpasswd);
        paramsMap.put("newpasswd",newpasswd);
        // 回调方法
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("ModifyUserInfoPresenter  onSuccess  utf8="+ MyUtil.decodeUnicodeEscapes(utf8)+"response.headers().get(\"user\")= "+response.headers().get("set-cookie")+"\n  header ="+response.headers());
                int responseCode = response.code();// 获取返回码
                if (responseCode == 200) {// 服务器应答正确
                    // The success reply is read by handleModifyResponse, so an errcode of 0 must
                    // come with a data object, which is then saved as the user info.
                    handleModifyResponse(utf8);
                }
            }


            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("ModifyUserInfoPresenter  onError="+call.toString());
            }
        };
        new Gson().toJson(paramsMap);
        String url="http://192.168.1.21:8081/modifypasswd/";
        module.updateUserInfoAsJson(url, paramsMap, callBackUTF8);
    }

    // 上传文件
    public void uploadFiles(Map<String,Object> paramsMap, String file) {
        // 回调方法
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("ModifyUserInfoPresenter  onSuccess  utf8="+ MyUtil.decodeUnicodeEscapes(utf8)+" \n response="+response.toString());
                int responseCode = response.code();// 获取返回码
                if (responseCode == 200) {// 服务器应答正确
                    // Upload replies go to handleUploadResponse, which logs the body before the
                    // same errcode check.
                    handleUploadResponse(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("ModifyUserInfoPresenter  onError="+call.toString());
            }
        };

        // The single file path is wrapped in a one-element list because updateUserInfoWithImages
        // takes a list of names. The caller's paramsMap is passed straight to the module.
        ArrayList<String> fileNames=new ArrayList<>();
        fileNames.add(file);
        String url="http://192.168.1.21:8081/modify/";
        module.updateUserInfoWithImages(url, paramsMap, fileNames,callBackUTF8);
    }

    // 修改用户名字
    public void modifyName(int userId,String names) {
        Map<String,Object> paramsMap = new HashMap<>();
        // The name change uses the same updateUserField path as sex, but sends user_id as text.
        paramsMap.put("user_id",String.valueOf(userId));
        paramsMap.put("name",names);
        // 回调方法
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String utf8) {
                LogUtil.log("ModifyUserInfoPresenter  onSuccess  utf8="+ MyUtil.decodeUnicodeEscapes(utf8)+"response.headers().get(\"user\")= "+response.headers().get("set-cookie")+"\n  header ="+response.headers());
                int responseCode = response.code();// 获取返回码
                if (responseCode == 200) {// 服务器应答正确
                    handleModifyResponse(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                LogUtil.log("ModifyUserInfoPresenter  onError="+call.toString());
            }
        };

        new Gson().toJson(paramsMap);
        String url="http://192.168.1.21:8081/modify/";
        module.updateUserField(url, paramsMap, callBackUTF8);
    }
}
