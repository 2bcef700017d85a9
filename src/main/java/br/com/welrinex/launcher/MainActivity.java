package br.com.welrinex.launcher;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class MainActivity extends Activity {
    private static final String SERVER_IP = System.getProperty("servidor.ip", "203.0.113.19");
    private static final int SERVER_PORT = 16359;
    private static final String SERVER = SERVER_IP + ":" + SERVER_PORT;
    private static final String DISCORD = "https://discord.gg/exemplo";
    private static final String SITE = "https://launcher.example";
    private static final String GTA_PLAY = "https://play.google.com/store/apps/details?id=com.rockstargames.gtasa";

    private TextView status;
    private TextView detalhe;
    private EditText nick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        status = findViewById(R.id.status);
        detalhe = findViewById(R.id.detalhe);
        nick = findViewById(R.id.nick);
        ((TextView) findViewById(R.id.ip)).setText(SERVER);

        // Only the "nick" key is stored here, and the field starts empty when nothing has been
        // saved.
        SharedPreferences prefs = getSharedPreferences("welrinex", MODE_PRIVATE);
        nick.setText(prefs.getString("nick", ""));

        findViewById(R.id.jogar).setOnClickListener(v -> {
            // The trimmed nick is saved before the launch attempt, so it persists even when no
            // client opens the link.
            prefs.edit().putString("nick", nick.getText().toString().trim()).apply();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samp://" + SERVER));
            try {
                startActivity(intent);
            } catch (Exception e) {
                copiarIp();
                Toast.makeText(this, "Cliente SA-MP mobile nao encontrado. IP copiado: cole no seu cliente.", Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.copiar).setOnClickListener(v -> {
            copiarIp();
            Toast.makeText(this, "IP copiado: " + SERVER, Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.site).setOnClickListener(v -> abrir(SITE));
        findViewById(R.id.discord).setOnClickListener(v -> abrir(DISCORD));
        findViewById(R.id.gta).setOnClickListener(v -> abrir(GTA_PLAY));
        findViewById(R.id.atualizar).setOnClickListener(v -> consultarServidor());
        // The query runs on creation and on every refresh tap, and each call starts its own
        // thread.
        consultarServidor();
    }

    private void copiarIp() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // When no clipboard service is returned, the copy is silently skipped.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("Nevasca RP", SERVER));
    }

    private void abrir(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // When no app can open the link, the URL itself is shown so the user can type it.
            Toast.makeText(this, url, Toast.LENGTH_LONG).show();
        }
    }

    private void consultarServidor() {
        status.setText("Consultando servidor...");
        if (detalhe != null) detalhe.setText("Buscando jogadores e ping...");
        new Thread(() -> {
            String texto;
            // The start time is taken before the socket is set up, so the ping covers setup, send
            // and the wait for the reply.
            long t0 = System.currentTimeMillis();
            try (DatagramSocket socket = new DatagramSocket()) {
                // A reply missing after 3 s makes receive throw, which leads to the fallback
                // message.
                socket.setSoTimeout(3000);
                InetAddress host = InetAddress.getByName(SERVER_IP);
                // Request layout: 4 magic bytes, 4 IPv4 address bytes, the port in little-endian
                // order, then the opcode 'i'.
                byte[] packet = new byte[11];
                packet[0] = 'S'; packet[1] = 'A'; packet[2] = 'M'; packet[3] = 'P';
                byte[] ip = host.getAddress();
                System.arraycopy(ip, 0, packet, 4, 4);
                // For example, 16359 is 0x3FE7, giving 0xE7 at index 8 and 0x3F at index 9.
                packet[8] = (byte) (SERVER_PORT & 0xff);
                packet[9] = (byte) ((SERVER_PORT >> 8) & 0xff);
                packet[10] = 'i';
                socket.send(new DatagramPacket(packet, packet.length, host, SERVER_PORT));
                byte[] buffer = new byte[2048];
                DatagramPacket resposta = new DatagramPacket(buffer, buffer.length);
                socket.receive(resposta);
                long ping = System.currentTimeMillis() - t0;
                texto = interpretar(buffer, resposta.getLength(), ping);
            } catch (Exception e) {
                texto = "Servidor nao respondeu agora. Tenta de novo ou entra direto pelo IP.";
            }
            String finalTexto = texto;
            runOnUiThread(() -> {
                // A limit of 2 splits only at the first newline, so texts without one leave the
                // detail view showing the join hint.
                String[] partes = finalTexto.split("\n", 2);
                status.setText(partes[0]);
                if (detalhe != null) detalhe.setText(partes.length > 1 ? partes[1] : "Toque em JOGAR AGORA para entrar.");
            });
        }).start();
    }

    private String interpretar(byte[] data, int len, long ping) {
        try {
            // SAMP inforesp: offset 12 online, 14 max, 16 hostlen, depois hostname.
            int online = (data[12] & 0xff) | ((data[13] & 0xff) << 8);
            int max = (data[14] & 0xff) | ((data[15] & 0xff) << 8);
            int hostLen = lerInt(data, 16);
            // With fewer than 20 bytes received, the count is negative and the constructor throws,
            // which returns the short fallback; otherwise the name is clipped to the bytes
            // actually received.
            String host = new String(data, 20, Math.min(hostLen, len - 20), StandardCharsets.UTF_8);
            return "ONLINE - " + host + "\nJogadores: " + online + "/" + max + " - Ping: " + ping + "ms";
        } catch (Exception e) {
            return "ONLINE - Nevasca RP (ping " + ping + "ms)";
        }
    }

    /**
     * Little-endian 32-bit read, for example bytes 05 00 00 00 give 5.
     */
    private int lerInt(byte[] d, int ofs) {
        return (d[ofs] & 0xff) | ((d[ofs+1] & 0xff) << 8) | ((d[ofs+2] & 0xff) << 16) | ((d[ofs+3] & 0xff) << 24);
    }
}
