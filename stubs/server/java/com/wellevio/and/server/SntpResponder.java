// Part of the backend replacement (see BackendServer): the network time service that the app asks
// (Sntpclient, through the server setting's host and port) instead of time.google.com. It answers
// SNTP (RFC 4330) over UDP on the HTTP server's port number with this machine's clock.
package com.wellevio.and.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

class SntpResponder implements Runnable {

    private static final int PACKET_SIZE = 48;
    /** Seconds from 1 Jan 1900, where NTP time starts, to 1 Jan 1970. */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private final DatagramSocket socket;

    SntpResponder(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
    }

    void start() {
        Thread thread = new Thread(this, "SntpResponder");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[PACKET_SIZE];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < PACKET_SIZE || (buffer[0] & 0x7) != 3) {
                    continue; // not a client request
                }
                byte[] reply = new byte[PACKET_SIZE];
                int version = (buffer[0] >> 3) & 0x7;
                reply[0] = (byte) ((version << 3) | 4); // no leap warning, the client's version, mode 4 (server)
                reply[1] = 1; // stratum 1: a reference clock
                reply[12] = 'L';
                reply[13] = 'O';
                reply[14] = 'C';
                reply[15] = 'L';
                writeTimeStamp(reply, 16, received); // reference time
                System.arraycopy(buffer, 40, reply, 24, 8); // originate: the client's transmit time
                writeTimeStamp(reply, 32, received); // receive time
                writeTimeStamp(reply, 40, System.currentTimeMillis()); // transmit time
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                // a failed exchange; wait for the next request
            }
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        long fraction = milliseconds * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
