/*
 * Prints the launcher's screen once its server query has been answered; the try block keeps a UDP
 * server on port 16359 up only until the four fields are printed.
 */
package br.com.welrinex.launcher;

import br.com.welrinex.stubs.ServidorJogo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher under Robolectric, beside the stand-in game server, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {
    @Test
    public void iniciar() throws Exception {
        try (ServidorJogo servidor = new ServidorJogo(16359, "Nevasca RP", 37, 200)) {
            MainActivity a = MainActivityTest.abrir();
            MainActivityTest.esperarResposta(a);
            // getResourceEntryName turns each id back into its resource name, so each output line
            // reads like "status: text".
            for (int id : new int[] {R.id.ip, R.id.nick, R.id.status, R.id.detalhe}) {
                System.out.println(a.getResources().getResourceEntryName(id) + ": " + MainActivityTest.texto(a, id));
            }
        }
    }
}
