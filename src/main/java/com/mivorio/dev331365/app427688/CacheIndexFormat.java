package com.mivorio.dev331365.app427688;

import android.os.Parcel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The cache index file: the entries that AudioCacheMap writes to a Parcel, stored field by field
 * (a Parcel's own bytes are not meant to be kept).
 */
final class CacheIndexFormat {
    static void write(Parcel parcel, OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        parcel.setDataPosition(0);
        int count = parcel.readInt();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeUTF(parcel.readString());
            out.writeUTF(parcel.readString());
            out.writeInt(parcel.readInt());
            out.writeInt(parcel.readInt());
            out.writeUTF(parcel.readString());
        }
        out.flush();
    }

    static void read(InputStream stream, Parcel parcel) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int count = in.readInt();
        parcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            parcel.writeString(in.readUTF());
            parcel.writeString(in.readUTF());
            parcel.writeInt(in.readInt());
            parcel.writeInt(in.readInt());
            parcel.writeString(in.readUTF());
        }
        parcel.setDataPosition(0);
    }
}
