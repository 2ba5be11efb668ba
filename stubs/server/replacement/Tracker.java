/*
 * Part of the replacement of the app's server, written from the app's interface (MQTTUtils,
 * MQTTEvent, UnpackUtils): its MQTT side. It subscribes to /+/REAL, keeps the positions the devices report, works
 * out fence enter/leave and low power (stored as messages, published as EnterScope, LeaveScope and
 * LowPower), marks a device offline after a quiet time and online on its next packet, and publishes
 * the JSON events of the HTTP side to /<mobile>/.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a live view of each known device from its reported packets and tells the device's members
 * of changes over MQTT. start connects, subscribes and schedules checkQuiet every second on a
 * single-thread timer, so it must run before publish or stop. Packets arrive on Paho's callback
 * thread, and onPosition files each one under the store's lock, which checkQuiet also holds.
 * onPosition inserts the point into the track in time order but moves the current fix only for
 * points not older than it. Fence alarms need a previous fix and a change of side, and low power
 * fires when battery first drops below LOW_POWER. Every alarm is stored, but it is published only
 * if the user's setting allows it.
 */
class Tracker implements MqttCallbackExtended {
    /** Battery (the packet's elec, in percent) below which LowPower is raised. */
    static final int LOW_POWER = 20;

    private final Store store;
    private final Gson gson;
    private final long quietMs = Long.getLong("replacement.offlineSeconds", 120) * 1000;
    private MqttClient mqtt;
    private ScheduledExecutorService timer;

    Tracker(Store store, Gson gson) {
        this.store = store;
        this.gson = gson;
    }

    void start(String broker) throws MqttException {
        mqtt = new MqttClient(broker, "replacement-server-" + System.nanoTime() % 100000, new MemoryPersistence());
        mqtt.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        mqtt.connect(options);
        timer = Executors.newSingleThreadScheduledExecutor();
        mqtt.subscribe("/+/REAL", 0);
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                checkQuiet();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    void stop() {
        timer.shutdown();
        try {
            timer.awaitTermination(2, TimeUnit.SECONDS);
            mqtt.disconnect();
            mqtt.close();
        } catch (MqttException | InterruptedException e) {
            System.out.println("[server] MQTT close: " + e);
        }
    }

    /**
     * Publishes a JSON event to a user's topic /<mobile>/. It is sent from the timer's thread: a
     * blocking publish on Paho's callback thread (where positions arrive) would never complete.
     */
    void publish(final String mobile, Map<String, Object> event) {
        final String json = gson.toJson(event);
        timer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mqtt.publish("/" + mobile + "/", json.getBytes(StandardCharsets.UTF_8), 0, false);
                    System.out.println("[server] -> /" + mobile + "/ " + json);
                } catch (MqttException e) {
                    System.out.println("[server] publish to /" + mobile + "/ failed: " + e);
                }
            }
        });
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String[] parts = topic.split("/");
        Packets.Point p = Packets.decode(message.getPayload());
        if (parts.length == 3 && p != null) {
            synchronized (store) {
                onPosition(parts[1], p);
            }
        }
    }

    private void onPosition(String deviceId, Packets.Point p) {
        Store.Device d = store.devices.get(deviceId);
        if (d == null) {
            return;
        }
        int at = d.track.size();
        while (at > 0 && d.track.get(at - 1).time > p.time) {
            at--;
        }
        d.track.add(at, p);
        d.lastHeard = System.currentTimeMillis();
        if (p.time >= d.fixTime) {
            boolean had = d.fixTime > 0;
            double lat = d.lat, lon = d.lon;
            int elec = d.elec;
            d.lat = p.lat;
            d.lon = p.lon;
            d.speed = p.speed;
            d.angle = p.angle;
            d.elec = p.elec;
            d.fixTime = p.time;
            for (Store.Scope s : store.scopes.values()) {
                if (had && "on".equals(s.status) && s.devices.contains(d.id) && d.members.containsKey(s.owner)) {
                    boolean was = inside(s.shape, lat, lon), now = inside(s.shape, p.lat, p.lon);
                    if (was != now) {
                        alarm(d, s.owner, 1, now ? "enter" : "leave", s, p);
                    }
                }
            }
            if (p.elec < LOW_POWER && (elec < 0 || elec >= LOW_POWER)) {
                for (String mobile : new ArrayList<>(d.members.keySet())) {
                    alarm(d, mobile, 2, "LowPower", null, p);
                }
            }
        }
        if (d.status == 0) {
            d.status = 1;
            for (String mobile : d.members.keySet()) {
                publish(mobile, Server.obj("event", "online", "deviceId", d.id));
            }
        }
    }

    private void alarm(Store.Device d, String mobile, int type, String event, Store.Scope s, Packets.Point p) {
        Store.Message m = new Store.Message();
        m.id = store.newId();
        m.owner = mobile;
        m.deviceId = d.id;
        m.type = type;
        m.event = event;
        m.title = "enter".equals(event) ? "进入围栏" : "leave".equals(event) ? "离开围栏" : "低电量";
        String name = d.members.get(mobile).name;
        m.body = s != null ? name + " " + m.title + " " + s.name : name + " 电量低（" + p.elec + "%）";
        m.scopeId = s != null ? s.id : null;
        m.time = p.time;
        m.lat = p.lat;
        m.lon = p.lon;
        store.messages.add(m);
        if (store.user(mobile).alarmOn(d.id, type)) {
            String kind = type == 2 ? "LowPower" : "enter".equals(event) ? "EnterScope" : "LeaveScope";
            publish(mobile, Server.obj("event", kind, "deviceId", d.id, "deviceName", name, "message", m.body));
        }
    }

    private void checkQuiet() {
        synchronized (store) {
            long now = System.currentTimeMillis();
            for (Store.Device d : store.devices.values()) {
                if (d.status == 1 && now - d.lastHeard > quietMs) {
                    d.status = 0;
                    for (String mobile : d.members.keySet()) {
                        publish(mobile, Server.obj("event", "offline", "deviceId", d.id));
                    }
                }
            }
        }
    }

    /** Whether (lat, lon) lies in a fence: MyCircleRail JSON, shape "circle" or "polygon". */
    static boolean inside(JsonObject shape, double lat, double lon) {
        if ("circle".equals(str(shape, "shape"))) {
            JsonObject circle = shape.getAsJsonObject("scope");
            JsonObject center = circle.getAsJsonObject("center");
            return Trips.metres(lat, lon, center.get("lat").getAsDouble(), center.get("lon").getAsDouble())
                    <= circle.get("radius").getAsDouble();
        }
        JsonArray v = shape.getAsJsonArray("vertexes");
        boolean in = false;
        for (int i = 0, j = v.size() - 1; i < v.size(); j = i++) {
            double yi = v.get(i).getAsJsonObject().get("lat").getAsDouble(), xi = v.get(i).getAsJsonObject().get("lon").getAsDouble();
            double yj = v.get(j).getAsJsonObject().get("lat").getAsDouble(), xj = v.get(j).getAsJsonObject().get("lon").getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        if (reconnect) {
            timer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mqtt.subscribe("/+/REAL", 0);
                    } catch (MqttException e) {
                        System.out.println("[server] MQTT subscribe: " + e);
                    }
                }
            });
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("[server] MQTT connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
