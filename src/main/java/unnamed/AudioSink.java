package unnamed;

/** What the canvas's loop drives on the sound player. */
public interface AudioSink extends Runnable {
    void shutdown();
}
