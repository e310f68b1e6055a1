/*
 * Checks the TrigMath helpers on fixed inputs without starting a phone: integerSqrt scaled by 1024
 * within small tolerances, atan2Fixed on the axes, the four diagonals and points off the diagonal
 * compared with Math.atan2 times 1024, normalizeAngle wrapping into 0 to 359, and toUnsignedShort
 * reading the high byte first.
 */
package evmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fixed-point rules the shots and the score card rest on. */
public class RulesTest {

    @Test
    public void integerSqrtCarriesTenFractionalBits() {
        assertEquals(0, TrigMath.integerSqrt(0));
        assertEquals(1, TrigMath.integerSqrt(1));
        // The root of 4 is 2, which with ten fractional bits is 2 × 1024 = 2048; the root of 2 is
        // 1.4142 × 1024 ≈ 1448.
        assertTrue(Math.abs(TrigMath.integerSqrt(4) - 2048) <= 2);
        assertTrue(Math.abs(TrigMath.integerSqrt(2) - 1448) <= 2);
        assertTrue(Math.abs(TrigMath.integerSqrt(90000) - 300 * 1024) <= 10);
    }

    @Test
    public void atan2FixedCoversEveryQuadrantAndAxis() {
        // radians scaled by 1024: a quarter circle is 1608
        assertEquals(0, TrigMath.atan2Fixed(0, 0));
        assertEquals(0, TrigMath.atan2Fixed(0, 5));
        assertEquals(1608, TrigMath.atan2Fixed(5, 0));
        assertEquals(3216, TrigMath.atan2Fixed(0, -5));
        // A negative y gives angles past a half turn, so results run from 0 up to just under 6433,
        // that is 2π × 1024.
        assertEquals(3 * 1608, TrigMath.atan2Fixed(-5, 0));
        assertEquals(804, TrigMath.atan2Fixed(3, 3));
        assertEquals(3216 - 804, TrigMath.atan2Fixed(3, -3));
        assertEquals(3216 + 804, TrigMath.atan2Fixed(-3, -3));
        assertEquals(6433 - 804, TrigMath.atan2Fixed(-3, 3));
        // the series below and above 45 degrees
        assertTrue(Math.abs(TrigMath.atan2Fixed(1, 2) - Math.round(Math.atan2(1, 2) * 1024)) <= 3);
        assertTrue(Math.abs(TrigMath.atan2Fixed(2, 1) - Math.round(Math.atan2(2, 1) * 1024)) <= 3);
        assertTrue(Math.abs(TrigMath.atan2Fixed(-2, -1) - Math.round((Math.PI + Math.atan2(2, 1)) * 1024)) <= 3);
    }

    @Test
    public void normalizeAngleWrapsIntoOneTurn() {
        assertEquals(0, TrigMath.normalizeAngle(360));
        assertEquals(359, TrigMath.normalizeAngle(-1));
        assertEquals(5, TrigMath.normalizeAngle(725));
        assertEquals(250, TrigMath.normalizeAngle(-470));
    }

    @Test
    public void toUnsignedShortReadsBigEndianBytes() {
        assertEquals(258, TrigMath.toUnsignedShort((byte) 1, (byte) 2));
        // Both bytes are taken unsigned, giving 0xFF80 = 65408 rather than a negative value.
        assertEquals(0xFF80, TrigMath.toUnsignedShort((byte) 0xFF, (byte) 0x80));
    }
}
