/*
 * Offset and length of one frame's bytes within a loaded image group.
 */
package app.ui;

class Slot {

    public int offset = 0;
    public int length = 0;
}
