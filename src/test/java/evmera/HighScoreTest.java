/*
 * Tests the online high score against a ScoreServer on a free local port, whose address the game
 * reads from the evmera.server property. The class setup writes a save file with a best total of
 * 40 and starts the game once, so all three tests share one running phone. serverDown points the
 * property at a port that was bound and closed again, so forms made afterwards cannot connect, and
 * the @After hook points it back after each test. The tests cover nick registration and score
 * sending through failure and success, nick conflicts and a per-phone limit checked directly on
 * ServerSyncForm, and an answer split across two writes.
 */
package evmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import hs.ScoreServer;

/** The online high score, against the stand-in score server on a local port. */
public class HighScoreTest {

    static ScoreServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The port must be in the property before Phone.start, so that the game's forms find the
        // server.
        server = new ScoreServer(0);
        System.setProperty("evmera.server", "http://127.0.0.1:" + server.port());
        // s.bin of a phone whose best 18-hole total is 40
        byte[] save = new byte[41];
        // -128 marks a hole not played, in both the points bytes 0-17 and the strokes bytes 20-37,
        // which is the layout ScoreCardTest writes. Byte 38 = 7 has all three options on
        // (OptionsTest reads 2 once only vibration is left), and byte 40 holds the total of 40.
        java.util.Arrays.fill(save, 0, 18, (byte) -128);
        java.util.Arrays.fill(save, 20, 38, (byte) -128);
        save[38] = 7;
        save[40] = 40;
        Phone.files().mkdirs();
        // With n.bin gone, the first Retry opens the nick form instead of the table.
        new File(Phone.files(), "n.bin").delete();
        Files.write(new File(Phone.files(), "s.bin").toPath(), save);
        // A start that is not fresh keeps the s.bin just written.
        Phone.start(false);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Both ScoreForm and ServerSyncForm show their score or table in their first item, a
     * StringItem.
     */
    static String shown(MenuForm form) {
        return ((StringItem) form.get(0)).getText();
    }

