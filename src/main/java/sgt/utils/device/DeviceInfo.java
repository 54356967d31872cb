/*
 * Gathers device facts for diagnostics: memory from /proc/meminfo and ActivityManager, storage
 * from StatFs on the data directory, and the CPU model from /proc/cpuinfo. getPhoneInfo joins
 * these with the string fields into one colon-separated line and passes it to RemoteLogger.info.
 * One lazily created instance is shared, while the Context it uses is a static that is set apart
 * from it.
 */
package sgt.utils.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The static context must be set through setContext before any method that reads memory or formats
 * sizes, since they dereference it.
 */
public class DeviceInfo {
  private static Context context = null;
  private static DeviceInfo instance = null;
  private String phoneInfo = null;
  private String brand = null;
  private String model = null;
  private String board = null;
  private String hardware = null;
  private String serial = null;
  private String androidVersion = null;
  private int sdkLevel = -1;

  /**
   * Holds the application context rather than the one passed in, so an Activity is not kept by
   * this static field.
   */
  public static void setContext(Context context) {
    DeviceInfo.context = context.getApplicationContext();
  }

  public static DeviceInfo getInstance() {
    if (instance == null) {
      instance = new DeviceInfo();
    }
    return instance;
  }
  

  /**
   * Reads only the first line, e.g. 'MemTotal: 3809280 kB', where fields[1] times 1024 gives
   * 3900702720 bytes; an IOException leaves 0.
   */
  public long getTotalMemory() {
    long total = 0;
    String path = "/proc/meminfo";
    try {
      FileReader fr = new FileReader(path);
      BufferedReader br = new BufferedReader(fr, 8192);
      String result = br.readLine();
      String[] fields = result.split("\\s+");
      for (int i = 0; i < fields.length; i++) {
        Log.i(result, fields[i] + "\t");
      }
      total = Integer.valueOf(fields[1]).intValue() * 1024L;
      br.close();
    } catch (IOException e) {
    }
    return total;
  }
  
  public long getAvailableMemory() {
    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
    if (am != null) {
      am.getMemoryInfo(mInfo);
    }
    // If the service is missing, availMem keeps its default of 0.
    return mInfo.availMem ;
  }

  /**
   * Rebuilds and stores the line on every call, rereading /proc and StatFs; byte counts go through
   * formatFileSize.
   */
  public String getPhoneInfo() {
    phoneInfo = brand + ":"
        + model + ":"
        + board + ":"
        + Formatter.formatFileSize(context, getTotalMemory()) + ":"
        + Formatter.formatFileSize(context, getAvailableMemory()) + ":"
        + hardware + ":"
        + serial + ":"
        + getCpuModel() + ":"
        + Formatter.formatFileSize(context, getTotalStorage()) + ":"
        + Formatter.formatFileSize(context, getAvailableStorage()) + ":"
        + getAndroidVersion() + ":"
        + getLargeMemoryClass() + "mb" + ":"
        + sdkLevel;
    RemoteLogger.info("getPhoneInfo " + phoneInfo);
    return phoneInfo;
  }
  

  public long getAvailableStorage() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath()) ;
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();

    // Both factors are long, so large partitions cannot overflow int.
    return (availableBlocks * blockSize) ;
  }
  
  public long getTotalStorage() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath()) ;
    long blockSize = stat.getBlockSize();
    long totalBlocks = stat.getBlockCount();

    return (totalBlocks * blockSize) ;
  }
  

  /**
   * Returns the value of the first line whose key, after trimming, turning spaces into underscores
   * and lowercasing, is model_name or hardware, so 'model name' and 'Hardware' both match. Runs of
   * whitespace in the value collapse to one space. With no match or on a read failure it returns
   * "can't get".
   */
  public String getCpuModel() {
    String cpuModel = "can't get";
    String path = "/proc/cpuinfo";
    try {
      FileReader fr = new FileReader(path);
      BufferedReader reader = new BufferedReader(fr, 8192);
      while (true) {
        String Line = reader.readLine();
        if (Line == null) {
          break;
        }
        String[] modelInfo = Line.split(":");
        // Lines without a colon, such as the blank lines between processor blocks, are skipped.
        if (modelInfo.length <= 1) {
          continue;
        }
        String key = modelInfo[0].trim().replace(" ","_").toLowerCase();
        if (key.equals("model_name") || key.equals("hardware")) {
          cpuModel = modelInfo[1].trim().replaceAll("\\s+", " ") ;
          break;
        }
      }
      reader.close();
      
    } catch (IOException e) {
      e.printStackTrace();
    }

    return cpuModel;
  }
  

  /**
   * Megabytes from ActivityManager, or 0 when the service is missing.
   */
  public int getLargeMemoryClass() {
    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    if (am != null) {
      return am.getLargeMemoryClass();
    }
    return 0;
  }
  
  public String getAndroidVersion() {
    return androidVersion;
  }
}
