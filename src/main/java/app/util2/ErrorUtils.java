/*
 * Maps network exceptions to ApiResult codes and localized messages, and reports whether an active
 * network connection exists.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jdpaysdk.author.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;

import api.ApiResult;

public class ErrorUtils {

    public static ApiResult toApiResult(Context context, Exception e) {
        ApiResult apiResult = new ApiResult();
        // ConnectException is a subclass of SocketException, so it is excluded here to reach its
        // own branch. Both must come before the IOException branch, which would otherwise catch
        // them.
        if (e instanceof SocketException && !(e instanceof ConnectException)) {
            apiResult.setMessage(context.getString(R.string.net_error));
            apiResult.setCode("1002");
        } else if (e instanceof ConnectException) {
            apiResult.setMessage(context.getString(R.string.net_connect_timeout));
            apiResult.setCode("1001");
        } else if (e instanceof IOException) {
            apiResult.setMessage(context.getString(R.string.net_fatal_error));
            apiResult.setCode("1000");
        }
        // Exceptions other than IOExceptions leave the ApiResult with no code or message set by
        // this method.
        return apiResult;
    }

    /**
     * 检测网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        if (manager != null) {
            // False when there is no active network or it is not in the CONNECTED state.
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            return activeInfo != null && activeInfo.isConnected() && activeInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }

}
