/*
 * Installs one process-wide handler for uncaught exceptions. `init` must run first, because it
 * stores the context and the previous default handler. On a crash, `handleException` shows a toast
 * on a new looper thread and gathers package and `Build` values into the shared `deviceInfo` map.
 * It then writes that map plus the stack traces to a timestamped log on external storage and
 * clears the reader cache. After that the crashing thread waits three seconds and the
 * application's `onTerminate` is called.
 */
package com.pelvetor.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException捕获类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {


    /**
     * Created eagerly, so every caller of `getInstance` shares one context and one device map.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;

    /**
     * The handler that was installed before `init`; it takes the crash only when `handleException`
     * declines it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;


    /**
     * Filled by `collectDeviceInfo` and read by `writeCrashLog`, so collecting must happen first;
     * a repeated key replaces its old value.
     */
    private Map<String, String> deviceInfo = new HashMap<>();  //设备信息集合
    /**
     * The pattern uses only dashes, so the stamp contains no colons or spaces and can go straight
     * into a file name.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }


    public void init(Context context) {
        this.context = context;
        // The previous default is saved before this object replaces it, so `uncaughtException` can
        // still fall back to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // `handleException` returns false only for a null throwable; delegation happens only then
        // and only if a previous handler was saved.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The three-second pause lets the toast thread show its message before the
                // application is terminated.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.error("CrashHandler", "error: " + e);
            }
            Logger.log("~crashException~");
            DocinApplication.getInstance().onTerminate();
        }

    }


    /**
     * 自定义错误处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        //打印错误信息
        ex.printStackTrace();
        //弹窗提示
        new Thread() {
            @Override
            public void run() {
                // The new thread has no looper, and a toast needs one; `loop()` keeps the thread
                // running so the toast can be shown.
                Looper.prepare();
                Toast toast = Toast.makeText(context, "很抱歉,程序出现异常,即将退出!", Toast.LENGTH_LONG);
                if (toast instanceof Toast) {
                    VdsAgent.showToast(toast);
                } else {
                    toast.show();
                }
                Looper.loop();
            }
        }.start();
        //收集设备信息
        collectDeviceInfo(context);
        //保存日志报告文件
        writeCrashLog(ex);

        clearReaderCache();
        return true;
    }


    //清理阅读器
    private void clearReaderCache() {
        DocinApplication.getInstance().clearMMbookreader();
    }

    /**
    * 收集机器信息
    */
    public void collectDeviceInfo(Context ctx) {
       try {
           PackageManager pm = ctx.getPackageManager();
           PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
           if (pi != null) {
               // A null version name is stored as the text "null"; the integer version code
               // becomes a string.
               String versionName = pi.versionName == null ? "null" : pi.versionName;
               String versionCode = pi.versionCode + "";
               deviceInfo.put("versionName", versionName);
               deviceInfo.put("versionCode", versionCode);
           }
       } catch (PackageManager.NameNotFoundException e) {
           Logger.error("CrashHandler", "an error occured when collect package info, " + e);
       }

       // Reads every static field of `Build` by reflection, keyed by field name. If reading one
       // field or calling its `toString` throws, the error is logged and the loop moves on to the
       // next field.
       Field[] fields = Build.class.getDeclaredFields();
       for (Field field : fields) {
           try {
               field.setAccessible(true);
               deviceInfo.put(field.getName(), field.get(null).toString());
               Log.d("CrashHandler", field.getName() + " : " + field.get(null));  //调试cat是否正确
           } catch (Exception e) {
               Logger.error("CrashHandler", "an error occured when collect crash info, " + e);
           }
       }
    }

    /**
     * 日志写入文件
     */
    private String writeCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // The report starts with one key=value line per entry, in hash-map order, followed by the
        // traces.
        for (Map.Entry<String, String> stringStringEntry : deviceInfo.entrySet()) {
            sb.append(stringStringEntry.getKey() + "=" + stringStringEntry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable throwable = ex.getCause();

        // 迭代栈队列把所有的异常信息写入writer中
        while (throwable != null) {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Gives names like crash-<stamp>-<millis>.log; the milliseconds tell apart two crashes
            // in the same second.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            // If external storage is not mounted, nothing is written, yet the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getPath() + "/Docin/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            return fileName;
        } catch (Exception e) {
            Logger.error("CrashHandler", "an error occured while writing file..., " + e);
        }
        // Reached only when creating, writing or closing the file throws.
        return null;
    }
}
