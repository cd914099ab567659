/*
 * Tests Terminator by loading it from the example page, running init(), and then calling
 * paintBuffer, blur and the mouse handlers directly on the test thread. Each test builds a fresh
 * applet, sometimes with page parameters overridden. Most tests then pass it through ready() so
 * frames can be drawn one at a time. frame() sets step and dstep before a single paintBuffer call,
 * so a test can jump to any point of the cycle. Clicks are checked through the URLs that
 * showDocument prints to System.out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class TerminatorTest {

    /** Loads the example page through the stand-in host, with some parameters changed, and runs init(). */
    static Terminator init(String... changes) throws Exception {
        AppletViewer host = new AppletViewer("stubs/Terminator.html");
        // Changes come in name/value pairs, and an odd count throws on changes[i + 1]. Names are
        // lower-cased because getParameter looks them up lower-cased. A null value makes the
        // parameter read as absent, which initReadsThePage uses to reach the defaults.
        for (int i = 0; i < changes.length; i += 2) host.params.put(changes[i].toLowerCase(), changes[i + 1]);
        Terminator t = (Terminator) host.load();
        // start() is not called here, so no animator thread exists until a test starts one.
        t.init();
        return t;
    }

    /** Steps behind the licence check: gives xw back its width and sets the sleeps to nothing. */
    static Terminator ready(Terminator t) {
        // getWidth() is the laid-out width in the packed Frame. run() draws nothing while xw is 0.
        t.xw = t.getWidth();
        t.sleep = 0;
        t.longSleep = 0;
        t.start = false;
        return t;
    }

    static void frame(Terminator t, int step, int dstep) {
        t.step = step;
        t.dstep = dstep;
        // Draws into the shared buf_g, so buf_image and the pixel arrays hold this frame when the
        // call returns.
        t.paintBuffer(t.buf_g);
    }

    static int blend(Color from, Color to, double y) {
        // The casts bind before the shifts, so each channel is truncated before it is moved into
        // place. With y = 0.4, a red of 200 blended toward 100 gives 80 + 60 = 140.
        return 0xff000000 | (int) (y * from.getRed() + (1 - y) * to.getRed()) << 16
                | (int) (y * from.getGreen() + (1 - y) * to.getGreen()) << 8 | (int) (y * from.getBlue() + (1 - y) * to.getBlue());
    }

    @Test
    public void initReadsThePage() throws Exception {
        Terminator t = init("text3", "not read, as text2 is missing");
        assertEquals("the page's Author does not pass the licence check", 0, t.xw);
        assertEquals(1, t.textN);
        assertArrayEquals(new String[] {"Morphing", "text"}, java.util.Arrays.copyOf(t.text[0], t.lines[0]));
        assertArrayEquals(new String[] {"Terminator"}, java.util.Arrays.copyOf(t.text[1], t.lines[1]));
        // Text 0 has its own fontName, color, ground and url; text 1 falls back to the D defaults.
        assertEquals(new Font("TimesRoman", Font.BOLD, 40), t.font[0]);
        assertEquals(new Font("Helvetica", Font.BOLD, 40), t.font[1]);
        assertEquals(new Color(0xcc3300), t.color[0]);
        assertEquals(new Color(0x3366cc), t.color[1]);
        assertEquals(t.color[1].brighter(), t.colorLight[1]);
        assertEquals(t.color[1].darker(), t.colorDark[1]);
        assertEquals(5, t.ground[0]);
        assertEquals(10, t.ground[1]);
        assertEquals("http://localhost/text0.html", t.url[0].toString());
        assertEquals("http://localhost/", t.url[1].toString());
        assertEquals(0xffcc3300, t.col);
        assertEquals(3, t.maxBlur);
        assertEquals(0.5, t.threshold, 0);
        assertEquals(0.8, t.delColor, 0);
        assertEquals(0.3, t.amplitude, 0);
        assertEquals(0.8, t.tauZ, 0);

        t = init("maxBlur", null, "threshold", null, "delColor", null, "amplitude", null, "tauZ", null);
        // area[r] counts the grid points within radius r of a centre. Radius 2 gives 13, the
        // divisor the blur test expects.
        assertArrayEquals(new int[] {1, 5, 13, 29, 49}, t.area);
        assertEquals(0.6, t.threshold, 0);
        assertEquals(0.9, t.delColor, 0);
        assertEquals(0.2, t.amplitude, 0);
        assertEquals(1.0, t.tauZ, 0);
    }

    @Test
    public void frameShadesLitPixelsByTheEdgeRule() throws Exception {
        Terminator t = ready(init());
        t.threshold = 0.6;
        t.delColor = 0.9;
        t.amplitude = 0;
        t.stepN = 10;
        t.textI = 0;
        t.jForm = 0;
        // At step 2 tau is 0.2, so the field is 0.8 w0 + 1.6 wStrBlur + 0.2 wStr - 0.6:
        // -0.6 outside rows 10 to 99, 0.5 inside them and 1.5 at row 50.
        for (int i = 0; i < t.xy; i++) {
            int row = i / t.xw;
            t.w0[0][i] = row >= 10 && row < 100 ? 1.375 : 0;
            t.wStr[0][i] = row == 50 ? 1 : 0;
            t.wStrBlur[0][i] = row == 50 ? 0.5 : 0;
        }
        // The second frame reads the first one's pixels three rows below.
        frame(t, 2, 1);
        // A second frame is needed because the edge rule reads pixels the first frame set rather
        // than the buffer's earlier contents.
        frame(t, 2, 1);
        for (int i = 0; i < t.xy; i++) {
            int row = i / t.xw;
            int expected = row < 10 || row >= 100 ? 0
                    : row < 13 || row == 50 ? t.colL : row == 51 || row >= 97 ? t.colD : t.col;
            assertEquals("row " + row, expected, t.rgb[i]);
        }
        // The ripple at x = 0 adds sin(2) = 0.91, lighting row 0, only while tau < tauZ.
        t.amplitude = 1;
        t.tauZ = 0.2;
        frame(t, 2, 1);
        // Row 0 sits at -0.6, so it lights only if the ripple's 0.91 is added: -0.6 + 0.91 = 0.31.
        assertEquals(0, t.rgb[0]);
        t.tauZ = 0.3;
        frame(t, 2, 1);
        assertNotEquals(0, t.rgb[0]);
    }

    @Test
    public void frameMovesTheCycle() throws Exception {
        Terminator t = ready(init());
        t.stepN = 10;
        t.textI = 0;
        // At step == stepN the direction flips and step moves one back, so 10 becomes 9.
        frame(t, 10, 1);
        assertEquals(-1, t.dstep);
        assertEquals(9, t.step);
        // The colour stays on the way up and in the upper half of the way down.
        frame(t, 2, 1);
        frame(t, 5, -1);
        assertEquals(0xffcc3300, t.col);
        // The weights fit step / 5 for stepN 10: step 5 gives the full text-0 colour and step 2
        // gives 0.4.
        frame(t, 2, -1);
        assertEquals(blend(t.color[0], t.color[1], 0.4), t.col);
        assertEquals(blend(t.colorLight[0], t.colorLight[1], 0.4), t.colL);
        assertEquals(blend(t.colorDark[0], t.colorDark[1], 0.4), t.colD);
        // Reaching 0 on the way down moves to the next text and turns upward, landing on step 1.
        frame(t, 0, -1);
        assertEquals(0xff000000 | t.color[1].getRGB(), t.col);
        assertEquals(1, t.textI);
        assertEquals(1, t.dstep);
        assertEquals(1, t.step);
        frame(t, 0, -1);
        assertEquals("textI wraps after textN", 0, t.textI);
    }

    @Test
    public void blurSpreadsLitPixelsOverADiscAndSkipsTheBorder() throws Exception {
        Terminator t = ready(init());
        double[] field = new double[t.xy];
        // The pixel at x = 1 lies within radius 2 of the edge, so blur drops it. Only the disc
        // around (10, 10) holds 1/13 in each of its 13 points.
        field[10 + 10 * t.xw] = 1;
        field[1 + 30 * t.xw] = 1;
        t.blur(field, 2);
        for (int i = 0; i < t.xy; i++) {
            int dx = i % t.xw - 10, dy = i / t.xw - 10;
            assertEquals(dx * dx + dy * dy <= 4 ? 1.0 / 13 : 0, field[i], 1e-12);
        }
    }

    @Test
    public void mouseOverTheCornerShowsTheLabel() throws Exception {
        Terminator t = ready(init());
        BufferedImage buffer = (BufferedImage) t.buf_image;
        int w = t.xw, h = t.yw;
        t.mouseMove(null, w - 5, h - 5);
        t.paintBuffer(t.buf_g);
        assertEquals(0xffffffcc, buffer.getRGB(w - 135, h - 44));
        t.mouseExit(null, 0, 0);
        t.paintBuffer(t.buf_g);
        assertEquals(0xffccddff, buffer.getRGB(w - 135, h - 44));
        assertEquals(Color.gray.getRGB(), buffer.getRGB(w - 12, h - 7));
        t.mouseMove(null, w - 5, h - 5);
        t.mouseMove(null, w - 17, h - 5);
        assertFalse(t.copyright);
    }

    @Test
    public void clickOpensTheAuthorPageFromTheLabelAndTheTextUrlElsewhere() throws Exception {
        Terminator t = ready(init());
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Capturing System.out records every opened page in order. The finally restores the stream
        // even if a handler throws.
        System.setOut(new PrintStream(shown, true));
        try {
            t.textI = 0;
            t.mouseMove(null, t.xw - 5, t.yw - 5);
            t.mouseDown(null, t.xw - 5, t.yw - 5);
            // With the label still hovered, a click at (10, 10) opens the text's url, so the click
            // position decides the target.
            t.mouseDown(null, 10, 10);
            t.mouseExit(null, 0, 0);
            // After mouseExit, a click on the corner also opens the text url, so the author page
            // needs both the hover and a click on the label.
            t.mouseDown(null, t.xw - 5, t.yw - 5);
            t.textI = 1;
            t.mouseDown(null, 10, 10);
        } finally {
            System.setOut(stdout);
        }
        assertArrayEquals(new String[] {"http://www.author-page.example/", "http://localhost/text0.html",
                "http://localhost/text0.html", "http://localhost/"}, shown.toString().split(System.lineSeparator()));
    }

    @Test
    public void negativeBackColorDrawsBackgroundJpgWhereNoPixelIsLit() throws Exception {
        // A negative backColor sets imageYes. The black fill beforehand means the white read back
        // at (200, 75) did not come from the fill.
        Terminator t = ready(init("backColor", "-1"));
        assertTrue(t.imageYes);
        t.buf_g.setColor(Color.black);
        t.buf_g.fillRect(0, 0, t.xw, t.yw);
        t.paintBuffer(t.buf_g);
        assertEquals(0xffffffff, ((BufferedImage) t.buf_image).getRGB(200, 75));
    }

    @Test
    public void startDrawsFramesOnItsOwnThreadUntilStop() throws Exception {
        Terminator t = init();
        t.start();
        // With xw still 0, run() exits at once, so the join does not wait the full five seconds.
        t.animator.join(5000);
        assertEquals("with the width at 0 no frame is drawn", 0, t.step);
        ready(t).start();
        Thread animator = t.animator;
        // Polls for up to about five seconds (500 × 10 ms), since the frames advance on the
        // animator thread.
        for (int i = 0; i < 500 && t.step < 3; i++) Thread.sleep(10);
        assertTrue(t.step >= 3);
        // stop() only clears animator, and run() notices at its next loop check. The saved
        // reference is what lets the test join the old thread.
        t.stop();
        animator.join(5000);
        assertFalse(animator.isAlive());
    }
}
