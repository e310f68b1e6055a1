/*
 * Runs the score-server exchange on its own thread as a state machine in run, while this form
 * shows a status screen. Started at state 0, it waits 300 ms, registers the nick, waits 10 seconds
 * and then updates the parent NickInputForm with the result. Started at state 10, it waits 300 ms,
 * sends GolfGameCanvas.highScore and shows the high-score table that comes back. Each completed
 * fetch advances state by one, which moves the loop on. The loop ends when cancelled is set by
 * Cancel, after the registration result, or when sending fails.
 */
package evmera;

import com.siemens.mp.io.File;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

/**
 * Handles communication with scores server:
 * 1) registration
 * 2) score sending
 * 3) high-score fetching
 */
public class ServerSyncForm extends MenuForm implements Runnable {
    StringItem statusItem = null;
    /** The time when this screen was opened */
    long startTime, now;
    /**
     * Checked by run and between the steps of fetch; once it is true the thread leaves its loop.
     */
    boolean cancelled = false;

    String resultText;

    /** The state for this screen's FSM */
    byte state;

    Command[] commands = null;

    /** The result of the registration operation */
    int resultCode;
    /** Buffer for the result of HTTP requests */
    StringBuffer response;

    /** Nickname to be offered if the original nickname was taken */
    public String alternativeNick;

    /**
     * 234 characters hold the 10-character header plus exactly four 56-character entries for
     * buildResult.
     */
    int maxLength = 234;

    /** The score server; the setting evmera.server points the game at another one */
    String server = System.getProperty("evmera.server") == null ? "http://203.0.113.10" : System.getProperty("evmera.server");

    /**
     * The nick is sent as hex of its UTF-16 big-endian bytes, so any character travels as plain
     * digits; 'A' becomes 0041.
     */
    private String buildUserUrl(String nick)
    {
            return server + "/hs/user.asp?imei="+ System.getProperty("com.siemens.IMEI").trim()+
                    "&nick="   +     toHex(encodeUtf16(nick))+
                    "&appid=APP_ID"+
                    "&mcc=" + System.getProperty("com.siemens.MCC")+
                    "&mnc=" + System.getProperty("com.siemens.MNC") ;
    }

    /**
     * Writes each char as two bytes, high byte first, so the result is twice the string's length.
     */
    public final byte[] encodeUtf16(String chars)
    {
    	   char[] chrs = chars.toCharArray();
    	 byte[] b = new byte[chrs.length * 2];
    	    for (int i = 0; i < chrs.length; i++)
    	    {
    	      b[i * 2 + 0] = (byte) ((chrs[i] >> 8) & 0xff);
    	      b[i * 2 + 1] = (byte) (chrs[i] & 0xff);
    	    }
    	 return b;
    }

    public final String toHex(byte[] data)
    {
    	StringBuffer buf = new StringBuffer();
    	for (int i = 0; i < data.length; i++)
    	{
    	  // Gives two lowercase hex digits per byte, high nibble first, so 0x4A becomes 4a.
    	  buf.append(Integer.toHexString((data[i] & 0xf0) >> 4));
    	  buf.append(Integer.toHexString((data[i] & 0x0f)));
    	}
    	return buf.toString();
    }
    
    private void fetch(String url) throws IOException
    {
        InputStream is = null;
        HttpConnection conn = null;

        try {
            // Returning on cancel skips the state increment at the end, since only the finally
            // block still runs.
            if (cancelled)
                return;
            conn = (HttpConnection) Connector.open(url);
            if (cancelled)
                return;
            is = conn.openInputStream();
            conn.getType();

            // With a known length it reads at most maxLength bytes in one readFully. Otherwise it
            // reads to the end but keeps only the first 100 characters, which is enough for one
            // buildResult entry.
            int len = (int) conn.getLength();
            if (len > 0) {
                byte[] data = new byte[Math.min(len, maxLength)];
                new DataInputStream(is).readFully(data);
                response = new StringBuffer(new String(data));
            } else {
                response = new StringBuffer();
                int ch;
                if (cancelled)
                    return;
                while ((ch = is.read()) != -1) {
                    if (response.length() < 100) {
                        response.append((char) ch);
                    }
                }
            }
        } finally {
            if (is != null)
                is.close();
            if (conn != null)
                conn.close();
        }
        // the request completed, so move on to the next state
        state++;
    }

    
    /**
     * Turns every four hex digits into one char, so 0041 becomes 'A', and trims the ends. The
     * input length must be a multiple of four.
     */
    public final String decodeHexChars(String hexValue) {
    	StringBuffer result = new StringBuffer();
    	for (int i = 0; i < hexValue.length(); i += 4) {
    		char ch = (char) Integer.parseInt(
                                    hexValue.substring(i+0, i+4), 16);
    		result.append(ch);
        }
        return result.toString().trim();
    }

