import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Per-text settings live in parallel arrays indexed by textI, from 0 to textN, so there are at
 * most ten texts of at most maxLines lines each.
 */
public class Terminator extends DoubleBuffer {
      Image background;
      URL url[] = new URL[10], urlVK;
      Font font[] = new Font[10], fontVK = new Font("Helvetica", Font.BOLD, 8), fontVK1 = new Font("Helvetica", Font.BOLD, 11);
      Color color[] = new Color[10], backColor, colorDark[] = new Color[10], colorLight[] = new Color[10];
      double[] tmpArray, zero;
      /**
       * step moves by dstep, which is +1 or -1. dstep starts at -1 so the first frame, at step 0,
       * flips it to +1. textI starts at -1 so init's first increment lands on text 0.
       */
      int xy, height[] = new int[10], step, stepN, dstep = -1,
            lines[] = new int[10], ground[] = new int[10], textI = -1, textN, maxLines = 10, stringWidth[][] = new int[10][maxLines],
            rgb[], rgbL[], rgbTMP[], area[], longSleep, maxBlur, jFormMax = 3, jForm, col, colL, colD;
      boolean imageYes, copyright = false, start = true;
      /**
       * threshold is subtracted from the blended field before its sign is tested. delColor is the
       * change from the row above that counts as an edge. Only while the step fraction is below
       * tauZ is the wave term added.
       */
      double amplitude, tauZ, threshold, delColor;
      String text[][] = new String[10][maxLines];
      /**
       * w0 holds one base blob field per form. wStr holds each text's 0/1 mask, and wStrBlur holds
       * that mask after blur(maxBlur).
       */
      double w0[][], wStr[][], wStrBlur[][];

      public boolean mouseExit(Event evt, int x, int y) {
          copyright = false;
          return true;
      }

      /**
       * Sums Character.digit in radix 32 over the first 71 characters of the Author parameter, so
       * that parameter must exist and hold at least 71 characters. A total other than 1045 sets xw
       * to 0 from then on.
       */
      private void Author() {
        String q = "                          Copyright (c) 1999 by John Q. Sample,   www.author-page.example                                  ";
        int intA=0;
        Date d = new Date();
        for (int ii=0; ii<71; ii++) intA += Character.digit(getParameter("Author").toCharArray()[ii],32);
        if (intA!=1045) xw=0;
      }


      /**
       * Disc blur in place: each positive source value is spread to every point within radius del,
       * then everything is divided by the disc size area[del]. For example, with del = 1 a lone
       * value of 1 becomes 0.2 on five points. Sources closer than del to any border are skipped,
       * and del must not exceed maxBlur.
       */
      public void blur(double rgb[], int del) {
          // rgb is both input and output, so the source is copied to tmpArray and rgb is cleared
          // before values are added into it.
          System.arraycopy(rgb, 0, tmpArray, 0, xy);
          System.arraycopy(zero, 0, rgb, 0, xy);
          int i;
          int j;
          int ij;
          int del2 = del * del;
          for(i = del; i < xw - del; i++)
              for(j = del; j < yw - del; j++)
                  if(tmpArray[ij = i + xw * (j)] > 0.0) {
                      for(int dy = -del,  dy2; dy <= del; dy++) {
                          dy2 = dy * dy;
                          int tmp = ij + xw * (dy);
                          for(int dx = -del; dx <= del; dx++)
                              if(dx * dx + dy2 <= del2)
                                  rgb[tmp + dx] += tmpArray[ij];
                      }
                  }
          
          // Dividing by the disc size makes each point the mean over its disc, so a point fully
          // inside a mask stays 1.
          for(i = 0; i < xy; i++)
              rgb[i] /= area[del];
      }
      

