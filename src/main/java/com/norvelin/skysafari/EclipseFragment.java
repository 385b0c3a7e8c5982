/*
 * Shows a countdown screen for one sky event, with buttons leading to a map and several articles.
 * onCreateView binds the views and falls back to a built-in event assembled in code when none was
 * assigned. It then starts a countdown to the event's start and asks the Parse remote config for
 * an event id. If a matching StaticSavedSkyEvent is fetched, it replaces the built-in one, updates
 * the title and restarts the countdown. The event in geocentricSkyEvent is shared by the
 * countdown, the title and the click handlers, so a fetched event also changes what the map and
 * guide buttons open.
 */
package com.norvelin.skysafari;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ConfigCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SavedSkyEventBase;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EclipseFragment extends CustomTitleFragment implements Constants, View.OnClickListener {
    private SSTextView daysNumberTv;
    private SSTextView hoursNumberTv;
    private SSTextView minsNumberTv;
    private SSTextView secsNumberTv;
    private SSTextView titleTv;

    private SSButton interactiveMapBt;
    private SSButton viewAndSafetyGuideBt;
    private SSButton shareBt;
    private SSButton aboutBt;
    private SSButton recycleBt;

    /**
     * Event shown by the screen. A caller may set it before the view is created; otherwise
     * onCreateView fills it with the built-in event.
     */
    protected SavedSkyEventBase geocentricSkyEvent = null;

    /**
     * Current countdown; it is replaced whenever a new event arrives, after its pending callbacks
     * are removed.
     */
    Utility.CountDownTimer countDownTimer;

    /**
     * Assembles the built-in event entirely from constants and bundled resources: text, type
     * codes, map file name, image, times, peak position, article link, skyset text and two sky
     * objects. It reads resources through SkySafariActivity.currentInstance, so that activity must
     * exist when this runs.
     */
    protected static StaticSavedSkyEvent create2024EclipseSavedSkyEvent() {
        StaticSavedSkyEvent eclipseSavedSkyEvent = new StaticSavedSkyEvent();
        eclipseSavedSkyEvent.initialize();
        eclipseSavedSkyEvent.setTitle("2024 Total Eclipse");
        eclipseSavedSkyEvent.setEventDescription("The eclipse will be visible along a narrow path that crosses North America - passing over Mexico, the United States from Texas to Maine and up through Canada. Elsewhere in the Americas - from Yukon to the tip of Colombia and Venezuela - a partial eclipse will be visible.");
        eclipseSavedSkyEvent.setType(1);
        eclipseSavedSkyEvent.setSubtype(16);
        eclipseSavedSkyEvent.setKmlFilePath("TSE_2024_04_08");
        eclipseSavedSkyEvent.setResolvedImage(BitmapFactory.decodeResource(SkySafariActivity.currentInstance.getResources(), R.drawable.eclipse_2024));

        eclipseSavedSkyEvent.setJdStart(2460409.15417);
        eclipseSavedSkyEvent.setJdMax(2460409.26204);
        eclipseSavedSkyEvent.setJdEnd(2460409.36597);
        eclipseSavedSkyEvent.setLatLonMax(new ParseGeoPoint(25.119,-104.136612806));
        eclipseSavedSkyEvent.setElevationMax(1.0);

        String url = FeatureArticle.ARTICLES_ROOT_PATH + "/feature-articles/2024-total-solar-eclipse.html";
        eclipseSavedSkyEvent.setDescriptiveHtmlUrl(url);

        String watchFromOrbitSkyData = "";
        BufferedReader reader = null;

            try {
                // Reads the bundled skyset line by line and appends a newline after every line, so
                // a file with lines "a" and "b" becomes "a\nb\n". Any failure is logged, and
                // whatever was read so far, possibly an empty string, is still stored below.
                InputStream stream = SkySafariData.getInstance().openInputStream("file:///skysafaridata/SkyData/SkySets/2024EclipseFromOrbit.skyset");
                reader = new BufferedReader(new InputStreamReader(stream));

                // do reading, usually loop until end of file reading
                String mLine = new String("");
                while (mLine != null)
                {

                    mLine = reader.readLine();
                    if (mLine != null) {
                        watchFromOrbitSkyData += mLine + "\n";
                    }
                }
            } catch (Exception e) {
                Log.e("EclipseFragment", e.toString());
            } finally {
                // Closing in finally releases the stream whether reading finished or failed; a
                // failed close is only logged.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Log.e("EclipseFragment", e.toString());
                    }
                }
            }
            eclipseSavedSkyEvent.setSkysetData(watchFromOrbitSkyData);



        // Sky objects are stored as a map from a string index to each object's persistable map:
        // "0" holds the Moon entry and "1" the Sun entry, each prepared with prepareToPersist
        // before getParseMap is read.
        HashMap skyObjectHashMaps = new HashMap<String, Map>();

        SkyObjectID moonSkyObjectID = new SkyObjectID();
        SkyObjectID.setMoonSkyObjectID(moonSkyObjectID);
        SkyObjectHashMap moon_skyObjHashMap = SkyObjectHashMap.createWithSkyObjectID(moonSkyObjectID);
        moon_skyObjHashMap.prepareToPersist();
        skyObjectHashMaps.put(Integer.valueOf(0).toString(), moon_skyObjHashMap.getParseMap());

        SkyObjectID sunSkyObjectID = new SkyObjectID();
        SkyObjectID.setSunSkyObjectID(sunSkyObjectID);
        SkyObjectHashMap sun_skyObjHashMap = SkyObjectHashMap.createWithSkyObjectID(sunSkyObjectID);
        sun_skyObjHashMap.prepareToPersist();
        skyObjectHashMaps.put(Integer.valueOf(1).toString(), sun_skyObjHashMap.getParseMap());
        eclipseSavedSkyEvent.setSkyObjects(skyObjectHashMaps);

        return eclipseSavedSkyEvent;
    }

    /**
     * Returns the built-in event; each call builds a new instance and rereads the skyset.
     */
    public static StaticSavedSkyEvent createMostRecentEclipseSavedSkyEvent() {
        StaticSavedSkyEvent eclipseSavedSkyEvent = create2024EclipseSavedSkyEvent();
        return eclipseSavedSkyEvent;
    }
    private Date futureDate;

    /**
     * Starts counting down to the current event's start. It needs geocentricSkyEvent set and the
     * four number views bound, so it only runs after onCreateView has found them. Each update
     * writes days, hours, minutes and seconds with at most one decimal, so 5.0 shows as "5" and
     * 12.37 as "12.4".
     */
    public void createCountDownTimer() {
        countDownTimer = new Utility.CountDownTimer();
        countDownTimer.create(geocentricSkyEvent.getJdStart(), new Utility.UpdateListener() {
            @Override
            public void onUpdateListener(double d, double h, double m, double s) {
                DecimalFormat df = new DecimalFormat("0.#");

                daysNumberTv.setText(df.format(d));
                hoursNumberTv.setText(df.format(h));
                minsNumberTv.setText(df.format(m));
                secsNumberTv.setText(df.format(s));

            }
        });
        countDownTimer.run();
    }

    /**
     * Reads the config key oneEclipseAppStaticSavedSkyEventID and, if it is present and non-empty,
     * fetches that single StaticSavedSkyEvent by object id. The built-in event stays in place when
     * the Parse server is not connected, the config is null, the key is empty or no object is
     * found.
     */
    public void getStaticSavedEventFromRemoteConfiguration() {
        if (SCParse.inst().isParseServerConnected()) {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {
                    SCParse.inst().errorHandleFailure("SCParse/...CONFIG", "updateCurrentConfigFromRemote", e);
                    if (config != null) {
                        String staticSavedSkyEventID = config.getString("oneEclipseAppStaticSavedSkyEventID");
                        if ((staticSavedSkyEventID != null) && (staticSavedSkyEventID.length() != 0)) {

                            ParseQuery<StaticSavedSkyEvent> query = ParseQuery.getQuery(StaticSavedSkyEvent.class.getSimpleName());
                            query.whereEqualTo("objectId", staticSavedSkyEventID);
                            query.setLimit(1);
                            query.getFirstInBackground(new GetCallback<StaticSavedSkyEvent>() {
                                @Override
                                public void done(StaticSavedSkyEvent staticSavedSkyEvent, ParseException e) {
                                    // A fetched event replaces the current one, so later button
                                    // presses use its map data and guide link.
                                    if (staticSavedSkyEvent != null) {
                                        geocentricSkyEvent = staticSavedSkyEvent;
                                        titleTv.setText(geocentricSkyEvent.getTitle());
                                        // Count down to this event's start instead of the built-in one's.
                                        countDownTimer.handler.removeCallbacks(countDownTimer.countDownTimer);
                                        createCountDownTimer();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // The map screen gets the same event, but with its own countdown hidden because this
        // screen already shows one.
        if (v == interactiveMapBt) {
            SavedSkyEventFragment f = new SavedSkyEventFragment();
            f.geocentricSkyEvent = geocentricSkyEvent;
            f.showCountDownTimer = false;
            CommonFragment.addFragment(f, R.id.mainContentView);
        }
        else if (v == viewAndSafetyGuideBt) {
            WebViewFragment f = new WebViewFragment();
            // Uses the current event's link, so a fetched event may open a different guide than
            // the built-in one.
            f.initializeWithTitleAndUrl("", geocentricSkyEvent.getDescriptiveHtmlUrl());
            CommonFragment.addFragment(f, R.id.mainContentView);
        }
        else if (v == shareBt) {
            WebViewFragment f = new WebViewFragment();
            f.initializeWithTitleAndUrl("", FeatureArticle.ARTICLES_ROOT_PATH + "/feature-articles/2023-share-eclipse-story-awb.html");
            // Only the share article turns on showing settings files in the web view.
            f.initializeWithShowSettingsFiles(true);
            CommonFragment.addFragment(f, R.id.mainContentView);
        }
        else if (v == aboutBt) {
            WebViewFragment f = new WebViewFragment();
            f.initializeWithTitleAndUrl("", FeatureArticle.ARTICLES_ROOT_PATH + "/feature-articles/2023-about-awb.html");
            CommonFragment.addFragment(f, R.id.mainContentView);
        }
        else if (v == recycleBt) {
            String url = FeatureArticle.ARTICLES_ROOT_PATH + "/feature-articles/2024-recycle-eclipse-glasses.html";
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.initializeWithTitleAndUrl( "", url);
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.eclipse_layout, container, false);
        installCustomTitle(getString(R.string.eclipse_special_event_init_title));
        doneBtn.setVisibility(View.GONE);

        daysNumberTv = (SSTextView)mainView.findViewById(R.id.daysNumberTv);
        hoursNumberTv = (SSTextView)mainView.findViewById(R.id.hoursNumberTv);
        minsNumberTv = (SSTextView)mainView.findViewById(R.id.minsNumberTv);
        secsNumberTv = (SSTextView)mainView.findViewById(R.id.secsNumberTv);

        titleTv = (SSTextView)mainView.findViewById(R.id.titleTv);

        interactiveMapBt = (SSButton)mainView.findViewById(R.id.interactiveMapBt);
        viewAndSafetyGuideBt = (SSButton)mainView.findViewById(R.id.eclipse_viewingAndSafetyBtn);
        shareBt = (SSButton)mainView.findViewById(R.id.shareBt);
        aboutBt = (SSButton)mainView.findViewById(R.id.aboutBt);
        recycleBt = (SSButton)mainView.findViewById(R.id.recycleBt);

        interactiveMapBt.setOnClickListener(this);
        viewAndSafetyGuideBt.setOnClickListener(this);
        shareBt.setOnClickListener(this);
        aboutBt.setOnClickListener(this);
        recycleBt.setOnClickListener(this);

        // An event assigned by the caller before the view is created is kept; only a null one
        // falls back to the built-in event.
        if (geocentricSkyEvent == null) {
            geocentricSkyEvent = createMostRecentEclipseSavedSkyEvent();
        }
        titleTv.setText(geocentricSkyEvent.getTitle());
        // Must run before the remote fetch, whose callback stops this timer and creates another.
        createCountDownTimer();
        getStaticSavedEventFromRemoteConfiguration();
        return mainView;
    }

    /**
     * Each time the screen returns, real-time mode is turned off and sky chart rendering is
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        SkySafariActivity.currentInstance.settings.setRealTime(false);
        SkySafariActivity.currentInstance.skyChartRenderPause();
    }
}
