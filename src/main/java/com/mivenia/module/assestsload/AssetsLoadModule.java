package com.mivenia.module.assestsload;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import java.io.File;
import java.io.FileFilter;

public class AssetsLoadModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "AssetsLoad";
    private ReactApplicationContext mReactContext;

    public AssetsLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 判断文件是否存在
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isFileExist(String filePath) {
        // Null or empty input returns false without touching the file system.
        if(filePath == null || filePath.isEmpty()){
            Log.e("isFileExist:","filePath路径错误");
            return false;
        }
        File file =  new File(filePath.replace("file://",""));
        return file.exists();
    }

    /**
     * 分扫描bundle里是否有多分辨率图片
     */
    @ReactMethod
    public void searchDrawableFile(String bundleFilePath, final Callback callback) {
        // The callback still fires with an empty array, so the JavaScript side gets a reply on bad
        // input.
        if(bundleFilePath == null || bundleFilePath.isEmpty()){
            Log.e("searchDrawableFile:","jsBundleFilePath路径错误");
            callback.invoke(Arguments.createArray());
            return;
        }

        WritableArray resultArray = Arguments.createArray();

        File bundleFile = new File(bundleFilePath);
        File parentFile = bundleFile.getParentFile();//获取父目录


        if (parentFile.isDirectory()) {
            // 筛选所有drawableXxxx文件夹
            File[] drawableDirs = parentFile.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    if (pathname == null) {
                        return false;
                    }
                    String name = pathname.getName();
                    if (name == null) {
                        return false;
                    }
                    // Keeps only directories whose names start with drawable, such as
                    // drawable-mdpi; plain files with that prefix are rejected.
                    if (name.startsWith("drawable") && pathname.isDirectory()) {
                        return true;
                    }
                    return false;
                }

            });
            if (drawableDirs != null) {
                for (File dir : drawableDirs) {
                    String dirAbsolutePath = dir.getAbsolutePath();
                    String[] files = dir.list();
                    for (String fileName : files) {

                        String resultPath = "file://"+dirAbsolutePath + File.separator + fileName;

                        resultArray.pushString(resultPath);
                    }
                }
            }
        }
        callback.invoke(resultArray);
    }

}
