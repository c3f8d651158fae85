/*
 * Carries seven order fields for one ticket, keyed by the integer refID, with a getter for each
 * and a setter only for refID. Every field except refID is a String stored as given, so dates and
 * references keep whatever format they arrive in.
 */
package one.mstudio.qrbar.greyList.model;

/**
 * One row of the orderInfo table: the order details of a ticket reference.
 */
public class OrderInfoItem {

    private int refID;
    private String name;
    private String ticketName;
    private String orderDate;
    private String orderReference;
    private String scannerMessage;
    private String ticketType;

    /**
     * The arguments are positional and six of them are Strings, so two swapped at a call site
     * still compile.
     */
    public OrderInfoItem(int refID, String name, String ticketName, String orderDate,
                         String orderReference, String scannerMessage, String ticketType) {
        this.refID = refID;
        this.name = name;
        this.ticketName = ticketName;
        this.orderDate = orderDate;
        this.orderReference = orderReference;
        this.scannerMessage = scannerMessage;
        this.ticketType = ticketType;
    }

    public int getRefID() {
        return refID;
    }

    public void setRefID(int refID) {
        this.refID = refID;
    }

    public String getName() {
        return name;
    }

    public String getTicketName() {
        return ticketName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public String getScannerMessage() {
        return scannerMessage;
    }

    public String getTicketType() {
        return ticketType;
    }
}
