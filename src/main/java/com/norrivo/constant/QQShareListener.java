/*
 * Handles Tencent share callbacks by showing one fixed toast per outcome (success, error or
 * cancel) without reading the result or error details.
 */
package com.norrivo.constant;

import com.norrivo.utils.ToastHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShareListener implements IUiListener {
    
    @Override
    public void onComplete(Object o) {
        ToastHelper.show("分享成功");
    }
    
    @Override
    public void onError(UiError uiError) {
        ToastHelper.show("分享失败，请稍后再试");
    }
    
    @Override
    public void onCancel() {
        ToastHelper.show("取消分享");
    }
}
