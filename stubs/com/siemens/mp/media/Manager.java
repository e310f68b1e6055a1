/* Stand-in for the Siemens media API's Manager: makes a Player of a MIDI file that lies beside the MIDlet. */
package com.siemens.mp.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public class Manager {

    /** Reads the named resource the way the phone's resource: connection does; IOException when it is missing. */
    public static Player createPlayer(String name) throws IOException {
        InputStream in = Connector.openInputStream("resource:" + name);
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            return new Player(name, data.toByteArray());
        } finally {
            in.close();
        }
    }
}
