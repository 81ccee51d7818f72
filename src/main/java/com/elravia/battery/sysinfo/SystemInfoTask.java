/*
 * Collects a device id, a device info string and a text dump of CPU frequency settings,
 * Base64-encodes each, and posts them as one form-style body to the URL in the static serverUrl.
 * The reply text goes to the optional UpdateListener. setServerUrl has to be called before run(),
 * since post sends nothing while the URL is empty. When both id and info are empty, the id falls
 * back to a "deviceId" value kept in the default SharedPreferences, seeded from ANDROID_ID or a
 * random UUID. An exception in run() is logged and the callback is not called.
 */
package com.elravia.battery.sysinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.lib.codec.Base64Utils;
import com.lib.info.DeviceInfo;
import com.lib.info.UpdateListener;
import com.lib.util.StringUtils;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.control.OutputParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * post device info to server
 */
public final class SystemInfoTask implements Runnable {
    private final String tag = "SystemInfoRunnable";

    /**
     * Public and static, so one URL is shared by all instances; while it stays "", post returns ""
     * without connecting.
     */
    public static String serverUrl = "";

    private final String cpuinfoMaxFreqKey = "cpuinfo_max_freq";
    private final String cpuinfoMinFreqKey = "cpuinfo_min_freq";
    private final String scalingAvailableFrequenciesKey = "scaling_available_frequencies";
    private final String scalingAvailableGovernorsKey = "scaling_available_governors";
    private final String scalingDriverKey = "scaling_driver";
    private final String scalingGovernorKey = "scaling_governor";
    private final String scalingMaxFreqKey = "scaling_max_freq";
    private final String scalingMinFreqKey = "scaling_min_freq";
    private final String scheduleKey = "schedule";
    /**
     * Parameter names used in the request body built by run().
     */
    private String idKey = "id";
    private String infoKey = "info";
    private String dataKey = "data";

    /**
     * Supplies the id through its instance getId() and the info through the static
     * DeviceInfo.getInfo().
     */
    private DeviceInfo infoProvider; // SystemInfo-informer
    private UpdateListener callback; // callback to application
    private Context context; // owner

    /**
     * The context is kept for run(), which uses it for preferences and the content resolver.
     */
    public SystemInfoTask(Context context) {
        // constructor
        this.context = context;
        this.infoProvider = new DeviceInfo(this.context);
    }

