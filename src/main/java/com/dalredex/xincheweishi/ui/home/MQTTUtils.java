/*
 * Keeps one process-wide MQTT client that connects as the logged-in user, subscribes to a
 * caller-supplied topic list and turns incoming messages into app events. A caller first calls
 * connectionMqttService and then beginSubScribe. Topics are stored in topicList and subscribed
 * either at once, when a first-time connection is already up, or later from compelete when the
 * connect-complete callback fires. The static reconnect flag is written by the callbacks and read
 * by these methods; it decides whether a new client is built, whether subscribing waits, and
 * whether a completed connection is torn down. Messages are handled on a pool thread and routed to
 * EventBus posts or direct activity calls, by topic suffix and event name.
 */
package com.dalredex.xincheweishi.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalredex.xincheweishi.bean.entity.AlarmEvent;
import com.dalredex.xincheweishi.bean.entity.DeviceEvent;
import com.dalredex.xincheweishi.bean.entity.DeviceStatusEvent;
import com.dalredex.xincheweishi.bean.entity.MQTTEvent;
import com.dalredex.xincheweishi.common.utils.PoolThreadUtils;
import com.dalredex.xincheweishi.common.utils.UnpackUtils;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.jalrator.lib.util.GsonUtils;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * 展开MQTT服务相关功能操作
 */

public class MQTTUtils {

    /*服务器地址*/
    private static String serverUri = "tcp://broker.example:1883";
    private static String TAG = "MQTTUtils";
    /* 是否为重连或连接已断开 */
    private static boolean reconnect = true;
    /* 服务 */
    private MqttAndroidClient mqttAndroidClient;
    /*连接参数*/
    private MqttConnectOptions mMqttConnectOptions;
    /**
     * Cause of the latest connection loss; connectionLost reads the old value before it overwrites
     * it.
     */
    private Throwable mCause;
    /**
     * Set to the application context in connectionMqttService, so this static field does not hold
     * an activity; connectionLost reuses it when it rebuilds the client.
     */
    private static Context mContext;
    /**
     * Singleton instance; disConnection and clearData set it back to null.
     */
    private static MQTTUtils mMqttUtils;
    /**
     * QoS 0 is MQTT at-most-once delivery; every subscription here uses it.
     */
    final Integer qos = 0;
    /**
     * Topics the caller asked for, kept so compelete can subscribe them after a connection
     * completes.
     */
    private ArrayList<String> topicList;
    private PoolThreadUtils mPoolThreadUtils;

