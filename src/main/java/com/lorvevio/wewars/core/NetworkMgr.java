/*
 * Keeps one TCP connection to the game server and carries JSON requests and replies over it for
 * the rest of the app. Outgoing packets are encoded by ProtocolManager and queued to a send looper
 * thread, which writes each one to the SocketChannel behind a length prefix. A receive thread
 * reads a two-byte length header and then the body, and a receive looper decodes the body and
 * routes it by protocol number to a callback keyed by request serial, to the shared
 * ignoreCallback, or to a screen. The login methods connect to AppConfig.HOST and then call
 * enterServer on the returned ip and port; its completion releases loginSemaphore, which
 * sendWhenReady waits on. Call init before anything else, and markInitialized before the send
 * looper will write; httpRequest is a separate static HTTP helper.
 */
package com.lorvevio.wewars.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.fight.FriendPKActivity;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.other.MsgNoticeActivity;
import com.lorvevio.wewars.pvm.PopupReceiverInviteActivity;
import com.lorvevio.wewars.utlis.ByteConverter;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.ResHelper;
import com.lorvevio.wewars.utlis.UserData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that a Thread built on this object runs the receive loop in run();
 * connectToHost starts a new such thread for each connection.
 */
public class NetworkMgr implements Runnable {
   /**
    * Delay in milliseconds before a TimeoutTask fails a request that has had no reply: 30000 ms,
    * so 30 seconds.
    */
   private static final int REQUEST_TIMEOUT = 30000;
   /**
    * Delay in milliseconds between heartbeat packets; each heartbeat message schedules the next
    * one 30 seconds later.
    */
   private static final int HEARTBEAT_INTERVAL = 30000;
   /**
    * Set by init and used for intents, toasts and resources; several methods cast it to
    * BaseApplication to read pkid, so it must be that application object or those casts throw
    * ClassCastException.
    */
   private static Context context;
   private static final String TAG;
   private static ProtocolManager protocolManager;
   private static NetworkMgr instance;
   /**
    * Monitor for the double-checked creation in getInstance.
    */
   private static Object lock = new Object();
   /**
    * Handler on the send looper thread started by init; it is assigned on that thread once it
    * runs, and enqueuePacket posts every outgoing packet through it.
    */
   private Handler sendHandler;
   /**
    * One dialog shared by all requests that pass an Activity; it is created lazily and set back to
    * null by dismissLoading.
    */
   private ProgressDialog progressDialog;
   /**
    * Number of open requests that showed the dialog; it is changed only in runnables posted to the
    * main handler, and the dialog is dismissed when it falls back to 0.
    */
   private int progressCount = 0;
   private Handler receiveHandler;
   /**
    * Single shared callback for replies that carry no registered serial: the 12101–12199 push
    * range, and failures whose serial has no entry. Each setter call replaces the previous one.
    */
   private ICallback ignoreCallback;
   /**
    * Thread running run(); init creates it without starting it, so its first isAlive check in
    * connectToHost is false.
    */
   private Thread receiveThread;
   private SocketChannel channel;
   /**
    * Reused across reads of the two-byte length header; it must be cleared after each header so
    * the next read starts at position 0.
    */
   private ByteBuffer headerBuffer = ByteBuffer.allocateDirect(2);
   /**
    * One permit, taken in init and again at the start of each new login; enterServer releases it
    * when its request completes, and sendWhenReady blocks on it until then.
    */
   private Semaphore loginSemaphore;
   private boolean initialized = false;
   /**
    * One permit, taken in init and released by markInitialized; SendHandler acquires it while
    * initialized is false, so writes wait until the app marks itself ready.
    */
   private Semaphore readySemaphore;
   /**
    * Callbacks for requests that expect a reply, keyed by the decimal string of their serial;
    * whichever of the reply or the timeout removes an entry first is the only one to call it.
    */
   private final ConcurrentHashMap<String, ICallback> serialCallbacks;
   /**
    * Timer for each entry in serialCallbacks, under the same key, so it can be cancelled when the
    * reply arrives.
    */
   private final ConcurrentHashMap<String, TaskTimer> serialTimers;
   /**
    * Source of request serials; incrementAndGet makes the first serial 1 and stop resets it to 0,
    * so serial 0, which fire-and-forget packets use, never has a registered callback.
    */
   private AtomicLong serialCounter;
   /**
    * True once an enterServer request has completed; while it is true, sendWhenReady sends
    * directly instead of waiting on loginSemaphore.
    */
   private AtomicBoolean loginReady;
   /**
    * Loop flag for run(); stop clears it and connectToHost sets it again before starting a new
    * receive thread.
    */
   private boolean running;
   private Handler heartbeatHandler;
   private boolean heartbeatRunning;
   private String host;
   private int port;
   /**
    * Shared by connectToHost and SendHandler to limit automatic retries; a successful reconnect
    * sets it back to 0.
    */
   private int retryCount;
   /**
    * Handler on the main looper, used for all dialog and toast work started from background
    * threads.
    */
   private Handler mainHandler;

   /**
    * After this call SendHandler stops acquiring readySemaphore, because it only does so while
    * initialized is false; the release lets a write that is already blocked go ahead.
    */
   public void markInitialized() {
      this.initialized = true;
      this.readySemaphore.release();
   }

   /**
    * Private so instances come only from getInstance; running starts true and no channel exists
    * until connectToHost opens one.
    */
   private NetworkMgr() {
      protocolManager = ProtocolManager.getInstance();
      this.serialCallbacks = new ConcurrentHashMap<>();
      this.serialTimers = new ConcurrentHashMap<>();
      this.serialCounter = new AtomicLong();
      this.loginReady = new AtomicBoolean(false);
      this.running = true;
      this.retryCount = 0;
   }

