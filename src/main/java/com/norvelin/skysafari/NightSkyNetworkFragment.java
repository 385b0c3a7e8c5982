/*
 * Fetches local astronomy events as XML for the sky chart's current latitude and longitude, shows
 * them as a list grouped by date, and opens a generated HTML detail page when a row is tapped.
 * onCreateView starts an AsyncTask whose background step calls loadEvents. loadEvents requests the
 * current and the following month and streams each response through a SAX handler, which appends
 * heading and event rows to the shared events list. Only after that finishes does onPostExecute
 * add a blank heading and a credits row and attach the adapter, which reads events directly by
 * position. The parser's working state (the current event, the text buffer, the last id and the
 * last start date) lives in fragment fields shared between loadEvents and the handler.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** This fragment is responsible for downloading the list of Night Sky Network events from
 *  a NASA website for the user's location, and then present that list in a scrollable and selectable
 *  list.  When the user selects one of the events, the selected event is displayed.
 *
 */
public class NightSkyNetworkFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {
    /**
     * Also passed to showBusy, so the busy indicator covers the list while the download runs.
     */
    ListView        mainList;

    /**
     * Kept so onDetach can cancel the download when the fragment leaves its activity.
     */
    EventDownloader eventDownloader;

    /**
     * URL of the month currently being requested; overwritten on each pass of the loop in
     * loadEvents.
     */
    String          urlStr;
    /**
     * Today as year-month-day with zero-padded month and day, compared as a string against each
     * event's startdate to drop past events.
     */
    String          currentDateStr;
    /**
     * Id of the last event the handler accepted; an event whose id matches it is skipped, so only
     * back-to-back repeats are dropped.
     */
    String          lastEventID;
    /**
     * Start date of the last heading row added; a new heading is inserted whenever an accepted
     * event's start date differs from it, so consecutive events with the same start date share one
     * heading.
     */
    String          lastStartDate;

    /**
     * Set true by the handler when a document starts and false on any download or parse exception;
     * onPostExecute uses it to tell an empty result apart from a failed request.
     */
    boolean         validDocument;
    /**
     * Text collected for the element being parsed; emptied at every start and end tag, so at an
     * end tag it holds only the text since the previous tag.
     */
    StringBuffer    xmlString;

    /**
     * Backing data for the adapter: heading, event and credits rows in display order. It is filled
     * on the background thread and read on the UI thread only after the task completes, since the
     * adapter ignores data-set observers.
     */
    ArrayList<NSNEvent>	events;
    /**
     * Event being built between its start and end tags; null while a skipped event is being read,
     * which makes the handler ignore its child elements.
     */
    NSNEvent            currentEvent;

    /// AsyncTask that is responsible for downloading the list of events in a background thread
    private class EventDownloader extends AsyncTask<Void, Void, Boolean> {

