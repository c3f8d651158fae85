/*
 * Holds one event's numeric id and its name; after construction only the id can be changed.
 */
package one.mstudio.qrbar.greyList.model;

/**
 * One row of the eventsTable table.
 */
public class EventItem {

    private int eventID;
    private String eventName;

    public EventItem(int eventID, String eventName) {
        this.eventID = eventID;
        this.eventName = eventName;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public String getEventName() {
        return eventName;
    }
}
