/*
 * Runs a four-packet ping to a host on a background thread at the JavaScript side's request. It
 * calls back with the host, the average round-trip time in milliseconds and the resolved IP.
 * diagnosis sets a shared running flag and starts a thread whose MyThread runnable calls
 * onDiagnosis, while stop clears that flag. Once the ping is launched, onDiagnosis blocks on the
 * process, checks the flag, parses standard ping output, and its finally invokes the callback with
 * three strings.
 */
package com.mivenia.module.diagnosis;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkDiagnosisModule extends ReactContextBaseJavaModule {
    /**
     * One flag is shared by all runs: each diagnosis call sets it, stop clears it, and any ping in
     * flight sees the latest value when it finishes.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private Context context;

    public NetworkDiagnosisModule(ReactApplicationContext context) {
        super(context);

        this.context = context;
    }

    @Override
    public String getName() {
        return "NetworkDiagnosisModule";
    }

    @ReactMethod
    public void diagnosis(String url, final Callback resultCallback) {
        if (url == null || url.length() == 0) {
            return;
        }
        // Setting the flag here re-enables runs after an earlier stop.
        running.set(true);

        MyThread runnable = new MyThread(url, resultCallback);
        (new Thread(runnable)).start();
    }

    // 停止检测
    @ReactMethod
    public void stop() {
        running.set(false);
    }

    class MyThread implements Runnable {
        private String url;
        private Callback resultCallback;

        public MyThread(String url, Callback resultCallback) {
            this.url = url;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run() {
            if (url == null || url.length() <= 0) {
                return;
            }
            onDiagnosis(url, this.resultCallback);
        }
    }

    private void onDiagnosis(String url, Callback resultCallback) {
        String result = "解析失败";
        String ip = "";
        // 平均延迟（不带单位）
        String delay = new String();

        // A leading hyphen would make ping read the host as an option, so the failure text is
        // returned without running it.
        if (url.startsWith("-")) {
            // 主机名不能以"-"开头
            resultCallback.invoke(url, result, ip);

            return;
        }

        try {
            Runtime runtime = Runtime.getRuntime();
            Process p = runtime.exec(new String[]{"/system/bin/ping", "-n", "-c", "4", url});
            Log.i("NetworkDiagnosis","开始Ping...." + url);
            // waitFor blocks only this background thread until all four pings end.
            int status = p.waitFor();
            if (!running.get()) {
                // After stop, the finally still invokes the callback, with an empty result and an
                // empty ip.
                result = delay;

                return;
            }

            if (status == 0) {
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null;
                ip = "";
                // The PING header line holds the resolved address inside its first parentheses,
                // and the summary line holds the average.
                while ((line = in.readLine()) != null) {
                    if (line.contains("avg")) {
                        // For a summary line like "rtt min/avg/max/mdev =
                        // 10.123/20.456/30.789/1.234 ms", the first slash at or past index 20 is
                        // at 29 and the next dot at 32. substring(30, 36) then gives "20.456", the
                        // average to three decimals.
                        int i = line.indexOf("/", 20);
                        int j = line.indexOf(".", i);
                        delay = line.substring(i + 1, j + 4);
                    } else if (line.contains("PING")) {
                        //找到了ip地址
                        ip = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
                    }
                }
                if(!delay.equals("")){
                    result = delay + "ms";
                }
                Log.i("NetworkDiagnosis", "Ping结果为..." + url + " ,delay:" + result + ", ip:" + ip);
            } else {
                Log.i("NetworkDiagnosis", "Ping失败：" + url + "");

                result = "解析失败";
            }
        } catch (Exception e) {
            // An exception keeps whatever average had been parsed, usually empty, as the result.
            result = delay;
            e.printStackTrace();
        } finally {
            resultCallback.invoke(url, result, ip);
        }
    }
}
