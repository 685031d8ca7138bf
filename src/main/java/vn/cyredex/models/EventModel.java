package vn.cyredex.models;

/**
 * A message on the EventBus; NOTIFY lists the types.
 */
public class EventModel {
    public int type;
    public Object data;

    public EventModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
