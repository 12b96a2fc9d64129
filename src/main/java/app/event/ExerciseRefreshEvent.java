package app.event;

/** Posted on the default EventBus; carries no data. */
public class ExerciseRefreshEvent {
}
