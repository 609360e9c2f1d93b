// Stand-in for Facebook's SDK: the callback that LoginManager drives with the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
