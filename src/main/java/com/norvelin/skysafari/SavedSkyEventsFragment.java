package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the special sky events. When the server is not connected, or returns nothing, the list
 * holds only the most recent eclipse event.
 */
public class SavedSkyEventsFragment extends CustomTitleFragment implements View.OnClickListener {

    private RecyclerView specialEventsList;

    private List<StaticSavedSkyEvent> allEvents;

    public void onClick(View view) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any data event rebuilds the list from scratch, which may start a new server query.
     */
    protected void handleDataEvent(String tag) {
        refreshEvents();
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_saved_sky_events, container, false);

        installCustomTitle(this.getString(R.string.skysafari_special_events));

        specialEventsList = mainView.findViewById(R.id.special_events_list);

        // connect the adapter
        specialEventsList.setAdapter(new SpecialEventsAdapter(allEvents));
        // At this point allEvents may still be null. The adapter treats that as zero rows until
        // refreshEvents replaces it.
        specialEventsList.setLayoutManager(new LinearLayoutManager(container.getContext(), RecyclerView.VERTICAL,false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(container.getContext().getResources().getDrawable(R.drawable.list_divider_events));
        specialEventsList.addItemDecoration(itemDecoration);

        // This runs after the RecyclerView is set up, because setAllEvents replaces its adapter.
        refreshEvents();

        return mainView;
    }

    protected void refreshEvents() {
        // The eclipse event is held as a placeholder until a query result arrives. The adapter
        // shown on screen is not changed here.
        allEvents = Arrays.asList(EclipseFragment.createMostRecentEclipseSavedSkyEvent());

    	if (SCParse.inst().isParseServerConnected()){
            ParseQuery<StaticSavedSkyEvent> query = ParseQuery.getQuery("StaticSavedSkyEvent");
            // The query returns at most 100 events, the earliest jdStart first. setAllEvents then
            // re-sorts them by the events' natural ordering.
            query.orderByAscending("jdStart");
            query.setLimit(100);
            ArrayList<String> selectedKeys = new ArrayList<String>();
            selectedKeys.add(StaticSavedSkyEvent.KEY_TYPE);
            selectedKeys.add(StaticSavedSkyEvent.KEY_SUBTYPE);
            selectedKeys.add(StaticSavedSkyEvent.KEY_TITLE);
            selectedKeys.add(StaticSavedSkyEvent.KEY_EVENT_DESCRIPTION);
            selectedKeys.add(StaticSavedSkyEvent.KEY_SKY_OBJECTS);
            selectedKeys.add(StaticSavedSkyEvent.KEY_JD_START);
            selectedKeys.add(StaticSavedSkyEvent.KEY_JD_END);
            selectedKeys.add(StaticSavedSkyEvent.KEY_JD_MAX);
            selectedKeys.add(StaticSavedSkyEvent.KEY_LAT_LON_MAX);
            selectedKeys.add(StaticSavedSkyEvent.KEY_ELEVATION_MAX);
            selectedKeys.add(StaticSavedSkyEvent.KEY_IMAGE);
            selectedKeys.add(StaticSavedSkyEvent.KEY_IMAGE_URL);
            selectedKeys.add(StaticSavedSkyEvent.KEY_KML_FILE_PATH);
            selectedKeys.add(StaticSavedSkyEvent.KEY_KML_FILE_URL);
            selectedKeys.add(StaticSavedSkyEvent.KEY_SHAPE_FILE_PATH);
            selectedKeys.add(StaticSavedSkyEvent.KEY_SHAPE_FILE_URL);
            selectedKeys.add(StaticSavedSkyEvent.KEY_DESCRIPTIVE_HTML_URL);
            selectedKeys.add(StaticSavedSkyEvent.KEY_SKYSET_DATA);
            // Only these fields are downloaded by the query. The fetch below then fills in each
            // returned object.
            query.selectKeys(selectedKeys);
            query.findInBackground(new FindCallback<StaticSavedSkyEvent>() {
                public void done(List<StaticSavedSkyEvent> resultList, ParseException e) {
                    // fetch all the data
                    ParseObject.fetchAllIfNeededInBackground(resultList, new FindCallback<StaticSavedSkyEvent>() {
                        public void done(List<StaticSavedSkyEvent> receivedEvents, ParseException saveException) {
                            // A null or empty fetch result falls back to the single eclipse event,
                            // the same as having no server connection.
                            if (receivedEvents == null || receivedEvents.size() <= 0) {
                                setAllEvents(Arrays.asList(EclipseFragment.createMostRecentEclipseSavedSkyEvent()));
                            } else {
                                setAllEvents(receivedEvents);
                            }
                        }
                    });
                }
            });
        } else {
            setAllEvents(Arrays.asList(EclipseFragment.createMostRecentEclipseSavedSkyEvent()));
        }
    }

    /**
     * Replaces the list and rebuilds the adapter instead of notifying the old one.
     * ViewHolder.onClick indexes into the adapter's own list, which is this.allEvents when set
     * here. Sorting happens in place on the list passed in, and only when it has at least one
     * element.
     */
    void setAllEvents(List<StaticSavedSkyEvent> allEvents) {
        this.allEvents = allEvents;

        if (this.allEvents != null && this.allEvents.size() > 0) {
            Collections.sort(this.allEvents);
        }

        specialEventsList.setAdapter(new SpecialEventsAdapter(this.allEvents));
    }

    /**
     * Shows the title, description and image of each event. A tap opens either the event details
     * or the compass view.
     */
    public class SpecialEventsAdapter extends RecyclerView.Adapter<SpecialEventsAdapter.ViewHolder> {

        private List<StaticSavedSkyEvent> dataList;

        public SpecialEventsAdapter(List<StaticSavedSkyEvent> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            StaticSavedSkyEvent savedSkyEvent = dataList.get(position);

            String title = savedSkyEvent.getTitle();

            // for premium content disabled by config make sure to show it is a blocked
            // sky event to make sure the user knows it is premium content
            if (!SkySafariActivity.isPremium() && RemoteConfig.hasFreeAccessToFeaturedSkyEvent() &&
                    RemoteConfig.isFeaturedSkyEvent(savedSkyEvent)) {
                title += " (Try Free)";
            }

            holder.getEventTitleTv().setText(title);
            holder.getEventSubtitleTv().setText(savedSkyEvent.getEventDescription());

            if ( savedSkyEvent.getResolvedImage() != null ) {
                holder.getEventImageIv().setImageBitmap(savedSkyEvent.getResolvedImage());
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View menuView = layoutInflater.inflate(R.layout.special_events_list_layout, parent, false);

            return new ViewHolder(menuView);
        }

        /**
         * The whole row is the click target.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView eventTitleTv;
            private final TextView eventSubTitleTv;
            private final ImageView eventImageIv;

            public ViewHolder(View itemView) {
                super(itemView);

                eventTitleTv = (TextView) itemView.findViewById(R.id.event_title);
                eventSubTitleTv = (TextView) itemView.findViewById(R.id.event_subtitle);
                eventImageIv = (ImageView) itemView.findViewById(R.id.event_image);

                // set onClickListener to the view
                itemView.setOnClickListener(this);
            }

            public ImageView getEventImageIv() {
                return eventImageIv;
            }

            public TextView getEventSubtitleTv() {
                return eventSubTitleTv;
            }

            public TextView getEventTitleTv() {
                return eventTitleTv;
            }

            @Override
            public void onClick(View v) {
                if (v == itemView) {
                    // The position is looked up in dataList, the list whose rows are shown.
                    StaticSavedSkyEvent savedSkyEvent = dataList.get(getAbsoluteAdapterPosition());

                    boolean isPremium = SkySafariActivity.isPremium();

                    // grant free access to special sky event if configured remotely to access
                    // the item otherwise current user needs to be premium to access the item
                    if ((!isPremium && RemoteConfig.hasFreeAccessToFeaturedSkyEvent())
                            ? !RemoteConfig.isFeaturedSkyEvent(savedSkyEvent) : !isPremium) {
                        UtilityPremium.showPremiumContentWarning();
                        return;
                    }

                    // force a fetch from server to get the kmlFilePath filled in the StaticSavedSkyEvent object
                    // so that we properly show the EventDetailFragment when the kml file is not present
                    // so we properly show the SavedSkyEventFragment when the kml file is present
                    savedSkyEvent.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            // The fetched object is the same event, now filled in, and is cast
                            // back to its subclass.
                            StaticSavedSkyEvent newStaticSavedSkyEvent = (StaticSavedSkyEvent) object;

                            // determine if to show compass or just simply the EventDetailFragment
                            if (newStaticSavedSkyEvent.getKmlFilePath() == null || newStaticSavedSkyEvent.getKmlFilePath().isEmpty()) {
                                // event has no location to point the compass to as the kml file is not present
                                // so just show the EventDetailFragment to show the information about the event
                                // that has no file attached
                                EventDetailFragment eventFragment = new EventDetailFragment();
                                eventFragment.setSavedSkyEvent(newStaticSavedSkyEvent);
                                CommonFragment.addFragment(eventFragment, R.id.mainContentView);
                            } else {
                                SavedSkyEventFragment savedSkyEventFragment = new SavedSkyEventFragment();
                                // The event has a KML file, so it opens the compass view with a
                                // countdown.
                                savedSkyEventFragment.geocentricSkyEvent = newStaticSavedSkyEvent;
                                savedSkyEventFragment.showCountDownTimer = true;
                                CommonFragment.addFragment(savedSkyEventFragment, R.id.mainContentView);
                            }
                        }
                    });
                }
            }
        }
    }
}
