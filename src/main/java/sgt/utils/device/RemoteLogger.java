/*
 * Writes tagged messages to the Android log, prefixed with the caller's file and line, and
 * separately queues chosen messages as JSON records for a log server. saveLog fills a static
 * queue. A single scheduled thread, started by the first getInstance call, drains that queue every
 * 10 seconds, POSTs the batch as a JSON array, and requeues it when the post fails or the reply
 * lacks the success text. The local log methods obey the instance's enabled flag and logLevel,
 * while queuing depends only on remoteLogLevel and serverUrl.
 */
package sgt.utils.device;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLogger {
  private static RemoteLogger instance;
  private static String serverUrl = "";
  /**
   * A record is queued only when its level number, 0 TRACE to 5 FATAL as in levelName, is at least
   * this value.
   */
  private static int remoteLogLevel = 6;
  private static CopyOnWriteArrayList<JSONObject> pendingLogs = new CopyOnWriteArrayList<JSONObject>();
  /**
   * A reply counts as accepted when its body contains this text anywhere.
   */
  private static String successResponse = "ok";
  
  private boolean enabled = false;
  /**
   * Lowest Android priority, from Log.VERBOSE to Log.ERROR, that the local log methods write.
   */
  public int logLevel = Log.VERBOSE;
  
  private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  
  private JSONObject lastLog = null;
  private Runnable uploadTask = new Runnable() {
    @Override
    public void run() {
      if(serverUrl == null || serverUrl.isEmpty()){
        return;
      }
      
      JSONArray logs = new JSONArray();
      // Takes records from the head until the queue is empty, so records added meanwhile join this
      // batch; an empty queue still posts "[]".
      while(!pendingLogs.isEmpty()){
        lastLog = pendingLogs.remove(0);
        logs.put(lastLog);
      }
      
      DefaultHttpClient httpClient = new DefaultHttpClient();
      try {
        HttpPost httpPost = new HttpPost(serverUrl + "/LogAPI/setlog");
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");
        StringEntity stringEntity = new StringEntity(logs.toString(), HTTP.UTF_8);
        httpPost.setEntity(stringEntity);
        
        ResponseHandler<String> handler = new BasicResponseHandler();
        // BasicResponseHandler throws HttpResponseException, an IOException, for status 300 and
        // above, so those replies are requeued too.
        String response = httpClient.execute(httpPost, handler);
        
        if(!response.contains(successResponse)){
          // Requeued records go to the tail, behind any queued during the post.
          requeue(logs);
        }
      } catch (MalformedURLException e) {
        // Each catch requeues the batch; an unchecked exception escaping run would end the
        // schedule, since scheduleWithFixedDelay suppresses later runs after one throws.
        e.printStackTrace();
        requeue(logs);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        requeue(logs);
      } catch (ProtocolException e) {
        e.printStackTrace();
        requeue(logs);
      } catch (IOException e) {
        e.printStackTrace();
        requeue(logs);
      } finally {
        // A new client is made on each run, so its connections are released here.
        httpClient.getConnectionManager().shutdown();
      }
    }
  };
  
  private RemoteLogger(){}
  
  private static void requeue(JSONArray logs){
    for(int i = 0; i < logs.length(); i++){
      JSONObject log = logs.optJSONObject(i);
      if(log != null){
        pendingLogs.add(log);
      }
    }
  }
  
  /**
   * Synchronized so the instance and its upload schedule are created once; the first upload runs
   * at once, and later ones start 10 seconds after the previous one ends.
   */
  public static synchronized RemoteLogger getInstance(){
    if(instance == null){
      instance = new RemoteLogger();
      instance.scheduler.scheduleWithFixedDelay(instance.uploadTask, 0, 10 * 1000, TimeUnit.MILLISECONDS);
    }
    return instance;
  }

  /**
   * Builds a record with Level, Layout, Msg and a LogDate in year/month/day 24-hour form in the
   * default locale, then queues it; before Jelly Bean, Msg is HTML-escaped first.
   */
  private static void saveLog(int level, String layoutComponent, String message, long ts){
    if(level >= remoteLogLevel && !serverUrl.isEmpty()){
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
      Date date = new Date(ts);
      
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Level", levelName(level));
        jsonObject.put("Layout", layoutComponent);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
          jsonObject.put("Msg", message);
        }else{
          jsonObject.put("Msg", HtmlEscaper.escape(message));
        }
        jsonObject.put("LogDate", dateFormat.format(date));
        pendingLogs.add(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public static void verbose(Object object){
    verbose("SGT.Debug", object);
  }
  public static void verbose(String tag, Object object){
    RemoteLogger instance = getInstance();
    // Local output only; nothing is queued for upload.
    if(instance.enabled && instance.logLevel <= Log.VERBOSE){
      String location = instance.getCallerLocation();
      if(location != null){
        Log.v(tag, location + " - " + object);
      }else{
        Log.v(tag, object.toString());
      }
    }
  }
  
  public static void debug(Object object){
    debug("SGT.Debug", object);
  }
  public static void debug(String tag, Object object){
    RemoteLogger instance = getInstance();
    if(instance.enabled && instance.logLevel <= Log.DEBUG){
      String location = instance.getCallerLocation();
      if(location != null){
        Log.d(tag, location + " - " + object);
      }else{
        Log.d(tag, object.toString());
      }
    }
  }
  /**
   * Logs through debug, then queues at level 1, DEBUG, whether or not local logging is enabled.
   */
  public static void debugAndSave(String tag, Object object){
    debug(tag, object);
    saveLog(1, tag, object.toString(), System.currentTimeMillis());
  }
  
  public static void info(Object object){
    info("SGT.Debug", object);
  }
  public static void info(String tag, Object object){
    RemoteLogger instance = getInstance();
    if(instance.enabled && instance.logLevel <= Log.INFO){
      String location = instance.getCallerLocation();
      if(location != null){
        Log.i(tag, location + " - " + object);
      }else{
        Log.i(tag, object.toString());
      }
    }
  }
  /**
   * Queues at level 2, INFO.
   */
  public static void infoAndSave(String tag, Object object){
    info(tag, object);
    saveLog(2, tag, object.toString(), System.currentTimeMillis());
  }
  
  public static void warn(Object object){
    warn("SGT.Debug", object);
  }
  public static void warn(String tag, Object object){
    RemoteLogger instance = getInstance();
    if(instance.enabled && instance.logLevel <= Log.WARN){
      String location = instance.getCallerLocation();
      if(location != null){
        Log.w(tag, location + " - " + object);
      }else{
        Log.w(tag, object.toString());
      }
    }
  }
  /**
   * Queues at level 3, WARN.
   */
  public static void warnAndSave(String tag, Object object){
    warn(tag, object);
    saveLog(3, tag, object.toString(), System.currentTimeMillis());
  }
  
  public static void error(Object object){
    error("SGT.Debug", object);
  }
  public static void error(String tag, Object object){
    RemoteLogger instance = getInstance();
    if(instance.enabled && instance.logLevel <= Log.ERROR){
      String location = instance.getCallerLocation();
      if(location != null){
        Log.e(tag, location + " - " + object);
      }else{
        Log.e(tag, object.toString());
      }
    }
  }
  /**
   * Queues at level 4, ERROR.
   */
  public static void errorAndSave(String tag, Object object){
    error(tag, object);
    saveLog(4, tag, object.toString(), System.currentTimeMillis());
  }
  
  /**
   * Returns the first frame that is not native and not from Thread or this class, normally the
   * code that called the log method, formatted like "[ main: Foo.java:42 ]" plus a newline;
   * returns null when no frame qualifies.
   */
  private String getCallerLocation(){
    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    if(stackTraceElements == null){
      return null;
    }
    
    for (StackTraceElement element : stackTraceElements) {  
      final String threadName = Thread.class.getName();  
      final String currentName = this.getClass().getName();  
      if(!element.isNativeMethod() && !element.getClassName().equals(threadName) && !element.getClassName().equals(currentName)){
          return "[ " + Thread.currentThread().getName() + ": " + element.getFileName() + ":" + element.getLineNumber() + " ]\n";
      }  
    }
    return null;
  }
  
  /**
   * Numbers outside 0 to 5 give an empty name.
   */
  private static String levelName(int level){
    switch(level){
      case 0:
        return "TRACE";
      case 1:
        return "DEBUG";
      case 2:
        return "INFO";
      case 3:
        return "WARN";
      case 4:
        return "ERROR";
      case 5:
        return "FATAL";
    }
    return "";
  }
}
