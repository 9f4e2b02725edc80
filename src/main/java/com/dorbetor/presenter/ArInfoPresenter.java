package com.dorbetor.presenter;

import com.dorbetor.ui.uiinterface.IArInfoView;

public class ArInfoPresenter {

    IArInfoView view;
}
