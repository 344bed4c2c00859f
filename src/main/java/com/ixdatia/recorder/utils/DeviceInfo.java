/*
 * Static helpers report the device model and brand from Build, and a CPU name read from
 * /proc/cpuinfo.
 */
package com.ixdatia.recorder.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns what follows its first colon and the
     * whitespace after it, e.g. "Processor\t: AArch64 rev 4" gives "AArch64 rev 4"; an open or
     * read failure is printed and yields null.
     */
    public static String getCpuModel() {
            String cpuinfo = null;
            BufferedReader input = null;
            try {
                FileReader fstream = new FileReader("/proc/cpuinfo");
                input = new BufferedReader(fstream);
                cpuinfo = input.readLine();

                String[] data = cpuinfo.split(":\\s+", 2);
                for (int i = 0; i< data.length; i++) {

                }

                return data[1];
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        // Closing in finally releases the file handle whether parsing returned or
                        // failed.
                        input.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            return null;
    }
}
