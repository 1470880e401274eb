/*
 * Plays one in-memory sound track at a time through a single MIDP Player. loadTrack stores each
 * track's bytes, MIME type, loop count and priority by index; queueTrack only records
 * pendingTrack, and run, as the Runnable, starts it, reusing the open Player when it already holds
 * that track. Nothing starts once shutdown has set closed or while the host reports audio
 * inactive.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements AudioSink, Runnable {

    private BaseCanvas host;

    private int trackCount;

    /**
     * Set once by shutdown; volatile, so readers outside the lock see the change.
     */
    private volatile boolean closed;

    /**
     * Track waiting for run, or -1; playingTrack is the one last started, or -1.
     */
    private int pendingTrack;
    private int playingTrack;

    private byte[][] trackData;
   
    private int[] loopCounts;
   
    private int[] priorities;
   
    private String[] mimeTypes;

    private int volume = 100;

    private Player player;
    /**
     * Track the open player was built for, or -1 once it is closed.
     */
    private int currentTrack;

    public synchronized void shutdown() {
        if(!closed)
        {
            closed = true;
            releaseTrack(-1);
        }

    }

    public boolean isActive()
    {
        host.syncAudio(false);
        if(!closed && host.audioActive)
        {
            return true;
        } 
            return false;
        
    }

    public void setActive(boolean active)
    {
        // Stops all playback before the switch, so turning audio off leaves no player running.
        if(isActive() != active)
        {
            stopPlayback(-1);
            host.audioActive = active;
            host.syncAudio(true);
        }
    }

    String mimeTypeFor(byte id)
    {
        // Type byte 1 maps to WAV, 2 to MPEG, 3 to AMR, 8 to a tone sequence, and any other value
        // to MIDI.
        return id == 1 ? "audio/x-wav" : id != 2 ? id != 3 ? id != 8 ? "audio/midi" : "audio/x-tone-seq" : "audio/amr" : "audio/mpeg";
    }

    private static Player createPlayer(byte data[], String type) throws IOException, MediaException
    {
        return Manager.createPlayer(new ByteArrayInputStream(data), type);
      
    }

    public synchronized void run()
    {
        Player player;
        if(!isActive())
        {
            return;
        }
        int track = pendingTrack;
        if(track < 0)
        {
            return;
        }
        // stopPlayback also closes the player, so after a track was playing a new Player is always
        // built below.
        if(playingTrack >= 0)
        {
            stopPlayback(0);
        }
        if(currentTrack != track && this.player != null)
        {
            this.player.close();
            this.player = null;
            currentTrack = -1;
        }
        // Cleared before creation, so a track whose Player cannot be built is dropped rather than
        // retried.
        pendingTrack = -1;
        player = this.player;
        // State 0 is Player.CLOSED; an open player for the same track is rewound instead of
        // rebuilt.
        if(player == null || player.getState() == 0)
        {
            try
            {
                player = null;
                this.player = null;
                player = createPlayer(trackData[track], mimeTypes[track]);
                this.player = player;
                currentTrack = track;
            }
            catch(Throwable throwable)
            {
                return;
            }
        } else
        {
            try
            {
                player.setMediaTime(0L);
            }
            catch(Throwable e) { }
        }
        try
        {
            player.setLoopCount(loopCounts[track]);
        }
        catch(Throwable e) { }
        try
        {
            player.realize();
        }
        catch(Throwable e) { }
        int state = player.getState();
        // Volume is set only once the player is past CLOSED and UNREALIZED, that is after realize
        // succeeded.
        if(state != 0 && state != 100)
        {
            VolumeControl volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
            if(volumeControl != null)
            {
                volumeControl.setLevel(volume);
            }
        }
        try
        {
            player.start();
            // Set only if start did not throw.
            playingTrack = track;
        }
        catch(Throwable e) { }
    }
    
    public synchronized void loadTrack(int track, int dataId, int loops, int priority)
    {
        if(!closed)
        {
            // Replacing a loaded track first stops it if it is playing or pending.
            if(hasTrack(track))
            {
                releaseTrack(track);
            }
            byte[] data = ResourceLoader.getBytes(dataId);
            byte fileTypeByte = ResourceLoader.getFlag(dataId);
            mimeTypes[track] = mimeTypeFor(fileTypeByte);
            trackData[track] = data;
            loopCounts[track] = loops;
            priorities[track] = priority;
        }
    }

    public synchronized void releaseTrack(int track)
    {
        if(track == -1)
        {
            for(int index = 0; index < trackCount; index++)
            {
                releaseTrack(index);
            }

            return;
        }
        // Only a playing or pending track owns the Player, so other tracks just lose their data.
        if(playingTrack == track || pendingTrack == track)
        {
            stopPlayback(0);
            if(player != null)
            {
            	player.close();
                player = null;
                currentTrack = -1;
            }
        }
        trackData[track] = null;
    }

    public synchronized void queueTrack(int channel, int trackIndex) {
        if (isActive()
                && hasTrack(trackIndex)
                && (pendingTrack < 0 || priorities[pendingTrack] <= priorities[trackIndex])) {
            Player runningPlayer = player;
            if (playingTrack < 0
                    || runningPlayer == null
                    || runningPlayer.getState() != Player.STARTED
                    || priorities[trackIndex] >= priorities[playingTrack]) {
                pendingTrack = trackIndex;
            }
        }
    }

    public synchronized void stopPlayback(int channel) {
        // Stop any currently playing track
        if (playingTrack >= 0) {
            try {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
            } catch (Throwable e) {
                // ignore errors when stopping
            }
        }
        // Close the player and release its resources
        if (player != null) {
            player.close();
            player = null;
            currentTrack = -1;
        }
        // Clear any pending or playing track indices
        pendingTrack = -1;
        playingTrack = -1;
    }

    public boolean hasTrack(int trackIndex) {
        return trackData[trackIndex] != null;
    }

    /**
     * Index -1 checks every track; otherwise the open Player must be built for this track and be
     * STARTED.
     */
    public synchronized boolean isPlaying(int trackIndex) {
        if (trackIndex == -1) {
            for (int i = 0; i < trackCount; i++) {
                if (isPlaying(i))
                    return true;
            }
            return false;
        }
        return !closed
                && currentTrack == trackIndex
                && player != null
                && player.getState() == Player.STARTED;
    }
    
    public SoundPlayer(BaseCanvas host, int trackCount) {
    	this.host = host;
    	
    	pendingTrack = -1;
    	playingTrack = -1;
    	
    	this.trackCount = trackCount;
    	trackData = new byte[trackCount][];
    	mimeTypes = new String[trackCount];
    	loopCounts = new int[trackCount];
    	priorities = new int[trackCount];
    	
    	currentTrack = -1;
    	
    	// Registers itself on the host; track indices must lie in 0..trackCount-1 for every array
    	// here.
    	host.soundPlayer = this;
    }
    
}
