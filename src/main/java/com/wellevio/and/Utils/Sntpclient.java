package com.wellevio.and.Utils;

import android.os.SystemClock;

import com.wellevio.and.Logs.MyLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A Simple Network Time Protocol client (RFC 4330) asking one server over UDP port 123. The
 * request blocks, so it must run off the main thread.
 */
public class Sntpclient {

    private static final String TAG = "Sntpclient";

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;

    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_MODE_BROADCAST = 5;
    private static final int NTP_VERSION = 3;
    private static final int NTP_LEAP_NOSYNC = 3;
    private static final int NTP_STRATUM_DEATH = 0;
    private static final int NTP_STRATUM_MAX = 15;

    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    /**
     * Seconds from 1 Jan 1900, where NTP time starts, to 1 Jan 1970.
     */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Network time in milliseconds since 1970, as it was when the reply arrived. 0 until a request
     * succeeds.
     */
    private long mNtpTime;

    /**
     * Asks host ("name" for port 123, or "name:port") for the time, waiting at most timeoutMs for
     * the reply. Returns true when a valid reply came; getNtpTime then holds the server's time.
     * Any failure (unknown host, timeout, a reply that is not a synchronised server's answer to
     * this request) returns false and keeps the previous time.
     */
    public boolean requestTime(String host, int timeoutMs) {
        DatagramSocket socket = null;
        try {
            int port = NTP_PORT;
            int colon = host.lastIndexOf(':');
            if (colon > 0) {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            }
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, port);

            // LI = 0, version 3, mode 3 (client)
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // The device clock goes out as the transmit time; the server echoes it back as the
            // originate time, which ties the reply to this request.
            final long requestTime = System.currentTimeMillis();
            final long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);

            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            final long responseTicks = SystemClock.elapsedRealtime();
            final long responseTime = requestTime + (responseTicks - requestTicks);

            final int leap = (buffer[0] >> 6) & 0x3;
            final int mode = buffer[0] & 0x7;
            final int stratum = buffer[1] & 0xff;
            final long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            final long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            final long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

            if (leap == NTP_LEAP_NOSYNC) {
                throw new Exception("unsynchronized server");
            }
            if (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST) {
                throw new Exception("untrusted mode: " + mode);
            }
            if (stratum == NTP_STRATUM_DEATH || stratum > NTP_STRATUM_MAX) {
                throw new Exception("untrusted stratum: " + stratum);
            }
            if (transmitTime == 0) {
                throw new Exception("zero transmitTime");
            }
            if (originateTime != truncateToTimeStamp(requestTime)) {
                throw new Exception("originateTime does not match the request");
            }

            // offset = ((T2 - T1) + (T3 - T4)) / 2
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            mNtpTime = responseTime + clockOffset;
            MyLog.ShowLog(TAG, "time from " + host + ": " + mNtpTime + ", clock offset " + clockOffset + " ms");
        } catch (Exception e) {
            MyLog.ShowELog(TAG, "request time failed: " + e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

    /**
     * The time got by the last successful requestTime, in milliseconds since 1970.
     */
    public long getNtpTime() {
        return mNtpTime;
    }

    /**
     * Reads an unsigned 32-bit big-endian number.
     */
    private long read32(byte[] buffer, int offset) {
        long b0 = buffer[offset] & 0xff;
        long b1 = buffer[offset + 1] & 0xff;
        long b2 = buffer[offset + 2] & 0xff;
        long b3 = buffer[offset + 3] & 0xff;
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
    }

    /**
     * Reads an NTP time stamp (seconds since 1900 and a 32-bit fraction) as milliseconds since
     * 1970. An all-zero stamp reads as 0.
     */
    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * Writes milliseconds since 1970 as an NTP time stamp.
     */
    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;

        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);

        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (fraction);
    }

    /**
     * The millisecond value a time stamp written by writeTimeStamp reads back as; the fraction
     * loses a little, so the echoed originate time is compared with this, not the raw time.
     */
    private long truncateToTimeStamp(long time) {
        byte[] stamp = new byte[8];
        writeTimeStamp(stamp, 0, time);
        return readTimeStamp(stamp, 0);
    }
}
