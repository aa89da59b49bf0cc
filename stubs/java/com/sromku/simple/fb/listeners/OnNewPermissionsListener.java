// Stand-in for Simple-Facebook's OnNewPermissionsListener (old API).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnNewPermissionsListener {
    void onSuccess(String accessToken);
    void onFail(String reason);
    void onException(Throwable throwable);
    void onThinking();
    void onNotAcceptingPermissions(Permission.Type type);
}
