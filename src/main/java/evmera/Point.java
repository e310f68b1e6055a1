/*
 * Holds an x, y pair as shorts; the no-argument constructor gives the origin.
 */
package evmera;

public class Point {

    public short x;
    public short y;

    public Point() {
        this.y = (short) 0;
        this.x = (short) 0;
    }

    public Point(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
