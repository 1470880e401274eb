package unnamed;

/**
 * Flags that tell the ScreenStack how to run a screen.
 * Internal helper used by the game screen system.
 */
public class ScreenFlags {
    public long delay    = 10;
    public boolean repeatTick    = false;
    public boolean notifyOnSwitch  = true;
    public boolean tickOnResume  = true;
    public boolean destroyOnLeave   = false;
    public boolean resetKeysOnEnter    = true;

    /**
     * Copies every flag. A new field must be added here too, or copies keep its default value
     * instead.
     */
    void copyFrom(ScreenFlags o) {
        this.delay    = o.delay;
        this.repeatTick    = o.repeatTick;
        this.notifyOnSwitch  = o.notifyOnSwitch;
        this.tickOnResume  = o.tickOnResume;
        this.destroyOnLeave   = o.destroyOnLeave;
        this.resetKeysOnEnter    = o.resetKeysOnEnter;
    }
}
