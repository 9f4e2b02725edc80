/*
 * Submits feedback fields and attached file paths through the module and reports success or
 * failure to the view. onDestroy detaches the presenter by clearing both view and module, so
 * submitFeedback is only usable before that.
 */
package com.dorbetor.presenter;

import com.google.gson.Gson;
import com.dorbetor.module.FeedbcakModule;
import com.dorbetor.module.IFeedbcakModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.ui.uiinterface.IFeedbcakView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class FeedBackPresenter implements IPresenter {

    private IFeedbcakView view;
    private IFeedbcakModule module;

    public FeedBackPresenter(IFeedbcakView view) {
        this.view = view;
        // module is always null here, so each presenter gets its own new module.
        if (module == null) {
            module = new FeedbcakModule();
        }

    }

    public void onDestroy() {
        this.module = null;
        this.view = null;
    }

    public void submitFeedback(Map param, ArrayList<String> filePaths, OnHttpListener httpListener) {
        CallBackUTF8 callback = new CallBackUTF8(httpListener) {
            @Override
            public void onSuccess(Response response, String body) {
                // Non-200 replies go to onError instead, which reports failure. Both paths check
                // view because onDestroy may already have cleared it.
                if (response.code() == 200 && view != null) {
                    view.onSubmitSuccess();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                if (view != null) {
                    view.onSubmitFail();
                }
            }
        };

        Gson gson = new Gson();
        module.submitFeedback("http://api.service.example/v1/add_feedback/", param, filePaths, callback, httpListener);

    }


}
