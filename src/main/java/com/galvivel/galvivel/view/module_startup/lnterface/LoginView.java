/*
 * Callbacks a login screen exposes: showing or hiding progress and opening three other screens.
 */
package com.galvivel.galvivel.view.module_startup.lnterface;

public interface LoginView {

    void showProgress();

    void hideProgress();

    void startForgetPasswordActivity();

    void startRegisterActivity();

    void startSelfLoginActivity();


}
