/*
 * Contract for a login method: start it, then forward the activity result to it.
 */
package com.galvivel.galvivel.view.module_startup.lnterface;

import android.content.Intent;

public interface UserLogin {

    void login();

    void onComplete(int requestCode, int resultCode, Intent data);
}
