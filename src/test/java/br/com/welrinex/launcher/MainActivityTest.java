/*
 * Drives MainActivity under Robolectric by clicking its buttons, then checks the saved nick, the
 * clipboard, toasts, started intents and the status texts. Iniciar reuses abrir, texto and
 * esperarResposta. Status tests bind a UDP socket to loopback port 16359, which matches SERVER.
 * esperarResposta must follow abrir or a click, because the reply only reaches the views when the
 * main looper runs. Tests that need no app to open a link call semApps before clicking.
 */
package br.com.welrinex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import br.com.welrinex.stubs.ServidorJogo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the address the activity should show, copy and open. It is also the loopback port
     * the server tests bind.
     */
    static final String SERVER = "127.0.0.1:16359";

    /** Runs the main looper until the status query answers, or 10 s pass. */
    static void esperarResposta(MainActivity a) throws InterruptedException {
        // The loop stops once the status leaves its placeholder text. The cap is 200 rounds of 50
        // ms, about 10 s. If the text never changes, it returns quietly and the assertions fail
        // instead.
        for (int i = 0; i < 200 && texto(a, R.id.status).equals("Consultando servidor..."); i++) {
            Thread.sleep(50);
            // Runs the tasks queued on the main looper, so a result posted from another thread
            // reaches the views. Sleeping alone would leave them unchanged.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String texto(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static MainActivity abrir() {
        // setup() takes the activity through its start-up lifecycle, so its views are inflated and
        // texto can read them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void semApps() {
        // Makes startActivity fail when no activity resolves the intent, which sends the code down
        // its fallback path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static String copiado(MainActivity a) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing was copied, which fails the test.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void abreComEnderecoENickSalvo() {
        // commit() writes at once, so the nick is stored before abrir creates the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("welrinex", Context.MODE_PRIVATE)
                .edit().putString("nick", "Joao_Silva").commit();
        MainActivity a = abrir();
        assertEquals(SERVER, texto(a, R.id.ip));
        assertEquals("Joao_Silva", texto(a, R.id.nick));
    }

    @Test
    public void jogarSalvaNickEAbreLink() {
        MainActivity a = abrir();
        ((TextView) a.findViewById(R.id.nick)).setText("  Joao_Silva ");
        a.findViewById(R.id.jogar).performClick();
        assertEquals("Joao_Silva", a.getSharedPreferences("welrinex", Context.MODE_PRIVATE).getString("nick", null));
        // Removes and returns the oldest intent the activity started.
        Intent aberto = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aberto.getAction());
        assertEquals("samp://" + SERVER, aberto.getDataString());
    }

    @Test
    public void jogarSemClienteCopiaIp() {
        semApps();
        MainActivity a = abrir();
        a.findViewById(R.id.jogar).performClick();
        assertEquals(SERVER, copiado(a));
        // When no client can take the intent, the click copies SERVER and shows this toast.
        assertEquals("Cliente SA-MP mobile nao encontrado. IP copiado: cole no seu cliente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiarIp() {
        MainActivity a = abrir();
        a.findViewById(R.id.copiar).performClick();
        assertEquals(SERVER, copiado(a));
        assertEquals("IP copiado: " + SERVER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksAbremOuAparecemNoToast() {
        // botoes and links are parallel arrays: index i pairs a button with the link it must open.
        int[] botoes = {R.id.site, R.id.discord, R.id.gta};
        String[] links = {"https://launcher.example", "https://discord.gg/exemplo",
                "https://play.google.com/store/apps/details?id=com.rockstargames.gtasa"};
        MainActivity a = abrir();
        for (int i = 0; i < botoes.length; i++) {
            a.findViewById(botoes[i]).performClick();
            assertEquals(links[i], shadowOf(a).getNextStartedActivity().getDataString());
        }
        // After this call the same clicks start nothing, so each link must appear as the latest
        // toast instead.
        semApps();
        for (int i = 0; i < botoes.length; i++) {
            a.findViewById(botoes[i]).performClick();
            assertEquals(links[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void statusDoServidorEAtualizar() throws Exception {
        try (ServidorJogo servidor = new ServidorJogo(16359, "Nevasca RP | Brasil", 37, 200)) {
            MainActivity a = abrir();
            esperarResposta(a);
            assertEquals("ONLINE - Nevasca RP | Brasil", texto(a, R.id.status));
            // Ping is measured at run time, so only its digits are matched.
            assertTrue(texto(a, R.id.detalhe).matches("Jogadores: 37/200 - Ping: \\d+ms"));
            // The click sends a fresh query, and the reply must carry the new count.
            servidor.setOnline(38);
            a.findViewById(R.id.atualizar).performClick();
            esperarResposta(a);
            assertTrue(texto(a, R.id.detalhe).startsWith("Jogadores: 38/200"));
        }
    }

    @Test
    public void semRespostaDoServidor() throws Exception {
        // Nothing listens on 16359 here, so the query gets no answer and both fallback texts
        // appear.
        MainActivity a = abrir();
        esperarResposta(a);
        assertEquals("Servidor nao respondeu agora. Tenta de novo ou entra direto pelo IP.", texto(a, R.id.status));
        assertEquals("Toque em JOGAR AGORA para entrar.", texto(a, R.id.detalhe));
    }

    @Test
    public void respostaCurtaDemaisParaONome() throws Exception {
        try (DatagramSocket s = new DatagramSocket(16359, InetAddress.getLoopbackAddress())) {
            // Echoes 16 bytes: the counts arrive, the host name's length does not.
            new Thread(() -> {
                // receive throws once try-with-resources closes s, which ends this thread.
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(new byte[64], 64);
                        s.receive(p);
                        // Sends the first 16 bytes of the 64-byte buffer: the 11 request bytes
                        // plus five zeros, so the reply stops before the name length.
                        s.send(new DatagramPacket(p.getData(), 16, p.getSocketAddress()));
                    }
                } catch (IOException closed) {
                }
            }).start();
            MainActivity a = abrir();
            esperarResposta(a);
            // Even with the name cut off, the status still reads ONLINE, with the ping in
            // parentheses.
            assertTrue(texto(a, R.id.status).matches("ONLINE - Nevasca RP \\(ping \\d+ms\\)"));
        }
    }
}