      /**
       * Renders one frame, then advances step and sleeps. The rgb array is reused across frames,
       * and the bottom-edge test below reads its values from the previous frame.
       */
      public void paintBuffer(Graphics g) {
          double zz, y, tau, tau2;
          int text2, edge;

          //-----------------Clear the window---------------------------
          if(imageYes) {
              g.drawImage(background, 0, 0, this);
          } else {
              g.setColor(backColor);
              g.fillRect(0, 0, xw, yw);
          }

          //-----------------Create text2 and Colors--------------------
          text2 = textI == textN ? 0 : textI + 1;
          // Colours fade only on the way down through the lower half. y = step / (stepN / 2) gives
          // textI's colour at y = 1 and text2's at y = 0. For example, with stepN 40 and step 10,
          // y is 0.5, an even mix. Because textI advances at step 0, the colour is already text2's
          // when that happens.
          if(dstep == -1 && step < stepN / 2) {
              y = (double)step / (stepN / 2);
              col = 0xff000000 | ((int)(y * color[textI].getRed() + (1 - y) * color[
                                             text2].getRed()) << 16) | ((int)(y * color[textI].getGreen() + (1 - y) * color[text2].getGreen())
                                                                        << 8) | (int)(y * color[textI].getBlue() + (1 - y) * color[text2].getBlue());
              colL = 0xff000000 | ((int)(y * colorLight[textI].getRed() + (1 - y) *
                                              colorLight[text2].getRed()) << 16) | ((int)(y * colorLight[textI].getGreen() + (1 - y) *
                                                                                          colorLight[text2].getGreen()) << 8) | (int)(y * colorLight[textI].getBlue() + (1 - y) * colorLight[text2].getBlue());
              colD = 0xff000000 | ((int)(y * colorDark[textI].getRed() + (1 - y) * colorDark[
                                              text2].getRed()) << 16) | ((int)(y * colorDark[textI].getGreen() + (1 - y) * colorDark[text2].getGreen())
                                                                         << 8) | (int)(y * colorDark[textI].getBlue() + (1 - y) * colorDark[text2].getBlue());
          }

          //-----------------Draw text----------------------------------

          tau = (double)step / stepN;
          // A parabola in tau: 0 at tau 0 and at tau 1, with a peak of 2.5 at tau 0.5, so the
          // blurred mask dominates halfway.
          tau2 = 10 * (0.25 - (tau - 0.5) * (tau - 0.5));
          zz = 0.0;
          // edge is the row distance used for the shading tests. It is 3 for most steps, 2 at
          // stepN - 1 and 1 at stepN, so outlines thin as the text sharpens.
          edge = step < stepN - 1 ? 3 : (step == stepN - 1 ? 2 : 1);
          for(int i = 0; i < xy; i++) {
              // The wave runs along the columns and shifts with step. When tau is not below tauZ,
              // zz stays at the 0.0 set for this frame.
              if(tau < tauZ)  zz = amplitude * Math.sin(10.0 * step / stepN - 10.0 * (i % xw) / xw); 
              // At tau 0 only the base form counts and at tau 1 only the sharp mask. For example,
              // at tau 0.5 the sum is 0.5·w0 + 2.5·blur + 0.5·mask, minus threshold, plus the
              // wave.
              tmpArray[i] = w0[jForm][i] * (1 - tau) + wStrBlur[textI][i] * tau2 + wStr[textI][i] * tau - threshold + zz;
              if(tmpArray[i] > 0.0) {
                  // A filled pixel is light when it lies in the first edge rows, when it rises
                  // above the row above by more than delColor, or when the pixel edge rows up is
                  // empty in this frame. Otherwise it is dark when it lies in the last edge rows,
                  // drops by delColor, or the pixel edge rows down was empty last frame. Otherwise
                  // it takes the base colour. Empty pixels are 0, which has zero alpha, so the
                  // cleared background shows through.
                  rgb[i] = i < (edge * xw) || tmpArray[i] > tmpArray[i - xw] +
                      delColor || rgb[i - edge * xw] == 0 ? colL : (i >= xy - edge * xw ||
                                                                         tmpArray[i] < tmpArray[i - xw] - delColor || rgb[i + edge * xw] == 0 ? colD : col);
              } else rgb[
                      i] = 0;
          }

          g.drawImage(createImage(new MemoryImageSource(xw, yw, rgb, 0, xw)), 0, 0, this);

          //-----------------Draw copyright label-----------------------
          drawLabel(g, copyright);

          //-----------------Change textI, jForm, and step--------------------------------------
          if(step == 0) textI = (textI + 1) % (textN + 1);
          // A new base form is picked at the top, where its weight (1 - tau) is 0, so the switch
          // does not show until the descent.
          if(step == stepN) jForm = (int)(jFormMax * Math.random());
          // Direction reverses at both ends. This also turns the initial -1 into +1 on the first
          // frame.
          if(step == stepN || step == 0) dstep *= -1;
          // The long pause comes once per cycle, after the first frame of the descent, while the
          // text is nearly sharp.
          if(step == stepN - 1 && dstep == -1) try {
                  Thread.sleep(longSleep);
              } catch(InterruptedException e) {
              }
          // An extra 500 ms pause runs only once, at step 1 of the first cycle.
          if(start && step == 1) {
              try {
                  Thread.sleep(500);
              } catch(InterruptedException e) {
              }
              start = false;
          }
          step += dstep;

          //-----------------Sleep------------------------------------

          if(sleep > 0) try {
                  Thread.sleep(sleep);
              } catch(InterruptedException e) {
              }
      }

