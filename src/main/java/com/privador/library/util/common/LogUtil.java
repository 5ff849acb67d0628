/*
 * Builds log records for a logging sink named ClsLogManager and for the xlog disk file, and sends
 * debug-only output to Android logcat. Each record starts from baseSlsMap, which fills in type,
 * time, device, user and version fields. The caller's text is then added, mostly under
 * "otherData". The record goes to ClsLogManager's addLog and is written to disk as one JSON line
 * through writeToXLog. The d, e, iNotToFile and jpush methods only write to logcat, and only when
 * LibraryConfig.isDebug is set.
 */
package com.privador.library.util.common;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privador.library.LibraryConfig;
import com.privador.library.util.log.ClsLogManager;
import com.privador.library.util.log.XLogDiskManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LogUtil {

    private static final String TAG = "vLive";
    private static final String IM_TAG = "imTag";

    public static final String logFilePath = "/vLog/Sys";
    public static final String imFilePath = "/vLog/Im";

    public static String deviceId = "";
    public static String versionNum = "";

    /**
     * The whole forwarding call sits inside the debug check, so in release builds this overload
     * writes nothing at all, unlike i(tag, info).
     */
    public static void i(String info) {
        if (LibraryConfig.isDebug) {
            i(TAG, info);
        }
    }

    public static void iNotToFile(String info) {
        if (LibraryConfig.isDebug) {
            Log.i(TAG, info);
        }
    }

    public static void iNotToFile(String tag, String info) {
        if (LibraryConfig.isDebug) {
            Log.i(tag, info);
        }
    }


    /**
     * Logcat output depends on the debug flag, but the "action" record is sent and written to disk
     * in every build.
     */
    public static void i(String tag, String info) {
        if (LibraryConfig.isDebug) {
            Log.i(tag, info);
        }
        LinkedHashMap<String, String> map = LogUtil.baseSlsMap("action");
        // Tag and message are joined with an arrow, e.g. tag "Pay" and info "ok" give "Pay->ok".
        map.put("otherData", tag + "->" + info);

        ClsLogManager.Companion.getInstance().addLog(map);
        writeToXLog(map);
    }

    public static void d(String info) {
        if (LibraryConfig.isDebug) {
            Log.d(TAG, info);
        }
    }

    public static void d(String tag, String info) {
        if (LibraryConfig.isDebug) {
            Log.d(tag, info);
        }
    }

    public static void e(String info) {
        if (LibraryConfig.isDebug) {
            Log.e(TAG, info);
        }
    }

    public static void e(String tag, String info) {
        if (LibraryConfig.isDebug) {
            Log.e(tag, info);
        }
    }


////////////////////////////////////////sls log////////////////////////////////////////

    public static void http(String url, String params, String uuid, String resCode, String resValue, String resTime, String header) {
        HashMap<String, String> map = LogUtil.baseSlsMap("sys");
        map.put("apiUrl", url);
        map.put("apiRandom", uuid);
        // For URLs ending in "/pwd" the request parameters are left out of the record; every other
        // URL stores them under apiParam.
        if (!url.endsWith("/pwd")) {
            map.put("apiParam", params);
        }
        // An empty or null resValue marks this as the request record, with apiType "req" and the
        // header. Otherwise it is the response record, with status, body and timing.
        if (TextUtils.isEmpty(resValue)) {
            map.put("apiType", "req");
            map.put("header", header);
        } else {
            map.put("apiType", "res");
            map.put("apiHttpStatus", resCode);
            map.put("apiRespose", resValue);
            map.put("apiTimeMS", resTime);
        }

        ClsLogManager.Companion.getInstance().addLog(map);
        // The map is serialized once, and that string is used for both the disk write and the
        // debug logcat line. iNotToFile is used so the record is not written to the file a second
        // time.
        String logStr = JSON.toJSONString(map);
        writeToXLog(logStr);
        if (LibraryConfig.isDebug) {
            iNotToFile("httpTag", logStr);
        }
    }

    public static void chat(String info) {
        if (LibraryConfig.isDebug) {
            Log.i(IM_TAG, info);
        }
        LinkedHashMap<String, String> map = LogUtil.baseSlsMap("im");
        map.put("otherData", info);

        ClsLogManager.Companion.getInstance().addLog(map);
        writeToXLog(map);
    }

    public static void live(String info) {
        if (LibraryConfig.isDebug) {
            Log.i("liveTag", info);
        }
        LinkedHashMap<String, String> map = LogUtil.baseSlsMap("agora");
        map.put("otherData", info);

        ClsLogManager.Companion.getInstance().addLog(map);
        writeToXLog(map);
    }

    public static void jpush(String info) {
        if (LibraryConfig.isDebug) {
            Log.i("jpushTag", info);
        }
    }

    //记录奔溃日志
    public static void collapse(String error) {
        LinkedHashMap<String, String> map = LogUtil.baseSlsMap("error");
        map.put("otherData", error);

        ClsLogManager.Companion.getInstance().addLog(map);
        writeToXLog(map);
    }


    /**
     * Builds a readable description of the clicked view, such as
     * "android.widget.Button(btn_ok)(OK)", and logs it as an "onClickTag" record.
     */
    public static void click(View v) {
        String value = "";
        if (v != null) {
            try {
                // getResourceEntryName throws Resources.NotFoundException for a view with no
                // resource id. The catch then leaves value empty.
                String idValue = LibraryConfig.getContext().getResources().getResourceEntryName(v.getId());
                if (v instanceof TextView) {
                    value = v.getClass().getName() + "(" + idValue + ")" + "(" + ((TextView) v).getText() + ")";
                } else {
                    value = v.getClass().getName() + "(" + idValue + ")";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null view and a failed id lookup both leave value empty, so no record is produced for
        // them.
        if (!TextUtils.isEmpty(value)) {
            LinkedHashMap<String, String> map = LogUtil.baseSlsMap("onClickTag");
            map.put("otherData", value);

            ClsLogManager.Companion.getInstance().addLog(map);
            writeToXLog(map);
        }
    }


    public static void writeToXLog(LinkedHashMap<String, String> map) {
        // Both overloads append a newline, so each record takes exactly one line in the disk log.
        XLogDiskManager.Companion.getInstance().writeSys( JSON.toJSONString(map)+"\n");
    }


    public static void writeToXLog(String logStr) {
        XLogDiskManager.Companion.getInstance().writeSys( logStr+"\n");
    }


    /**
     * Because the map is a LinkedHashMap, the common fields appear in this order in the JSON,
     * ahead of the caller's fields. userId is "0" when no "id" has been stored.
     */
    public static LinkedHashMap<String, String> baseSlsMap(String logType) {
        LinkedHashMap<String, String> slsBean = new LinkedHashMap();
        slsBean.put("logType", logType);
        slsBean.put("timeLocal", DateUtil.getYMDHMSSSS(System.currentTimeMillis()));
        slsBean.put("deviceId", getDeviceId());
        slsBean.put("userId", String.valueOf(SharedPreUtils.getInstance().getLong("id",0)));
        slsBean.put("versionName", LibraryConfig.headerVersion);
        slsBean.put("versionNum",getVersionNum());
        slsBean.put("timeMS", String.valueOf(System.currentTimeMillis()));
        return slsBean;
    }


    public static String getDeviceId() {
        // The value is cached after the first non-empty read. While the stored device id is still
        // empty, every call reads the preferences again.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SharedPreUtils.getInstance().getString("deviceId");
        }
        return deviceId;
    }

    public static String getVersionNum() {
        // Cached in the same way as the device id. An empty version code is looked up again on
        // each call.
        if (TextUtils.isEmpty(versionNum)) {
            versionNum = CommonUtil.getVersionCode(LibraryConfig.getContext());
        }
        return versionNum;
    }
}
