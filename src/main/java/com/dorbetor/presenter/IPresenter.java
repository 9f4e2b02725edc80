/*
 * Presenter contract whose only member, release, does nothing by default.
 */
package com.dorbetor.presenter;

public interface IPresenter {

    default void release() {
    }

}