    // send data to server
    private static String post(final String url, final String data) {
        // Returns "" without connecting when either argument is empty. Otherwise each reply line
        // is appended with "\n", so a reply of "ok" comes back as "ok\n". On an exception it logs
        // it and returns whatever text was read so far, possibly "".
        if (StringUtils.isEmpty(data) || StringUtils.isEmpty(url))
            return "";
        OutputStream os = null;
        BufferedReader br = null;
        InputStream in = null;
        StringBuffer sb = new StringBuffer();
        try {
            URL address = new URL(url);
            URLConnection urlconn = address.openConnection();
            urlconn.setRequestProperty("User-Agent", "Mozilla/4.0");
            urlconn.setConnectTimeout(60000);
            urlconn.setReadTimeout(60000);
            urlconn.setDoOutput(true);
            // getOutputStream opens the connection implicitly, so no separate connect() call is
            // made.
            os = urlconn.getOutputStream();
            byte[] b = data.getBytes("UTF-8");
            os.write(b, 0, b.length);
            in = urlconn.getInputStream();
            br = new java.io.BufferedReader(new java.io.InputStreamReader(
                    in, "UTF-8"));
            String s = br.readLine();
            while (s != null) {
                sb.append(s);
                sb.append("\n");
                s = br.readLine();
            }
        } catch (Exception e) {
            Log.e("SystemInfoRunnable", "Exception", e);
        } finally {
            try {
                if (os != null)
                    os.close();
                if (br != null)
                    br.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Each numeric value is wrapped in its own try, so a failure records "0" for that key instead
     * of dropping the rest. The four string values are added unguarded, so an exception there
     * propagates to run().
     */
    private static List collectCpuParams() {
        List cpuinfo = new ArrayList();
        try {
            cpuinfo.add(new BasicNameValuePair("cpuinfo_max_freq",
                    String.valueOf(BatteryExec.getInstance()
                            .getLastCpuinfoMaxFreq())));
        } catch (Exception e) {
            cpuinfo.add(new BasicNameValuePair("cpuinfo_max_freq", "0"));
        }
        try {
            cpuinfo.add(new BasicNameValuePair("cpuinfo_min_freq",
                    String.valueOf(BatteryExec.getInstance()
                            .getLastCpuinfoMinFreq())));
        } catch (Exception e) {
            cpuinfo.add(new BasicNameValuePair("cpuinfo_min_freq", "0"));
        }
        cpuinfo.add(new BasicNameValuePair("scaling_available_frequencies",
                BatteryExec.getInstance()
                        .getLastScalingAvailableFrequencies()));
        cpuinfo.add(new BasicNameValuePair("scaling_available_governors",
                BatteryExec.getInstance().getLastScalingAvailableGovernors()));
        cpuinfo.add(new BasicNameValuePair("scaling_driver",
                BatteryExec.getInstance().getLastScalingDriver()));
        cpuinfo.add(new BasicNameValuePair("scaling_governor",
                BatteryExec.getInstance().getLastScalingGovernor()));
        try {
            cpuinfo.add(new BasicNameValuePair("scaling_max_freq",
                    String.valueOf(BatteryExec.getInstance()
                            .getLastScalingMaxFreq())));
        } catch (Exception e) {
            cpuinfo.add(new BasicNameValuePair("scaling_max_freq", "0"));
        }
        try {
            cpuinfo.add(new BasicNameValuePair("scaling_min_freq",
                    String.valueOf(BatteryExec.getInstance()
                            .getLastScalingMinFreq())));
        } catch (Exception e) {
            cpuinfo.add(new BasicNameValuePair("scaling_min_freq", "0"));
        }
        // The scheduler pair is added only when this file exists and its read yields a non-empty
        // string.
        File file = new File("/sys/block/mmcblk0/queue/scheduler");
        if (file.exists()) {
            String[] scheduler = new String[1];
            // readProcFile fills index 0 of the one-element array as an output parameter.
            BatteryExec.readProcFile("/sys/block/mmcblk0/queue/scheduler",
                    OutputParser.STRING_FLAGS, scheduler, null, null);
            if (!StringUtils.isEmpty(scheduler[0]))
                cpuinfo.add(new BasicNameValuePair("schedule", scheduler[0]));
        }
        return cpuinfo;
    }

    private static String buildCpuInfoPayload() {
        // Runs before the pairs are collected, so every getLast* value is read after this update.
        BatteryExec.getInstance().cpufreqUpdateAll();
        StringBuffer stringbuffer = new StringBuffer();
        List cpuinfo = collectCpuParams();
        if (cpuinfo != null) {
            // Each pair becomes one "name:value\n" line, for example "scaling_driver:acpi\n"; a
            // null value is written as the text "null" by StringBuffer.append.
            for (Iterator iterator = cpuinfo.iterator(); iterator.hasNext(); ) {
                NameValuePair pair = (NameValuePair) iterator.next();
                stringbuffer.append(pair.getName()).append(":")
                        .append(pair.getValue()).append("\n");
            }
        }
        return stringbuffer.toString();
    }

    public final void setCallback(UpdateListener callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        StringBuffer postParameters = new StringBuffer();

        try {
            String id = this.infoProvider.getId();
            // Null id and info are turned into "" so the emptiness test and getBytes() below never
            // see null.
            if (id == null) {
                id = "";
            }
            String info = DeviceInfo.getInfo();
            if (info == null) {
                info = "";
            }
            // The fallback runs only when both are empty; if just one is empty, the empty id or
            // info is sent as it is.
            if (StringUtils.isEmpty(info) && StringUtils.isEmpty(id)) {
                SharedPreferences df = PreferenceManager
                        .getDefaultSharedPreferences(context);
                String deviceId = df.getString("deviceId", "");
                // A stored deviceId is reused across runs; a new one is made only while none is
                // stored.
                if (StringUtils.isEmpty(deviceId)) {
                    String storedId = deviceId;
                    try {
                        deviceId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // Many devices share this faulty ANDROID_ID, so it is replaced by a random
                        // UUID to keep them apart.
                        if ("9774d56d682e549c".equals(deviceId))
                            deviceId = UUID.randomUUID().toString();
                    } catch (Exception e) {
                        // On failure the stored value, empty here, is restored, so the UUID
                        // fallback below takes over.
                        deviceId = storedId;
                    }
                    // After this check deviceId is never empty, whether it came from ANDROID_ID or
                    // a random UUID.
                    if (StringUtils.isEmpty(deviceId))
                        deviceId = UUID.randomUUID().toString();
                    SharedPreferences.Editor edit = df.edit();
                    edit.putString("deviceId", deviceId);
                    // commit() writes synchronously, so the next run finds the stored id.
                    edit.commit();
                }
                id = deviceId;
            }

            // The body has the form "id=<b64>&info=<b64>&data=<b64>", from the null-normalized id
            // (the stored deviceId when both were empty) and info. getBytes() with no argument
            // uses the platform default charset.
            postParameters.append(this.idKey).append("=")
                    .append(Base64Utils.encode(id.getBytes()))
                    .append("&");
            postParameters.append(this.infoKey).append("=")
                    .append(Base64Utils.encode(info.getBytes()))
                    .append("&");
            postParameters.append(this.dataKey).append("=")
                    .append(Base64Utils.encode(buildCpuInfoPayload().getBytes()));
            // serverUrl is read at send time, so a setServerUrl call made after construction still
            // applies.
            String result = post(serverUrl, postParameters.toString());
            // The callback gets the reply text with false, and also gets "" when post sent nothing
            // or failed before reading.
            if (callback != null)
                callback.onResponse(result, false);

        } catch (Exception e) {
            // An exception here means post was never reached or its result was not delivered, so
            // the callback is not called.
            e.printStackTrace();
            Log.e(this.tag, "Exception", e);
        }
    }
}
