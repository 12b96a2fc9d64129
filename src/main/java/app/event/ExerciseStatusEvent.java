/*
 * Carries one int status, fixed at construction, to whoever receives the event.
 */
package app.event;

/** Posted on the default EventBus after an upload; the subscribers switch to the cloud tab. */
public class ExerciseStatusEvent {

    public final int status;

    public ExerciseStatusEvent(int status) {
        this.status = status;
    }
}
