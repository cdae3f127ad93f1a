/*
 * Because the value is cleared on the first read, the same Event delivered again, for instance
 * after the screen is rebuilt, yields null and the screen can ignore it.
 */
package viewmodel;

/**
 * A value that a view model sends to its screen once.
 */
public class Event<T> {
    private T value;

    public Event(T value) {
        this.value = value;
    }

    /** Gives the value on the first read and null after it. */
    public T getValue() {
        T first = value;
        value = null;
        return first;
    }
}
