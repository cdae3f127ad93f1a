package viewmodel;

/**
 * A value that a view model sends to its screen once.
 */
public class Event<T> {
    private final T value;

    public Event(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
