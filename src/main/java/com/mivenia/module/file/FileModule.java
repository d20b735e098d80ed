/*
 * Bridges file tasks to React Native JS: it totals the byte size of a directory tree, saves an
 * image fetched from a URL into the device gallery, and exposes a stored app language as a module
 * constant. The directory size is sent back as a device event, not as a return value. Image saving
 * runs as a chain: download and decode to a Bitmap, write it as a JPEG under the app's external
 * cache, insert that file into MediaStore, then ask the media scanner to index it. The only shared
 * state is the React context captured at construction.
 */
package com.mivenia.module.file;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FileModule extends ReactContextBaseJavaModule {
    /**
     * Used for the JS event emitter, shared preferences, the external cache dir, the content
     * resolver and media broadcasts.
     */
    private  ReactContext context;

    public FileModule(ReactApplicationContext reactContext){
        super(reactContext);
        context = reactContext;
    }


   // 获取目录大小,并传递给前端
    @ReactMethod
    public void coutPathSize(String path){
        // The result is the sum of file lengths in bytes, emitted as a decimal string on the
        // "android_get_file_size" event, so JS must already be listening. A path that is not a
        // readable directory yields "0".
        long cacheSize  = this.getFolderSize(new File(path));
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("android_get_file_size", String.valueOf(cacheSize));
    }

    /**
     * Download, decode and save all run inside this call. A failed download or undecodable data
     * gives a null Bitmap, so nothing is written and no toast appears.
     */
    @ReactMethod
    public void saveImage(String url){
        Bitmap bitmap = this.returnBitMap(url);
        if(bitmap != null){
            this.saveImageToGallery(bitmap);
        }
    }

    @Override
    public String getName() {
        // JS reaches this module under this name in NativeModules.
        return "filemodule";
    }

    // 获取应用语言 传递给前端
    @Override
    public Map<String, Object> getConstants() {
        // Reads key "appLanguage" from the private preferences file named "react-native", falling
        // back to an empty string when the key is unset.
        SharedPreferences sharedPreferences = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        String appLanguage = sharedPreferences.getString("appLanguage","");

        HashMap<String, Object> constants = new HashMap<>();
        constants.put("appLanguage", appLanguage);
        return constants;
    }

    /**
     * 递归求取目录大小
     */
    private long getFolderSize(File directory) {
        // Recurses into subdirectories and adds plain file lengths. For example, a.txt of 100
        // bytes plus sub/b of 50 bytes gives 150. If listFiles returns null, reading its length
        // throws, and the catch returns what was summed so far (0 at that level), while the parent
        // call keeps adding its other entries.
        long size = 0;

        try {
            File[] files = directory.listFiles();

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    size += getFolderSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    // 根据网络图片的地址保存为bitmap 用于保存到相册
    public Bitmap returnBitMap(String url) {
        // A malformed URL, an I/O failure, or data that BitmapFactory cannot decode all leave the
        // result null, and callers check for that.
        URL myFileUrl;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 保存图片到本地
    public void saveImageToGallery(Bitmap bmp) {
        // Named after the millisecond clock, so a reading of 1234 gives "1234.jpg". The final path
        // is <external cache>/<package name>/images/<name>.
        String fileName = System.currentTimeMillis() + ".jpg";
        // 生成路径
        String root = context.getExternalCacheDir().getPath();
        String dirName = context.getPackageName();
        File appDir = new File(root, dirName);
        String subdir = "images";
        File subdirFile = new File(appDir, subdir);
        File file;
        // mkdirs returns false when the directory already exists, so isDirectory lets an existing
        // folder pass. Only when both checks fail does the method toast and stop.
        if (subdirFile.mkdirs() || subdirFile.isDirectory()) {
            file = new File(subdirFile, fileName);
        } else {
            ToastUtils.showLong("无法保存图片");
            return;
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            // The image is written as a JPEG at quality 100. A failed write is only logged, and
            // the gallery insert below still runs on the same path.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Inserts the file written above into MediaStore under fileName. The toast reports the
            // outcome of this step only, not of the JPEG write.
            // insertImage answers null, not an exception, when the gallery refuses the image.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            ToastUtils.showLong(uri != null ? "已保存至相册" : "无法保存图片");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong("无法保存图片");
        }

        // 扫描文件夹更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, scans the saved file, and when the scan completes, broadcasts a
            // scan request carrying the Uri the scanner returned.
            MediaScannerConnection.scanFile(context,
                    new String[] { file.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            // Below KitKat, broadcasts MEDIA_MOUNTED for the images directory that holds the file.
            String relationDir = file.getParent();
            File fileRelationDir = new File(relationDir);
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(fileRelationDir.getAbsoluteFile())));
        }
    }

}
