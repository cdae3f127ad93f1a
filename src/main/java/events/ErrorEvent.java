/*
 * Delivers its AString message through Event, so the screen reads it once.
 */
package events;

import viewmodel.Event;
import xyz.tynn.astring.AString;

/**
 * An error message for the screen to show.
 */
public final class ErrorEvent extends Event<AString> {
    public ErrorEvent(AString message) {
        super(message);
    }
}
