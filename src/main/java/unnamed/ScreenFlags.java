package unnamed;

/**
 * Simple data holder for PlayerState flags.
 * Internal helper used by the game screen system.
 */
public class ScreenFlags {
    public long delay    = 10;
    public boolean muted    = false;
    public boolean vibrate  = true;
    public boolean musicOn  = true;
    public boolean paused   = false;
    public boolean sfxOn    = true;

    void copyFrom(ScreenFlags o) {
        this.delay    = o.delay;
        this.muted    = o.muted;
        this.vibrate  = o.vibrate;
        this.musicOn  = o.musicOn;
        this.paused   = o.paused;
        this.sfxOn    = o.sfxOn;
    }
}
