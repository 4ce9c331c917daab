// Stand-in for the QQ SDK (not served by any registry): only what the app calls.
package com.tencent.tauth;

/** Receives the outcome of a QQ call: done, failed or cancelled by the user. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
