/* Stand-in for the Siemens media API's Player: plays its MIDI data with javax.sound.midi. */
package com.siemens.mp.media;

import java.io.ByteArrayInputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

public class Player {

    private final String name;
    private final byte[] data;
    private Sequencer sequencer;

    Player(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /** Plays the track from its start. */
    public void start() throws MediaException {
        try {
            if (sequencer == null) {
                sequencer = MidiSystem.getSequencer();
                sequencer.open();
                sequencer.setSequence(new ByteArrayInputStream(data));
            }
            sequencer.setTickPosition(0);
            sequencer.start();
        } catch (Exception e) {
            throw new MediaException(name + ": " + e);
        }
    }

    public void stop() throws MediaException {
        if (sequencer != null) {
            sequencer.stop();
        }
    }
}
