/*
 * Holds a gate's id and name together with its event's id and name, all given at construction.
 * Only the gate id has a setter; the other three fields keep the values they were built with.
 */
package one.mstudio.qrbar.greyList.model;

/**
 * One row of the gatesTable table: a gate and the event it belongs to.
 */
public class GatesItem {

    private int eventId;
    private String eventName;
    private int gateId;
    private String gateName;

    public GatesItem(int eventId, String eventName, int gateId, String gateName) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.gateId = gateId;
        this.gateName = gateName;
    }

    public int getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public int getGateId() {
        return gateId;
    }

    public void setGateId(int gateId) {
        this.gateId = gateId;
    }

    public String getGateName() {
        return gateName;
    }
}