      public boolean mouseDown(Event evt, int x, int y) {
          // The bottom-right corner opens urlVK only while the label is shown. Any other click
          // opens the current text's url, where it has one.
          if(x > xw - 20 && y > yw - 15 && copyright)
              super.getAppletContext().showDocument(urlVK);
          else if(url[textI] != null)
            super.getAppletContext().showDocument(url[textI]);
          return true;
      }


      /**
       * The sleep, longSleep, stepN, backColor, fontNameD, fontStyleD, fontSizeD, colorD, groundD
       * and text0 parameters are parsed without a null check and must be present. The others fall
       * back to the defaults given below.
       */
      public void init() {
          super.init();
          int[] fontStyle = new int[10], fontSize = new int[10];
          String[] fontName = new String[10];
          // xy must be set before every per-pixel array below is sized from it.
          xy = xw * yw;
          rgb = new int[xy];
          rgbL = new int[xy];
          zero = new double[xy];
          w0 = new double[jFormMax][xy];
          wStr = new double[10][xy];
          wStrBlur = new double[10][xy];
          tmpArray = new double[xy];
          for(int i = 0; i < xy; i++) zero[i] = 0;
          Author();
          try {
              urlVK = new URL("http://www.author-page.example/");
          } catch(MalformedURLException e) {
          }
          buf_g.setColor(Color.black);
          buf_g.setFont(new Font("TimesRoman", Font.PLAIN, 20));
          buf_g.drawString("Please, wait a little, ...", 10, yw / 2);
          String s;

          sleep = Integer.parseInt(getParameter("sleep"));
          longSleep = Integer.parseInt(getParameter("longSleep"));
          stepN = Integer.parseInt(getParameter("stepN"));
          s = getParameter("maxBlur");
          maxBlur = s == null ? 4 : Integer.parseInt(s);
          area = new int[maxBlur + 1];
          // area[del] counts the grid points within radius del. For example, 0 gives 1, 1 gives
          // 5 and 2 gives 13. blur divides by it, so the table needs maxBlur + 1 entries.
          for(int del = 0; del <= maxBlur; del++)		// Number of points in area
         {							//  blur(del)
              area[del] = 0;
              for(int ix = -del; ix <= del; ix++)
                  for(int iy = -del; iy <= del; iy++)
                      if(ix * ix + iy * iy <= del * del) area[del]++;
          }
          s = getParameter("threshold");
          threshold = s == null ? 0.6 : (new Double(s)).doubleValue();
          s = getParameter("delColor");
          delColor = s == null ? 0.9 : (new Double(s)).doubleValue();
          s = getParameter("amplitude");
          amplitude = s == null ? 0.2 : (new Double(s)).doubleValue();
          s = getParameter("tauZ");
          tauZ = s == null ? 1.0 : (new Double(s)).doubleValue();
          int par;
          // backColor is parsed as hex. A negative value such as -1 loads background.jpg from the
          // code base. Otherwise the value is used as an RGB colour.
          par = Integer.parseInt(getParameter("backColor"), 16);
          if(par < 0) {
              background = getImage(getCodeBase(), "background.jpg");
              imageYes = true;
              backColor = getBackground();
          } else {
              imageYes = false;
              backColor = new Color(par);
          }
          String fontNameD = getParameter("fontNameD");
          int fontStyleD = Integer.parseInt(getParameter("fontStyleD")), fontSizeD = Integer.parseInt(getParameter("fontSizeD"));
          Color colorD = new Color(Integer.parseInt(getParameter("colorD"), 16));
          int groundD = Integer.parseInt(getParameter("groundD"));
          String urlDstring = getParameter("urlD");
          String paramText = new String(getParameter("text0"));

          // Each pass handles one text, then looks up the next textN parameter. The loop ends when
          // that parameter is missing or after text 9.
          while(paramText != null && textI < 9) {
              textI++;
              s = getParameter("fontName" + textI);
              fontName[textI] = s != null ? new String(s) : new String(fontNameD);
              s = getParameter("fontStyle" + textI);
              fontStyle[textI] = s != null ? Integer.parseInt(s) : fontStyleD;
              s = getParameter("fontSize" + textI);
              fontSize[textI] = s != null ? Integer.parseInt(s) : fontSizeD;
              s = getParameter("color" + textI);
              color[textI] = s != null ? new Color(Integer.parseInt(s, 16)) : colorD;
              colorLight[textI] = color[
                      textI].brighter();
              colorDark[textI] = color[textI].darker();
              s = getParameter("ground" + textI);
              ground[textI] = s != null ? Integer.parseInt(s) : groundD;
              s = getParameter("url" + textI);
              try {
                  // A malformed URL leaves url[textI] null, so clicks on that text do nothing.
                  url[textI] = s != null ? new URL(s) : new URL(urlDstring);
              } catch(MalformedURLException e) {
              }
              font[textI] = new Font(fontName[textI], fontStyle[textI], fontSize[textI]);

              //-----------------Find height--------------------------------
              FontMetrics fm = getFontMetrics(font[textI]);

              height[textI] = fm.getAscent();

              //-----------------get line[textI]s----------------------------------
              StringTokenizer t = new StringTokenizer(paramText, "|");
              int i = 0;

              // Lines come from splitting on '|'. Tokens beyond maxLines are ignored, and
              // lines[textI] ends as the count kept.
              while(t.hasMoreTokens() && i < maxLines) {
                  text[textI][i] = t.nextToken("|");
                  stringWidth[textI][i] = fm.stringWidth(text[
                                                         textI][i]);
                  lines[textI] = i + 1;
                  i++;
              }
              //-----------------Draw text----------------------------------
              buf_g.setColor(Color.black);
              buf_g.fillRect(0, 0, xw, yw);
              buf_g.setColor(Color.white);
              buf_g.setFont(font[textI]);
              // Each line is centred across the row, and baselines are spaced evenly down the
              // area. For example, with yw 100, an ascent of 20 and two lines, the baselines are
              // at 40 and 80, each raised by ground.
              for(int i1 = 0; i1 < lines[textI]; i1++)
                  buf_g.drawString(text[textI][i1], (xw - stringWidth[textI][
                                        i1]) / 2, (yw + height[
                                                   textI]) * (i1 + 1) / (lines[textI] + 1) - ground[textI]);
              //---------------Copy image to arrays and blur--------------------------------------
              try {
                  PixelGrabber pgL = new PixelGrabber(buf_image, 0, 0, xw, yw, rgbL, 0, xw);
                  pgL.grabPixels();
              } catch(InterruptedException e) {
              }
              for(int i1 = 0; i1 < xy; i1++) {
                  // The text was drawn white on black, so a nonzero low (blue) byte marks a text
                  // pixel with 1 and every other pixel gets 0.
                  wStr[textI][i1] = (rgbL[i1] & 0xFF) == 0 ? 0 : 1;
                  wStrBlur[textI][i1] = wStr[textI][i1];
              }
              blur(wStrBlur[textI], maxBlur);
              paramText = getParameter("text" + (textI + 1));
          }
          // textI is left at textN. The first frame, at step 0, therefore draws only the base form
          // in text 0's colours and then wraps textI to 0.
          textN = textI;
          col = 0xff000000 | color[0].getRGB();
          colL = 0xff000000 | colorLight[0].getRGB();
          colD = 0xff000000 | colorDark[0].getRGB();
          // Each form is built from one, two or three bumps. A bump is 1.3 minus scaled squared
          // offsets from a shifted centre, clipped at 0. Where several bumps overlap, their sum is
          // capped at 1.3.
          for(int j = 0; j < jFormMax; j++)
              for(int ix = 0; ix < xw; ix++)
                  for(int iy = 0; iy < yw; iy++)
                    switch(j) { 
                    case 0: {
                          // A single bump is centred on the area. At the centre it is 1.3. At the
                          // middle of the left border it is 1.3 - 1 = 0.3, and it reaches 0 toward
                          // the corners.
                          w0[0][ix + iy * xw] = Math.max(1.3 - 4.0 * (ix - xw / 2) * (ix - xw / 2) /
                                          xw / xw - 4.0 * (iy - yw / 2) * (iy - yw / 2) / yw / yw, 0.0);
                          break;
                      }
                      case 1: {
                          double tmp1 = Math.max(1.3 - 8.0 * (ix - 50 - xw / 2) * (ix - 50 - xw / 2) /
                                                 xw / xw - 8.0 * (iy - 10 - yw / 2) * (iy - 10 - yw / 2) /
                                                 yw / yw, 0.0);
                          double tmp2 = Math.max(1.3 - 8.0 * (ix + 50 - xw / 2) * (ix + 50 - xw / 2) /
                                                 xw / xw - 8.0 * (iy + 10 - yw / 2) * (iy + 10 - yw / 2) /
                                                 yw / yw, 0.0);
                          
                          w0[1][ix + iy * xw] = Math.min(tmp1 + tmp2, 1.3);
                          break;
                      }
                      case 2: {
                          double tmp1 = Math.max(1.3 - 15.0 * (ix - 80 - xw / 2) * (ix - 80 - xw / 2) /
                                                 xw / xw - 20.0 * (iy - 10 - yw / 2) * (iy - 10 - yw / 2) /
                                                 yw / yw, 0.0);
                          double tmp2 = Math.max(1.3 - 20.0 * (ix + 70 - xw / 2) * (ix + 70 - xw / 2) /
                                                 xw / xw - 20.0 * (iy - 15 - yw / 2) * (iy - 15 - yw / 2) /
                                                 yw / yw, 0.0);
                          double tmp3 = Math.max(1.3 - 6.0 * (ix - xw / 2) * (ix - xw / 2) /
                                                 xw / xw - 15.0 * (iy + 20 - yw / 2) * (iy + 20 - yw / 2) /
                                                 yw / yw, 0.0);
                          
                          w0[2][ix + iy * xw] = Math.min(tmp1 + tmp2 + tmp3, 1.3);
                          break;
                      }
                    }
        buf_g.setColor(backColor);
        buf_g.fillRect(0, 0, xw, yw);
        buf_g.setColor(Color.black);
        buf_g.setFont(new Font("TimesRoman", Font.PLAIN, 20));
        buf_g.drawString("Please, wait 10 minutes, ... :)", 10, yw / 2);
        // Fills rgb before the first frame. Its nonzero values count as filled in the first
        // frame's bottom-edge test.
        if(!imageYes) {
            for(int i = 0; i < xy; i++) rgb[i] = 0xff000000 | backColor.getRGB();
        } else {
            try {
                //----------------Transfer image from background to rgb---------------------
                PixelGrabber pgL = new PixelGrabber(background, 0, 0, xw, yw, rgb, 0, xw);
                pgL.grabPixels();
            } catch(InterruptedException e) {
            }
            // Waits until the background image has loaded, so that paintBuffer's drawImage of it
            // is complete.
            MediaTracker myTracker = new MediaTracker(this);
            myTracker.addImage(background, 0);
            try {
                myTracker.waitForID(0);
            } catch(Exception e) {
            }
        }
    }
    void drawLabel(Graphics g, boolean copyright)
    {
      if (copyright)  {
        g.setColor(new Color(255, 255, 204));
        g.fillRect(xw - 135, yw - 44, 134, 43);
        g.setColor(Color.black);
        g.setFont(fontVK1);
        g.drawString("Copyright (c) 1999 by JS",   xw - 134, yw - 32);
        g.drawString("www.author-page",   xw - 123, yw - 19);
        g.drawString(".example",   xw - 131, yw - 4);
        }
      else {
          g.setColor(Color.gray);
          g.fillRect(xw - 12, yw - 7, 12, 7);
          g.setColor(Color.white);
          g.setFont(fontVK);
          g.drawString("JS", xw - 11, yw  );
      }

    }
	
    /**
     * The label shows only while the pointer is inside a small bottom-right corner. mouseDown
     * tests a slightly larger corner, but only while this flag is set.
     */
    public boolean mouseMove(Event evt, int x, int y) {
        if(x > xw - 17 && y > yw - 12) copyright = true;
        else copyright = false;
        return true;
    }
}
