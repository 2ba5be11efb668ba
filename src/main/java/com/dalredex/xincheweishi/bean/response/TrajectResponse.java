/*
 * Turns a Base64 text payload into a Traject on every getData call by decoding Base64,
 * Snappy-decompressing the bytes, reading them as UTF-8 JSON and mapping that with Gson; any
 * exception prints a stack trace and yields null.
 */
package com.dalredex.xincheweishi.bean.response;

import android.util.Base64;

import com.dalredex.xincheweishi.bean.entity.Traject;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.GsonUtils;

import org.iq80.snappy.Snappy;

public class TrajectResponse extends GeneralResponse {

    /**
     * Raw encoded text; the setter takes a String but getData returns the decoded Traject.
     */
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    public Traject getData() {
        Traject traject = null;
        try {
            byte[] compressed = Base64.decode(data, Base64.DEFAULT);
            byte[] uncompressed = Snappy.uncompress(compressed, 0, compressed.length);
            String json = new String(uncompressed, "UTF-8");
            traject = GsonUtils.fromJsonObject(json, Traject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return traject;
    }
}
