/*
 * Implements UserLogin with both methods left empty, so calling them starts no login and handles
 * no result.
 */
package com.galvivel.galvivel.view.module_startup.lmp;

import android.content.Intent;

import com.galvivel.galvivel.view.module_startup.lnterface.UserLogin;

public class SelfLogin implements UserLogin {
    @Override
    public void login() {

    }

    @Override
    public void onComplete(int i, int i1, Intent intent) {

    }
}
