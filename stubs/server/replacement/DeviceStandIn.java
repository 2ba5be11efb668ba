/*
 * Stand-in for the GPS devices (the trackers themselves can't be had), written from the app's
 * interface (the packet layout UnpackUtils.unPack reads). It reads the device data file (stubs/devices.csv: id, type 1 car /
 * 2 bike, start lat, start lon) and publishes each device's 26-byte position packets on its topic
 * /<deviceId>/REAL, where the app and the server replacement both receive them. In run mode it first
 * replays a short trip of each device earlier today (points a minute apart, moving, then still) and
 * then repeats each device's last position every few seconds.
 */
package replacement;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceStandIn {
    private static final int SIGNAL = 20;

    /** The last position each device sent (or its start position from the data file). */
    private final Map<String, Packets.Point> last = new LinkedHashMap<>();
    private final MqttClient mqtt;
    private ScheduledExecutorService timer;

    public DeviceStandIn(String devicesFile, String broker) throws IOException, MqttException {
        for (String[] row : Store.readDevices(devicesFile)) {
            last.put(row[0], new Packets.Point(0, Double.parseDouble(row[2]), Double.parseDouble(row[3]), 0, 0, 80));
        }
        mqtt = new MqttClient(broker, "device-stand-in-" + System.nanoTime() % 100000, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        mqtt.connect(options);
    }

    /** Publishes one position of a device now: speed km/h, angle degrees, elec battery percent, time ms. */
    public synchronized void publish(String deviceId, double lat, double lon, double speed, double angle, int elec, long time) {
        Packets.Point p = new Packets.Point(time, lat, lon, speed, angle, elec);
        try {
            mqtt.publish("/" + deviceId + "/REAL", Packets.live(p, SIGNAL), 0, false);
            last.put(deviceId, p);
        } catch (MqttException e) {
            System.out.println("[devices] publish " + deviceId + " failed: " + e);
        }
    }

    /** Run mode: replays a trip of each device earlier today, then sends a live position every few seconds. */
    public void run(long intervalMs) {
        replayTrips();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (String id : new ArrayList<>(last.keySet())) {
                    Packets.Point p = last.get(id);
                    publish(id, p.lat, p.lon, 0, p.angle, p.elec, System.currentTimeMillis());
                }
            }
        }, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    /** A trip per device, started 45 minutes ago (or at midnight): 12 moving points, then 6 still ones. */
    private void replayTrips() {
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        int n = 0;
        for (String id : new ArrayList<>(last.keySet())) {
            Packets.Point p = last.get(id);
            double lat = p.lat, lon = p.lon, angle = 45 + 90 * n++;
            long time = Math.max(midnight.getTimeInMillis(), now - 45 * 60 * 1000);
            for (int i = 0; i < 18 && time < now; i++, time += 60 * 1000) {
                double speed = i == 0 || i >= 12 ? 0 : 30 + 3 * (i % 5);
                double metres = speed * 1000 / 60;
                lat += metres * Math.cos(Math.toRadians(angle)) / 111320;
                lon += metres * Math.sin(Math.toRadians(angle)) / (111320 * Math.cos(Math.toRadians(lat)));
                publish(id, lat, lon, speed, angle, 80, time);
            }
        }
    }

    public void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        try {
            mqtt.disconnect();
            mqtt.close();
        } catch (MqttException e) {
            System.out.println("[devices] close: " + e);
        }
    }
}
