/*
 * Finds the order-status servers as a Bundle of numbered records. getSRVRecord either builds one
 * record from the syvotor.server property or runs query and then readAnswer. query makes a
 * blocking SRV lookup through DnsResolver. readAnswer walks the raw DNS message, using readName
 * for every domain name in it, including compressed ones.
 */
package org.syvotor.android.controller;

import android.net.DnsResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SRV records of the order-status server: "count", then "name<i>", "ipv4<i>" (may be absent) and
 * "port<i>" for each record.
 */
public class DNSController {

    /**
     * The DNS record type number of SRV.
     */
    private static final int TYPE_SRV = 33;

    /**
     * With the setting syvotor.server, the one record is its host at its port + 1. Without it the
     * system resolver is asked for the service's SRV records (API 29 and up); when none are found
     * (count 0) the caller uses its own host and port. Blocks, so it runs off the main thread.
     */
    public static Bundle getSRVRecord(String service) {
        Bundle records = new Bundle();
        String server = System.getProperty("syvotor.server");

        if (server == null) {
            records.putInt("count", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                readAnswer(query(service), records);
            }
            return records;
        }

        Uri uri = Uri.parse(server);
        int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);

        records.putInt("count", 1);
        records.putString("name0", uri.getHost());
        records.putInt("port0", port + 1);

        return records;
    }

    /**
     * The raw DNS answer, or null on error or after 5 seconds.
     */
    private static byte[] query(String service) {
        // A one-element array lets the callback hand the answer back, since the anonymous class
        // can only capture effectively final locals.
        byte[][] answer = new byte[1][];
        CountDownLatch done = new CountDownLatch(1);
        // The Runnable::run executor makes the callback run on the resolver's own thread, not a
        // looper, which keeps it from deadlocking with the await below.
        DnsResolver.getInstance().rawQuery(null, service, DnsResolver.CLASS_IN, TYPE_SRV,
                DnsResolver.FLAG_EMPTY, Runnable::run, null, new DnsResolver.Callback<byte[]>() {
                    @Override
                    public void onAnswer(byte[] bytes, int rcode) {
                        answer[0] = bytes;
                        done.countDown();
                    }

                    @Override
                    public void onError(DnsResolver.DnsException e) {
                        done.countDown();
                    }
                });
        try {
            // On timeout the wait simply ends, and answer[0] is still null unless onAnswer ran.
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        return answer[0];
    }

    /**
     * Puts the target and port of each SRV record of a DNS message into the records.
     */
    private static void readAnswer(byte[] message, Bundle records) {
        if (message == null || message.length < 12) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(message);
        // The header is 12 bytes, with the question count at offset 4 and the answer count at
        // offset 6. Masking with 0xffff reads the 16-bit fields as unsigned.
        int questions = buffer.getShort(4) & 0xffff;
        int answers = buffer.getShort(6) & 0xffff;
        buffer.position(12);
        for (int i = 0; i < questions; i++) {
            readName(buffer);
            // type and class
            buffer.position(buffer.position() + 4);
        }
        int count = 0;
        for (int i = 0; i < answers; i++) {
            readName(buffer);
            int type = buffer.getShort() & 0xffff;
            // class and time to live
            buffer.position(buffer.position() + 6);
            // The data length is followed by the data itself, so end marks where the next record
            // starts, whatever the type.
            int end = (buffer.getShort() & 0xffff) + buffer.position();
            if (type == TYPE_SRV) {
                // priority and weight
                buffer.position(buffer.position() + 4);
                // In SRV data the port follows priority and weight, and the target name follows
                // the port. Records are numbered in order, so two SRV answers give port0, name0,
                // port1, name1 and count 2.
                records.putInt("port" + count, buffer.getShort() & 0xffff);
                records.putString("name" + count, readName(buffer));
                count++;
            }
            // Jumping to end skips the data of records that are not SRV and keeps the walk in step
            // after readName.
            buffer.position(end);
        }
        // Replaces the 0 put in getSRVRecord, so a message with no SRV answers leaves count at 0.
        records.putInt("count", count);
    }

    /**
     * Reads a domain name at the buffer's position, following compression pointers, and moves
     * past it.
     */
    private static String readName(ByteBuffer buffer) {
        StringBuilder name = new StringBuilder();
        int position = buffer.position();
        int after = -1;
        int length;
        // A zero length byte ends the name. Otherwise the byte is either a label length or, with
        // its top two bits set, the first byte of a pointer.
        while ((length = buffer.get(position) & 0xff) != 0) {
            if ((length & 0xc0) == 0xc0) {
                if (after < 0) {
                    after = position + 2;
                }
                // The pointer's offset is its lower 14 bits; for example, bytes 0xC0 0x0C continue
                // the name at offset 12.
                position = ((length & 0x3f) << 8) | (buffer.get(position + 1) & 0xff);
            } else {
                if (name.length() > 0) {
                    name.append('.');
                }
                name.append(new String(buffer.array(), position + 1, length, StandardCharsets.US_ASCII));
                position += length + 1;
            }
        }
        // After a pointer, the name in the stream ends 2 bytes past the first pointer; otherwise
        // it ends just past the zero byte.
        buffer.position(after >= 0 ? after : position + 1);
        return name.toString();
    }
}
