/*
 * Part of the replacement of the app's server, written from the app's interface (TrailHistory,
 * Traject, TrajectResponse, Statis): trips, the packed track for playback, and the day/week/month statistics, all computed
 * from the positions the devices reported.
 */
package replacement;

import com.google.gson.Gson;

import org.iq80.snappy.Snappy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a device's time-ordered track into trips, and builds the history rows, the packed
 * playback track and the period statistics from those trips. trips cuts a trip at a gap of
 * STOP_MS, or once the device has been still that long, and then trims it back to its first still
 * point. A trip starting soon after an earlier point takes that point as its start, and trips with
 * fewer than two points are dropped. mileage sums haversine legs, rounded to whole metres. For a
 * week, statis steps back (DAY_OF_WEEK + 5) % 7 days: on a Sunday (1) that is 6, which lands on
 * Monday. It then cuts trips one calendar day at a time.
 */
class Trips {
    /** A trip ends where the device stood still, or sent nothing, this long. */
    static final long STOP_MS = 5 * 60 * 1000;

    /** The trips in [from, to]: runs of moving points, cut at stops and silences of STOP_MS. */
    static List<List<Packets.Point>> trips(List<Packets.Point> track, long from, long to) {
        List<List<Packets.Point>> trips = new ArrayList<>();
        List<Packets.Point> cur = null;
        Packets.Point prev = null, stillSince = null;
        for (Packets.Point p : track) {
            if (p.time < from || p.time > to) {
                continue;
            }
            if (cur != null && p.time - prev.time >= STOP_MS) {
                close(trips, cur, stillSince);
                cur = null;
            }
            boolean moving = p.speed > 0;
            if (cur == null) {
                if (moving) {
                    cur = new ArrayList<>();
                    if (prev != null && p.time - prev.time < STOP_MS) {
                        cur.add(prev);
                    }
                    cur.add(p);
                    stillSince = null;
                }
            } else {
                cur.add(p);
                if (moving) {
                    stillSince = null;
                } else if (stillSince == null) {
                    stillSince = p;
                } else if (p.time - stillSince.time >= STOP_MS) {
                    close(trips, cur, stillSince);
                    cur = null;
                }
            }
            prev = p;
        }
        if (cur != null) {
            close(trips, cur, stillSince);
        }
        return trips;
    }

    private static void close(List<List<Packets.Point>> trips, List<Packets.Point> cur, Packets.Point stillSince) {
        if (stillSince != null) {
            cur = cur.subList(0, cur.indexOf(stillSince) + 1);
        }
        if (cur.size() >= 2) {
            trips.add(cur);
        }
    }

    static double mileage(List<Packets.Point> points) {
        double m = 0;
        for (int i = 1; i < points.size(); i++) {
            m += metres(points.get(i - 1).lat, points.get(i - 1).lon, points.get(i).lat, points.get(i).lon);
        }
        return Math.round(m);
    }

    static long duration(List<Packets.Point> trip) {
        return trip.get(trip.size() - 1).time - trip.get(0).time;
    }

    static double topSpeed(List<Packets.Point> points) {
        double top = 0;
        for (Packets.Point p : points) {
            top = Math.max(top, p.speed);
        }
        return top;
    }

    /** Haversine distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** TrailHistory rows: one per trip. */
    static List<Object> segments(List<Packets.Point> track, long from, long to) {
        List<Object> rows = new ArrayList<>();
        for (List<Packets.Point> trip : trips(track, from, to)) {
            rows.add(Server.obj("from", point(trip.get(0)), "to", point(trip.get(trip.size() - 1)),
                    "mileage", mileage(trip), "duration", duration(trip)));
        }
        return rows;
    }

    private static Map<String, Object> point(Packets.Point p) {
        return Server.obj("lat", p.lat, "lon", p.lon, "time", p.time);
    }

    /** Base64 of the Snappy raw block of the Traject JSON of [from, to]. */
    static String traject(Gson gson, List<Packets.Point> track, long from, long to) {
        List<String> list = new ArrayList<>();
        List<Packets.Point> window = new ArrayList<>();
        for (Packets.Point p : track) {
            if (p.time >= from && p.time <= to) {
                window.add(p);
                list.add(Base64.getEncoder().encodeToString(Packets.trail(p)));
            }
        }
        List<List<Packets.Point>> trips = trips(track, from, to);
        List<Object> stay = new ArrayList<>();
        double mileage = 0;
        long duration = 0;
        for (int i = 0; i < trips.size(); i++) {
            mileage += mileage(trips.get(i));
            duration += duration(trips.get(i));
            if (i > 0) {
                List<Packets.Point> before = trips.get(i - 1);
                Packets.Point end = before.get(before.size() - 1);
                stay.add(Server.obj("lat", end.lat, "lon", end.lon, "duration", trips.get(i).get(0).time - end.time));
            }
        }
        String json = gson.toJson(Server.obj("list", list, "stay", stay, "topSpeed", topSpeed(window),
                "mileage", mileage, "duration", duration));
        return Base64.getEncoder().encodeToString(Snappy.compress(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Statis of a period: unit day, week (Monday to Sunday) or month, which = periods back from the
     * present one. Day rows are trips; week and month rows are the days with trips.
     */
    static Map<String, Object> statis(List<Packets.Point> track, String unit, int which) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        if ("week".equals(unit)) {
            start.add(Calendar.DATE, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7 * which);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.DATE, 7);
        } else if ("month".equals(unit)) {
            start.set(Calendar.DATE, 1);
            start.add(Calendar.MONTH, -which);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.MONTH, 1);
        } else {
            start.add(Calendar.DATE, -which);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.DATE, 1);
        }
        List<Object> rows = new ArrayList<>();
        List<List<Packets.Point>> all = new ArrayList<>();
        Calendar day = (Calendar) start.clone();
        while (day.before(end)) {
            long dayStart = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            List<List<Packets.Point>> trips = trips(track, dayStart, day.getTimeInMillis() - 1);
            all.addAll(trips);
            if ("day".equals(unit)) {
                for (List<Packets.Point> trip : trips) {
                    rows.add(sum(trip.get(0).time, trip.get(trip.size() - 1).time, Collections.singletonList(trip)));
                }
            } else if (!trips.isEmpty()) {
                rows.add(sum(dayStart, day.getTimeInMillis() - 1, trips));
            }
        }
        Map<String, Object> total = sum(start.getTimeInMillis(), end.getTimeInMillis() - 1, all);
        total.put("list", rows);
        return total;
    }

    private static Map<String, Object> sum(long from, long to, List<List<Packets.Point>> trips) {
        Map<String, Object> s = new LinkedHashMap<>();
        double mileage = 0, top = 0;
        long duration = 0;
        for (List<Packets.Point> trip : trips) {
            mileage += mileage(trip);
            duration += duration(trip);
            top = Math.max(top, topSpeed(trip));
        }
        s.put("duration", duration);
        s.put("mileage", mileage);
        s.put("topSpeed", top);
        s.put("count", trips.size());
        s.put("from", from);
        s.put("to", to);
        return s;
    }
}
