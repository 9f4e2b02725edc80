package com.dorbetor.presenter;

public interface IPresenter {

}
