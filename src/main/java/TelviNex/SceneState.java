package TelviNex;

import javax.microedition.media.Manager;

/**
 * The audio. There are no sound files: a music track is a short tone motif looped on its own
 * thread, a sound effect is one tone. Music plays only while Globals.musicEnabled, effects only
 * while Globals.soundEnabled. Volumes are 0..100; the balance (-100..100) favours effects when
 * positive and music when negative.
 */
public final class SceneState implements Runnable {
    /** notes of each music track (MIDI note numbers, 0 = rest): 0 menu, 3 station, 5 intro, 1/4/9 combat, 6/8/10 systems */
    private static final byte[][] TRACKS = {
        {57, 60, 64, 0, 62, 60, 57, 0}, {45, 45, 52, 45, 48, 45, 52, 0}, {60, 64, 67, 0},
        {64, 67, 72, 0, 71, 67, 64, 0}, {47, 47, 54, 47, 50, 47, 54, 0}, {52, 0, 55, 0, 59, 0, 57, 0},
        {62, 65, 69, 0, 67, 65, 62, 0}, {55, 59, 62, 0}, {60, 63, 67, 0, 65, 63, 60, 0},
        {43, 43, 50, 43, 46, 43, 50, 0}, {58, 62, 65, 0, 63, 62, 58, 0}};
    /** note and length in ms of each sound effect id */
    private static final byte[] SFX_NOTES = {72, 84, 76, 79, 88, 40, 67, 91, 74, 81, 69, 86, 64, 96};
    private static final short[] SFX_LENGTHS = {60, 120, 80, 80, 40, 200, 100, 150, 80, 80, 100, 80, 100, 120};
    private static final int BEAT = 250;

    private int track = -1;
    private int sfxVolume = 100;
    private int musicVolume = 100;
    private int balance;
    private Thread player;
    private boolean released;

    /** Starts music track n (keeps playing if it already does). */
    public synchronized void playMusic(int n) {
        if (released || !Globals.musicEnabled || n == track) {
            return;
        }
        track = n;
        if (player == null) {
            player = new Thread(this);
            player.start();
        }
    }

    /** The music thread: loops the current track's notes until stop or release. */
    public void run() {
        int playing = -1;
        int pos = 0;
        while (true) {
            synchronized (this) {
                if (released || track < 0) {
                    player = null;
                    return;
                }
                if (track != playing) {
                    playing = track;
                    pos = 0;
                }
            }
            tone(TRACKS[playing][pos], BEAT - 30, mix(musicVolume, -balance));
            pos = (pos + 1) % TRACKS[playing].length;
            try {
                Thread.sleep(BEAT);
            } catch (InterruptedException e) {
            }
        }
    }

    public void playSfx(int id) {
        play(id, getVolume());
    }

    /** alias of playSfx */
    public void play(int id) {
        playSfx(id);
    }

    /** Effect id at the given volume (0..100). */
    public void play(int id, int volume) {
        if (!released && Globals.soundEnabled) {
            tone(SFX_NOTES[id], SFX_LENGTHS[id], volume);
        }
    }

    /** The effects volume after the balance. */
    public int getVolume() {
        return mix(sfxVolume, balance);
    }

    public void setSfxVolume(int volume) {
        sfxVolume = volume;
    }

    public void setMusicVolume(int volume) {
        musicVolume = volume;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    /** Ends the music; the next playMusic starts it again. */
    public synchronized void stop() {
        track = -1;
    }

    public synchronized void release() {
        track = -1;
        released = true;
    }

    private static int mix(int volume, int balance) {
        return Math.max(0, Math.min(100, volume * (100 + Math.min(balance, 0)) / 100));
    }

    private static void tone(int note, int ms, int volume) {
        if (note <= 0 || volume <= 0) {
            return;
        }
        try {
            Manager.playTone(note, ms, volume);
        } catch (Exception e) {
            // a device without a tone generator stays silent
        }
    }
}
