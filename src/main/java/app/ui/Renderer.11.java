/*
 * Shows a timed splash screen, then hands control to the game by calling restartGame and resume on
 * the MIDlet. Its constructor decrypts a static byte payload with RC4, using a key derived through
 * SHA-1, and checks a SHA-1 tag on the result. The decrypted payload yields a set of integer
 * strings and a splash image. The run thread paints about 32 frames, then raises activeCount,
 * which unlocks now, getResource and getCurrentForm and stops the splash drawing. The static
 * verifyKey methods compare hashes of the decoded strings, offset by the frame timer, against
 * fixed constants.
 */
package app.ui;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Renderer extends Canvas implements Runnable {

    /**
     * Shared by the static drawing helpers such as DrawClipImage, so it must be set before they
     * run.
     */
    public static Graphics theGraphics;
    private Image[] smallFonts;
    int tempString[];
    public static Image[] bigFonts;

    /**
     * Filled by loadSplash with decimal strings of payload integers, then re-mapped in place by
     * setValues, one entry per splash paint.
     */
    private static String[] js;
    private static byte[] data = null;

    /**
     * Counts the js entries already decoded by paint; it stops at 20.
     */
    private int caught = 0;
    private int TIME_PER_FRAME;
    private long splashDuration;
    private static long dTimer;
    private static MIDlet theMidlet;
    private Image bkImage;
    /**
     * Expected value of the first payload byte; decryData rejects any other.
     */
    private byte firstByte = 2;
    // RC4 state
    private final byte s[] = new byte[256];
    private int sboxI;
    private int sboxJ;
    // SHA-1 state
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    private long bitCount;
    private int buflen;
    private byte buf[];
    private int w[];

    /**
     * Centres the image vertically on a 320-pixel-high area; for example, a 145-pixel image gives
     * offSetY = (320 - 145) / 2 = 87.
     */
    void DrawPreviewImage(int x, int y, int clipw, int cliph, Image imageBg) 
    {
        if(null == imageBg)
            return;
        int offSetX = 61;
        int offSetY = (320 - imageBg.getHeight()) / 2;
        DrawClipImage(offSetX - 10, offSetY, 54, 145, imageBg, 0, 0);
        DrawClipImage(offSetX + 44, offSetY, 83, 145, imageBg, 34, 0);
    }

    /**
     * The first pass moves x right by each digit's width minus one, so x ends at the right edge.
     * The second pass draws from the last digit leftward. For 305 it draws 5, then 0, then 3, and
     * a zero still draws one "0" because of the do-while.
     */
    private void DrawNumber(int number, int x, int y)
    {
        int temp = number;
        do
        {
            x += smallFonts[temp % 10].getWidth() - 1;
            temp /= 10;
        }while(0 < temp);
        do
        {
            Image digit = smallFonts[number % 10];
            int width = digit.getWidth();
            DrawImage(x - width, y, digit);
            x -= (width - 1);
            number /= 10;
        }while(0 < number);
    }

    private void DrawClipImage(int x, int y, int clipW, int cliph, Image imageBg, int clipX, int clipY)
    {
        if(null == imageBg)
            return;
        // Skips images that lie fully outside the 240x320 area.
        if(x + clipW < 0 || y + cliph < 0 || x >= 240 || y >= 320)
            return;
        int imageW = imageBg.getWidth();
        int imageH = imageBg.getHeight();
        if(0 > x)
        {
            clipW += x;
            clipX -= x;
            x = 0;
        }
        if(0 > y)
        {
            cliph += y;
            clipY -= y;
            y = 0;
        }
        if(clipX + clipW > imageW)
            clipW = imageW - clipX;
        if(clipY + cliph > imageH)
            cliph = imageH - clipY;
        if(x + clipW > 240)
            clipW = 240 - x;
        if(y + cliph > 320)
            cliph = 320 - y;
        // Anchor 20 is TOP|LEFT, so (x, y) is the image's top-left corner.
        theGraphics.drawImage(imageBg, x, y, 20);
    }

    private int getStringWidth(String text, int font_id)
    {
        return Host.font.stringWidth(text);
    }

    // RC4 key schedule
    private void rc44DrawData(byte[] key)
    {
        // Standard RC4 key scheduling: fill the permutation with 0 to 255, then swap each entry
        // with index j. j adds the key byte, cycled by key.length, and is masked to 0 to 255.
        for(int i = 0; i < 256; i++)
        {
            s[i] = (byte)i;
        }

        int j = 0;
        for(int i = 0; i < 256; i++)
        {
            j += (s[i] + key[i % key.length] & 0xff);
            j &= 0xff;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        sboxI = 0;
        sboxJ = 0;
    }

    //return a actual hash id
    private static final int hashString(String s) {        
        // Walks the bytes from last to first, setting n = n * 147 XOR byte, with int overflow
        // wrapping. For "A" (65): 147 * 147 = 21609, and 21609 ^ 65 = 21544.
        byte[] sbytes = s.getBytes();

        int n = 147;
        try {
            for (int i = sbytes.length; i > 0;) {
                n = (n * 147) ^ sbytes[--i];

            }

        } catch (Exception e) {}
        return n;
    }

    public static long now(){
        // Returns 0 until markStarted has run at the end of the splash.
        if (activeCount < 1) { 
            return 0L;
        }


        return System.currentTimeMillis();
    }

    public static InputStream getResource(Class classz,String s){
        if (activeCount < 1) {
            return null;
        }
        if(classz != null){
            return classz.getResourceAsStream(s);
        }
        // With no class given, the name is made absolute, so the lookup starts at the classpath
        // root and not at String's package.
        if(!s.startsWith("/")){
            s = "/" + s;
        }
        classz = "".getClass();
        return classz.getResourceAsStream(s);
    }

    // decodes a string: each char minus one, xored with its index
    private String setValues(String s) {
        // Each char becomes (char - 1) XOR its index; for example, "bc" gives 'a' (0x61 ^ 0) and
        // 'c' (0x62 ^ 1).
        char result[] = new char[s.length()];
        s.getChars(0, s.length(), result, 0);
        int delta = 0;
        for (int i = 0; i < result.length; i++) {
            result[i] = (char) ((result[i] - 1) ^ delta++);
        }
        return new String(result);
    }

    // RC4 stream xor
    private void rc4Encryptions(byte[] data, int startSite, byte[] dest, int packageLen, int dataLen)
    {
        // Resumes from the saved indices, so successive calls continue one keystream. The masks
        // keep the signed byte sums within 0 to 255.
        int i = sboxI;
        int j = sboxJ;
        for(int k = 0; k < dataLen; k++)
        {
            i = i + 1 & 0xff;
            j = j + s[i] & 0xff;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            dest[packageLen + k] = (byte)(data[startSite + k] ^ s[s[i] + s[j] & 0xff]);
        }

        sboxI = i;
        sboxJ = j;
    }

    // resets the SHA-1 state
    private final void DESKeyTrans()
    {
        // SHA-1 initial chaining values. This must run before updateDigest, because it also
        // allocates buf and w, which the finish step releases.
        hash0 = 1732584193;
        hash1 = -271733879;
        hash2 = -1732584194;
        hash3 = 271733878;
        hash4 = 0;
        bitCount = 0L;
        buflen = 0;
        hash4 = -1009589776;
        buf = new byte[64];
        w = new int[80];
    }

    // writes an int big-endian
    private static void intToShort(byte[] b, int i, int j)
    {
        // Writes the four bytes of j big-endian at b[i] to b[i + 3].
        b[i] = (byte)(j >>> 24);
        b[i + 1] = (byte)(j >>> 16);
        b[i + 2] = (byte)(j >>> 8);
        b[i + 3] = (byte)j;
    }

    // SHA-1 block transform of 64 bytes
    private void mpoto(byte[] mac, int number)
    {
        int KeyBuffer[] = w;
        int i = 0;
        int temp1 = number;
        while(i < 16)
        {
            // The top byte needs no mask because shifting it by 24 drops the sign-extended bits.
            KeyBuffer[i] = mac[temp1] << 24 | (mac[temp1 + 1] & 0xff) << 16 | (mac[temp1 + 2] & 0xff) << 8 | mac[temp1 + 3] & 0xff;
            i++;
            temp1 += 4;
        }
        for(int i1 = 16; i1 < 80; i1++)
        {
            // SHA-1 message schedule: each later word is the XOR of four earlier words, rotated
            // left by one.
            int j1 = KeyBuffer[i1 - 3] ^ KeyBuffer[i1 - 8] ^ KeyBuffer[i1 - 14] ^ KeyBuffer[i1 - 16];
            KeyBuffer[i1] = j1 << 1 | j1 >>> 31;
        }

        int k1 = hash0;
        int l1 = hash1;
        int i2 = hash2;
        int ii2 = hash3;
        int ii11 = hash4;
        int j2;
        for(j2 = 0; j2 < 20; j2++)
        {
            int j11 = (k1 << 5 | k1 >>> 27) + (l1 & i2 | ~l1 & ii2) + ii11 + KeyBuffer[j2] + 0x5a827999;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = j11;
        }

        for(; j2 < 40; j2++)
        {
            int k11 = (k1 << 5 | k1 >>> 27) + (l1 ^ i2 ^ ii2) + ii11 + KeyBuffer[j2] + 0x6ed9eba1;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = k11;
        }

        for(; j2 < 60; j2++)
        {
            int l11 = (k1 << 5 | k1 >>> 27) + (l1 & i2 | l1 & ii2 | i2 & ii2) + ii11 + KeyBuffer[j2] + 0x8f1bbcdc;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = l11;
        }

        for(; j2 < 80; j2++)
        {
            int i12 = (k1 << 5 | k1 >>> 27) + (l1 ^ i2 ^ ii2) + ii11 + KeyBuffer[j2] + 0xca62c1d6;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = i12;
        }

        hash0 += k1;
        hash1 += l1;
        hash2 += i2;
        hash3 += ii2;
        hash4 += ii11;
        // Counts only full 64-byte blocks; the final partial block is added in DESbufferKeyTrans.
        bitCount += 512L;
    }

    // pads the last block and writes the 20-byte digest
    private final void DESbufferKeyTrans(byte digest[], int offset)
    {
        byte pad[] = buf;
        if(pad != null)
        {
            int pos = buflen;
            // Adds the bytes still buffered to the message length in bits.
            long totalBits = bitCount + (pos << 3);
            pad[pos++] = (byte)-128;
            // If the 0x80 marker leaves no room for the 8-byte length, a block of zeros is
            // processed first. With 60 bytes buffered, pos becomes 61 and an extra block is
            // needed. With 55 bytes, pos becomes 56 and the length fits.
            if(pos > 56)
            {
                while(pos < 64)
                    pad[pos++] = (byte)0;
                mpoto(pad, 0);
                pos = 0;
            }
            while(pos < 56)
                pad[pos++] = (byte)0;
            intToShort(pad, 56, (int)(totalBits >> 32));
            intToShort(pad, 60, (int)totalBits);
            mpoto(pad, 0);
            // Releasing the buffers makes a second call skip padding and only rewrite the digest;
            // a new hash needs DESKeyTrans again.
            buf = null;
            w = null;
        }
        intToShort(digest, offset, hash0);
        intToShort(digest, offset + 4, hash1);
        intToShort(digest, offset + 8, hash2);
        intToShort(digest, offset + 12, hash3);
        intToShort(digest, offset + 16, hash4);
    }

    private final byte[] finishDigest()
    {
        byte buf[] = new byte[20];
        DESbufferKeyTrans(buf, 0);
        return buf;
    }

    private final void updateDigest(byte[] amessage, int messageOffset, int j)
    {
        // Completes a partly filled buffer first. If there are still too few bytes, control falls
        // through to the final copy.
        if(buflen > 0)
        {
            int needbuflenSize = 64 - buflen;
            if(j >= needbuflenSize)
            {
                System.arraycopy(amessage, messageOffset, buf, buflen, needbuflenSize);
                mpoto(buf, 0);
                buflen = 0;
                messageOffset += needbuflenSize;
                j -= needbuflenSize;
            }
        }
        // Full blocks are hashed straight from the caller's array without copying.
        for(; j >= 64; j -= 64)
        {
            mpoto(amessage, messageOffset);
            messageOffset += 64;
        }

        System.arraycopy(amessage, messageOffset, buf, buflen, j);
        buflen += j;
    }

    public static Displayable getCurrentForm()
    {
        Displayable d = Display.getDisplay(theMidlet).getCurrent();
        if(d == null)
            return null;
        // Returns null until the splash has finished.
        return activeCount < 1 ? null : Display.getDisplay(theMidlet).getCurrent();
    }

    private void markStarted()
    {
        activeCount++;
    }

    private static int readInt(byte mac[], int offSet)
    {
        int i4 = (mac[offSet] & 0xff) << 24;
        int i5 = (mac[offSet + 1] & 0xff) << 16;
        int i6 = (mac[offSet + 2] & 0xff) << 8;
        int i7 = mac[offSet + 3] & 0xff;
        return i4 | i5 | i6 | i7;
    }

    private byte[] decryData(byte keyBuffer[], byte source[])
    {
        int length = source.length;
        // Layout: byte 0 is the format byte, bytes 1-7 feed the key hash, and the rest is RC4
        // ciphertext. The plaintext ends with a 20-byte SHA-1 tag.
        if(length < 36 || source[0] != firstByte)
            throw new IllegalArgumentException();
        DESKeyTrans();
        updateDigest(source, 1, 7);
        updateDigest(keyBuffer, 0, keyBuffer.length);
        // The RC4 key is SHA-1 of source bytes 1-7 followed by keyBuffer.
        rc44DrawData(finishDigest());
        byte data[] = new byte[length - 8];
        rc4Encryptions(source, 8, data, 0, length - 8);
        DESKeyTrans();
        // The tag covers the 8 header bytes plus the plaintext before the tag. For a 100-byte
        // source, data has 92 bytes, the tag sits at data[72..92), and 64 body bytes (100 - 36)
        // are copied from data[8].
        updateDigest(source, 0, 8);
        updateDigest(data, 0, length - 28);
        byte mac[] = finishDigest();
        for(int macIndex = 0; macIndex < 20; macIndex++)
            if(mac[macIndex] != data[(length - 28) + macIndex])
                throw new IllegalArgumentException();

        // The plaintext begins with the output size and a marker that must be all ones.
        int size = readInt(data, 0);
        int marker = readInt(data, 4);
        byte[] ds = new byte[size];
        if(marker == 0xffffffff)
        {
            System.arraycopy(data, 8, ds, 0, length - 36);
            return ds;
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadPayload()
    {
        try
        {
            byte keyBuffer[] = new byte[16];
            // Builds a 16-byte key from two decoded 8-byte halves.
            System.arraycopy(setValues("eaba5>f5").getBytes(), 0, keyBuffer, 0, 8);
            System.arraycopy(setValues("c254246g").getBytes(), 0, keyBuffer, 8, 8);
            byte result[] = decryData(keyBuffer, data);
            return result;
        }
        catch(Exception _ex) { }
        return null;
    }

    private void loadSplash()
    {
        try
        {
            data = loadPayload();
 
            int beginCharOffset = 0;
            for(int js_Index = 0; js_Index < js.length; js_Index++)
            {
                // Each entry is the decimal text of a big-endian int taken from consecutive 4-byte
                // slots.
                js[js_Index] = "" + ((data[beginCharOffset] & 0xff) << 24 | (data[beginCharOffset + 1] & 0xff) << 16 | (data[beginCharOffset + 2] & 0xff) << 8 | data[beginCharOffset + 3] & 0xff);
                beginCharOffset += 4;
            }
            // The image bytes start at offset 80, after room for 20 four-byte values.
            bkImage = Image.createImage(data, 80, data.length - 80);
            data = null;

            if(null == bkImage)
            {
                // no image: close the game
                theMidlet.notifyDestroyed();
            }
        }
        catch(Exception _ex)
        {
            // A missing payload makes data null here too, so every failure ends the MIDlet.
            data = null;
            theMidlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics graphics, String s, int x, int y){
        // Draws the text in black at four one-pixel offsets, then in white on top, giving an
        // outline.
        graphics.setColor(0x000000);
        graphics.drawString(s, x, y - 1, 20);
        graphics.drawString(s, x - 1, y, 20);
        graphics.drawString(s, x + 1, y, 20);
        graphics.drawString(s, x, y + 1, 20);
        graphics.setColor(0xffffff);
        graphics.drawString(s, x, y, 20);

    }

    public void initGame() throws Exception{
        ((MoApp)theMidlet).restartGame();
        ((MoApp)theMidlet).resume();
    }

    private void updateFrame()
    {
    }

    public Renderer(MIDlet midlet, int width, int height)
    {
        // 2048 / 64 gives 32 splash frames.
        TIME_PER_FRAME = 64;
        splashDuration = 2048L;
        dTimer = 0L;
        theMidlet = midlet;
        // Reads the static payload, so data must already hold the encrypted bytes.
        loadSplash();
        setFullScreenMode(true);
        Display.getDisplay(theMidlet).setCurrent(this);
    }

    public void run()
    {
        // The timer advances by a fixed 64 per frame, not by elapsed time.
        while(dTimer < splashDuration)
        {
            // While hidden, the loop spins without advancing dTimer.
            if(!isShown())
                continue;
            long l = System.currentTimeMillis();
            updateFrame();
            repaint();
            serviceRepaints();
            int dTime = (int)(System.currentTimeMillis() - l);
            // Sleeps only for what remains of the 64 ms frame budget.
            if(dTime < TIME_PER_FRAME)
            {
                try
                {
                    Thread.sleep(TIME_PER_FRAME - dTime);
                }
                catch(Exception _ex) { }
            }
            dTimer += (long)TIME_PER_FRAME;
        }

        // After this, dTimer stays at 2048, the value the verifyKey checks subtract.
        markStarted();
        try
        {
            initGame();
        }
        catch(Exception _ex) { }
    }

    public void start2()
    {
        (new Thread(this)).start();
    }

    public void paint(Graphics g)
    {
        // Before start, each paint decodes one more js entry, clears to black and draws the splash
        // centred (anchor 3 is HCENTER|VCENTER); afterwards nothing is drawn.
        if(activeCount < 1)
        {
            if(caught < 20)
            {
                js[caught] = setValues(js[caught]);
                caught++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);

            if(bkImage != null)
            		g.drawImage(bkImage, getWidth() / 2, getHeight() / 2, 3);
            return;
        }
    }

    public static boolean verifyKey15()
    {
        // True when the hash of js[15] minus dTimer differs from the stored constant.
        return checkKey15 != hashString(js[15]) - dTimer;
    }

    public static boolean verifyKey14()
    {
        // Same comparison for js[14]; the int constant is widened to long.
        return checkKey14 != hashString(js[14]) - dTimer;
    }

    /**
     * Same comparison for js[1].
     */
    public static boolean verifyKey1()
    {
        return checkKey1 != hashString(js[1]) - dTimer;
    }

    /**
     * Zero until markStarted; the gated methods test it for less than 1.
     */
    private static int activeCount = 0;
    
    private static long checkKey1;
    private static int checkKey14;
    private static long checkKey15;

    static 
    {
        checkKey1=972741015;
        checkKey14=810936189;
        checkKey15=888287434;
        
    }
}
