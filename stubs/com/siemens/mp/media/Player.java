/*
 * Stand-in for the Siemens media API's Player: plays its MIDI data with javax.sound.midi.
 * All players share one sequencer, as the phone plays one track at a time; on a machine with no sound
 * device the sequencer runs unconnected, so the tracks still start and stop.
 */
package com.siemens.mp.media;

import java.io.ByteArrayInputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;

public class Player {

    private static Sequencer sequencer;
    private static Player playing;

    private final String name;
    private final byte[] data;

    Player(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /** Plays the track from its start. */
    public void start() throws MediaException {
        try {
            synchronized (Player.class) {
                if (sequencer == null) {
                    sequencer = open();
                }
                sequencer.stop();
                sequencer.setSequence(new ByteArrayInputStream(data));
                sequencer.setTickPosition(0);
                sequencer.start();
                playing = this;
            }
            System.out.println("[phone] play " + name);
        } catch (Exception e) {
            throw new MediaException(name + ": " + e);
        }
    }

    public void stop() throws MediaException {
        synchronized (Player.class) {
            if (playing == this) {
                sequencer.stop();
                playing = null;
                System.out.println("[phone] stop " + name);
            }
        }
    }

    private static Sequencer open() throws MidiUnavailableException {
        try {
            Sequencer connected = MidiSystem.getSequencer();
            connected.open();
            return connected;
        } catch (MidiUnavailableException e) {
            Sequencer silent = MidiSystem.getSequencer(false);
            silent.open();
            return silent;
        }
    }
}
