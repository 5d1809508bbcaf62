// STAND-IN (stubs/dhcp-server): the DHCP server that the management server's lease-query LEG queries. It
// answers DHCP lease queries by IP over UDP from a lease table it is given: an active lease is
// answered with its lease time (option 51), the relay agent remote id (option 82 sub-option 2) and
// the client hardware address; any other IP is answered as not active. A query of message type 10
// (RFC 4388 DHCPLEASEQUERY) gets DHCPLEASEACTIVE (13) or DHCPLEASEUNKNOWN (12); any other query
// type (the older draft style) gets DHCPACK (5) or DHCPNAK (6). Replies go to the query's sender.
package netmgmt.stubs.dhcp;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DhcpLeaseQueryServer {

    /** Lease time of a lease that never ends */
    public static final long INFINITE = 0xFFFFFFFFL;

    private static final int HEADER_LENGTH = 236;
    private static final byte[] MAGIC_COOKIE = {99, (byte) 130, 83, 99};

    /** An active lease: remote id (null for none), lease seconds, client hardware address */
    private static class Lease {
        final String remoteId;
        final long leaseTime;
        final byte[] hardwareAddress;

        Lease(String remoteId, long leaseTime, byte[] hardwareAddress) {
            this.remoteId = remoteId;
            this.leaseTime = leaseTime;
            this.hardwareAddress = hardwareAddress;
        }
    }

    private final DatagramSocket socket;
    private final Map<String, Lease> leases = new HashMap<>();
    private File leaseFile = null;
    private long leaseFileModified = -1;
    private Thread thread = null;

    /**
     * java -jar dhcp-server-stub.jar &lt;address&gt; &lt;port&gt; &lt;lease file&gt;
     * <p>Lease file, one lease a line ('#' starts a comment), re-read when it changes:
     * <pre>&lt;ip&gt; &lt;remote id or -&gt; &lt;lease seconds or infinite&gt; [&lt;hardware address, hex&gt;]</pre>
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: DhcpLeaseQueryServer <address> <port> <lease file>");
            System.exit(2);
        }
        DhcpLeaseQueryServer server = new DhcpLeaseQueryServer(InetAddress.getByName(args[0]), Integer.parseInt(args[1]));
        server.setLeaseFile(new File(args[2]));
        System.out.println("DHCP lease query server on " + args[0] + ":" + args[1] + ", leases from " + args[2]);
        server.run();
    }

    public DhcpLeaseQueryServer(InetAddress address, int port) throws SocketException {
        socket = new DatagramSocket(port, address);
    }

    public void setLeaseFile(File file) throws IOException {
        leaseFile = file;
        reloadLeases();
    }

    public synchronized void setLease(String ip, String remoteId, long leaseTime, byte[] hardwareAddress) {
        leases.put(ip, new Lease(remoteId, leaseTime, hardwareAddress));
    }

    public synchronized void removeLease(String ip) {
        leases.remove(ip);
    }

    /** Answers queries in a thread of its own until stop */
    public void start() {
        thread = new Thread(this::run, "DhcpLeaseQueryServer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws InterruptedException {
        socket.close();
        if (thread != null) {
            thread.join(1000);
        }
    }

    public void run() {
        byte[] buf = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                reloadLeases();
                byte[] reply = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("DHCP lease query server: " + e);
                }
            }
        }
    }

    private synchronized void reloadLeases() throws IOException {
        if (leaseFile == null || leaseFile.lastModified() == leaseFileModified) {
            return;
        }
        leaseFileModified = leaseFile.lastModified();
        leases.clear();
        List<String> lines = Files.readAllLines(leaseFile.toPath());
        for (String line : lines) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f.length < 3) {
                continue;
            }
            setLease(f[0], f[1].equals("-") ? null : f[1], f[2].equals("infinite") ? INFINITE : Long.parseLong(f[2]),
                f.length > 3 ? hex(f[3]) : new byte[0]);
        }
    }

    /** The reply to one query, null if it is no lease query by IP */
    private byte[] answer(byte[] q) {
        if (q.length < HEADER_LENGTH + 4 || q[0] != 1
                || !Arrays.equals(MAGIC_COOKIE, Arrays.copyOfRange(q, HEADER_LENGTH, HEADER_LENGTH + 4))) {
            return null;
        }
        byte[] typeOption = option(q, 53);
        byte[] requested = option(q, 55);
        boolean rfc = typeOption != null && typeOption.length == 1 && typeOption[0] == 10;
        String ip = (q[12] & 0xFF) + "." + (q[13] & 0xFF) + "." + (q[14] & 0xFF) + "." + (q[15] & 0xFF);
        Lease lease;
        synchronized (this) {
            lease = leases.get(ip);
        }
        byte[] r = new byte[1500];
        System.arraycopy(q, 0, r, 0, HEADER_LENGTH + 4); // xid, ciaddr, giaddr of the query
        r[0] = 2; // BOOTREPLY
        int i = HEADER_LENGTH + 4;
        r[i++] = 53;
        r[i++] = 1;
        if (lease == null) {
            r[i++] = (byte) (rfc ? 12 : 6);
        } else {
            r[i++] = (byte) (rfc ? 13 : 5);
            r[2] = (byte) lease.hardwareAddress.length;
            System.arraycopy(lease.hardwareAddress, 0, r, 28, lease.hardwareAddress.length);
            if (isRequested(requested, 51)) {
                r[i++] = 51;
                r[i++] = 4;
                for (int shift = 24; shift >= 0; shift -= 8) {
                    r[i++] = (byte) (lease.leaseTime >> shift);
                }
            }
            if (lease.remoteId != null && isRequested(requested, 82)) {
                byte[] id = lease.remoteId.getBytes();
                r[i++] = 82;
                r[i++] = (byte) (id.length + 2);
                r[i++] = 2;
                r[i++] = (byte) id.length;
                System.arraycopy(id, 0, r, i, id.length);
                i += id.length;
            }
        }
        r[i++] = (byte) 255;
        System.out.println("lease query for " + ip + ": " + (lease == null ? "not active" : "active, " + lease.remoteId));
        return Arrays.copyOf(r, i);
    }

    private static boolean isRequested(byte[] requested, int tag) {
        if (requested == null) {
            return true;
        }
        for (byte b : requested) {
            if ((b & 0xFF) == tag) {
                return true;
            }
        }
        return false;
    }

    private static byte[] option(byte[] p, int tag) {
        int i = HEADER_LENGTH + 4;
        while (i + 1 < p.length && (p[i] & 0xFF) != 255) {
            if (p[i] == 0) {
                i++;
                continue;
            }
            int len = p[i + 1] & 0xFF;
            if ((p[i] & 0xFF) == tag && i + 2 + len <= p.length) {
                return Arrays.copyOfRange(p, i + 2, i + 2 + len);
            }
            i += 2 + len;
        }
        return null;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
