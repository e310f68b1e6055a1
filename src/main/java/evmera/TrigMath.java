/*
 * Fixed-point math and resource loading helpers. loadTrig reads 360 sine and then 360 cosine ints
 * from trig.bin into degree-indexed tables. loadImageTable opens img.dat and reads its size table,
 * after which each loadImage call decodes the next image from the same open stream, so calls must
 * follow the table order. atan2Fixed and atanRatio return angles in 1024-scaled radians, which
 * callers convert to degrees before normalizeAngle wraps them into 0..359.
 */
package evmera;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TrigMath {
   /**
    * Indexed by whole degree; callers multiply by an entry and shift right by 16.
    */
   public static int[] sinTable = null;
   public static int[] cosTable = null;
   public static String resourcePrefix = "resource:";
   /**
    * Must be set before loadTrig: a null here throws inside the try, which leaves both tables
    * allocated but unfilled.
    */
   static GolfGameCanvas gameCanvas = null;
   public static InputStream imageStream = null;
   public static int[] imageSizes = null;
   static byte imageIndex;
   // angles in radians scaled by 1024
   static int fullCircle = 6433;
   static int halfCircle = 3216;
   static int quarterCircle = 1608;
   static int eighthCircle = 804;
   /**
    * Both series loops stop once their last term falls to this value or below, in 1024 scale.
    */
   static int seriesStop = 10;
   /**
    * Ratios, scaled by 1024, between these two limits return eighthCircle without running a
    * series.
    */
   static int smallAngleLimit = 1013;
   static int largeAngleLimit = 1034;
   static int quarterCircleOffset;
   static int negQuarterCircle;

   public static final void loadTrig() {
      sinTable = new int[360];
      cosTable = new int[360];

      try {
         InputStream inputStream = Connector.openInputStream(resourcePrefix.concat("trig.bin"));
         DataInputStream dataStream = new DataInputStream(inputStream);
         // serviceRepaints waits until the requested paint has finished before the file is read.
         gameCanvas.repaint();
         gameCanvas.serviceRepaints();

         int index;
         for(index = 0; index < 360; ++index) {
            sinTable[index] = dataStream.readInt();
         }

         for(index = 0; index < 360; ++index) {
            cosTable[index] = dataStream.readInt();
         }

         dataStream.close();
      } catch (Exception e) {
      }

   }

   public static final Image loadImage() {
      // The size lookup is outside the try, so calling this more times than the table has entries
      // throws; a decoding failure returns null, but the index still advances.
      byte[] data = new byte[imageSizes[imageIndex]];
      Image image = null;
      try {
         new DataInputStream(imageStream).readFully(data);
         image = Image.createImage(data, 0, imageSizes[imageIndex]);
      } catch (Exception e) {
      }

      data = null;
      System.gc();
      ++imageIndex;
      return image;
   }

   public static final void loadImageTable() {
      try {
         imageStream = Connector.openInputStream(resourcePrefix.concat("img.dat"));
         imageIndex = 0;
         byte count = (byte)imageStream.read();
         imageSizes = new int[count];
         byte[] sizeBytes = new byte[2];

         // each entry is a big-endian 16-bit image size
         for(int i = 0; i < count; ++i) {
            new DataInputStream(imageStream).readFully(sizeBytes);
            // The low byte is sign-extended by the addition, so 256 is added back when it is
            // negative; e.g. bytes 1 and -12 give 256 - 12 + 256 = 500.
            imageSizes[i] = (sizeBytes[0] << 8) + sizeBytes[1];
            if(sizeBytes[1] < 0) {
               imageSizes[i] += 256;
            }
         }
      } catch (Exception e) {
      }

   }

   // Newton iteration; the result carries 10 extra fractional bits
   static final int integerSqrt(long value) {
      // 0 and 1 come back unscaled.
      if(value <= 1L) {
         return (int)value;
      } else {
         long scaled = value << 20;
         long estimate = 1024L;
         long tolerance = 10L;
         int iterations = 0;
         long next;
         long change;

         do {
            // Newton step next = (e² + S) / 2e from a start of 1024, stopping once the change is
            // at most 10 or after 31 passes; e.g. value 4 gives about 2048.
            next = (estimate * estimate + scaled) / (estimate << 1);
            change = next - estimate;
            if(change < 0L) {
               change = -change;
            }

            estimate = next;
         } while(change > tolerance && iterations++ < 30);

         int result = (int)next;
         if(result < 0) {
            result = -result;
         }

         return result;
      }
   }

   /**
    * Combines two bytes as unsigned high and low halves, e.g. 1 and -1 give 256 + 255 = 511.
    */
   public static final int toUnsignedShort(byte highByte, byte lowByte) {
      int unsignedHigh = highByte;
      if(unsignedHigh < 0) {
         unsignedHigh += 256;
      }

      int unsignedLow = lowByte;
      if(unsignedLow < 0) {
         unsignedLow += 256;
      }

      return unsignedHigh * 256 + unsignedLow;
   }

   /**
    * Axis directions return exact multiples of quarterCircle; elsewhere the first-quadrant angle
    * of |y| / |x| is mirrored into the right quadrant, e.g. y -1 and x -1 give a ratio of 1024,
    * eighthCircle 804, then 3216 + 804 = 4020, which callers turn into 225 degrees.
    */
   static final int atan2Fixed(int y, int x) {
      if(x == 0) {
         if(y < 0) {
            return 3 * quarterCircle;
         } else if(y > 0) {
            return quarterCircle;
         } else {
            return 0;
         }
      } else if(y == 0) {
         if(x < 0) {
            return halfCircle;
         } else if(x > 0) {
            return 0;
         } else {
            return 0;
         }
      } else {
         long numerator = y << 10;
         long denominator = x;
         if(numerator < 0L) {
            numerator = -numerator;
         }

         if(denominator < 0L) {
            denominator = -denominator;
         }

         long angle = atanRatio(numerator / denominator);
         if(x < 0 && y > 0) {
            angle = halfCircle - angle;
         }

         if(x < 0 && y < 0) {
            angle = halfCircle + angle;
         }

         if(x > 0 && y < 0) {
            angle = fullCircle - angle;
         }

         return (int)angle;
      }
   }

   static final long absLong(long value) {
      return value < 0L?-value:value;
   }

   // arctangent of a ratio scaled by 1024, using a Taylor series
   private static final long atanRatio(long ratio) {
      // The loop adds the term pairs -r²/3 + r⁴/5, -r⁶/7 + r⁸/9 and so on to 1, then multiplies by
      // r.
      if(absLong(ratio) < smallAngleLimit) {
         long result = 1024L;
         long square = ratio * ratio >> 10;
         long divisor = 1L;
         long power = result;
         long addedTerm;

         do {
            long oddPower = power * square >> 10;
            long evenPower = oddPower * square >> 10;
            power = evenPower;
            long firstDivisor = divisor + 2L;
            long subtractedTerm = oddPower / firstDivisor;
            divisor = firstDivisor + 2L;
            addedTerm = evenPower / divisor;
            result = result - subtractedTerm + addedTerm;
         } while(addedTerm > seriesStop);

         return ratio * result >> 10;
      } else if(absLong(ratio) > largeAngleLimit) {
         long result = -1024L;
         long inverse = 1048576L / ratio;
         long square = inverse * inverse >> 10;
         long divisor = 1L;
         long power = 1024L;
         long subtractedTerm;

         do {
            long oddPower = power * square >> 10;
            long evenPower = oddPower * square >> 10;
            power = evenPower;
            long firstDivisor = divisor + 2L;
            long addedTerm = oddPower / firstDivisor;
            divisor = firstDivisor + 2L;
            subtractedTerm = evenPower / divisor;
            result = result + addedTerm - subtractedTerm;
         } while(subtractedTerm > seriesStop);

         if(inverse > 0L) {
            return (result * inverse >> 10) + quarterCircleOffset;
         } else {
            return (result * inverse >> 10) + negQuarterCircle;
         }
      } else {
         return ratio < 0L?-eighthCircle:eighthCircle;
      }
   }

   /**
    * Wraps degrees into 0..359 by repeated steps, e.g. -30 gives 330 and 725 gives 5.
    */
   static final int normalizeAngle(int angle) {
      while(angle >= 360) {
         angle -= 360;
      }

      while(angle < 0) {
         angle += 360;
      }

      return angle;
   }

   /**
    * Shows a width × height part of the image starting at srcX, srcY by clipping to the target
    * rectangle and offsetting the image; the clip is then reset to a fixed 104 × 80 area.
    */
   static final void drawClippedImage(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, 104, 80);
   }

   static {
      // Sets the two quarter-circle offsets that atanRatio adds in its large-ratio branch.
      quarterCircleOffset = quarterCircle;
      negQuarterCircle = -quarterCircle;
   }
}
