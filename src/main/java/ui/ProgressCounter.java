package ui;

/**
 * A running total that starts at the given value.
 */
public class ProgressCounter {
    private long value;

    public ProgressCounter(long value) {
        this.value = value;
    }

    public void add(int amount) {
        value += amount;
    }

    public long getValue() {
        return value;
    }
}