        /**
         * The returned value is never read; onPostExecute judges success from events and
         * validDocument instead.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            loadEvents();
            return true;
        }

        /**
         * Runs instead of onPostExecute after a cancel, so the busy indicator is still hidden even
         * though no list is shown.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            showBusy(false, mainList);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The busy indicator is hidden before the activity check, so it clears even when the
            // fragment is no longer attached.
            showBusy(false, mainList);

            // getActivity is null once detached; alerts and the adapter are then skipped.
            if (getActivity() != null) {
                // getString throws IllegalStateException if the fragment detaches at this point,
                // and the catch below swallows it.
                try {
                    // The trailing heading and credits row are added only when at least one event
                    // was found, so an empty result shows an alert instead of a lone credits link.
                    if (events.size() > 0) {
                        NSNEvent	event;

                        // The blank heading separates the credits row from the last event, and
                        // isEnabled makes it unclickable.
                        event = new NSNEvent();
                        event.type = NSNEvent.SECTION_ENTRY;
                        event.title = "";
                        events.add(event);

                        event = new NSNEvent();
                        event.type = NSNEvent.CREDITS_ENTRY;
                        event.title = getString(R.string.nightsky_networkcredits);
                        events.add(event);

                        // The adapter is attached only now, after every row exists, because it
                        // never tells the list about later changes.
                        EventListAdapter adapter = new EventListAdapter();
                        mainList.setAdapter(adapter);
                    } else {
                        // An empty list after a document started parsing means the server answered
                        // with no upcoming events; otherwise the request or the parse failed.
                        if (validDocument) {
                            Utility.showAlert(getActivity(), getString(R.string.nightsky_network), getString(R.string.nightsky_noeventsfounds), null);
                        } else {
                            Utility.showAlert(getActivity(), getString(R.string.nightsky_network), getString(R.string.nightsky_unabletoretrievecheckconnection), null);
                        }
                    }
                } catch ( IllegalStateException e ) {
                    // Do nothing
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The busy indicator appears before the background work starts.
            showBusy(true, mainList);
        }
    }

    /** Returns the theme argument string to append to help file URLs */
    private String getCSSFileString() {
        // The returned argument string is appended to the bundled help page URL in onItemClick.
        return Utility.getThemeArgumentString(getActivity());
    }

