package evmera;

public class Counter {

    public short index = 0;
    public short step;
    public int amount;

    public Counter(short n, int a) {
        step = n;
        amount = a;
    }
}
