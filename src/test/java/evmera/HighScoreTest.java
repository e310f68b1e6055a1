package evmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import hs.ScoreServer;

/** The online high score, against the stand-in score server on a local port. */
public class HighScoreTest {

    static ScoreServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ScoreServer(0);
        System.setProperty("evmera.server", "http://127.0.0.1:" + server.port());
        // s.bin of a phone whose best 18-hole total is 40
        byte[] save = new byte[41];
        java.util.Arrays.fill(save, 0, 18, (byte) -128);
        java.util.Arrays.fill(save, 20, 38, (byte) -128);
        save[38] = 7;
        save[40] = 40;
        Phone.files().mkdirs();
        new File(Phone.files(), "n.bin").delete();
        Files.write(new File(Phone.files(), "s.bin").toPath(), save);
        Phone.start(false);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static String shown(MenuForm form) {
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void nickIsRegisteredThenTheScoreIsSentAndTheTableShown() {
        Phone.menu("High score");
        Phone.waitFor("the score", 3000, () -> Phone.current() instanceof ScoreForm);
        ScoreForm score = (ScoreForm) Phone.current();
        assertEquals("Score: 40", shown(score));
        Phone.command(((Command[]) Phone.field(ScoreForm.class, "commands", score))[0]);
        Phone.waitFor("the online menu", 3000, () -> Phone.current() instanceof MainMenu);
        Phone.choose("Retry");
        Phone.waitFor("the nick form", 3000, () -> Phone.current() instanceof NickInputForm);
        NickInputForm nick = (NickInputForm) Phone.current();
        nick.nickField.setString("ACE");
        Phone.command(nick.commands[0]);
        Phone.waitFor("please wait", 3000, () -> Phone.current() instanceof ServerSyncForm);
        Phone.waitFor("the nick registered", 15000, () -> Phone.current() == nick
                && GolfGameCanvas.texts[55].equals(nick.messageItem.getText()));

        Phone.command(nick.commands[2]);
        Phone.waitFor("the high scores", 5000, () -> Phone.current() instanceof ServerSyncForm
                && GolfGameCanvas.texts[75].equals(((ServerSyncForm) Phone.current()).getTitle()));
        ServerSyncForm table = (ServerSyncForm) Phone.current();
        assertTrue(shown(table), shown(table).startsWith("Your score is: 40\n\n"));
        assertTrue(shown(table), shown(table).contains("Nick: ACE\nScore: 40\n"));
        Phone.command(table.commands[0]);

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
        String imei = System.getProperty("com.siemens.IMEI");
        try {
            System.setProperty("com.siemens.IMEI", "350000000000999");
            assertEquals(0, new ServerSyncForm(0).register("BOB"));
            System.setProperty("com.siemens.IMEI", imei);
            ServerSyncForm sync = new ServerSyncForm(0);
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
}
