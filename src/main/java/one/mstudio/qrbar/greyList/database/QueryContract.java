/*
 * Groups the query interfaces for the four stored record types. Each operation hands back its
 * result through a QueryResponse callback instead of a return value, so callers supply both a
 * success handler and a failure handler.
 */
package one.mstudio.qrbar.greyList.database;

import java.util.List;

import one.mstudio.qrbar.greyList.model.EventItem;
import one.mstudio.qrbar.greyList.model.GatesItem;
import one.mstudio.qrbar.greyList.model.OrderInfoItem;
import one.mstudio.qrbar.greyList.model.OrderListItem;

public class QueryContract {

    /**
     * Implemented by OrderListItemQueryImplementation, where an empty read and an update that
     * matches no row both end in onFailure.
     */
    public interface OrderListQuery {

        void createOrderItem(OrderListItem orderListItem, QueryResponse<Boolean> response);

        void deleteAllOrderItems(QueryResponse<Boolean> response);

        void readAllOrderItemList(QueryResponse<List<OrderListItem>> response);

        /**
         * Ref IDs are strings here, while OrderInfoQuery looks up by an int ref ID.
         */
        void readOrderItemByRefID(String refID, QueryResponse<List<OrderListItem>> response);

        void updateOrderItemInList(OrderListItem orderListItem, QueryResponse<Boolean> response);
    }

    public interface EventItemQuery {

        void createEventItem(EventItem eventItem, QueryResponse<Boolean> response);

        void deleteAllEvents(QueryResponse<Boolean> response);

        void readAllEvents(QueryResponse<List<EventItem>> response);
    }

    public interface GateItemQuery {

        void createGateItem(GatesItem gatesItem, QueryResponse<Boolean> response);

        void deleteAllGates(QueryResponse<Boolean> response);

        void readGatesByEventID(int eventID, QueryResponse<List<GatesItem>> response);
    }

    public interface OrderInfoQuery {

        void createOrderInfoItem(OrderInfoItem orderInfoItem, QueryResponse<Boolean> response);

        void deleteAllOrderInfoItems(QueryResponse<Boolean> response);

        void readAllOrderInfoItem(QueryResponse<List<OrderInfoItem>> response);

        void readOrderInfoItemByRefID(int refID, QueryResponse<List<OrderInfoItem>> response);

    }

}
