/*
 * Stores and loads order list rows in the SQLite table orderList, turning each OrderListItem into
 * column values and each cursor row back into an item through the two private helpers. Every
 * public method gets a database from the shared helper, runs one statement, reports through the
 * QueryResponse callback instead of a return value, and closes the database in its finally block.
 * Exceptions caught in each method reach onFailure as their message. Reads and updates find rows
 * by ref_id, and several rows may share one ref ID.
 */
package one.mstudio.qrbar.greyList.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import one.mstudio.qrbar.greyList.model.OrderListItem;

public class OrderListItemQueryImplementation implements QueryContract.OrderListQuery {

    /**
     * Shared helper. Each method opens a fresh handle from it and closes that handle before
     * returning.
     */
    private MyDBHelper myDBHelper = MyDBHelper.getInstance();

    @Override
    public void createOrderItem(OrderListItem orderListItem, QueryResponse<Boolean> response) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForOrderListItem(orderListItem);
        try {
            // insertOrThrow reports a failed insert by throwing rather than returning -1. Only
            // SQLiteException is caught below.
            long rowID = db.insertOrThrow("orderList", null, contentValues);
            if(rowID > 0) {
                // onSuccess runs before the row id is copied onto the item, so a callback reading
                // getID() still sees the item's earlier id, which is 0 for a new item. The long
                // row id is narrowed to int when stored.
                response.onSuccess(true);
                orderListItem.setID((int)rowID);
            } else {
                response.onFailure("Failed to create . Unknown Reason!");
            }
        } catch (SQLiteException e) {
            response.onFailure(e.getMessage());
        } finally {
            db.close();
        }
    }

    @Override
    public void deleteAllOrderItems(QueryResponse<Boolean> response) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        try {
            // Removes every row of the table. The table itself stays.
            db.execSQL("delete from orderList");
            response.onSuccess(true);
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            db.close();
        }
    }

    @Override
    public void readAllOrderItemList(QueryResponse<List<OrderListItem>> response) {
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        Cursor c = null;
        List<OrderListItem> list = new ArrayList<>();
        try {
            // All-null arguments select every column of every row, in no set order.
            c = db.query("orderList", null, null, null, null, null, null);
            // moveToFirst is false for an empty result, so an empty table goes to onFailure rather
            // than to onSuccess with an empty list.
            if(c != null && c.moveToFirst()) {
                do {
                    list.add(getOrderListItemFromCursor(c));
                } while (c.moveToNext());
                response.onSuccess(list);
            } else {
                response.onFailure("There are no Item in database");
            }
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            db.close();
            if(c != null) {
                c.close();
            }
        }
    }

    @Override
    public void readOrderItemByRefID(String refID, QueryResponse<List<OrderListItem>> response) {
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        Cursor c = null;
        List<OrderListItem> list = new ArrayList<>();
        try {
            // String.valueOf on a null refID yields the text 'null', which is then matched as an
            // ordinary value.
            c = db.query("orderList", null, "ref_id =? ", new String[]{String.valueOf(refID)}, null, null, null);
            // Zero matching rows report failure. One or more rows come back together, so three
            // rows sharing a ref ID give a list of three.
            if(c != null && c.moveToFirst()) {
                do {
                    list.add(getOrderListItemFromCursor(c));
                } while (c.moveToNext());
                response.onSuccess(list);
            } else {
                response.onFailure("There are no orders for this table");
            }
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            db.close();
            if(c != null) {
                c.close();
            }
        }
    }

    @Override
    public void updateOrderItemInList(OrderListItem orderListItem, QueryResponse<Boolean> response) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForOrderListItem(orderListItem);
        // Each row keeps its own id, even when the item was read back with one.
        contentValues.remove("id");
        try {
            // Rows are matched by ref_id, not by ID. Every row with that ref ID is overwritten
            // with all of this item's other values.
            long affected = db.update("orderList", contentValues, "ref_id =? ", new String[]{String.valueOf(orderListItem.getRefID())});
            // affected counts every rewritten row. A value of 0 means no row had this ref ID.
            if(affected > 0) {
                response.onSuccess(true);
            } else {
                response.onFailure("No data is updated at all");
            }
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Column names must match the orderList table definition. The id column is set only from an
     * item that has one: new items hold 0, and a new row gets its id from AUTOINCREMENT. An update
     * leaves it out.
     */
    private ContentValues getContentValuesForOrderListItem(OrderListItem orderListItem) {
        ContentValues contentValues = new ContentValues();
        if (orderListItem.getID() > 0) {
            contentValues.put("id", orderListItem.getID());
        }
        contentValues.put("event_qr", orderListItem.getEventQR());
        contentValues.put("ref_id", orderListItem.getRefID());
        contentValues.put("gate_id", orderListItem.getGateID());
        contentValues.put("cancelled", orderListItem.getCancelled());
        contentValues.put("has_arrived", orderListItem.getHasArrived());
        contentValues.put("arrival_time", orderListItem.getArrivalTime());
        contentValues.put("has_access", orderListItem.getHasAccess());
        contentValues.put("name", orderListItem.getName());
        contentValues.put("ticket_name", orderListItem.getTicketName());
        contentValues.put("order_date", orderListItem.getOrderDate());
        contentValues.put("order_reference", orderListItem.getOrderReference());
        contentValues.put("scanner_message", orderListItem.getScannerMessage());
        contentValues.put("ticket_type", orderListItem.getTicketType());
        return contentValues;
    }

    /**
     * Column names must exist in the result: getColumnIndex gives -1 for a missing column and the
     * getter then throws. Items built here carry their row's id.
     */
    private OrderListItem getOrderListItemFromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndex("id"));
        String eventQR = c.getString(c.getColumnIndex("event_qr"));
        String refID = c.getString(c.getColumnIndex("ref_id"));
        int gateID = c.getInt(c.getColumnIndex("gate_id"));
        String cancelled = c.getString(c.getColumnIndex("cancelled"));
        String hasArrived = c.getString(c.getColumnIndex("has_arrived"));
        String arrivalTime = c.getString(c.getColumnIndex("arrival_time"));
        String hasAccess = c.getString(c.getColumnIndex("has_access"));
        String name = c.getString(c.getColumnIndex("name"));
        String ticketName = c.getString(c.getColumnIndex("ticket_name"));
        String orderDate = c.getString(c.getColumnIndex("order_date"));
        String orderReference = c.getString(c.getColumnIndex("order_reference"));
        String scannerMessage = c.getString(c.getColumnIndex("scanner_message"));
        String ticketType = c.getString(c.getColumnIndex("ticket_type"));
        // The constructor takes no id, so the row's id is applied afterwards.
        OrderListItem orderListItem = new OrderListItem(
                eventQR,
                refID,
                gateID,
                cancelled,
                hasArrived,
                arrivalTime,
                hasAccess,
                name,
                ticketName,
                orderDate,
                orderReference,
                scannerMessage,
                ticketType
        );
        orderListItem.setID(id);
        return orderListItem;
    }
}
