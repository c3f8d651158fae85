/*
 * Stores gate rows in gatesTable of the shared database from MyDBHelper, lists them by event and
 * clears them, reporting results through QueryResponse callbacks. Each public method opens the
 * database, runs one statement and closes it in a finally block. A gate row carries its event's id
 * and name alongside its own gateID and gateName, so gates are looked up by event id without
 * reading eventsTable.
 */
package one.mstudio.qrbar.greyList.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import one.mstudio.qrbar.greyList.model.GatesItem;

public class GateItemQueryImplementation implements QueryContract.GateItemQuery {
    private MyDBHelper myDBHelper = MyDBHelper.getInstance();

    /**
     * gatesTable has no primary key, so the returned row id is separate from the gateID column,
     * and the item keeps its own gate id.
     */
    @Override
    public void createGateItem(GatesItem gateItem, QueryResponse<Boolean> queryResponse) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForGateItem(gateItem);
        try {
            // The table has no key or unique constraint, so inserting the same gate twice stores
            // two rows, and later reads return both.
            long newRowID = db.insertOrThrow("gatesTable",null,contentValues);
            // Implicit rowids start at 1, so a normal insert passes this check; insertOrThrow
            // reports errors by throwing instead.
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
    public void readGatesByEventID(int eventID, QueryResponse<List<GatesItem>> queryResponse) {
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        List<GatesItem> gatesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The event id is bound as a string, and the column's integer affinity converts it for
            // the comparison, so eventID 7 matches rows stored with 7.
            cursor = db.query("gatesTable", null, "evetn_id =? ",new String[]{String.valueOf(eventID)}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    gatesList.add(getGateItemFromCursor(cursor));
                } while (cursor.moveToNext());
                queryResponse.onSuccess(gatesList);
            } else {
                // Reached when no gate belongs to the event, including an event id that was never
                // stored.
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
    public void deleteAllGates(QueryResponse<Boolean> queryResponse) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        try {
            // Removes the gates of every event at once, not just those of one event.
            db.execSQL("delete from gatesTable");
            queryResponse.onSuccess(true);
        }catch (Exception e){
            queryResponse.onFailure(e.getMessage());
        }finally {
            db.close();
        }

    }

    private ContentValues getContentValuesForGateItem(GatesItem gatesItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("evetn_id", gatesItem.getEventId());
        // The event name is copied into each gate row, so a later change in eventsTable does not
        // show up in the name read back here.
        contentValues.put("evetn_name", gatesItem.getEventName());
        contentValues.put("gateName", gatesItem.getGateName());
        contentValues.put("gateID", gatesItem.getGateId());
        return contentValues;
    }

    private GatesItem getGateItemFromCursor(Cursor cursor) {
        int EventID = cursor.getInt(cursor.getColumnIndex("evetn_id"));
        String EventName = cursor.getString(cursor.getColumnIndex("evetn_name"));
        int GateId = cursor.getInt(cursor.getColumnIndex("gateID"));
        String GateName = cursor.getString(cursor.getColumnIndex("gateName"));
        return new GatesItem( EventID,  EventName,  GateId,  GateName);
    }

}
