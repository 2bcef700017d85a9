// Stand-in for the game server, which is not rebuilt here: a small UDP server on this machine that
// answers the launcher's info request with the name and player counts that it is given.
package br.com.welrinex.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ServidorJogo implements AutoCloseable {
    private final DatagramSocket socket;
    private final String nome;
    private final int max;
    private volatile int online;

    public ServidorJogo(int porta, String nome, int online, int max) throws SocketException {
        socket = new DatagramSocket(porta, InetAddress.getLoopbackAddress());
        this.nome = nome;
        this.online = online;
        this.max = max;
        Thread t = new Thread(this::atender);
        t.setDaemon(true);
        t.start();
    }

    public void setOnline(int online) {
        this.online = online;
    }

    private void atender() {
        byte[] pedido = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(pedido, pedido.length);
                socket.receive(p);
                // Only the info request is answered: "SAMP", 4 address bytes, 2 port bytes, 'i'.
                if (p.getLength() != 11 || !new String(pedido, 0, 4, StandardCharsets.US_ASCII).equals("SAMP")
                        || pedido[10] != 'i') continue;
                byte[] host = nome.getBytes(StandardCharsets.UTF_8);
                ByteBuffer r = ByteBuffer.allocate(20 + host.length).order(ByteOrder.LITTLE_ENDIAN);
                r.put(pedido, 0, 11).put((byte) 0).putShort((short) online).putShort((short) max)
                        .putInt(host.length).put(host);
                socket.send(new DatagramPacket(r.array(), r.position(), p.getSocketAddress()));
            } catch (IOException e) {
                // The socket was closed: the loop ends.
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
