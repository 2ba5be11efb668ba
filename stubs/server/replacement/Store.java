/*
 * Part of the replacement of the app's server, written from the app's interface (its
 * request beans and the entities it reads): the records it keeps in memory. Every access holds the lock of the Store.
 */
package replacement;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    /** The shared account of /user/taste; it holds the last device of the data file. */
    static final String TRIAL = "13000000000";

    static class User {
        final String mobile;
        String password, nick, username, icon;
        /** member mobile -> this user's alias for that member */
        final Map<String, String> remarks = new HashMap<>();
        /** groupId -> name; "0", the default group, is never here */
        final Map<String, String> groups = new LinkedHashMap<>();
        /** deviceId + "/" + type -> status (1 on, 0 off); on when absent */
        final Map<String, Integer> alarms = new HashMap<>();

        User(String mobile) {
            this.mobile = mobile;
        }

        boolean alarmOn(String deviceId, int type) {
            Integer status = alarms.get(deviceId + "/" + type);
            return status == null || status != 0;
        }
    }

    /** A user's binding to a device (or a request to bind, while pending). */
    static class Binding {
        final String mobile;
        String name, groupId, role;
        int type;

        Binding(String mobile, String name, int type, String groupId, String role) {
            this.mobile = mobile;
            this.name = name;
            this.type = type;
            this.groupId = groupId;
            this.role = role;
        }
    }

    static class Device {
        final String id;
        final int type;
        double lat, lon, speed, angle;
        int elec = -1, status;
        long fixTime, lastHeard;
        /** bound users by mobile, in binding order */
        final Map<String, Binding> members = new LinkedHashMap<>();
        /** requests waiting for the admin, by the requester's mobile */
        final Map<String, Binding> pending = new LinkedHashMap<>();
        /** invitee mobile -> inviter mobile */
        final Map<String, String> invites = new HashMap<>();
        /** reported positions, oldest first */
        final List<Packets.Point> track = new ArrayList<>();

        Device(String id, int type, double lat, double lon) {
            this.id = id;
            this.type = type;
            this.lat = lat;
            this.lon = lon;
        }

        String admin() {
            for (Binding b : members.values()) {
                if ("admin".equals(b.role)) {
                    return b.mobile;
                }
            }
            return null;
        }
    }

    static class Scope {
        final String id, owner;
        String name, status = "on";
        final JsonObject shape;
        final Set<String> devices = new LinkedHashSet<>();

        Scope(String id, String owner, String name, JsonObject shape) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.shape = shape;
        }
    }

    static class Message {
        String id, owner, deviceId, event, title, body, scopeId;
        int type;
        long time;
        double lat, lon;
        boolean read;
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Scope> scopes = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> icons = new HashMap<>();
    private int nextId = 1;

    Store(String devicesFile) throws IOException {
        for (String[] row : readDevices(devicesFile)) {
            Device d = new Device(row[0], Integer.parseInt(row[1]), Double.parseDouble(row[2]), Double.parseDouble(row[3]));
            devices.put(d.id, d);
        }
        user(TRIAL).nick = "体验账号";
        Device last = null;
        for (Device d : devices.values()) {
            last = d;
        }
        if (last != null) {
            last.members.put(TRIAL, new Binding(TRIAL, "体验设备", last.type, "0", "admin"));
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** The user with this mobile, created when unknown. */
    User user(String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            u = new User(mobile);
            users.put(mobile, u);
        }
        return u;
    }

    /** The rows of the device data file: id, type (1 car, 2 bike), start lat, start lon. */
    static List<String[]> readDevices(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] row = line.split("\\s*,\\s*");
                    if (row.length >= 4) {
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }
}