    /**
     * Download the list of events from the NASA NightSky website for the user's Latitude
     * and Longitude, for the current and the following month.
     */
    private void loadEvents() {
        // Cleared so the first accepted event always gets a date heading.
        lastStartDate = null;
        // Calculate a date string for the current date
        Date		dt = new Date();
        // Date's getMonth is zero-based and getYear counts from 1900, hence the adjustments; for
        // example, month index 2 and day 5 become month 3 and day 5, formatted as YYYY-03-05.
        int			day = dt.getDate();
        int			month = dt.getMonth() + 1;
        int			year = dt.getYear() + 1900;

        // Zero padding keeps string order the same as date order for the comparison in
        // startElement.
        currentDateStr = String.format("%d-%02d-%02d", year, month, day);

        Settings settings = SkySafariActivity.currentInstance.settings;

        // Create the URL for the NightSky network calendar
        for (int mon = 0; mon < 2; ++mon) {
            // Two passes: this month, then the next. The base URL comes from a system property
            // with a local default. Locale.US keeps a period as the decimal separator whatever the
            // device locale. The chart's latitude and longitude are in radians and are converted
            // to degrees for the query.
            urlStr = String.format(java.util.Locale.US, System.getProperty("skysafari.nightsky.baseURL", "http://127.0.0.1:8080/nightsky") + "/event-calendar-xml.cfm?Latitude=%f&Longitude=%f&Month=%d&Year=%d",
                    AstroLib.RAD_TO_DEG(SkyChart.getLatitude()),
                    AstroLib.RAD_TO_DEG(SkyChart.getLongitude()),
                    month, year);

            // Convert the URL, if needed
            urlStr = Utility.convertToHTTPIfNeeded(urlStr);
            // Declared outside the try so finally can close it whether parsing succeeds or throws.
            BufferedReader in = null;
            try {
                // Sets the process-wide SAX driver property to the XmlPull-based SAX2 driver
                // before the factory is created.
                System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
                SAXParserFactory spf = SAXParserFactory.newInstance();     //getting a factory instance
                spf.setNamespaceAware(true);                           //the handler reads localName, which only a namespace-aware parser fills
                SAXParser sp = spf.newSAXParser();                     //creating an instance of parser
                XMLReader xr = sp.getXMLReader();                     //creating the xml reader
                // The handler writes into fragment fields instead of returning a result, so events
                // from both months build up in one list.
                NSNContentHandler xmlHandler = new NSNContentHandler();  //creating a handler instance
                xr.setContentHandler(xmlHandler);

                URL url = new URL(urlStr);
                URLConnection uc = url.openConnection();

                // request data from the web page
                InputStreamReader inputStreamReader = new InputStreamReader(uc.getInputStream());
                in = new BufferedReader(inputStreamReader);

                InputSource inputSource = new InputSource(in);
                // Parsing is synchronous; the handler callbacks run during this call on the
                // background thread.
                xr.parse(inputSource);

            } catch (SAXException e) {
                Log.e("NightSkyNetworkActivity", "SAX Error " + e.toString());
                // A failure in either month discards everything gathered, including a month that
                // parsed fully, and ends the loop, so the list shows both months or nothing.
                validDocument = false;
                events.clear();
                return;

            } catch (IOException e) {
                Log.e("NightSkyNetworkActivity", "Input Error " + e.toString());
                validDocument = false;
                events.clear();
                return;

            } catch (Exception e) {
                // Catches any other exception, such as a malformed URL or a runtime exception
                // thrown from a handler callback, with the same result: everything is discarded.
                Log.e("NightSkyNetworkActivity", "Unspecified Error " + e.toString());
                validDocument = false;
                events.clear();
                return;
            } finally {
                // Closing the reader ends the response stream; a failure while closing is ignored
                // because the outcome is already settled.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }

            // Create URL for next month;
            if (month == 12) {
                // December rolls over to January of the next year: month 12 becomes Month=1 with
                // the year plus one on the second pass.
                ++year;
                month = 1;
            } else {
                ++month;
            }
        }
    }

    /**
     * When we download the list of events from the NightSky website, we parse the returned
     * XML using a SAX handler.
     */
    private class NSNContentHandler extends DefaultHandler {
        public void startDocument() {
            // A started document marks the response as parseable so far; a later SAXException sets
            // the flag back to false.
            validDocument = true;
        }

        /**
         * Text for one element can arrive in several chunks, so it is appended rather than
         * assigned. Tabs, newlines, carriage returns, double quotes and backslashes are dropped.
         */
        public void characters(char[] ch, int start, int length) {
            for (int chPos = start; chPos < start + length; ++chPos) {
                char testCh = ch[chPos];

                if (testCh != '\t' && testCh != '\n' && testCh != '\r') {
                    if (testCh != '\"' && testCh != '\\') {
                        xmlString.append(ch[chPos]);
                    }
                }
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            // The buffer is created at the first start tag and emptied at each later one, so text
            // that comes before a child element is discarded.
            if (xmlString == null) {
                xmlString = new StringBuffer();
            } else {
                xmlString.setLength(0);
            }

            // localName is filled because the factory is namespace-aware.
            if (localName.equals("event")) {
                String	startDate = attrs.getValue("startdate");
                String	eventID = attrs.getValue("id");

                // String comparison with today: an event whose start date sorts before today is
                // skipped, and one starting today is kept, since the test is less than or equal to
                // zero.
                if (currentDateStr.compareTo(startDate) <= 0) {	// Skip past events
                    if (!eventID.equals(lastEventID)) {			// Skip duplicates
                        // The event row itself is added to the list only at its end tag, so the
                        // heading added below comes before it.
                        currentEvent = new NSNEvent();
                        currentEvent.type = NSNEvent.ITEM_ENTRY;
                        currentEvent.eventID = eventID;

                        currentEvent.startDate = startDate;
                        currentEvent.endDate = attrs.getValue("enddate");
                        currentEvent.startTime = attrs.getValue("starttime");
                        currentEvent.endTime = attrs.getValue("endtime");

                        if (lastStartDate == null || !lastStartDate.equals(startDate)) {
                            NSNEvent sectionEvent = new NSNEvent();
                            sectionEvent.type = NSNEvent.SECTION_ENTRY;
                            sectionEvent.title = startDate;

                            events.add(sectionEvent);

                            lastStartDate = startDate;
                        }
                        lastEventID = eventID;
                    } else {
                        // A null currentEvent makes endElement and the eventlocation branch ignore
                        // this duplicate.
                        currentEvent = null;
                    }
                } else {
                    // Past events are ignored the same way, by nulling currentEvent.
                    currentEvent = null;
                }
            } else if (localName.equals("eventlocation")) {
                // Coordinates come as attributes rather than text, so they are read at the start
                // tag.
                if (currentEvent != null) {
                    currentEvent.locationLatitude = attrs.getValue("latitude");
                    currentEvent.locationLongitude = attrs.getValue("longitude");
                }
            }
        }

        public void endElement(String uri, String localName, String qName) {
            // Each child's text is copied from the buffer at its end tag; the event is added to
            // the list only at its own end tag, after all its children are filled.
            if (currentEvent != null) {
                if (localName.equals("event")) {
                    events.add(currentEvent);
                    currentEvent = null;
                } else if (localName.equals("title")) {
                    currentEvent.title = xmlString.toString();
                } else if (localName.equals("displaytitle")) {
                    currentEvent.displayTitle = xmlString.toString();
                } else if (localName.equals("description")) {
                    currentEvent.description = xmlString.toString();
                } else if (localName.equals("eventstate")) {
                    currentEvent.eventState = xmlString.toString();
                } else if (localName.equals("eventurl")) {
                    currentEvent.eventURL = xmlString.toString();
                } else if (localName.equals("clubname")) {
                    currentEvent.clubName = xmlString.toString();
                } else if (localName.equals("clubshortname")) {
                    currentEvent.clubShortName = xmlString.toString();
                } else if (localName.equals("clubphone")) {
                    currentEvent.clubPhone = xmlString.toString();
                } else if (localName.equals("locationname")) {
                    currentEvent.locationName = xmlString.toString();
                } else if (localName.equals("locationaddress")) {
                    currentEvent.locationAddress = xmlString.toString();
                } else if (localName.equals("locationcity")) {
                    currentEvent.locationCity = xmlString.toString();
                } else if (localName.equals("locationstate")) {
                    currentEvent.locationState = xmlString.toString();
                } else if (localName.equals("locationzip")) {
                    currentEvent.locationZip = xmlString.toString();
                } else if (localName.equals("locationphone")) {
                    currentEvent.locationPhone = xmlString.toString();
                } else if (localName.equals("locationstate")) {
                    currentEvent.locationState = xmlString.toString();
                } else if (localName.equals("locationurl")) {
                    currentEvent.locationURL = xmlString.toString();
                }
            }
            // Emptying after every end tag keeps text that follows a child's end tag out of the
            // next field.
            xmlString.setLength(0);
        }
    }

    /** Check the passed in string to determine if it is valid.  A valid string is non-null,
     *  and contains one or more characters.
     *
     * @param str		The string to be checked
     * @return			true if string is valid.  False, otherwise.
     */
    private boolean valid(String str) {
        return str != null && str.length() > 0;
    }

    /** Adapter class that loads the list of night sky events into the list view
     *  for user selection.
     */
    private class EventListAdapter implements ListAdapter {
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Returns null; onItemClick reads events by position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            return -1;
        }

        public int getViewTypeCount() {
            return 1;
        }

        /**
         * A new view is inflated on every call, without reusing convertView, using the layout for
         * the row's type.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            NSNEvent		event = events.get(position);
            LayoutInflater	inflater = getActivity().getLayoutInflater();

            if (event.type == NSNEvent.SECTION_ENTRY) {
                convertView = inflater.inflate(R.layout.list_section_heading, null, true);

                TextView titleText = (TextView) convertView.findViewById(R.id.listSection_mainText);
                titleText.setText(event.title);
            } else if (event.type == NSNEvent.CREDITS_ENTRY) {
                convertView = inflater.inflate(R.layout.simple_row, null, true);

                TextView titleText = (TextView) convertView.findViewById(R.id.simpleDisclosureRow_mainText);
                titleText.setTextColor(0xff7f7fff);
                titleText.setText(event.title);
            } else {
                convertView = inflater.inflate(R.layout.night_sky_network_row, null, true);

                TextView titleText = (TextView) convertView.findViewById(R.id.nightSkyNetworkListRow_mainText);
                titleText.setText(event.title);

                TextView dateText = (TextView) convertView.findViewById(R.id.nightSkyNetworkListRow_subText);
                // Falls back to a regional or national label when the event has no club name.
                if (valid(event.clubName)) {
                    dateText.setText(event.clubName);
                } else {
                    dateText.setText(R.string.nightsky_regionalnationalevent);
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        public boolean isEmpty() {
            // Always false; the adapter is attached only when events holds rows.
            return false;
        }

        public boolean isEnabled(int position) {
            // Headings cannot be selected, so onItemClick receives only event and credits
            // positions.
            return events.get(position).type != NSNEvent.SECTION_ENTRY;
        }

        public int getCount() {
            return events.size();
        }

        /**
         * Observer calls are no-ops, so the list is never told of changes; events must be complete
         * before setAdapter.
         */
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Night Sky Network.html";

        mainView = inflater.inflate(R.layout.help_list, container, false);
        installCustomTitle(getString(R.string.nightsky_localastronomyevents));

        // A fresh list each time the view is created; the background task fills it.
        events = new ArrayList<>();

        mainList = (ListView) mainView.findViewById(R.id.helpList_mainList);
        mainList.setOnItemClickListener(this);
        Utility.removeOverscroll(mainList);
        mainList.setDivider(null);

        /* Start a background thread to go out and get the event data */
        eventDownloader = new EventDownloader();
        // Each creation of the view starts a new download.
        eventDownloader.execute();

        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (eventDownloader != null) {
            // cancel(true) may interrupt the running download; onCancelled then runs instead of
            // onPostExecute.
            eventDownloader.cancel(true);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes events directly, and heading rows cannot be clicked.
        NSNEvent	event = events.get(position);

        if (event.type == NSNEvent.CREDITS_ENTRY) {
            // The credits row opens the bundled help page, with the theme argument appended.
            String helpFileURL = "file:///skysafaridata/Help/EN/Night Sky Network.html" + getCSSFileString();
            WebViewFragment webViewFragment = new WebViewFragment();

            webViewFragment.initializeWithTitleAndUrl(null, helpFileURL);

            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        } else {
            // Stylesheet name from display mode and device: night vision on a tablet gives
            // ./NightVision-iPad.css, and the default on a phone gives ./Onyx.css.
            StringBuffer    cssFileNameBuffer = new StringBuffer("./");

            if (SkySafariActivity.isNightVision()) {
                cssFileNameBuffer.append("NightVision");
            } else if (SkySafariActivity.isMonochrome()) {
                cssFileNameBuffer.append("Monochrome");
            } else {
                cssFileNameBuffer.append("Onyx");
            }

            if (SkySafariActivity.isRunningOnTablet(getActivity())) {
                cssFileNameBuffer.append("-iPad");
            }

            cssFileNameBuffer.append(".css");

            String startAndEndDate;

            // A single-day event shows one date; otherwise the text reads start to end.
            if (event.startDate.equals(event.endDate)) {
                startAndEndDate = event.startDate;
            } else {
                startAndEndDate = String.format("%s to %s", event.startDate, event.endDate);
            }

            String	locationLink = "";

            // The map link uses the street address only when it starts with a digit and a city and
            // state are present; otherwise it uses the coordinates, labelled with the location
            // name, when both are present; otherwise there is no link.
            if (valid(event.locationAddress) && Character.isDigit(event.locationAddress.charAt(0)) && valid(event.locationCity) && valid(event.locationState)) {
                locationLink = String.format("<a href=\"https://maps.google.com/maps?q=%s %s, %s\">" + getString(R.string.nightsky_mapit) + "</a>", event.locationAddress, event.locationCity, event.locationState);
            } else if (valid(event.locationLatitude) && valid(event.locationLongitude)) {
                locationLink = String.format("<a href=\"https://maps.google.com/maps?q=%s@%s,%s\">" + getString(R.string.nightsky_mapit) + "</a>", event.locationName, event.locationLatitude, event.locationLongitude);
            }

            String locationString = null;

            // The location block is left out only when name, address, city and state are all null;
            // a non-null but empty address uses the city, state and zip form.
            if (event.locationName == null && event.locationAddress == null && event.locationCity == null && event.locationState == null) {
                // Nothing to display
            } else if (event.locationAddress != null && event.locationAddress.length() > 0) {
                // We have an address to use
                locationString = String.format("%s<br>%s<br>%s, %s %s<br>%s", event.locationName, event.locationAddress, event.locationCity, event.locationState, event.locationZip, locationLink);
            } else {
                // No Address, just use City, State, ZIP
                locationString = String.format("%s<br>%s, %s %s<br>%s", event.locationName, event.locationCity, event.locationState, event.locationZip, locationLink);
            }
            // The event page link is built from eventURL.
            String	eventLink = String.format("<a href=%s>" + getString(R.string.nightsky_eventwebpage) + "</a>", event.eventURL);

            // The detail page is built as one HTML string, with the stylesheet linked by the
            // relative name chosen above.
            StringBuffer htmlBuffer = new StringBuffer("<html><head>");
            htmlBuffer.append(String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\"/>", cssFileNameBuffer.toString()));
            htmlBuffer.append("<meta name=\"viewport\" content=\"initial-scale = 1.0\"></head>");

            htmlBuffer.append(String.format("<div align=\"center\"><b><h1>%s</h1></b></div>", event.title));

            htmlBuffer.append("<table border=\"0\" cellpadding=\"4\"><tr>");
            htmlBuffer.append("<td align=\"right\">" + getString(R.string.nightsky_date) + "</td>");
            htmlBuffer.append(String.format("<td>%s</td>", startAndEndDate));
            htmlBuffer.append("</tr>");

            // Time, club, location and phone rows appear only when non-empty; the date row is
            // always present.
            if (valid(event.startTime)) {
                htmlBuffer.append("<tr>");
                htmlBuffer.append("<td align=\"right\">" + getString(R.string.nightsky_time) + "</td>");
                htmlBuffer.append(String.format("<td>%s</td>", event.startTime));
                htmlBuffer.append("</tr>");
            }

            if (valid(event.clubName)) {
                htmlBuffer.append("<tr>");
                htmlBuffer.append("<td align=\"right\">" + getString(R.string.nightsky_club) + "</td>");
                htmlBuffer.append(String.format("<td>%s</td>", event.clubName));
                htmlBuffer.append("</tr>");
            }

            if (valid(locationString)) {
                htmlBuffer.append("<tr>");
                htmlBuffer.append("<td align=\"right\" valign=\"top\">" + getString(R.string.nightsky_location) + "</td>");
                htmlBuffer.append(String.format("<td>%s</td>", locationString));
                htmlBuffer.append("</tr>");
            }

            if (valid(event.clubPhone)) {
                htmlBuffer.append("<tr>");
                htmlBuffer.append("<td align=\"right\">" + getString(R.string.nightsky_phone) + "</td>");
                htmlBuffer.append(String.format("<td>%s</td>", event.clubPhone));
                htmlBuffer.append("</tr>");
            }

            htmlBuffer.append("</table><hr>");
            htmlBuffer.append(String.format("<p>%s</p>", eventLink));

            // The description goes in as raw markup after the link, so any HTML in the feed is
            // rendered.
            htmlBuffer.append(event.description);
            htmlBuffer.append("</html>");

            WebViewFragment webViewFragment = new WebViewFragment();

            webViewFragment.initializeWithHtml(htmlBuffer.toString());

            // The generated page is shown in the main content view as a new fragment.
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
    }
}