   /**
    * Double-checked locking on lock so that threads calling at the same time still share one
    * instance.
    */
   public static NetworkMgr getInstance() {
      if(instance == null) {
         synchronized(lock) {
            if(instance == null) {
               instance = new NetworkMgr();
            }
         }
      }

      return instance;
   }

   /**
    * Must run once before any send. It starts one looper thread each for sending and receiving;
    * their handler fields are assigned on those threads, not before this method returns.
    */
   public void init(Context appContext) {
      context = appContext;
      mainHandler = new Handler(appContext.getMainLooper());
      protocolManager.load(appContext);
      (new Thread(new Runnable() {
         public void run() {
            Looper.prepare();
            NetworkMgr.this.sendHandler = new NetworkMgr.SendHandler();
            Looper.loop();
         }
      })).start();
      (new Thread(new Runnable() {
         public void run() {
            Looper.prepare();
            NetworkMgr.this.receiveHandler = new NetworkMgr.ReceiveHandler();
            Looper.loop();
         }
      })).start();
      // Built but not started, so connectToHost's wait on isAlive passes at once on the first
      // connection.
      this.receiveThread = new Thread(this);
      // Fair single-permit semaphore taken right away, so sendWhenReady callers block until the
      // first enterServer releases it.
      this.loginSemaphore = new Semaphore(1, true);

      try {
         this.loginSemaphore.acquire();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      // Taken right away for the same reason: SendHandler blocks on it until markInitialized
      // releases it.
      this.readySemaphore = new Semaphore(1, true);

      try {
         this.readySemaphore.acquire();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   /**
    * Tears down the current connection: it ends the heartbeat looper, closes the socket, stops the
    * receive loop and discards every pending request. Setting channel to null is what lets
    * reconnect start a new login later.
    */
   public void stop() {
      Log.d(TAG, "NetworkMgr stop");

      try {
         // The try also covers a heartbeatHandler that is still null, because startHeartbeat sets
         // heartbeatRunning before its thread assigns the handler.
         if(this.heartbeatRunning) {
            this.heartbeatHandler.getLooper().quit();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         // Closing the socket makes the receive thread's blocking read end, so run() returns and
         // connectToHost's wait on isAlive can finish.
         if (this.channel != null && this.channel.isOpen()) {
            this.channel.socket().shutdownInput();
            this.channel.socket().shutdownOutput();
            this.channel.socket().close();
            this.channel.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.running = false;
      this.channel = null;
      // Pending callbacks are dropped without being called, and their timers are cancelled. A task
      // that has not fired yet runs here and finds no callback.
      this.serialCallbacks.clear();
      for (TaskTimer taskTimer : this.serialTimers.values()) {
         if (taskTimer.task.cancel()) {
            taskTimer.task.run();
         }
         taskTimer.cancel();
      }
      // Reset so the next request gets serial 1 again.
      this.serialCounter.set(0L);
   }

   public boolean isDisconnected() {
      return this.channel == null || !this.channel.isConnected();
   }

   /**
    * Acts only when the channel is gone after stop, init has run and a uid is stored. On success
    * it restarts the heartbeat and clears retryCount. A non-null failed response means the server
    * answered and refused, so the login screen is shown; a null response is a connection failure
    * and nothing more happens.
    */
   public synchronized void reconnect() {
      if(this.channel == null && this.initialized && !UserData.getUid().equals("")) {
          autoLogin(new NetworkMgr.ICallback() {
            public void onCompleted(JSONObject response, boolean success) {
               if(success) {
                  NetworkMgr.this.startHeartbeat();
                   retryCount = 0;
               } else if(response != null) {
                   NetworkMgr.this.showLoginScreen();
               }

            }
         });
      }

   }

   public void quickLogin(final NetworkMgr.ICallback callback) {
      // If an earlier login finished, its permit was released, so take it back; later
      // sendWhenReady callers then wait for this login. If loginReady was false, the permit is
      // still held.
      if(this.loginReady.getAndSet(false)) {
         try {
             loginSemaphore.acquire();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      (new Thread(new Runnable() {
       @Override
       public void run() {
           if (!AppConfig.HOST.equals("")) {
               if (!NetworkMgr.this.connectToHost(AppConfig.HOST, AppConfig.PORT)) {
                   // A null response with false tells the caller that the connection, not the
                   // server, failed.
                   callback.onCompleted(null, false);
               } else {
                   try {
                       JSONObject request = new JSONObject();
                       request.put("device_id", DeviceTier.getDeviceId(context));
                       // The reply goes straight to the caller's callback; this path does not call
                       // enterServer, so it neither releases loginSemaphore nor sets loginReady.
                       NetworkMgr.this.sendRequestWithDialog(MessageCodes.MSG_10008, request, new ICallback() {
                           @Override
                           public void onCompleted(JSONObject response, boolean success) {
                               callback.onCompleted(response, success);
                           }
                       }, null);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           }
       }
      })).start();
   }

   /**
    * Two stages: the login request to AppConfig.HOST returns the user data and a game server
    * address, then enterServer connects there and its result goes to the caller.
    */
   public void login(final JSONObject request, final ICallback callback) {
      if(this.loginReady.getAndSet(false)) {
         try {
            this.loginSemaphore.acquire();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      (new Thread(new Runnable() {
         public void run() {
            if(!AppConfig.HOST.equals("")) {
               if(!NetworkMgr.this.connectToHost(AppConfig.HOST, AppConfig.PORT)) {
                  callback.onCompleted(null, false);
               } else {
                  NetworkMgr.this.sendRequestWithDialog(MessageCodes.MSG_10000, request, new NetworkMgr.ICallback() {
                     public void onCompleted(JSONObject response, boolean success) {
                        if(success) {
                           // The uid arrives as a number and is stored as its decimal string; the
                           // int form is passed on to enterServer.
                           int uidInt = response.optInt("uid");
                           String uid = String.valueOf(uidInt);
                           UserData.setUid(uid);
                           UserData.setTicket(response.optString("ticket"));
                           UserData.setUserName(response.optString("name"));
                           UserData.setFigure(response.optString("figure"));
                           UserData.setLoginType(response.optInt("source"));
                           // The IM login runs alongside; its outcome is only logged and does not
                           // hold back or change the callback.
                           OpenIMHelper.getInstance().cacheUserInfo(uid, UserData.getFigure(), UserData.getUserName(), UserData.getGender(), UserData.getBirthday());
                           OpenIMHelper.getInstance().registerProfileCallbacks();
                           OpenIMHelper.getInstance().login(uid, response.optString("ticket_chat"), new IWxCallback() {
                             @Override
                             public void onSuccess(Object... results) {
                                 Log.d(NetworkMgr.TAG, "IM 登录成功");
                             }

                             @Override
                             public void onProgress(int progress) {
                             }

                             @Override
                             public void onError(int code, String message) {
                                 Log.d(NetworkMgr.TAG, "IM 登录错误" + message);
                             }
                           });
                           // The callback is handed on, so the caller sees enterServer's result
                           // rather than this response.
                           NetworkMgr.this.enterServer(response.optString("ip"), response.optInt("port"), uidInt, response.optString("ticket"), callback);
                        } else {
                            callback.onCompleted(response, false);
                        }

                     }
                  }, null);
               }
            }

         }
      })).start();
   }

   /**
    * Same two-stage flow as login, but it uses the stored uid and device id in place of
    * credentials. Integer.parseInt throws NumberFormatException if the stored uid is not numeric;
    * reconnect only calls this when the uid is non-empty.
    */
   public void autoLogin(final NetworkMgr.ICallback callback) {
      if(this.loginReady.getAndSet(false)) {
         try {
            this.loginSemaphore.acquire();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      (new Thread(new Runnable() {
         public void run() {
            if(!AppConfig.HOST.equals("")) {
               if(!NetworkMgr.this.connectToHost(AppConfig.HOST, AppConfig.PORT)) {
                  callback.onCompleted(null, false);
               } else {
                  JSONObject request = new JSONObject();
                  final int uidInt = Integer.parseInt(UserData.getUid());

                  try {
                     request.put("uid", uidInt);
                     request.put("device_id", DeviceTier.getDeviceId(context));
                     NetworkMgr.this.sendRequestWithDialog(MessageCodes.MSG_10002, request, new NetworkMgr.ICallback() {
                        public void onCompleted(JSONObject response, boolean success) {
                           if(success) {
                              // Only the ticket is refreshed; name, figure and login type keep the
                              // values stored at the last full login.
                              UserData.setTicket(response.optString("ticket"));
                              String uid = UserData.getUid();
                              OpenIMHelper.getInstance().cacheUserInfo(uid, UserData.getFigure(), UserData.getUserName(), UserData.getGender(), UserData.getBirthday());
                              OpenIMHelper.getInstance().registerProfileCallbacks();
                              OpenIMHelper.getInstance().login(uid, response.optString("ticket_chat"), new IWxCallback() {
                                 @Override
                                 public void onSuccess(Object... results) {
                                     Log.d(NetworkMgr.TAG, "IM 自动登录成功");
                                 }

                                 @Override
                                 public void onProgress(int progress) {
                                 }

                                 @Override
                                 public void onError(int code, String message) {
                                     Log.d(NetworkMgr.TAG, "IM 自动登录错误:" + message + "[" + code + "]");
                                 }
                              });
                              NetworkMgr.this.enterServer(response.optString("ip"), response.optInt("port"), uidInt, response.optString("ticket"), callback);
                           } else {
                   callback.onCompleted(response, false);
                           }

                        }
                     }, null);
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
               }
            }

         }
      })).start();
   }

   /**
    * Starts a new looper thread on each call. The first heartbeat goes out at once, and each one
    * re-queues the next after HEARTBEAT_INTERVAL, until stop quits the looper.
    */
   public void startHeartbeat() {
      (new Thread(new Runnable() {
         public void run() {
             Looper.prepare();
             NetworkMgr.this.heartbeatHandler = new Handler() {
               public void handleMessage(Message message) {
                  NetworkMgr.this.sendHeartbeat();
                  heartbeatHandler.sendEmptyMessageDelayed(1, HEARTBEAT_INTERVAL);
               }
            };
             NetworkMgr.this.heartbeatHandler.sendEmptyMessage(1);
            Looper.loop();
         }
      })).start();
      this.heartbeatRunning = true;

   }

   /**
    * Sent with a null body and serial 0, so no callback or timer is registered and any reply finds
    * no callback.
    */
   private void sendHeartbeat() {
      Log.d(TAG, "发送心跳包");

      try {
          enqueuePacket(MessageCodes.MSG_10003, protocolManager.encode((JSONObject)null, MessageCodes.MSG_10003, 0L));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Opens a blocking connection to the given host and port. Any existing connection is stopped
    * first, and its pending requests are dropped. On failure with the network available it retries
    * while retryCount stays under 4: from 0, failures raise it to 1, 2 and 3 with a retry each,
    * and the fourth failure raises it to 4 and shows a toast, so four attempts in all. With no
    * network it fails without retrying or notice.
    */
   private boolean connectToHost(String hostName, int hostPort) {
      boolean connected = true;
      if(this.channel != null) {
         this.stop();
      }
      try {
         Log.d(TAG, "connectToHost=====>" + hostName + ":" + hostPort);
         // wait for the previous receive thread to finish
         while(this.receiveThread.isAlive()) {
         }
         this.channel = SocketChannel.open();
         InetSocketAddress address = new InetSocketAddress(hostName, hostPort);
         this.channel.connect(address);

         // Set before the new receive thread starts, because stop cleared it and run() would
         // otherwise exit at once.
         this.running = true;
         this.receiveThread = new Thread(this);
         this.receiveThread.start();
         // The address is recorded only after a successful connect.
         this.host = hostName;
         this.port = hostPort;
      } catch (Exception e) {
         Log.e(TAG, e.toString());
         this.stop();
         if(DeviceTier.isNetworkAvailable(context)) {
            ++this.retryCount;
            if(this.retryCount < 4) {
               return this.connectToHost(hostName, hostPort);
            }

            // Type 1 makes showNotice use a toast posted to the main thread, since this runs on a
            // background thread.
            this.showNotice(ResHelper.getInstance().getString(R.string.network_error), 1);
         }

         connected = false;
      }

      return connected;
   }

   /**
    * Second login stage: connectToHost replaces the first connection with one to the game server,
    * then sends the uid, ticket and language tag. The server's reply counts as success only when
    * its status field is 0; any other status reaches the callback as false, with the response
    * attached.
    */
   private void enterServer(String serverHost, int serverPort, int uid, String ticket, final NetworkMgr.ICallback callback) {
      // On connect failure it returns before the point where loginSemaphore is released and
      // loginReady is set.
      if(!this.connectToHost(serverHost, serverPort)) {
         callback.onCompleted(null, false);
         return;
      }
      JSONObject request = new JSONObject();

      try {
         request.put("uid", uid);
         request.put("ticket", ticket);
         request.put("lang", LocaleManager.getInstance().getLanguageTag());
         this.sendRequestWithDialog(MessageCodes.MSG_10001, request, new NetworkMgr.ICallback() {
            public void onCompleted(JSONObject response, boolean success) {
               if(success) {
                   Log.d(TAG, "enterServer status:" + response.optInt("status"));
                  if(response.optInt("status") != 0) {
                      callback.onCompleted(response, false);
                  } else {
                      callback.onCompleted(response, true);
                  }
               } else {
                   callback.onCompleted(response, false);
               }

               // Released after the callback whatever the result, so threads waiting in
               // sendWhenReady go ahead even after a refused login. loginReady then lets later
               // sends skip the semaphore.
               loginSemaphore.release();
               loginReady.set(true);
            }
         }, null);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Allocates the next serial and encodes it into the packet. With a callback, it registers the
    * callback and a 30-second TimeoutTask under that serial. With an Activity as well, it shows
    * the shared loading dialog and counts it. Without a callback the serial is still sent, but any
    * reply finds no entry.
    */
   public void sendRequestWithDialog(int protocol, JSONObject data, NetworkMgr.ICallback callback, final Activity activity) {
      long serial = this.serialCounter.incrementAndGet();
      if(callback != null) {
         String serialKey = String.valueOf(serial);
         this.serialCallbacks.put(serialKey, callback);
         NetworkMgr.TaskTimer timer;
         if(activity != null) {
            // Dialog work must run on the main thread. If showing throws, the exception is
            // swallowed before progressCount is raised, so the count stays in step with what was
            // shown.
            this.mainHandler.post(new Runnable() {
               public void run() {
                  try {
                     if(NetworkMgr.this.progressDialog == null) {
                        Resources resources = context.getResources();
                        NetworkMgr.this.progressDialog = ProgressDialog.show(activity, null, resources.getString(R.string.app_loading));
                     } else {
                        NetworkMgr.this.progressDialog.show();
                     }

                     ++NetworkMgr.this.progressCount;
                  } catch (Exception e) {
                     ;
                  }

               }
            });
            // Each request gets its own TaskTimer, and so its own timer thread; the flag tells the
            // task whether to lower progressCount.
            timer = new NetworkMgr.TaskTimer();
            timer.schedule(new NetworkMgr.TimeoutTask(serialKey, true), REQUEST_TIMEOUT);
         } else {
            timer = new NetworkMgr.TaskTimer();
            timer.schedule(new NetworkMgr.TimeoutTask(serialKey, false), REQUEST_TIMEOUT);
         }

         // Stored after scheduling, so dispatchResponse and stop can find it by serial.
         this.serialTimers.put(serialKey, timer);
      }

      try {
         this.enqueuePacket(protocol, protocolManager.encode(data, protocol, serial));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same as sendWhenReady with no Activity, so no loading dialog is shown.
    */
   public void sendRequest(int protocol, JSONObject data, NetworkMgr.ICallback callback) {
      this.sendWhenReady(protocol, data, callback, null);
   }

   /**
    * Sends at once after login; before that, a new thread waits for the login permit, sends, and
    * releases the permit so the next waiter can go. With an empty AppConfig.HOST the request is
    * silently dropped.
    */
   public void sendWhenReady(final int protocol, final JSONObject data, final NetworkMgr.ICallback callback, final Activity activity) {
      if(!AppConfig.HOST.equals("")) {
         if(!this.loginReady.get()) {
            (new Thread(new Runnable() {
               public void run() {
                  try {
                     NetworkMgr.this.loginSemaphore.acquire();
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  NetworkMgr.this.sendRequestWithDialog(protocol, data, callback, activity);
                  NetworkMgr.this.loginSemaphore.release();
               }
            })).start();
         } else {
            this.sendRequestWithDialog(protocol, data, callback, activity);
         }
      }

   }

   /**
    * arg1 carries the protocol number only for SendHandler's log; the encoded bytes in obj are
    * what gets written.
    */
   private void enqueuePacket(int protocol, byte[] packet) {
      Message message = this.sendHandler.obtainMessage();
      message.arg1 = protocol;
      message.obj = packet;
      this.sendHandler.sendMessage(message);
   }

   /**
    * Fire-and-forget: null body and serial 0, so no reply is tracked.
    */
   public void sendEmptyProtocol(int protocol) {
      try {
          this.enqueuePacket(protocol, protocolManager.encode((JSONObject)null, protocol, 0L));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs on the receive looper. Removing the callback first means a timeout that fires at the
    * same moment finds nothing, so the callback runs exactly once. Its timer is cancelled, and a
    * dialog counted for it is released on the main thread. A failure with no registered callback
    * falls back to ignoreCallback.
    */
   private void dispatchResponse(String serial, boolean success, JSONObject response) {
      ICallback callback = this.serialCallbacks.remove(serial);
      if(callback != null) {
         TaskTimer taskTimer = this.serialTimers.remove(serial);
         callback.onCompleted(response, success);
         if(taskTimer != null) {
            taskTimer.cancel();
            // The cast holds because TaskTimers are created only in sendRequestWithDialog, each
            // scheduled with a TimeoutTask.
            NetworkMgr.TimeoutTask timeoutTask = (NetworkMgr.TimeoutTask)taskTimer.task;
            if(timeoutTask.showProgress) {
                this.mainHandler.post(new Runnable() {
                  public void run() {
                     if (progressCount > 0) {
                         --progressCount;
                        if (progressCount == 0) {
                             NetworkMgr.this.dismissLoading();
                        }
                     }
                  }
               });
            }
         }
      } else if(!success && this.ignoreCallback != null) {
          this.ignoreCallback.onCompleted(response, false);
      }

   }

   /**
    * Called on the main thread once progressCount reaches 0. Setting the field to null makes the
    * next request create a fresh dialog on its own Activity.
    */
   private void dismissLoading() {
      if(this.progressDialog != null) {
         try {
             this.progressDialog.dismiss();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         }

          this.progressDialog = null;
      }
   }

   public void run() {
      Log.d(TAG, "接收线程开始");

      // Loops until stop clears running or a header or body read fails. Each body is handed to the
      // receive looper, so decoding never holds up reading.
      while(this.running) {
         int length = this.readHeader();
         Log.d(TAG, "收到长度：" + length);
         // A header length of -1 means the stream ended or a read failed; the thread ends without
         // clearing running.
         if (-1 == length) {
            Log.d(TAG, "接收线程异常结束");
            return;
         }

         // Null when the stream ends or a read throws during the body; the loop ends in that case
         // too.
         byte[] body = this.readBody(length);
         if (body == null) {
            return;
         }
         // Handing the bytes to the receive looper keeps decoding and callbacks off the reading
         // thread.
         Message message = this.receiveHandler.obtainMessage();
         message.obj = body;
         this.receiveHandler.sendMessage(message);
      }

      Log.d(TAG, "接收线程结束");
   }

    /**
     * 循环读取body内容
     */
    private byte[] readBody(int length) {
        // Allocates exactly length bytes and reads until the buffer is full, because one read may
        // return only part of the body: for length 300, reads of 200 and 100 add up to 300. A
        // length of 0 skips the loop and returns an empty array.
        byte[] body;
        int l = 0;
        ByteBuffer bb = ByteBuffer.allocateDirect(length);
        try {
            while (l != length) {
                int n = this.channel.read(bb);
                if (n < 0) {
                    return null;
                }
                l += n;
            }
            body = new byte[l];
            ((Buffer) bb).flip();
            bb.get(body);
            ((Buffer) bb).clear();
        } catch (Exception e) {
            body = null;
        }
        return body;
    }

    /**
     * 循环读取头部，我们约定长度固定大小为2个字节的short
     */
    private int readHeader() {
        // A read may deliver only one of the two bytes; headerBuffer keeps its position, so the
        // loop reads again until both are in. A read that throws is treated the same as end of
        // stream, giving -1.
        int l;
        try {
            l = 0;
            while (l != 2) {
                int n = channel.read(headerBuffer);
                if (n < 0) {
                    // End of stream: the socket was closed, and -1 ends the receive loop.
                    return -1;
                }
                l += n;
            }
            byte[] header = new byte[2];
            ((Buffer) headerBuffer).flip();
            headerBuffer.get(header);
            // ByteConverter turns the two bytes into the body length that run() passes to
            // readBody.
            l = ByteConverter.bytesToUnsignedShortLE(header);
            ((Buffer) headerBuffer).clear();
        } catch (Exception e) {
            l = -1;
        }
        return l;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because context is the application, not an Activity;
     * SINGLE_TOP reuses the login screen if it is already on top.
     */
    private void showLoginScreen() {
        Log.d(TAG, "=======>showLoginUI go to LoginActivity");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens the friend match screen from an incoming push, passing its serial_source and sender as
     * extras for that activity to read.
     */
    private void openFriendPK(String serialsource, int uid, String name) {
        Intent intent = new Intent(context, FriendPKActivity.class);
        intent.putExtra("serial_source", serialsource);
        intent.putExtra("from_uid", uid);
        intent.putExtra("from_name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * Type 0 opens a notice activity with the text. Any other type shows a toast, posted to the
     * main handler because callers include the connect thread and the send looper.
     */
    public void showNotice(final String content, int type) {
        if (0 == type) {
            Intent intent = new Intent(context, MsgNoticeActivity.class);
            intent.putExtra("content", content);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, content, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * The whole response is put in JavaDBMgr's memory store under "ReceiveInviteData" instead of
     * the intent, so the popup must read it from there.
     */
    private void openInvitePopup(JSONObject obj) {
        Intent intent = new Intent(context, PopupReceiverInviteActivity.class);
        JavaDBMgr.putMemory("ReceiveInviteData", obj);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * Replies to this request arrive in the 12101–12199 range, which ReceiveHandler sends to
     * ignoreCallback rather than matching by serial, so the callback is installed there. The
     * serial field is a fresh random UUID with its dashes removed, a 32-character hex string.
     */
    public void requestPK(ICallback callback) {
        Log.d(TAG, "发送请求PK.");
        this.ignoreCallback = callback;
        try {
            JSONObject obj = new JSONObject();
            String serial = UUID.randomUUID().toString().replace("-", "");
            obj.put("serial", serial);
            enqueuePacket(MessageCodes.MSG_12101, protocolManager.encode(obj, MessageCodes.MSG_12101, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ignoreCallback(ICallback callback) {

    }

    /**
     * Replaces the shared callback used for range pushes and unmatched failures.
     */
    public void setPendingCallback(ICallback callback) {
        this.ignoreCallback = callback;
    }

    /**
     * Reads the current pkid from the application object and nests the fields under "data", the
     * same layout that sendEmoji and sendGameChange use.
     */
    public void sendGameScore(short score, byte round) {
        String pkid = ((BaseApplication) context).pkid;

        try {
            JSONObject data = new JSONObject();
            data.put("pkid", pkid);
            data.put("round", round);
            data.put("score", score);
            JSONObject wrapObj = new JSONObject();
            wrapObj.put("data", data);
            this.enqueuePacket(MessageCodes.MSG_12110, protocolManager.encode(wrapObj, MessageCodes.MSG_12110, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendEmoji(byte emoji, byte size) {
        String pkid = ((BaseApplication) context).pkid;

        try {
            JSONObject data = new JSONObject();
            data.put("pkid", pkid);
            data.put("emoji", emoji);
            data.put("size", size);
            JSONObject wrapObj = new JSONObject();
            wrapObj.put("data", data);
            this.enqueuePacket(MessageCodes.MSG_12111, protocolManager.encode(wrapObj, MessageCodes.MSG_12111, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no match is active, since pkid is then null; each call gets a fresh
     * dashless UUID as its serial.
     */
    public void sendGameChange(short gameId, byte round) {
        Log.d(TAG, "发送改变游戏.");
        String pkid = ((BaseApplication) context).pkid;
        if (pkid != null) {
            try {
                JSONObject dataInfo = new JSONObject();
                dataInfo.put("pkid", pkid);
                String serial = UUID.randomUUID().toString().replace("-", "");
                dataInfo.put("serial", serial);
                dataInfo.put("round", round);
                dataInfo.put("gameid", gameId);

                JSONObject wrapObj = new JSONObject();
                wrapObj.put("data", dataInfo);

                this.enqueuePacket(MessageCodes.MSG_12102, protocolManager.encode(wrapObj, MessageCodes.MSG_12102, 0L));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The caller's object is encoded as it is, with no pkid or wrapper added.
     */
    public void sendPKData(JSONObject data) {
        try {
            this.enqueuePacket(MessageCodes.MSG_12104, protocolManager.encode(data, MessageCodes.MSG_12104, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike sendGameScore, the fields here are sent at top level, not nested under "data".
     */
    public void sendRoundInfo(int round) {
        String pkid = ((BaseApplication) context).pkid;
        JSONObject info = new JSONObject();

        try {
            info.put("pkid", pkid);
            info.put("round", round);
            this.enqueuePacket(MessageCodes.MSG_12112, protocolManager.encode(info, MessageCodes.MSG_12112, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the caller's object through unchanged.
     */
    public void sendPKAction(JSONObject actionData) {
        try {
            this.enqueuePacket(MessageCodes.MSG_12103, protocolManager.encode(actionData, MessageCodes.MSG_12103, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Installs callback as ignoreCallback, because replies come back in the push range;
     * serial_source is a new dashless UUID that the following friend-match messages carry.
     */
    public void sendFriendPKInvite(ICallback callback, int uid, byte gameId) {
        Log.d(TAG, "发送请求好友PK.");
        this.ignoreCallback = callback;
        JSONObject request = new JSONObject();

        try {
            String serial = UUID.randomUUID().toString().replace("-", "");
            request.put("serial_source", serial);
            request.put("to_uid", uid);
            request.put("type", gameId);
            enqueuePacket(MessageCodes.MSG_12180, protocolManager.encode(request, MessageCodes.MSG_12180, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers an invite by echoing its serial_source and sender together with the caller's result
     * byte.
     */
    public void sendFriendPKReply(String serialsource, int from_uid, byte result) {
        JSONObject request = new JSONObject();

        try {
            request.put("serial_source", serialsource);
            request.put("from_uid", from_uid);
            request.put("result", result);
            enqueuePacket(MessageCodes.MSG_12181, protocolManager.encode(request, MessageCodes.MSG_12181, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like sendFriendPKInvite, but the caller supplies serial_source and no game type is sent.
     */
    public void sendFriendChatPK(ICallback callback, int uid, String serialSource) {
        Log.d(TAG, "发送聊天好友PK.");
        this.ignoreCallback = callback;
        JSONObject request = new JSONObject();

        try {
            request.put("serial_source", serialSource);
            request.put("to_uid", uid);
            enqueuePacket(MessageCodes.MSG_12183, protocolManager.encode(request, MessageCodes.MSG_12183, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always sends result 1 under its own protocol, MSG_12182, rather than through
     * sendFriendPKReply.
     */
    public void rejectFriendPK(String serialSource, int from_uid) {
        JSONObject request = new JSONObject();

        try {
            request.put("serial_source", serialSource);
            request.put("from_uid", from_uid);
            request.put("result", 1);
            enqueuePacket(MessageCodes.MSG_12182, protocolManager.encode(request, MessageCodes.MSG_12182, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the shared push callback, then sends the target uid; replies come through
     * ignoreCallback.
     */
    public void requestRanking(ICallback callback, int uid) {
        Log.d(TAG, "发送请求排行榜PK.");
        this.ignoreCallback = callback;
        try {
            JSONObject request = new JSONObject();
            request.put("to_uid", uid);
            this.enqueuePacket(MessageCodes.MSG_12170, protocolManager.encode(request, MessageCodes.MSG_12170, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies come through ignoreCallback, which this replaces.
     */
    public void createLeague(String description, int leagueId, int isPrivate, ICallback callback) {
        this.ignoreCallback = callback;

        try {
            JSONObject request = new JSONObject();
            request.put("description", description);
            request.put("leagueid", leagueId);
            request.put("is_private", isPrivate);
            this.enqueuePacket(MessageCodes.MSG_12160, protocolManager.encode(request, MessageCodes.MSG_12160, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies come through ignoreCallback, which this replaces.
     */
    public void joinRoom(int roomId, ICallback callback) {
        this.ignoreCallback = callback;

        try {
            JSONObject request = new JSONObject();
            request.put("roomid", roomId);
            this.enqueuePacket(MessageCodes.MSG_12161, protocolManager.encode(request, MessageCodes.MSG_12161, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty-body request; the list comes back through ignoreCallback.
     */
    public void requestLeagueList(ICallback callback) {
        this.ignoreCallback = callback;

        try {
            this.enqueuePacket(MessageCodes.MSG_12171, protocolManager.encode((JSONObject)null, MessageCodes.MSG_12171, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fire-and-forget; no callback is changed.
     */
    public void quitRoom(int roomId) {
        try {
            JSONObject request = new JSONObject();
            request.put("roomid", roomId);
            this.enqueuePacket(MessageCodes.MSG_12165, protocolManager.encode(request, MessageCodes.MSG_12165, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fire-and-forget; no callback is changed.
     */
    public void closeRoom(int roomId) {
        try {
            JSONObject request = new JSONObject();
            request.put("roomid", roomId);
            this.enqueuePacket(MessageCodes.MSG_12162, protocolManager.encode(request, MessageCodes.MSG_12162, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty-body request; members come back through ignoreCallback.
     */
    public void requestRoomMembers(ICallback callback) {
        this.ignoreCallback = callback;

        try {
            this.enqueuePacket(MessageCodes.MSG_12167, protocolManager.encode((JSONObject) null, MessageCodes.MSG_12167, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fire-and-forget. An incoming MSG_12168 is handled separately by ReceiveHandler, which shows
     * the invite popup.
     */
    public void inviteToRoom(int roomId, int uid) {
        try {
            JSONObject request = new JSONObject();
            request.put("roomid", roomId);
            request.put("uid", uid);
            this.enqueuePacket(MessageCodes.MSG_12168, protocolManager.encode(request, MessageCodes.MSG_12168, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fire-and-forget; any reply reaches whichever callback was last set as ignoreCallback.
     */
    public void startMatch(int roomId) {
        Log.d(TAG, "发送请求MPK.");

        try {
            JSONObject obj = new JSONObject();
            obj.put("roomid", roomId);
            enqueuePacket(MessageCodes.MSG_12166, protocolManager.encode(obj, MessageCodes.MSG_12166, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same nested "data" layout as sendEmoji, with roomid added beside it at top level.
     */
    public void sendRoomEmoji(int roomId, byte emoji, byte size) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("pkid", "");
            obj.put("emoji", emoji);
            obj.put("size", size);

            JSONObject roomObj = new JSONObject();
            roomObj.put("data", obj);
            roomObj.put("roomid", roomId);

            enqueuePacket(MessageCodes.MSG_12169, protocolManager.encode(roomObj, MessageCodes.MSG_12169, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty-body request; the status comes back through whatever ignoreCallback this installs.
     */
    public void requestServerStatus(ICallback callback) {
        this.ignoreCallback = callback;
        try {
            this.enqueuePacket(MessageCodes.MSG_12190, protocolManager.encode((JSONObject) null, MessageCodes.MSG_12190, 0L));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs an HTTP GET or POST request and returns the body, or null on failure.
     */
    public static String httpRequest(String url, boolean post, List<NameValuePair> params) throws OutOfMemoryError {
        String result;
        if (url == null) {
            result = null;
        } else {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpClient client = new DefaultHttpClient(httpParams);
            // Only spaces and newlines are escaped: "a b" becomes "a%20b"; other characters must
            // already be valid in the URL.
            String escapedUrl = url.replace(" ", "%20").replace("\n", "%0a");
            try {
                HttpResponse response;
                if (post) {
                    HttpPost httpPost = new HttpPost(escapedUrl);
                    if (params != null) {
                        // POST parameters are form-encoded as UTF-8; a GET sends none of them.
                        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    }
                    response = client.execute(httpPost);
                } else {
                    response = client.execute(new HttpGet(escapedUrl));
                }
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    InputStream content = response.getEntity().getContent();
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 10240);
                    String line;
                    // readLine drops line ends, so each line gets "\n" back; a body "a\nb" is
                    // rebuilt as "a\nb\n" and trimmed below to "a\nb".
                    while ((line = reader.readLine()) != null) {
                        builder.append(String.valueOf(line) + "\n");
                    }
                    result = builder.toString();
                    if (result == null) {
                        return null;
                    }
                    if (result.endsWith("\n")) {
                        result = result.substring(0, result.length() - "\n".length());
                    }
                    return result;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // An OutOfMemoryError while reading is caught, a collection is requested, and the
                // method returns null.
                System.gc();
            } finally {
                client.getConnectionManager().shutdown();
            }
            result = null;
        }
        return result;
    }

    /**
     * Runs on the send looper thread, so packets are written one at a time in the order enqueued.
     */
    private class SendHandler
            extends Handler {
        private SendHandler() {
        }

        public void handleMessage(Message message) {
            Log.d(NetworkMgr.TAG, "发送协议:" + message.arg1);
            // Until markInitialized runs, the first packet blocks here on readySemaphore and every
            // later one queues behind it.
            if (!NetworkMgr.this.initialized) {
                Log.d(NetworkMgr.TAG, "发送协议:" + message.arg1 + "，没初始化");

                try {
                    NetworkMgr.this.readySemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            byte[] packet = (byte[]) message.obj;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                // The frame is the length bytes from intLowToBytesArray(packet.length) followed by
                // the packet, built in one array so a single write sends both.
                baos.write(ByteConverter.intLowToBytesArray(packet.length));
                baos.write(packet);
                ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
                channel.write(buffer);
                baos.close();
            } catch (IOException e) {
                if (DeviceTier.isNetworkAvailable(context)) {
                    if (retryCount < 4) {
                        NetworkMgr.this.stop();
                        NetworkMgr.this.reconnect();
                    } else {
                        NetworkMgr.this.showNotice("当前网络不可用，请检查你的网络设置", 1);
                    }

                    ++retryCount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the receive looper: decodes each body and picks its destination by protocol number.
     */
    private class ReceiveHandler
            extends Handler {
        private ReceiveHandler() {
        }

        public void handleMessage(Message message) {
            JSONObject response = NetworkMgr.protocolManager.decode((byte[]) message.obj);
            // optInt returns 0 when there is no serial; as serials start at 1, such replies never
            // match a registered callback.
            int serial = response.optInt("serial");
            int protocol = response.optInt("protocol");
            Log.d(NetworkMgr.TAG, "收到协议:" + protocol);
            // Protocol 9999 with tips_id 1001 sends the user to the login screen with a toast; any
            // other 9999 fails the request with that serial.
            if (protocol == 9999) {
                if (response.optInt("tips_id") == 1001) {
                    NetworkMgr.this.showLoginScreen();
                    Toast.makeText(context, "您的帐号在其他地方登录，本机已经下线", Toast.LENGTH_LONG).show();
                } else {
                    NetworkMgr.this.dispatchResponse(String.valueOf(serial), false, response);
                }
            } else if (protocol == 9998) {
                NetworkMgr.this.showNotice(response.optString("content"), 0);
            } else if (protocol > 12100 && protocol <= 12199) {
                if (protocol == MessageCodes.MSG_12181) {
                    if (((BaseApplication) context).pkid == null) {
                        NetworkMgr.this.openFriendPK(response.optString("serial_source"), response.optInt("from_uid"), response.optString("from_name"));
                    }
                } else if (protocol == MessageCodes.MSG_12168) {
                    if (((BaseApplication) context).pkid == null) {
                        NetworkMgr.this.openInvitePopup(response);
                    }
                } else if (NetworkMgr.this.ignoreCallback != null) {
                    NetworkMgr.this.ignoreCallback.onCompleted(response, true);
                }
            } else {
                // Every other protocol is a reply, delivered as success to the callback registered
                // under its serial.
                NetworkMgr.this.dispatchResponse(String.valueOf(serial), true, response);
            }

        }
    }

    /**
     * Runs on its TaskTimer's thread after REQUEST_TIMEOUT, or from stop. It releases its dialog
     * count on the main thread, fails the callback with a null response if the reply has not
     * claimed it, and removes and cancels its own timer.
     */
    class TimeoutTask
            extends TimerTask {
        private String serial;
        public boolean showProgress;

        public TimeoutTask(String serial, boolean showProgress) {
            this.serial = serial;
            this.showProgress = showProgress;
        }

        public void run() {
            if (this.showProgress) {
                NetworkMgr.this.mainHandler.post(new Runnable() {
                    public void run() {
                        if (progressCount > 0) {
                            --progressCount;
                            if (progressCount == 0) {
                                dismissLoading();
                            }
                        }

                    }
                });
            }

            // Removing first keeps this and dispatchResponse from both calling the same callback.
            ICallback callback = NetworkMgr.this.serialCallbacks.remove(String.valueOf(this.serial));
            if (callback != null) {
                callback.onCompleted((JSONObject) null, false);
            }

            TaskTimer taskTimer = NetworkMgr.this.serialTimers.remove(String.valueOf(this.serial));
            if (taskTimer != null) {
                // Cancelling from inside the task ends this Timer's thread once run returns.
                taskTimer.cancel();
            }
        }
    }

    /**
     * Timer that remembers the task passed to schedule(TimerTask, long), so dispatchResponse and
     * stop can reach the TimeoutTask; other schedule overloads do not record it.
     */
    class TaskTimer
            extends Timer {
        public TimerTask task;

        TaskTimer() {
        }

        @Override
        public void schedule(TimerTask timerTask, long delay) {
            super.schedule(timerTask, delay);
            this.task = timerTask;
        }
    }

    static {
        TAG = NetworkMgr.class.getSimpleName();
    }

    /**
     * Receives the decoded response and a success flag; the response is null when the connection
     * failed or the request timed out.
     */
    public interface ICallback {
        void onCompleted(JSONObject object, boolean success);
    }

}
