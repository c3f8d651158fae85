/*
 * Saves order details in the orderInfo table of the shared database from MyDBHelper, reads them
 * back and clears them. Results go to QueryResponse callbacks: a list of items, true for a write,
 * or an error message. Each public method opens the database, runs one statement and closes it in
 * a finally block. Two private helpers translate between OrderInfoItem and the seven columns
 * ref_id, name, ticket_name, order_date, order_reference, scanner_message and ticket_type. Orders
 * can be read either by ref id or all together.
 */
package one.mstudio.qrbar.greyList.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import one.mstudio.qrbar.greyList.model.OrderInfoItem;

public class OrderInfoItemQueryImplementation implements QueryContract.OrderInfoQuery {
    private MyDBHelper myDBHelper ;

    public OrderInfoItemQueryImplementation() {
        // Takes the process-wide helper, the same one that the event and gate query classes use.
        this.myDBHelper = MyDBHelper.getInstance();
    }

    /**
     * orderInfo has no primary key, so the returned row id is the implicit rowid, not the ref_id
     * stored from the item, and the item keeps its own ref id.
     */
    @Override
    public void createOrderInfoItem(OrderInfoItem orderInfoItem, QueryResponse<Boolean> queryResponse) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForOrderInfoItem(orderInfoItem);
        try {
            // There is no unique constraint on ref_id, so saving the same order twice stores two
            // rows with that ref id.
            long newRowID = db.insertOrThrow("orderInfo",null,contentValues);
            // SQLite assigns rowids starting at 1, so any inserted row passes this check; failures
            // arrive as exceptions instead.
            if(newRowID >0){
                queryResponse.onSuccess(true);
            }else{
                queryResponse.onFailure("Failed to create . Unknown Reason!");
            }
        } catch (SQLiteException e) {
            queryResponse.onFailure(e.getMessage());
        } finally {
            db.close();
        }
    }

    @Override
    public void readOrderInfoItemByRefID(int refID, QueryResponse<List<OrderInfoItem>> queryResponse) {
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        List<OrderInfoItem> orderInfoItemsList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects every row with this ref id; several rows can share one, and all of them are
            // returned in the list.
            cursor = db.query("orderInfo", null, "ref_id =? ",new String[]{String.valueOf(refID)}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    orderInfoItemsList.add(getOrderInfoItemFromCursor(cursor));
                } while (cursor.moveToNext());
                queryResponse.onSuccess(orderInfoItemsList);
            } else {
                // An unknown ref id yields no rows and ends up here as a failure, not as an empty
                // list.
                queryResponse.onFailure("There are no orders for this table");
            }
        } catch (Exception e) {
            queryResponse.onFailure(e.getMessage());
        } finally {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A successful delete reports onSuccess, an error onFailure.
     */
    @Override
    public void deleteAllOrderInfoItems(QueryResponse<Boolean> queryResponse) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        try {
            // Clears all order info rows and leaves the orderList table untouched.
            db.execSQL("delete from orderInfo");
            queryResponse.onSuccess(true);
        }catch (Exception e){
            queryResponse.onFailure(e.getMessage());
        }finally {
            db.close();
        }
    }

    @Override
    public void readAllOrderInfoItem(QueryResponse<List<OrderInfoItem>> queryResponse) {
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        List<OrderInfoItem> orderItemsList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("orderInfo", null, null, null,
                    null, null, null);
            // An empty table is reported as a failure with this message instead of an empty list,
            // so callers need to handle both callbacks.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    orderItemsList.add(getOrderInfoItemFromCursor(cursor));
                } while (cursor.moveToNext());

                queryResponse.onSuccess(orderItemsList);
            } else {
                queryResponse.onFailure("There are no Item in database");
            }
        } catch (Exception e) {
            queryResponse.onFailure(e.getMessage());
        } finally {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ContentValues getContentValuesForOrderInfoItem(OrderInfoItem orderInfoItem) {
        ContentValues contentValues = new ContentValues();
        // Keys must match the column names created in MyDBHelper.onCreate; a key that names no
        // column makes insertOrThrow throw.
        contentValues.put("ref_id", orderInfoItem.getRefID());
        contentValues.put("name", orderInfoItem.getName());
        contentValues.put("ticket_name", orderInfoItem.getTicketName());
        contentValues.put("order_date", orderInfoItem.getOrderDate());
        contentValues.put("order_reference", orderInfoItem.getOrderReference());
        contentValues.put("scanner_message", orderInfoItem.getScannerMessage());
        contentValues.put("ticket_type", orderInfoItem.getTicketType());
        return contentValues;
    }

    private OrderInfoItem getOrderInfoItemFromCursor(Cursor cursor) {
        // getColumnIndex finds each column by name, so the order of columns in the table does not
        // matter, but the constructor call below takes the values by position in this order.
        int RefID = cursor.getInt(cursor.getColumnIndex("ref_id"));
        String Name = cursor.getString(cursor.getColumnIndex("name"));
        String TicketName = cursor.getString(cursor.getColumnIndex("ticket_name"));
        String OrderDate = cursor.getString(cursor.getColumnIndex("order_date"));
        String OrderReference = cursor.getString(cursor.getColumnIndex("order_reference"));
        String ScannerMessage = cursor.getString(cursor.getColumnIndex("scanner_message"));
        String TicketType = cursor.getString(cursor.getColumnIndex("ticket_type"));
        return new OrderInfoItem( RefID,  Name,  TicketName,  OrderDate,  OrderReference,  ScannerMessage,  TicketType);
    }


}
