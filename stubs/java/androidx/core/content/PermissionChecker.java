/*
 * Stand-in for androidx.core's PermissionChecker: the framework's answer for this process.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
