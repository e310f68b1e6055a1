package evmera;

/** One of the clubs: its loft in degrees, its power and the range that the aim shows. */
public class Counter {

    /**
     * Stays 0 until some other code assigns it.
     */
    public short range = 0;
    public short loft;
    public int power;

    public Counter(short n, int a) {
        loft = n;
        power = a;
    }
}