    private MQTTUtils() {
        try {
            // If the pool cannot be obtained, only a log line is written; messageArrived then
            // drops every message, because it queues work only when the pool is set.
            mPoolThreadUtils = PoolThreadUtils.getInstace();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Lazy double-checked singleton. After disConnection or clearData the next call builds a fresh
     * instance with no client and no topic list.
     */
    public static MQTTUtils getInstance() {
        if (mMqttUtils == null) {
            synchronized (MQTTUtils.class) {
                if (mMqttUtils == null) {
                    mMqttUtils = new MQTTUtils();
                }
            }
        }
        return mMqttUtils;
    }

    /**
     * 取消连接
     */
    public void disConnection() {
        // isConnected may throw, and a throw is treated the same as not connected.
        boolean con = false;
        if (mqttAndroidClient != null) {
            try {
                con = mqttAndroidClient.isConnected();
            } catch (Exception e) {

            }
            // Down and reconnecting: closing it stops the reconnecting.
            if (con == false && reconnect) mqttAndroidClient.close();
            // Each topic is unsubscribed on its own and failures are swallowed, so one bad topic
            // does not block the rest or the disconnect below.
            if (topicList != null) {
                for (String s : topicList) {
                    if (mqttAndroidClient != null) {
                        try {
                            mqttAndroidClient.unsubscribe(s);
                        } catch (Exception e) {

                        }
                    }
                }
                topicList.clear();
            }
            try {
                mqttAndroidClient.disconnect();
                mqttAndroidClient.unregisterResources();
            } catch (Exception e) {
            } finally {
                // Dropping both the client and the singleton makes the next getInstance and
                // connectionMqttService start from nothing.
                mqttAndroidClient = null;
                mMqttUtils = null;
            }
        }

    }

    /**
     * 开始订阅
     *
     * @param list
     */
    public void beginSubScribe(ArrayList<String> list) {
        if (topicList == null) {
            topicList = new ArrayList<>();
        }
        // The list is replaced, not merged, so topics from an earlier call are dropped.
        topicList.clear();
        topicList.addAll(list);
        boolean con = false;
        try {
            con = mqttAndroidClient.isConnected();
        } catch (Exception e) {

        }
        // While reconnect is true (its starting value, and after any loss or automatic reconnect),
        // topics are only stored. compelete subscribes them once a first-time connection
        // completes.
        if (reconnect == true || topicList == null) return;
        if (con && topicList != null) {
            try {
                for (String s : topicList) {
                    if (mqttAndroidClient != null) {
                        mqttAndroidClient.subscribe(s, qos);
                    }
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<String> getTopicList() {
        // Returns the live list, so a caller that edits it changes what compelete will subscribe.
        return topicList;
    }

    /**
     * service连接
     */
    public void connectionMqttService(Context context) {
        boolean con = false;
        try {
            con = mqttAndroidClient.isConnected();
        } catch (Exception e) {

        }
        // A new client is built when there is none, when it is not connected, or when reconnect is
        // true. Only a client that is connected after a first-time completion is left in place.
        if (mqttAndroidClient == null || con == false || reconnect) {
            mContext = context.getApplicationContext();
            // 释放被替换的客户端，使其不再自动重连
            if (mqttAndroidClient != null) {
                try {
                    mqttAndroidClient.close();
                    mqttAndroidClient.disconnect();
                    mqttAndroidClient.unregisterResources();
                } catch (Exception e) {
                }
            }
            // 客户端ID，这里用用户ID表示
            String clientId = LoginCache.getUserId();
            // The client ID comes from LoginCache, so it follows the logged-in user.
            mqttAndroidClient = new MqttAndroidClient(mContext, serverUri, clientId);
            mMqttConnectOptions = new MqttConnectOptions();
            // 设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，
            // 这里设置为true表示每次连接到服务器都以新的身份连接
            mMqttConnectOptions.setCleanSession(true);
            // 设置连接的用户名
            mMqttConnectOptions.setUserName(null);
            // 设置连接的密码
            mMqttConnectOptions.setPassword(null);
            // 设置超时时间 单位为秒
            mMqttConnectOptions.setConnectionTimeout(40);
            // 设置会话心跳时间 单位为秒
            mMqttConnectOptions.setKeepAliveInterval(30);
            // With automatic reconnect, the library reconnects by itself and then calls
            // connectComplete with reconnect set to true. Because the session is clean, the broker
            // has no subscriptions left for the client by then.
            mMqttConnectOptions.setAutomaticReconnect(true);
            // 初始化回调接口
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Log.e(TAG, "reconnect ---> " + reconnect);
                    // The parameter hides the static field, so the class prefix is needed to store
                    // it.
                    MQTTUtils.reconnect = reconnect;
                    compelete(reconnect);
                }

                // 连接丢失时回调函数
                @Override
                public void connectionLost(Throwable cause) {
                    reconnect = true;
                    if (mqttAndroidClient != null) {
                        // This tests the cause of the previous loss, because mCause is only
                        // updated below. A loss that follows one caused by a SocketException
                        // therefore builds a brand-new client.
                        if (mCause != null && mCause.toString().contains("SocketException")) {
                            connectionMqttService(mContext);
                        }
                    }
                    mCause = cause;
                    Log.e(TAG, "cause ---> " + cause);
                }

                // 消息到达
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Topics ending in REAL carry a binary position payload. UnpackUtils
                            // returns a map whose lat, lon and speed are read as Double and angle
                            // as Float; a null map drops the message.
                            if (topic.endsWith("REAL")) {
                                Map map = UnpackUtils.unPack(message.getPayload());
                                if (map == null) return;

                                EventBus.getDefault().post(new DeviceEvent((Double) map.get("lat"),
                                        (Double) map.get("lon"), topic, (Double) map.get("speed"),(Float) map.get("angle")));
                            } else {
                                Log.e(TAG, message.toString());
                                // All other topics carry JSON that is parsed into MQTTEvent. A
                                // null result falls through every branch below with no effect.
                                MQTTEvent mqttEvent = GsonUtils.fromJsonObject(message.toString(), MQTTEvent.class);
                                // EnterScope, LeaveScope and LowPower become an AlarmEvent with 0
                                // as its second argument and go straight to HomeActivity when it
                                // is on the activity stack; otherwise the alarm is dropped.
                                if (mqttEvent != null && ("EnterScope".equals(mqttEvent.getEvent())
                                        || "LeaveScope".equals(mqttEvent.getEvent()) || "LowPower".equals(mqttEvent.getEvent()))) {
                                    Activity activity = KJActivityStack.create().findActivity(HomeActivity.class);
                                    if (activity != null && activity instanceof HomeActivity){
                                        AlarmEvent alarmEvent = new AlarmEvent(mqttEvent.getDeviceId(), 0);
                                        ((HomeActivity)activity).receiverMessage(alarmEvent);
                                    }
                                } else if (mqttEvent != null && ("offline".equals(mqttEvent.getEvent()) || "online".equals(mqttEvent.getEvent()))) {
                                    // Online and offline changes are broadcast through EventBus
                                    // instead of going to a single activity.
                                    DeviceStatusEvent deviceStatusEvent = new DeviceStatusEvent(mqttEvent.getDeviceId(), mqttEvent.getEvent());
                                    EventBus.getDefault().post(deviceStatusEvent);
                                } else {
                                    // Any other event goes to whatever activity is on top of the
                                    // stack, cast to CoreActivity.
                                    CoreActivity customActivity = (CoreActivity) KJActivityStack.create().topActivity();
                                    if (customActivity != null && mqttEvent != null) {
                                        customActivity.showBindingMessage(mqttEvent);
                                    }
                                }
                            }
                        }
                    };
                    // Work is moved off the MQTT callback thread onto the pool.
                    if (mPoolThreadUtils != null) {
                        mPoolThreadUtils.setTask(runnable);
                    }
                }

                // 消息发布成功
                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    // Delivery confirmations are only logged.
                    Log.e(TAG, "token ---> " + token);
                }
            });
            // 开始连接
            try {
                // connect is asynchronous. Success arrives later through connectComplete, and only
                // errors raised while starting the connect reach this catch.
                mqttAndroidClient.connect(mMqttConnectOptions);
            } catch (MqttException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "");

            }

        }
    }

    /**
     * After a first-time connect (reconnect false), it subscribes each stored topic. After an
     * automatic reconnect, it calls clearData, which discards the client and the singleton and
     * leaves the next connectionMqttService call to build a new one. With no topic list and
     * reconnect false, it does nothing.
     */
    private void compelete(boolean reconnect) {
        if (topicList == null || reconnect == true) {
            if (mqttAndroidClient != null && reconnect == true) {
                //重连时断开连接并清除订阅
                try {
                    Log.d(TAG, "disconnect");
                    clearData();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                return;
            }
            return;
        }
        for (String s : topicList) {
            if (mqttAndroidClient != null) {
                try {
                    // A failure on one topic is logged and the loop goes on to the next.
                    mqttAndroidClient.subscribe(s, qos);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Unsubscribes and disconnects like disConnection, but it does not close the client first and
     * it leaves topicList filled.
     */
    public void clearData() {
        if (topicList != null) {
            for (String s : topicList) {
                if (mqttAndroidClient != null) {
                    try {
                        mqttAndroidClient.unsubscribe(s);
                    } catch (Exception e) {

                    }
                }
            }
        }
        try {
            mqttAndroidClient.disconnect();
            mqttAndroidClient.unregisterResources();
        } catch (Exception e) {
        } finally {
            mqttAndroidClient = null;
            mMqttUtils = null;
        }
    }

    // 判断客户端是否连接
    public boolean isConnect() {
        // A null client counts as not connected.
        return mqttAndroidClient == null ? false : mqttAndroidClient.isConnected();
    }
}
