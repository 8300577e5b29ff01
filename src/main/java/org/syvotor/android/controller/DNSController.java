package org.syvotor.android.controller;

import android.net.Uri;
import android.os.Bundle;

/**
 * SRV records of the order-status server: "count", then "name<i>", "ipv4<i>" (may be absent) and
 * "port<i>" for each record.
 */
public class DNSController {

    /**
     * With the setting syvotor.server, the one record is its host at its port + 1. Without it no
     * record is found (count 0), and the caller uses its own host and port.
     */
    public static Bundle getSRVRecord(String service) {
        Bundle records = new Bundle();
        String server = System.getProperty("syvotor.server");

        if (server == null) {
            records.putInt("count", 0);
            return records;
        }

        Uri uri = Uri.parse(server);
        int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);

        records.putInt("count", 1);
        records.putString("name0", uri.getHost());
        records.putInt("port0", port + 1);

        return records;
    }
}
