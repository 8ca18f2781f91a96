/*
 * Presenter built on ActivityPresenter with Object as its view type; its getViewClass returns
 * null.
 */
package com.galvivel.galvivel.presenter.module_startup;

public class LoginPresenter extends ActivityPresenter<Object> {

    @Override
    protected Class<Object> getViewClass() {
        return null;
    }
}
