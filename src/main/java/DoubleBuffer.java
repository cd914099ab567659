import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An applet that animates through an off-screen buffer. init() takes the applet's size into
 * xw and yw and makes buf_image and buf_g at that size; start() runs a thread that, until
 * stop(), draws each frame with paintBuffer(buf_g) and shows it. The subclass does its own
 * sleeping between frames, off the AWT event thread.
 */
public abstract class DoubleBuffer extends Applet implements Runnable {
      int xw, yw, sleep;
      Image buf_image;
      Graphics buf_g;
      Thread animator;

      public void init() {
          xw = getSize().width;
          yw = getSize().height;
          buf_image = createImage(xw, yw);
          buf_g = buf_image.getGraphics();
      }

      public abstract void paintBuffer(Graphics g);

      public void start() {
          animator = new Thread(this);
          animator.start();
      }

      public void stop() {
          animator = null;
      }

      // Runs until stop(), and not at all while the width is 0. Each frame is shown at once, on
      // this thread: a repaint queued for later could show the next frame half drawn.
      public void run() {
          Thread me = Thread.currentThread();
          while(animator == me && xw > 0) {
              paintBuffer(buf_g);
              Graphics g = getGraphics();
              paint(g);
              g.dispose();
          }
      }

      // Shows the buffer without clearing first.
      public void update(Graphics g) {
          paint(g);
      }

      public void paint(Graphics g) {
          g.drawImage(buf_image, 0, 0, this);
      }
}
