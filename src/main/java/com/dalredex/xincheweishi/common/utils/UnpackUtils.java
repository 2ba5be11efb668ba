/*
 * Decodes binary position packets into maps with keys such as timestamp, lat, lon, speed and
 * angle. unPack first runs a table-driven CRC-8 over the whole array and rejects it unless the
 * result is 0; unPackTraject skips that check. Both read little-endian data, accept only packets
 * whose first byte is 7, and return null otherwise.
 */
package com.dalredex.xincheweishi.common.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class UnpackUtils {
    /**
     * Lookup table for arrayUpdate, indexed by the current CRC XOR the next byte, masked to 0
     * through 255.
     */
    private final static byte[] CRC8_TABLE = {
            0, 49, 98, 83, -60, -11, -90, -105, -71, -120,
            -37, -22, 125, 76, 31, 46, 67, 114, 33, 16, -121, -74, -27, -44, -6,
            -53, -104, -87, 62, 15, 92, 109, -122, -73, -28, -43, 66, 115, 32,
            17, 63, 14, 93, 108, -5, -54, -103, -88, -59, -12, -89, -106, 1, 48,
            99, 82, 124, 77, 30, 47, -72, -119, -38, -21, 61, 12, 95, 110, -7,
            -56, -101, -86, -124, -75, -26, -41, 64, 113, 34, 19, 126, 79, 28,
            45, -70, -117, -40, -23, -57, -10, -91, -108, 3, 50, 97, 80, -69,
            -118, -39, -24, 127, 78, 29, 44, 2, 51, 96, 81, -58, -9, -92, -107,
            -8, -55, -102, -85, 60, 13, 94, 111, 65, 112, 35, 18, -123, -76, -25,
            -42, 122, 75, 24, 41, -66, -113, -36, -19, -61, -14, -95, -112, 7,
            54, 101, 84, 57, 8, 91, 106, -3, -52, -97, -82, -128, -79, -30, -45,
            68, 117, 38, 23, -4, -51, -98, -81, 56, 9, 90, 107, 69, 116, 39, 22,
            -127, -80, -29, -46, -65, -114, -35, -20, 123, 74, 25, 40, 6, 55,
            100, 85, -62, -13, -96, -111, 71, 118, 37, 20, -125, -78, -31, -48,
            -2, -49, -100, -83, 58, 11, 88, 105, 4, 53, 102, 87, -64, -15, -94,
            -109, -67, -116, -33, -18, 121, 72, 27, 42, -63, -16, -93, -110, 5,
            52, 103, 86, 120, 73, 26, 43, -68, -115, -34, -17, -126, -77, -32,
            -47, 70, 119, 36, 21, 59, 10, 89, 104, -1, -50, -99, -84
    };

    public static Map unPack(byte[] inArray) {
        // check the crc
        byte crc = 0x00;
        // The CRC runs over every byte, including any check byte at the end, and the packet is
        // accepted only when the final value is 0. A null array throws here, and an array that is
        // too short throws BufferUnderflowException on the reads below.
        crc = arrayUpdate(crc, inArray, inArray.length);
        if (crc != 0) return null;

        // trans the packet
        ByteBuffer buf = ByteBuffer.wrap(inArray);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        byte head = buf.get();
        if (head == 7) {
            long speed;
            long lat, lon;

            long timestamp;

            // Eight-byte little-endian timestamp directly after the head byte.
            timestamp = buf.getLong();

            // Five bytes are read as base-100 digits. Bytes 11, 62, 34, 56, 78 give 1162345678,
            // stored below as 1162345678 / 10000000 = 116.2345678. The bytes are signed, and the
            // arithmetic is done in int before widening to long.
            lon = buf.get() * 100000000 + buf.get() * 1000000 + buf.get() * 10000 + buf.get() * 100 + buf.get();
            lat = buf.get() * 100000000 + buf.get() * 1000000 + buf.get() * 10000 + buf.get() * 100 + buf.get();
            // The first byte counts tens and the second tenths. Bytes 6 and 5 give 60.5, and the
            // long cast keeps 60, while angle below keeps the float 60.5.
            speed = (long) (buf.get() * 10 + buf.get() / 10f);
            float angle = (buf.get() * 10 + buf.get() / 10f);
            byte elec = buf.get();
            byte db = buf.get();
            Map map = new HashMap();
            map.put("timestamp", timestamp);
            map.put("lat", lat / 10000000d);
            map.put("lon", lon / 10000000d);
            // In this map speed is boxed as a Double, while unPackTraject stores it as a Long.
            map.put("speed", (double) speed);
            map.put("angle", angle);
            map.put("elec", elec);
            map.put("db", db);
            return map;
        } else
            return null;
    }

    public static Map unPackTraject(byte[] inArray) {
        // 轨迹包不做 CRC 校验，按小端解析
        ByteBuffer buf = ByteBuffer.wrap(inArray);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        byte head = buf.get();
        Map map = null;
        if (head == 7) {
            long speed;
            long lat, lon;

            long timestamp;

            timestamp = buf.getLong();

            // The layout up to speed is the same as in unPack: a head byte, an 8-byte timestamp,
            // then 5 bytes each of longitude and latitude.
            lon = buf.get() * 100000000 + buf.get() * 1000000 + buf.get() * 10000 + buf.get() * 100 + buf.get();
            lat = buf.get() * 100000000 + buf.get() * 1000000 + buf.get() * 10000 + buf.get() * 100 + buf.get();
            speed = (long) (buf.get() * 10 + buf.get() / 10f);
            // Here the angle is a two-byte little-endian short instead of the two-digit form
            // unPack uses, and no elec or db fields follow.
            short angle = buf.getShort();
            map = new HashMap();
            map.put("timestamp", timestamp);
            map.put("lat", lat / 10000000d);
            map.put("lon", lon / 10000000d);
            map.put("speed", speed);
            map.put("angle", angle);
        }
        return map;
    }

    private static byte arrayUpdate(byte crc, byte[] array, int len) {
        byte crc_ret = crc;
        for (int i = 0; i < len; i++) {
            // The & 0xff turns the signed XOR result into a table index from 0 to 255.
            crc_ret = CRC8_TABLE[(array[i] ^ crc_ret) & 0xff];
        }
        return crc_ret;
    }
}
