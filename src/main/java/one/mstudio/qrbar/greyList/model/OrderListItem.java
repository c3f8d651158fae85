/*
 * Plain in-memory record for one order list entry. The constructor fills every column value except
 * the id, and getters and setters expose each field. toString renders the fields as text. The
 * query code turns these fields into column values and back, so a field added here also needs a
 * column and a line in each of its two helpers.
 */
package one.mstudio.qrbar.greyList.model;

public class OrderListItem {

    /**
     * Row id. It stays 0 from the constructor until setID is called, which the query code does
     * after an insert and when reading a row.
     */
    private int ID;
    private String eventQR;
    /**
     * Text the query code uses to find and to update rows. Several items may share one.
     */
    private String refID;
    /**
     * Held as an int, and read from the cursor with getInt.
     */
    private int gateID;
    /**
     * Flags and times are held as strings and read from the cursor with getString. No values are
     * checked here.
     */
    private String cancelled;
    private String hasArrived;
    private String arrivalTime;
    private String hasAccess;
    private String name;
    private String ticketName;
    private String orderDate;
    private String orderReference;
    private String scannerMessage;
    private String ticketType;

    /**
     * Takes every field but ID, so a new item has ID 0 and its insert leaves the id column to the
     * database.
     */
    public OrderListItem(String eventQR, String refID, int gateID, String cancelled, String hasArrived,
                         String arrivalTime, String hasAccess, String name, String ticketName, String orderDate,
                         String orderReference, String scannerMessage, String ticketType) {
        this.eventQR = eventQR;
        this.refID = refID;
        this.gateID = gateID;
        this.cancelled = cancelled;
        this.hasArrived = hasArrived;
        this.arrivalTime = arrivalTime;
        this.hasAccess = hasAccess;
        this.name = name;
        this.ticketName = ticketName;
        this.orderDate = orderDate;
        this.orderReference = orderReference;
        this.scannerMessage = scannerMessage;
        this.ticketType = ticketType;
    }

    public String getEventQR() {
        return eventQR;
    }

    public void setEventQR(String eventQR) {
        this.eventQR = eventQR;
    }

    public String getRefID() {
        return refID;
    }

    public void setRefID(String refID) {
        this.refID = refID;
    }

    public int getGateID() {
        return gateID;
    }

    public void setGateID(int gateID) {
        this.gateID = gateID;
    }

    public String getCancelled() {
        return cancelled;
    }

    public void setCancelled(String cancelled) {
        this.cancelled = cancelled;
    }

    public String getHasArrived() {
        return hasArrived;
    }

    public void setHasArrived(String hasArrived) {
        this.hasArrived = hasArrived;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(String hasAccess) {
        this.hasAccess = hasAccess;
    }

    /**
     * 0 means the item has no row yet. The query code writes the id column only when this value is
     * above 0.
     */
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public String getScannerMessage() {
        return scannerMessage;
    }

    public void setScannerMessage(String scannerMessage) {
        this.scannerMessage = scannerMessage;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    @Override
    public String toString() {
        // Leaves out ID, so two items that differ only by row id print the same text.
        return "OrderListItem{" +
                "eventQR='" + eventQR + '\'' +
                ", refID='" + refID + '\'' +
                ", gateID=" + gateID +
                ", cancelled='" + cancelled + '\'' +
                ", hasArrived='" + hasArrived + '\'' +
                ", arrivalTime='" + arrivalTime + '\'' +
                ", hasAccess='" + hasAccess + '\'' +
                ", name='" + name + '\'' +
                ", ticketName='" + ticketName + '\'' +
                ", orderDate='" + orderDate + '\'' +
                ", orderReference='" + orderReference + '\'' +
                ", scannerMessage='" + scannerMessage + '\'' +
                ", ticketType='" + ticketType + '\'' +
                '}';
    }
}
