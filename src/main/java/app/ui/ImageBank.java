/*
 * Loads packed image groups from resources named /img/<name>.grp into one byte array per group
 * number, and decodes single frames from them into Images. As the code reads a group, it starts
 * with a frame count followed by one offset and length pair per frame, each a four-byte int, and
 * getImage decodes the bytes that pair points to. loadGroup must run before getImage for the same
 * group, and unloadGroup or unloadAll drop the arrays again.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageBank {

    public static final byte GROUP_COUNT = 37;

    public static final byte GROUP_BONJIN = 0;
    public static final byte GROUP_ENDING = 2;
    public static final byte GROUP_FAIL = 3;
    public static final byte GROUP_GLOBAL = 4;
    public static final byte GROUP_INTRO = 5;
    public static final byte GROUP_JTALK = 6;
    public static final byte GROUP_MAINMENU = 8;
    public static final byte GROUP_MASK_CONFIG = 9;
    public static final byte GROUP_NUMBER = 10;
    public static final byte GROUP_OPENING = 11;
    public static final byte GROUP_TALKNPCCHAR = 13;
    public static final byte GROUP_VERSION = 14;
    public static final byte GROUP_STAGE_SETSTAGE = 15;
    public static final byte GROUP_STAGE_BOTTOMFIRE = 16;
    public static final byte GROUP_STAGE_BULLNPC = 17;
    public static final byte GROUP_STAGE_CASTLEGATE = 18;
    public static final byte GROUP_STAGE_CHARLEFT = 19;
    public static final byte GROUP_STAGE_CROW_ITEM = 20;
    public static final byte GROUP_STAGE_DONGTAK = 21;
    public static final byte GROUP_STAGE_EFFECT = 22;
    public static final byte GROUP_STAGE_FRIENDLYNPC = 23;
    public static final byte GROUP_STAGE_GAMETEXT = 24;
    public static final byte GROUP_STAGE_HWANGIMG = 25;
    public static final byte GROUP_STAGE_HWANG = 26;
    public static final byte GROUP_STAGE_HWANGWEAPON = 27;
    public static final byte GROUP_STAGE_MADOBOSS = 28;
    public static final byte GROUP_STAGE_MADOKI = 29;
    public static final byte GROUP_STAGE_NINJA = 30;
    public static final byte GROUP_STAGE_NPCAURORA = 31;
    public static final byte GROUP_STAGE_NPCCOMBO = 32;
    public static final byte GROUP_STAGE_STAGETEXT = 33;
    public static final byte GROUP_STAGE_WEAPON = 34;
    public static final byte GROUP_STAGE_STAGEINIT = 35;
    public static final byte GROUP_STAGE_MINIGAME = 36;

    /**
     * A group number is its position here, so each GROUP_ constant must equal the position of its
     * name and GROUP_COUNT must equal the length, 37.
     */
    public static final String[] groupNames = {
            /*   0 */ "BONJIN",
            /*   1 */ "BONJINBACK_SUPPLYITEM",
            /*   2 */ "ENDING",
            /*   3 */ "FAIL",
            /*   4 */ "GLOBAL",
            /*   5 */ "INTRO",
            /*   6 */ "JTALK",
            /*   7 */ "LOGO",
            /*   8 */ "MAINMENU",
            /*   9 */ "MASK_CONFIG",
            /*  10 */ "NUMBER",
            /*  11 */ "OPENING",
            /*  12 */ "RANK",
            /*  13 */ "TALKNPCCHAR",
            /*  14 */ "VERSION",
            /*  15 */ "STAGE/SETSTAGE",
            /*  16 */ "STAGE/BOTTOMFIRE",
            /*  17 */ "STAGE/BULLNPC",
            /*  18 */ "STAGE/CASTLEGATE",
            /*  19 */ "STAGE/CHARLEFT",
            /*  20 */ "STAGE/CROW_ITEM",
            /*  21 */ "STAGE/DONGTAK",
            /*  22 */ "STAGE/EFFECT",
            /*  23 */ "STAGE/FRIENDLYNPC",
            /*  24 */ "STAGE/GAMETEXT",
            /*  25 */ "STAGE/HWANGIMG",
            /*  26 */ "STAGE/HWANG",
            /*  27 */ "STAGE/HWANGWEAPON",
            /*  28 */ "STAGE/MADOBOSS",
            /*  29 */ "STAGE/MADOKI",
            /*  30 */ "STAGE/NINJA",
            /*  31 */ "STAGE/NPCAURORA",
            /*  32 */ "STAGE/NPCCOMBO",
            /*  33 */ "STAGE/STAGETEXT",
            /*  34 */ "STAGE/WEAPON",
            /*  35 */ "STAGE/STAGEINIT",
            /*  36 */ "STAGE/MINIGAME",
    };

    private byte[][] groupData = new byte[GROUP_COUNT][];

    private int getFrameCount(byte group) {
        // A group that was never loaded, or is shorter than 16 bytes, counts as having no frames;
        // otherwise the count is the int at offset 0.
        if (groupData[group] == null || groupData[group].length < 8 * 2) {
            System.out.println("GetGroupImageCount() Count = 0:" + group);
            return 0;
        } else
            return readInt(groupData[group], 0);
    }

    public Image getImage(byte group, int frame) {
        int count = getFrameCount(group);
        // A zero count from an unloaded, short or empty group yields null; frame is not compared
        // with the count here, so callers must keep it below the count.
        if (count > 0) {
            Slot frameInfo = readFrameInfo(group, frame);
            return Image.createImage(groupData[group], frameInfo.offset, frameInfo.length);
        } else
            return null;
    }

    private Slot readFrameInfo(int group, int frame) {
        Slot slot = new Slot();
        // Pairs follow the four-byte count at 8 bytes each, so frame 2 has its offset at 4 + 16 =
        // 20 and its length at 24; the offset is measured from the start of the group's array.
        slot.offset = readInt(groupData[group], 4 + frame * 2 * 4);
        slot.length = readInt(groupData[group], 4 + frame * 2 * 4 + 4);
        return slot;
    }

    private int readInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int pow = Screen.power(256, i);
            // Bytes are read from last to first: i = 0 takes offset + 3 with weight power(256, 0),
            // and i = 3 takes offset with weight power(256, 3). Java bytes are signed, so a raw -1
            // becomes 255 before weighting.
            int byteValue = bytes[offset + 4 - i - 1];
            if (byteValue < 0)
                byteValue = 256 + byteValue;
            value += byteValue * pow;
        }
        return value;
    }

    public void unloadGroup(byte group) {
        groupData[group] = null;
        System.gc();
    }

    public void unloadAll() {
        for (int i = 0; i < GROUP_COUNT; i++)
            groupData[i] = null;
        System.gc();
    }

    public void loadGroup(byte group) {
        try {
            String filename = "/img/" + groupNames[group] + ".grp";
            // The resource is opened twice: countBytes reads the first stream to its end to size
            // the array, then a second stream fills it with readFully.
            int dataLength = countBytes(Renderer.getResource(getClass(), filename));
            groupData[group] = new byte[dataLength];
            InputStream is = Renderer.getResource(getClass(), filename);
            new DataInputStream(is).readFully(groupData[group]);
            is.close();
            is = null;
        } catch (Exception e) {
            // Any failure is printed and swallowed. If it comes before the allocation the slot
            // keeps its old value; after it, the slot holds a new array that may be only partly
            // filled.
            System.out.println("ImageGrouLoad() Error! " + e);
        }
    }

    private int countBytes(InputStream is) throws Exception {
        int count = 0;
        // Reads one byte per call until end of stream, then closes the stream it was given.
        while (is.read() != -1) {
            count++;
        }
        is.close();
        is = null;
        return count;
    }
}
