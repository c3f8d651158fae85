/*
 * Stores and fetches events in the eventsTable of the shared SQLite database from MyDBHelper, and
 * reports each outcome through a QueryResponse callback instead of return values or thrown
 * exceptions. Each public method opens the database, runs one statement, calls onSuccess or
 * onFailure, and closes the database in its finally block. Two private helpers map an EventItem to
 * and from the evetn_id and evetn_name columns.
 */
package one.mstudio.qrbar.greyList.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import one.mstudio.qrbar.greyList.model.EventItem;

public class EventItemQueryImplementation implements QueryContract.EventItemQuery {
    /**
     * The helper is a process-wide singleton, so every query class works on the same database.
     */
    private MyDBHelper myDBHelper = MyDBHelper.getInstance();

    @Override
    public void createEventItem(EventItem eventItem, QueryResponse<Boolean> queryResponse) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForEventItem(eventItem);
        try {
            // Because evetn_id is declared INTEGER PRIMARY KEY, it stands for the rowid: storing
            // event 42 returns row id 42, and inserting an id that is already present throws a
            // constraint error that is passed to onFailure.
            long newRowID = db.insertOrThrow("eventsTable",null,contentValues);
            // insertOrThrow throws instead of returning -1, so this else branch runs only for a
            // negative row id. An event stored with id 0 gets row id 0, which is a success.
            if(newRowID >=0){
                queryResponse.onSuccess(true);
                // Writes the row id back into the item; since the id column is the rowid, this
                // equals the id that was stored.
                eventItem.setEventID((int)newRowID);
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
    public void readAllEvents(QueryResponse<List<EventItem>> queryResponse) {
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        List<EventItem> eventItemsList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("eventsTable", null, null, null,
                    null, null, null);
            // An empty table leaves moveToFirst false, so having no rows is reported as a failure
            // rather than as an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    eventItemsList.add(getEventItemFromCursor(cursor));
                } while (cursor.moveToNext());
                queryResponse.onSuccess(eventItemsList);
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

    /**
     * A successful delete reports onSuccess, an error onFailure.
     */
    @Override
    public void deleteAllEvents(QueryResponse<Boolean> queryResponse) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        try {
            // With no WHERE clause, every event row is removed, while the rows in gatesTable are
            // left in place.
            db.execSQL("delete from eventsTable");
            queryResponse.onSuccess(true);
        }catch (Exception e){
            queryResponse.onFailure(e.getMessage());
        }finally {
            db.close();
        }
    }

    private ContentValues getContentValuesForEventItem(EventItem eventItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("evetn_id", eventItem.getEventID());
        contentValues.put("evetn_name", eventItem.getEventName());
        return contentValues;
    }

    private EventItem getEventItemFromCursor(Cursor cursor) {
        int EventID = cursor.getInt(cursor.getColumnIndex("evetn_id"));
        String EventName = cursor.getString(cursor.getColumnIndex("evetn_name"));
        return new EventItem(EventID, EventName);
    }

}