    /**
     * Performs a registration attempt
     * @param nick  
     * @return -1 if an error ocurred; 0 for success; 1 if an alternative nick was offered; 2 if the limit of nicks per phone has been reached
     */
    public final int register(String nick) {
        // Reset so a failed or cancelled attempt reports -1 instead of an earlier result.
        resultCode = -1;
        response = null;

        try {
                fetch(buildUserUrl(nick));

                resultText = response.toString();
                if (resultText != null) {
                        // The reply is matched by phrases. For an offered nick, the hex text after
                        // the first colon is decoded into the suggestion.
                        if (resultText.indexOf("alternative nick") != -1) {
                                int p = resultText.indexOf(':');
                                if (p != -1) {
                                        nick = decodeHexChars(resultText.substring(p + 1));
                                }
                                resultCode = 1;
                        } else if (resultText.indexOf("registration successful") != -1) {
                                // Saves the global nick so that MainMenu can later resend scores
                                // without registering again.
                                saveNick(GolfGameCanvas.nick);
                                resultCode = 0;
                        } else if (resultText.indexOf("too many nicks") != -1) {
                                resultCode = 2;
                        }
                }
        }
        catch (Exception e) {
                state = 2; // failed: the wait in state 3 returns to the nick form as it was
        }
        // Holds the decoded suggestion if there is one, otherwise the nick that was tried.
        alternativeNick = nick;
        return resultCode;
}
    /**
     * The score is sent as eight hex digits, so 72 becomes 00000048.
     */
    private String buildHsUrl(String nick,byte[] hs)
    {
        return server + "/hs/hs.asp?imei="+System.getProperty("com.siemens.IMEI").trim()+
                    "&nick="     + toHex(encodeUtf16(nick))+
                    "&appid=APP_ID"+
                    "&hs="+toHex(hs);
    }
    /**
     * Builds the bytes big-endian: the loop fills from the last byte and shifts value right by 8
     * each time.
     */
    private final byte[] intToBytes(int value)
    {
    	byte[] bytes = new byte[4];
        for (int j = 3; j >= 0; --j)
        {
          bytes[j] = (byte) (value & 0xFF);
          value >>= 8;
          }
          return bytes;
      }

    /**
     * Sends the score entered by the player
     * @param nick
     * @param score
     */
    public final void sendScore(String nick, int score) throws IOException
    {
            // With no nick nothing is fetched, so state does not advance.
            if (nick != null)
            {
                   String url = buildHsUrl(nick,intToBytes(score));
            	   fetch(url);
            }
    }

    public ServerSyncForm(int state) {
        super(GolfGameCanvas.texts[58]);
        commands = new Command[1];
        commands[0] = new Command(MenuList.labels[21], Command.BACK, 1); // "Cancel"
        addCommand(commands[0]);

        this.state = (byte) state;

        String text = GolfGameCanvas.texts[59];

        // States above 10 also show the current nick under the status text.
        if (this.state > 10) {
            text += "\n\n" + GolfGameCanvas.texts[76] + ": " + GolfGameCanvas.nick;
        }

        statusItem = new StringItem(null, text);
        append(statusItem);

        // Starts the clock for the 300 ms waits in states 0 and 10.
        startTime = System.currentTimeMillis();
    }

    public final void commandAction(Command com, Displayable dis) {
        cancelled = true;
        // Once the high scores are showing, a larger index goes further back than during the
        // exchange. As MainMenu.navigate shows, each screen passes index - 1 upward.
        if (state == 12 || state == 13)
                parent.navigate(4);
        else
                parent.navigate(2);
    }