    /** Points the forms made from now on at a port where nothing answers, or back at the score server. */
    static void serverDown(boolean down) throws Exception {
        int port = server.port();
        if (down) {
            // Binding port 0 picks a free port, and closing the socket at once leaves that number
            // with no listener.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("evmera.server", "http://127.0.0.1:" + port);
    }

    @After
    public void serverUp() throws Exception {
        serverDown(false);
    }

    @Test
    public void nickIsRegisteredThenTheScoreIsSentAndTheTableShown() throws Exception {
        Phone.menu("High score");
        Phone.waitFor("the score", 3000, () -> Phone.current() instanceof ScoreForm);
        ScoreForm score = (ScoreForm) Phone.current();
        assertEquals("Score: 40", shown(score));
        // The commands field is private, so it is read by reflection; command 0 leads on to the
        // online menu.
        Phone.command(((Command[]) Phone.field(ScoreForm.class, "commands", score))[0]);
        Phone.waitFor("the online menu", 3000, () -> Phone.current() instanceof MainMenu);
        Phone.choose("Retry");
        Phone.waitFor("the nick form", 3000, () -> Phone.current() instanceof NickInputForm);
        NickInputForm nick = (NickInputForm) Phone.current();
        nick.nickField.setString("ACE");
        // This is set before the command, because the ServerSyncForm that the command creates
        // reads the property when it is made.
        serverDown(true);
        Phone.command(nick.commands[0]);
        Phone.waitFor("please wait", 3000, () -> Phone.current() instanceof ServerSyncForm);
        // Comparing by identity shows that the same NickInputForm comes back, with the typed nick
        // still in it.
        Phone.waitFor("the nick form as it was after a failed attempt", 15000, () -> Phone.current() == nick);
        assertEquals(GolfGameCanvas.texts[53], nick.messageItem.getText());
        serverDown(false);
        Phone.command(nick.commands[0]);
        Phone.waitFor("please wait", 3000, () -> Phone.current() instanceof ServerSyncForm);
        Phone.waitFor("the nick registered", 15000, () -> Phone.current() == nick
                && GolfGameCanvas.texts[55].equals(nick.messageItem.getText()));

        serverDown(true);
        // commands[2] sends the score; it fails first while the server is down, then succeeds and
        // shows the table titled texts[75].
        Phone.command(nick.commands[2]);
        Phone.waitFor("please wait", 3000, () -> Phone.current() instanceof ServerSyncForm);
        Phone.waitFor("the nick form after a failed send", 5000, () -> Phone.current() == nick);
        serverDown(false);
        Phone.command(nick.commands[2]);
        Phone.waitFor("the high scores", 5000, () -> Phone.current() instanceof ServerSyncForm
                && GolfGameCanvas.texts[75].equals(((ServerSyncForm) Phone.current()).getTitle()));
        ServerSyncForm table = (ServerSyncForm) Phone.current();
        // The table begins with this phone's own score, 40 from the save file, and lists ACE's
        // entry further on.
        assertTrue(shown(table), shown(table).startsWith("Your score is: 40\n\n"));
        assertTrue(shown(table), shown(table).contains("Nick: ACE\nScore: 40\n"));
        Phone.command(table.commands[0]);

        // Now that a nick is registered, the same path through Retry skips the nick form and
        // fetches the table directly.
        Phone.waitFor("the main menu", 3000, () -> Phone.current() instanceof MenuList);
        Phone.choose("High score");
        Phone.waitFor("the score", 3000, () -> Phone.current() instanceof ScoreForm);
        Phone.command(((Command[]) Phone.field(ScoreForm.class, "commands", Phone.current()))[0]);
        Phone.waitFor("the online menu", 3000, () -> Phone.current() instanceof MainMenu);
        Phone.choose("Retry");
        Phone.waitFor("the high scores straight away", 5000, () -> Phone.current() instanceof ServerSyncForm
                && GolfGameCanvas.texts[75].equals(((ServerSyncForm) Phone.current()).getTitle()));
    }

    @Test
    public void aNickOfAnotherPhoneGetsAnAlternativeAndAPhoneHasALimit() {
        // These checks change the IMEI property, which tells the phones apart here, and the
        // finally block restores it so the shared phone keeps its own identity.
        String imei = System.getProperty("com.siemens.IMEI");
        try {
            System.setProperty("com.siemens.IMEI", "350000000000999");
            // register returns 0 when the nick is registered, 1 when it is taken and an
            // alternative is offered, and 2 once a phone already holds three nicks.
            assertEquals(0, new ServerSyncForm(0).register("BOB"));
            System.setProperty("com.siemens.IMEI", imei);
            ServerSyncForm sync = new ServerSyncForm(0);
            // The same nick from the test phone's own IMEI is taken, so alternativeNick holds the
            // suggested name.
            assertEquals(1, sync.register("BOB"));
            assertEquals("BOB1", sync.alternativeNick);

            System.setProperty("com.siemens.IMEI", "350000000000777");
            for (int i = 0; i < 3; i++) {          // the stand-in's limit
                assertEquals(0, new ServerSyncForm(0).register("N" + i));
            }
            assertEquals(2, new ServerSyncForm(0).register("N9"));
            assertEquals("a nick it holds still registers", 0, new ServerSyncForm(0).register("N0"));
        } finally {
            System.setProperty("com.siemens.IMEI", imei);
        }
    }

    @Test
    public void anAnswerThatArrivesInTwoPartsIsReadWhole() throws Exception {
        String answer = "alternative nick:005a004500440037";    // ZED7
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A one-connection server sends the headers, with a Content-Length for the whole body,
            // plus the first 20 characters. It waits 300 ms and then sends the rest, so a single
            // read by the client would see only part of the body.
            new Thread(() -> {
                try (Socket s = socket.accept(); OutputStream out = s.getOutputStream()) {
                    // One read of up to 4096 bytes is taken as the whole request, and its content
                    // is not checked.
                    s.getInputStream().read(new byte[4096]);
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + answer.length() + "\r\n\r\n"
                            + answer.substring(0, 20)).getBytes("ISO-8859-1"));
                    out.flush();
                    Thread.sleep(300);
                    out.write(answer.substring(20).getBytes("ISO-8859-1"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            System.setProperty("evmera.server", "http://127.0.0.1:" + socket.getLocalPort());
            ServerSyncForm sync = new ServerSyncForm(0);
            // register can only return 1 with that alternative nick if both parts of the body were
            // read.
            assertEquals(1, sync.register("ZED"));
            assertEquals("ZED7", sync.alternativeNick);
        }
    }
}
