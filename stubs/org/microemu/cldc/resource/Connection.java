/*
 * Stand-in for the Siemens resource: connection, which MicroEmulator looks up by this class name.
 * "resource:name" reads the resource beside the running MIDlet's class, as Image.createImage(String) does.
 */
package org.microemu.cldc.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, InputConnection {

    private String name;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        this.name = name.substring(name.indexOf(':') + 1);
        return this;
    }

    public InputStream openInputStream() throws IOException {
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        if (in == null) {
            throw new ConnectionNotFoundException("resource:" + name + " not found");
        }
        return in;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public void close() {
    }
}
