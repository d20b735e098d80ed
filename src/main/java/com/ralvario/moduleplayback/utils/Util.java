/*
 * Static playback helpers with no shared state. They format a millisecond duration and a network
 * speed as text, drop presentation beans whose id has already been seen, read a UTF-8 file into
 * one string, and turn a timestamp embedded in a file name into UTC epoch milliseconds.
 */
package com.ralvario.moduleplayback.utils;

import com.ralvario.moduleplayback.mvp.m.PresentationModel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Util {
    /**
     * 导课时长格式化
     */
    public static String generateTime(long time) {
        // Milliseconds are truncated to whole seconds; e.g. 3725000 becomes 3725 s, which prints
        // as 01:02:05, while 65000 prints as 00:01:05 because the hours field is fixed at "00"
        // below one hour.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ?
                String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                String.format("00:%02d:%02d", minutes, seconds);
    }

    /**
     * 网速格式化
     */
    public static String getFormatSize(int fileS) {
        String fileSizeString = "";
        // Below 1024 the value is printed as is with "Kb/s". From 1024 up to 1048575 it is divided
        // by 1024 with truncation, e.g. 2560 gives "2KB/s", and values up to 1024^3 give "MB/s". A
        // negative value, or one of 1024^3 or more, returns the empty string.
        if (fileS >= 0 && fileS < 1024) {
            fileSizeString = fileS + "Kb/s";
        } else if (fileS >= 1024 && fileS < (1024 * 1024)) {
            fileSizeString = Long.toString(fileS / 1024) + "KB/s";
        } else if (fileS >= (1024 * 1024) && fileS < (1024 * 1024 * 1024)) {
            fileSizeString = Long.toString(fileS / (1024 * 1024)) + "MB/s";
        }
        return fileSizeString;
    }

    /**
     * 过滤重复对象
     */
    public static List removeDuplicatePres(List<PresentationModel.DataBean.PresentationsBean> beans) {
        // Keeps the first bean for each presentationId in input order, comparing each candidate
        // against every bean kept so far with equals. An empty input gives an empty list.
        List tmpList = new ArrayList();
        for (int i = 0; i < beans.size(); i++) {
            boolean isDuplicate = false;
            for (int j = 0; j < tmpList.size(); j++) {
                if (((PresentationModel.DataBean.PresentationsBean) tmpList.get(j)).getPresentationId().equals(beans.get(i).getPresentationId())) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                tmpList.add(beans.get(i));
            }
        }
        return tmpList;
    }

    /**
     * 读取本地文件
     */
    public static String readSaveFile(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder("");
            String readString = "";
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            while ((readString = br.readLine()) != null) {
                sb.append(readString);
            }
            br.close();
            isr.close();
            fis.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param filename 文件名
     * @return 毫秒级开始时间
     */
    public static long getStartMillSecond(String filename, String suffix) {
        // Takes the text between the last "_" and the last suffix, which must start with a
        // yyyyMMddHHmmssSSS stamp; e.g. "a_20200101083000123.mp4" -> 2020-01-01 08:30:00.123 UTC.
        filename = filename.substring(filename.lastIndexOf("_") + 1, filename.lastIndexOf(suffix));
        //split
        int year = Integer.parseInt(filename.substring(0, 4));
        int month = Integer.parseInt(filename.substring(4, 6));
        int day = Integer.parseInt(filename.substring(6, 8));
        int hour = Integer.parseInt(filename.substring(8, 10));
        int min = Integer.parseInt(filename.substring(10, 12));
        int secs = Integer.parseInt(filename.substring(12, 14));
        int msecs = Integer.parseInt(filename.substring(14, 17));
        // A UTC calendar makes the result independent of the device's time zone.
        Calendar st = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months are zero-based, hence month - 1.
        st.set(year, month - 1, day, hour, min, secs);
        st.set(Calendar.MILLISECOND, msecs);
        return st.getTimeInMillis();
    }

}
