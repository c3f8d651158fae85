/*
 * Reads HomePageActivity.eventsListArrayList directly on every count and bind and keeps no copy,
 * so that list must be filled before the RecyclerView lays out, and any change to it needs the
 * adapter notified. The chosen event reaches the next screen through the static
 * ActivityUtils.event_id, not through intent extras.
 */
package one.mstudio.qrbar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.activity.GatesListActivity;
import one.mstudio.qrbar.activity.HomePageActivity;
import one.mstudio.qrbar.utility.ActivityUtils;

/**
 * Binds one row per entry of HomePageActivity.eventsListArrayList. A tap on a row keeps its
 * event_id in ActivityUtils.event_id and opens the gates of that event.
 */
public class EventLsitAdapter extends RecyclerView.Adapter<EventLsitAdapter.EventListViewHolder> {

    /**
     * Starts GatesListActivity on a tap; the intent sets no FLAG_ACTIVITY_NEW_TASK, which
     * startActivity needs from a context that is not an Activity.
     */
    Context context;

    public EventLsitAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public EventListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_row_item, parent, false);
        return new EventListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventListViewHolder holder, final int position) {

        // Each entry is a map with string keys; a missing "event_name" gives null, which setText
        // shows as empty text.
        holder.tv_event_name.setText(HomePageActivity.eventsListArrayList.get(position).get("event_name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared static id is written before the screen starts, because the intent
                // carries no extras for GatesListActivity to read.
                ActivityUtils.event_id = HomePageActivity.eventsListArrayList.get(position).get("event_id");
                Intent intent = new Intent(context, GatesListActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size on each call.
        return HomePageActivity.eventsListArrayList.size();
    }

    /**
     * Holds the row views for one event, found by id in the event_row_item layout.
     */
    public class EventListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_event_name;

        public EventListViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_event_name = itemView.findViewById(R.id.tv_event_name);
        }
    }
}
