/*
 * Queues, throttles and plays sounds through a single MMAPI Player, one at a time. The load
 * methods register file paths per id. queueEvent only records a pending request, and updateTimers
 * or updateSounds, polled repeatedly, stops the current player and starts the pending one.
 * queueEvent also keeps loop and resume ids, so restorePending can bring back a track once a held
 * menu-channel sound ends. While Screen.enabled is set, a priority floor and the blockUntil
 * deadline drop requests that are lower in priority or come too quickly.
 */
package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
    public static char defaultChannel = 'D';
    public static char fadeStart = 'B';
    public static char startChannel = 'R';
    private MainCanvas canvas;
    private Player player;
    private VolumeControl volumeControl;
    boolean enabled = true;
    public static boolean restoreLoop = false;
    public static int pendingLevel;
    public static char sepKey = 'S';
    char lastChannel;
    /**
     * isMidi, soundNames and priorities are all indexed by sound id, so valid ids run 0 to 28.
     */
    boolean[] isMidi = new boolean[29];
    private String[] soundNames;
    /**
     * Indexed by Messages.volume; playSound only runs for volumes above 0, so volumes 1 to 3 map
     * to levels 40, 80 and 120.
     */
    int[] volumeLevels = new int[] { 0, 40, 80, 120 };
    /**
     * Per-id priority for queueEvent: with currentPriority 8, id 26 (priority 5) is refused, but
     * id 7 (priority 9) is accepted and raises the floor.
     */
    int[] priorities = new int[] { 4, 0, 0, 8, 8, 8, 8, 9, 0, 0, 0, 7, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 8, 9, 9, 8, 5, 5,
            0 };
    int currentPriority;
    public static char endChannel = 'T';
    public static char menuChannel = 'M';
    int pendingId;
    int track;
    char channel;
    private int holdSeconds;
    int slot;
    boolean looping;
    boolean active;
    public static int volumeLevel = 50;
    long blockUntil;
    long nextLevelTime;
    private long resumeTime;
    long levelTime;
    private int resumeId;
    private int loopId;
    public static int soundCount = 100;
    public static final int CHANNEL_BASE = 65;
    public static int attackVibration = 70;

    public static int blockDelay = 300;
    public static int stageLength = 150;

    public void updateTimers() {
        // resumeTime is a deadline set for menu-channel sounds. Once it passes, the held sound is
        // stopped and the saved loop or resume id is queued, and updateSounds just below plays it
        // in the same call.
        if (0 != resumeTime && resumeTime < Renderer.now()) {
            stopAndClear();
            restorePending();
        }
        updateSounds();
        if (0 != levelTime && levelTime < Renderer.now()) {
            playQueued();
        }
    }

    public void updateSounds() {
        // -1 means nothing is queued. The old player is stopped before playSound runs because
        // playSound overwrites the single player field.
        if (pendingId != -1) {
            stopAndClear();
            if (Messages.volume != 0) {
                playSound(pendingId, looping);
            }
            if (channel == menuChannel) {
                // Hold is in seconds, e.g. a hold of 2 sets the deadline 2000 ms ahead.
                resumeTime = Renderer.now() + holdSeconds * 1000;
            }
            pendingId = -1;
            // Throttling blocks new sounds for blockDelay ms and resets the priority floor so any
            // sound may follow.
            if (Screen.enabled) {
                blockUntil = Renderer.now() + blockDelay;
                currentPriority = -1;
            }
        }
        if (pendingLevel > 0) {
            // While throttled, a level change waits until nextLevelTime; pendingLevel is not
            // cleared here, so later calls retry it.
            if (Screen.enabled && nextLevelTime > Renderer.now()) {
                return;
            }
            playQueued();
            if (Messages.vibrationOn) {
                applyVolume(pendingLevel);
                // Spacing is at least 40 ms: pendingLevel 25 gives now+40, while pendingLevel 70
                // gives now+70.
                levelTime = nextLevelTime = Renderer.now() + Math.max(40, pendingLevel);
            }
        }
    }

    public void releaseSounds() {
        stopAndClear();
        System.gc();
    }

    public void unloadAll() {
        stopAndClear();
        System.gc();
    }

    public void stopAndCollect() {
        stopAndClear();
        System.gc();
    }

    public void queueEvent(int id, boolean loop, char channel, int hold) {
        // Sounds 9 and 12 are only played half of the time
        if ((id != 9 && id != 12) || Screen.randomRange(0, 2) != 0) {
            int key = id;
            int prio = priorities[id];
            if (Screen.enabled) {
                // Inside the block window every request is ignored. After it, any request below
                // the last accepted priority is ignored too, and equal priority is accepted.
                if (Renderer.now() < blockUntil) {
                    return;
                }
                if (currentPriority > prio) {
                    return;
                }
                currentPriority = prio;
            }
            // Only one request is held; a later accepted call overwrites it before updateSounds
            // consumes it.
            pendingId = key;
            looping = loop;
            this.channel = channel;
            holdSeconds = hold;
            // Loop state is static, so a non-looping request also forgets the loop that was
            // waiting to be restored.
            if (loop) {
                loopId = key;
                restoreLoop = true;
            } else {
                loopId = -1;
                restoreLoop = false;
            }
            // A start-channel sound becomes the track restorePending returns to after a
            // menu-channel sound.
            if (this.channel == startChannel) {
                resumeId = key;
            }
        }
    }

    // Brings back the looping or resumable track once a held sound has finished
    public void restorePending() {
        if (restoreLoop && loopId != -1) {
            pendingId = loopId;
        }
        // Checked after the loop case, so a resume id wins over it; the resumed track then keeps
        // looping on the start channel.
        if (channel == menuChannel && resumeId != -1) {
            pendingId = resumeId;
            channel = startChannel;
            looping = true;
            restoreLoop = true;
            loopId = pendingId;
        }
    }

    public void loadGameSounds() {
        MainCanvas.loaded = true;
        // Ids are slots shared by every group, so each load method overwrites the paths other
        // groups stored at the same ids.
        registerSound("/snd/SOUND_GAME_BONJIN.mid", 0, 13);
        registerSound("/snd/SOUND_GAME_START_BEFORE.mid", 1, 5);
        registerSound("/snd/SOUND_GAME_BUY_CONFIRM.mid", 2, 1);
        registerSound("/snd/SOUND_GAME_CHAR_REBIRTH.mid", 13, 3);
        System.gc();
    }

    void loadTitleScreenSounds() {
        pendingLevel = 0;
        registerSound("/snd/SOUND_MENU_CHOICE.mid", 28, 2);
    }

    public void loadStageSounds() {
        // Puts the block deadline in the past so the first stage sound is not throttled.
        blockUntil = Renderer.now() - blockDelay;
        registerSound("/snd/SOUND_GAME_GUM.wav", 0, 1);
        registerSound("/snd/SOUND_GAME_CHAR_ARROW_MOTION.wav", 1, 1);
        registerSound("/snd/SOUND_GAME_CHAR_RUN.wav", 2, 1);
        registerSound("/snd/SOUND_GAME_CHAR_HIT_HOMERUN.wav", 3, 1);
        registerSound("/snd/SOUND_GAME_CHAR_HIT_BIG.wav", 4, 1);
        registerSound("/snd/SOUND_GAME_CHAR_HIT_MEDIUM.wav", 5, 1);
        registerSound("/snd/SOUND_GAME_CHAR_HIT_SMALL.wav", 6, 1);
        registerSound("/snd/SOUND_GAME_CHAR_DEAD.wav", 7, 2);
        registerSound("/snd/SOUND_GAME_FIRE.wav", 8, 1);
        registerSound("/snd/SOUND_GAME_ARROW_DROP.wav", 9, 1);
        registerSound("/snd/SOUND_GAME_STONE_REMOVE.wav", 10, 1);
        registerSound("/snd/SOUND_GAME_CHAR_DAMAGE.wav", 11, 1);
        registerSound("/snd/SOUND_GAME_CHAR_SHOT.wav", 12, 2);
        registerSound("/snd/SOUND_GAME_CHAR_REBIRTH.mid", 13, 3);
        registerSound("/snd/SOUND_GAME_MISSION_FAIL.mid", 14, 5);
        registerSound("/snd/SOUND_GAME_MISSION_SUCCESS.mid", 15, 5);
        registerSound("/snd/SOUND_GAME_RESULT.mid", 16, 9);
        registerSound("/snd/SOUND_GAME_OVER.mid", 17, 5);
        registerSound("/snd/SOUND_GAME_WATER.wav", 18, 1);
        registerSound("/snd/SOUND_GAME_BOSS_STAGE.mid", 19, 8);
        registerSound("/snd/SOUND_GAME_BOSS_DEAD.wav", 20, 2);
        registerSound("/snd/SOUND_GAME_TWISTER.wav", 21, 1);
        registerSound("/snd/SOUND_CASTLE_HIT.wav", 22, 1);
        registerSound("/snd/SOUND_CASTLE_REMOVE.wav", 23, 2);
        registerSound("/snd/SOUND_ENDING.mid", 24, 17);
        registerSound("/snd/SOUND_GAME_BOSS_DAMAGE.wav", 25, 1);
        // Ids 26 and 27 name the same file, so playMenuChoice sounds alike for either choice.
        registerSound("/snd/SOUND_GAME_BUY_CONFIRM.mid", 27, 1);
        registerSound("/snd/SOUND_GAME_BUY_CONFIRM.mid", 26, 1);
        System.gc();
    }

    public void loadMenuSounds() {
        registerSound("/snd/SOUND_INTRO.mid", 0, 12);
        registerSound("/snd/SOUND_MENU_MOVE.wav", 1, 1);
        registerSound("/snd/SOUND_MENU_CHOICE.mid", 2, 1);
        registerSound("/snd/SOUND_TEXT_OPENING.mid", 3, 18);
        System.gc();
    }

    public void registerSound(String path, int id, int serverId) {
        if (Renderer.isHalted()) {
            return;
        }
        try {
            soundNames[id] = path;
            // The type comes from the last four characters. A path shorter than four throws and is
            // only logged, after soundNames already holds it; an id outside 0 to 28 is logged the
            // same way.
            if (path.substring(path.length() - 4).equals(".mid")) {
                isMidi[id] = true;
            } else {
                isMidi[id] = false;
            }
        } catch (Exception e) {
            System.out.println("LoadSndFile() Error");
        }
    }

    public synchronized void playSound(int id, boolean repeat) {
        if (enabled && Messages.volume > 0) {
            try {
                String mediaType = "";
                if (isMidi[id]) {
                    mediaType = "audio/midi";
                } else {
                    mediaType = "audio/x-wav";
                }
                Class c = getClass();
                // A new Player is built on every call from the path registered for the id.
                player = Manager.createPlayer(Renderer.getResource(c, soundNames[id]), mediaType);
                player.realize();
                volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(volumeLevels[Messages.volume]);
                }
                // A loop count of -1 repeats until stopped. setLoopCount comes before start
                // because MMAPI rejects it on a started player.
                int loopCount = repeat ? -1 : 1;
                player.setLoopCount(loopCount);
                player.prefetch();
                player.start();
            } catch (Exception ex) {
                System.out.println("Sound Play2 Data Erro!!!!!!!" + ex);
            }
        }
    }

    public void stopPlayer() {
        try {
            if (player != null) {
                // stop, deallocate and close release the player's resources; nulling the field
                // makes later calls skip this block.
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
            if (volumeControl != null) {
                volumeControl = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVolume(int vol) {
        Messages.volume = vol;
    }

    public void setVibration(boolean on) {
        // The argument is stored as-is in vibrationOn, which is what gates level changes in
        // updateSounds.
        Messages.vibrationOn = on;
    }

    public boolean resetState() {
        resumeId = -1;
        pendingId = -1;
        loopId = -1;
        restoreLoop = false;
        looping = false;
        channel = 'a';
        holdSeconds = 0;
        pendingLevel = 0;
        currentPriority = -1;
        resumeTime = 0L;
        levelTime = 0L;
        // One millisecond in the past, so the first level change is not held back by the throttle
        // in updateSounds.
        nextLevelTime = Renderer.now() - 1L;
        return false;
    }

    public void stopAll() {
        stopPlayer();
    }

    public void playMenuChoice(int choice) {
        if (0 == choice) {
            queueEvent(27, false, defaultChannel, 1);
        } else {
            queueEvent(26, false, defaultChannel, 1);
        }
    }

    public void applyVolume(int vol) {
        if (Messages.vibrationOn) {
        }
    }

    public void raiseLevel(int level) {
        // Keeps the highest request: a pending 30 stays 30 when level 20 arrives.
        pendingLevel = Math.max(pendingLevel, level);
    }

    public void playQueued() {
        if (Renderer.isSoundHalted()) {
            return;
        }
        reserved();
    }

    public void stopAndClear() {
        if (resumeTime != 0L) {
            // Clearing the deadline keeps updateTimers from restoring a track after a sound was
            // stopped on purpose.
            resumeTime = 0L;
        }
        stopAll();
    }

    public void reserved() {
    }

    public void vibrate(int ms) {
        // Display.vibrate takes milliseconds; stopVibration passes 0, which MIDP treats as
        // stopping any vibration.
        Display.getDisplay(canvas.getApp()).vibrate(ms);
    }

    public void stopVibration() {
        vibrate(0);
    }

    public SoundManager(MainCanvas canvas) {
        this.canvas = canvas;
        // 29 entries, matching isMidi and priorities.
        this.soundNames = new String[29];
    }
}