    /**
     * Parses the reply: characters 2 to 10 are the player's score in hex, and from 10 come entries
     * of 48 hex digits of nick and 8 of score. A 122-character reply gives (122 - 10) / 56 = 2
     * entries, with nicks at 10 and 66 and scores at 58 and 114.
     */
    public final void buildResult(String resultStr) {
        String[] nicks = new String[4];
        String[] scores = new String[4];

        // each entry holds a 12 char nick (48 hex digits) and an 8 hex digit score
        int iLength = (resultStr.length() - 10) / (48 + 8);

        String yourScore =  String.valueOf(Integer.parseInt(resultStr.substring(2, 10), 16));
        for (int i = 0; i < iLength; i++) {
            nicks[i] = decodeHexChars(resultStr.substring((10+i*(48+8)), (10+i*(48+8))+48));
            scores[i] = String.valueOf(Integer.parseInt(resultStr.substring((58+i*(48+8)), (58+i*(48+8))+8), 16));
        }

        resultText = "";
        resultText += GolfGameCanvas.texts[56] + yourScore +"\n\n"; // "Your score is: "

        if (iLength > 0) {
                resultText += GolfGameCanvas.texts[57] + "\n\n"; // "Here is how well everyone is doing:"
                for (int i = 0; i < iLength; ++i) {
                        // nick:
                        resultText += GolfGameCanvas.texts[60] + ": " + nicks[i] + "\n"; // "Nick"
                        // score:
                        resultText += GolfGameCanvas.texts[54] + ": " + scores[i] + "\n\n"; // "Score"
                }
        }
        resultText += " ";
    }

    /**
     * Writes the two-byte big-endian length and then the UTF-16 characters to n.bin, the layout
     * that MainMenu.loadNick reads back; failures are ignored.
     */
    private final void saveNick(String nick) {
        int handle; 

        byte[] buffer = new byte[28];


        try {
                File nickIo = new File();
                handle = nickIo.open("n.bin");

                buffer[0] = (byte)(nick.length()>>8);
                buffer[1] = (byte)nick.length();
                nickIo.write(handle, buffer, 0, 2);

                nickIo.write(handle, encodeUtf16(nick), 0, nick.length()*2);
                nickIo.close(handle);
        }
        catch (Exception e) {
        }
    }

    /**
     * Must be called before run starts, since the starting state decides which exchange happens.
     */
    public final void scheduleRetry() {
        this.state = 10; // skip registration and go straight to sending the score
    }

    public final void run() {
        while (!cancelled) {
                // update "now" time, to be used on "if"s below
                now = System.currentTimeMillis();

                // Yielding on each pass gives other threads time while the loop polls the clock.
                try { Thread.yield(); } catch (Exception e) { }

                switch (state) {
                case 0:
                        if (now - startTime >= 300) { // wait a bit before registering
                                ++state;
                                // state is 1 during the request. fetch raises it to 2 and a
                                // failure sets 2 directly, so both paths reach the 10-second wait.
                                resultCode = register(GolfGameCanvas.nick);
                        }
                        break;


                case 2:
                        startTime = now;
                        ++state;
                        break;

                case 3:
                        // The result appears on the parent only after this wait. The parent must
                        // be a NickInputForm, since only NickInputForm creates this form at state
                        // 0.
                        if (now - startTime >= 10 * 1000) { // wait 10 seconds before leaving this screen
                                if (resultCode == 0) { // registration successful
                                        state = 5;
                                        ((NickInputForm) parent).showRegistered();
                                } else if (resultCode == 1) { // suggest alternative nickname
                                        ((NickInputForm) parent).messageItem
                                                        .setText(GolfGameCanvas.texts[62]  + GolfGameCanvas.texts[53]);
                                        ((NickInputForm) parent).nickField.setString(alternativeNick);
                                } else if (resultCode == 2) { // limit of nicks reached
                                        ((NickInputForm) parent).showLimitReached();
                                }
                                // Setting cancelled ends the loop after the screen returns to the
                                // parent form.
                                cancelled = true;
                                parent.navigate(1);
                        }
                        break;

                case 10:
                        if (now - startTime >= 300) // wait a bit before sending score
                        {
                                ++state;
                                try {
                                    // Scores outside 0 to 72 are sent as 0.
                                    if (GolfGameCanvas.highScore < 0){System.out.print("negative score!"+GolfGameCanvas.highScore);GolfGameCanvas.highScore=0;}
                                    if (GolfGameCanvas.highScore > 72){System.out.print("negative score!"+GolfGameCanvas.highScore);GolfGameCanvas.highScore=0;}
                                    // On success fetch moves state to 12, so the table is shown on
                                    // the next pass.
                                    sendScore(GolfGameCanvas.nick, GolfGameCanvas.highScore);
                                } catch (Exception e) {
                                        // not sent: back to the screen whose Retry sends it again
                                        cancelled = true;
                                        parent.navigate(1);
                                }
                        }
                        break;

                case 12:
                        buildResult(new String(response));
                        setTitle(GolfGameCanvas.texts[75]); //  "High scores"
                        statusItem.setText(resultText);
                        ++state;
                        break;

                // Idles until Cancel sets cancelled.
                case 13:
                        break;
                }
        }
}
}
