package com.dorbetor.presenter;

import com.dorbetor.okhttp3.CallBackUTF8;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

class DiscoveryPresenter$2 extends CallBackUTF8 {
DiscoveryPresenter presenter;

            @Override
            public void onSuccess(Response response, String body) {
                presenter.handleNoticeResponse(body);
            }

            @Override
            public void onError(Call call, IOException e) {
            }

            protected DiscoveryPresenter$2() {
                super(null);
            }
        }
