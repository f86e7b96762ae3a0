/*
 * Checks whether a package is installed by asking PackageManager for its info; any exception, such
 * as NameNotFoundException, counts as not installed.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            // 抛出找不到的异常，说明该程序未安装
        }
        return packageInfo != null;
    }

}
