/*
 * Part of the replacement of the app's server and of the GPS device stand-in, written from the app's
 * interface (the layouts UnpackUtils reads): the position packets.
 * 26-byte live packet: head 0x07, time int64 little-endian (ms), lon and lat as five base-100 digit
 * bytes each, speed and angle as two digit bytes each, elec, db, CRC-8 (poly 0x31) of the 25 bytes.
 * 23-byte trail packet: the same up to the speed, then the angle as int16 little-endian, no CRC.
 */
package replacement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Packets {

    /** One reported position. */
    static class Point {
        long time;
        double lat, lon, speed, angle;
        int elec;

        Point(long time, double lat, double lon, double speed, double angle, int elec) {
            this.time = time;
            this.lat = lat;
            this.lon = lon;
            this.speed = speed;
            this.angle = angle;
            this.elec = elec;
        }
    }

    static byte[] live(Point p, int db) {
        ByteBuffer buf = start(26, p);
        tenths(buf, p.speed);
        tenths(buf, p.angle);
        buf.put((byte) p.elec);
        buf.put((byte) db);
        byte[] b = buf.array();
        b[25] = (byte) crc8(b, 25);
        return b;
    }

    static byte[] trail(Point p) {
        ByteBuffer buf = start(23, p);
        tenths(buf, p.speed);
        buf.putShort((short) Math.round(p.angle));
        return buf.array();
    }

    /** The position in a live packet, or null when it is not one (length, CRC or head). */
    static Point decode(byte[] b) {
        if (b.length < 26 || crc8(b, b.length) != 0 || b[0] != 7) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        buf.get();
        long time = buf.getLong();
        double lon = digits(buf);
        double lat = digits(buf);
        double speed = buf.get() * 10 + buf.get() / 10d;
        double angle = buf.get() * 10 + buf.get() / 10d;
        return new Point(time, lat, lon, speed, angle, buf.get() & 0xFF);
    }

    static int crc8(byte[] b, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x31) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    private static ByteBuffer start(int size, Point p) {
        ByteBuffer buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 7);
        buf.putLong(p.time);
        putDigits(buf, p.lon);
        putDigits(buf, p.lat);
        return buf;
    }

    /** round(v * 10^7) as ten decimal digits, written as five bytes of two digits, highest first. */
    private static void putDigits(ByteBuffer buf, double v) {
        long n = Math.round(v * 1e7);
        for (long div = 100000000L; div >= 1; div /= 100) {
            buf.put((byte) (n / div % 100));
        }
    }

    private static double digits(ByteBuffer buf) {
        long n = 0;
        for (int i = 0; i < 5; i++) {
            n = n * 100 + buf.get();
        }
        return n / 1e7;
    }

    /** v as two bytes: the tens, then the rest in tenths (65.3 is 6, 53). */
    private static void tenths(ByteBuffer buf, double v) {
        int t = (int) Math.round(v * 10);
        buf.put((byte) (t / 100));
        buf.put((byte) (t % 100));
    }
}
