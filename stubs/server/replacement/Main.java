/*
 * Starts the replacement of the app's server and the GPS device stand-in (both written from the
 * app's interface). Run: java -Djdk.net.hosts.file=stubs/hosts replacement.Main [port]
 * (port: first argument, else -Dhttp.proxyPort, else 18080). Settings (system properties):
 * replacement.devices (data file, stubs/devices.csv), replacement.broker (tcp://broker.example:1883),
 * replacement.offlineSeconds (quiet time before offline, 120), replacement.liveSeconds (live packet
 * interval, 5). Tests call start in-process.
 */
package replacement;

public class Main {
    private static Server server;
    private static DeviceStandIn devices;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", 18080);
        start(port, true);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Main.stop();
            }
        });
    }

    /** Starts the server on 127.0.0.1:port and the device stand-in; run = replay today's trips and send live positions. */
    public static synchronized void start(int port, boolean run) throws Exception {
        String file = System.getProperty("replacement.devices", "stubs/devices.csv");
        String broker = System.getProperty("replacement.broker", "tcp://broker.example:1883");
        server = new Server(file);
        server.start(port, broker);
        devices = new DeviceStandIn(file, broker);
        if (run) {
            devices.run(Long.getLong("replacement.liveSeconds", 5) * 1000);
        }
    }

    public static synchronized void stop() {
        if (devices != null) {
            devices.stop();
            devices = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Server server() {
        return server;
    }

    public static DeviceStandIn devices() {
        return devices;
    }
}
