/*
 * Renders one row of an imaging-schedule object list and keeps it in step with the telescope's
 * imaging progress. The Context-only constructor inflates the row layout and caches its child
 * views in fields that every update method writes to.
 * setSkyObjectHashMapForImagingScheduleAndMinAlt fills the name, description, timing and
 * camera-settings text for a schedule entry, calling setSkyObjectID for the name and description.
 * updateUIForImagingScheduleAndObjectImagingState then picks one of several layouts: no schedule,
 * not yet run, currently running, or previously run. The last two are driven by the integer
 * stacking status of an OriginApi imaging-info record, which selects the icon, the status text and
 * the download-button state; the button also checks the current user's loaded images through
 * SkyObjectImageArrayMgr.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;

/**
 * A LinearLayout whose children come from the imagingschedule_object_row layout; the fields below
 * reference those children.
 */
public class ObjectListTableRowView extends LinearLayout {
    TextView nameLabel;
    /**
     * The constructor does not look this view up, which is why each use below checks it for null.
     */
    TextView detailLabel;
    TextView riseSetLabel;
    ImageView objectThumbnailIconView;
    ImageView imagingStatusIconView;
    CircularProgressIndicator imagingActivitySpinner;
    TextView imageTimingLabel;
    TextView imageSettingsLabel;
    SSButton downloadImageButton;
    CircularProgressIndicator downloadImageActivitySpinner;
    ImageView disclosureIcon;

    public ObjectListTableRowView(Context context) {
        super(context);
        // Passing true for attachToRoot adds the inflated children to this LinearLayout, so the
        // findViewById calls below can find them; the inflate must come before the lookups.
        LayoutInflater.from(context).inflate(R.layout.imagingschedule_object_row, this, true);
        objectThumbnailIconView = findViewById(R.id.imagingScheduleObjectRow_image);
        imagingActivitySpinner = findViewById(R.id.imagingScheduleObjectRow_imagingProgress);
        nameLabel = findViewById(R.id.imagingScheduleObject_objectNameTV);
        imageTimingLabel = findViewById(R.id.imagingScheduleObject_imageTimingTV);
        imageSettingsLabel = findViewById(R.id.imagingScheduleObject_imageSettingsTV);
        // This TextView shows either the second description line or an imaging status message,
        // depending on which update path last ran.
        riseSetLabel = findViewById(R.id.imagingScheduleObject_imagingStatusTV);
        downloadImageButton = findViewById(R.id.imagingScheduleObject_downloadBtn);
        downloadImageActivitySpinner = findViewById(R.id.imagingScheduleObjectRow_downloadProgress);
        imagingStatusIconView = findViewById(R.id.imagingScheduleObjectRow_statusIcon);
        disclosureIcon = findViewById(R.id.imagingScheduleObjectRow_disclosureIcon);
    }

    /**
     * Unlike the Context-only constructor, these two constructors do not inflate the row layout or
     * bind the child view fields.
     */
    public ObjectListTableRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObjectListTableRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shared by the icon choice and the download button so both apply the same rule. Status 3 is
     * enough on its own; status 5 or -1 also needs a stack depth above zero. For example, status 5
     * with depth 4 returns true, while status 5 with no depth set returns false.
     */
    public static boolean canDownloadImageForObjectInfo(final OriginApi.ObjectImagingInfoType objImagingInfo) {
        // A check to determine if the object info can be used to download an
        // image or not.
        boolean canDownloadImageForObjectInfo = false;

        if ((objImagingInfo != null) && (objImagingInfo.isInitialized())) {
            // Successful imaging, or a failed/unknown one that still stacked frames, can be downloaded.
            int stackDepth = 0;
            // An unset stack depth counts as 0, so a failed or unknown run that reports no depth
            // cannot be downloaded.
            if (objImagingInfo.isStackDepthSet()) {
                stackDepth = objImagingInfo.getStackDepth();
            }
            int objImagingStatus = objImagingInfo.getStackingStatus();
            canDownloadImageForObjectInfo = ((objImagingStatus == 3) || (objImagingStatus == 5 && stackDepth > 0) || (objImagingStatus == -1 && stackDepth > 0));
        }
        return canDownloadImageForObjectInfo;
    }

    /**
     * Maps the stacking status to a drawable. The questionmark icon covers null or uninitialized
     * info, status -1 and any unlisted value.
     */
    Drawable iconForObjectInfo(final OriginApi.ObjectImagingInfoType objImagingInfo) {
        // Get an icon for the state we are in.
        int iconDrawableResourceId = R.drawable.questionmark;
        if (objImagingInfo != null && objImagingInfo.isInitialized()) {
            boolean canDownloadImageForObjectInfo = canDownloadImageForObjectInfo(objImagingInfo);
            switch (objImagingInfo.getStackingStatus()) {
                case 0:  iconDrawableResourceId = R.drawable.baseline_access_time_filled_24; break; // waiting to be imaged.
                case 1:  iconDrawableResourceId = R.drawable.circle_dotted; break; // moving
                case 2:  iconDrawableResourceId = R.drawable.circle_dashed; break; // focusing and moving
                case 3:  iconDrawableResourceId = R.drawable.checkmark_circle; break; // success
                case 4:  iconDrawableResourceId = R.drawable.camera_circle; break; // now imaging object
                // The failed case splits on the download rule. With depth 4 it shows
                // checkmark_circle_triangle (frames were stacked); with depth 0 it shows the
                // exclamation octagon.
                case 5:  iconDrawableResourceId = canDownloadImageForObjectInfo ? R.drawable.checkmark_circle_triangle : R.drawable.exclamationmark_octagon; break; // failed
                case -1: // Falls through to default
                default:
                    return AppCompatResources.getDrawable(getContext(), iconDrawableResourceId);
            }
            return AppCompatResources.getDrawable(getContext(), iconDrawableResourceId);
        } else {
            return AppCompatResources.getDrawable(getContext(), iconDrawableResourceId);
        }
    }

    /**
     * Requires a non-null skyObjectHashMap, and a non-null imagingSchedule when camera control is
     * on and the object is valid. minAlt is read only in the branch taken when the row has no
     * imageTimingLabel.
     */
    void setSkyObjectHashMapForImagingScheduleAndMinAlt(SkyObjectHashMap skyObjectHashMap, ImagingSchedule imagingSchedule, double minAlt, boolean objectMonitorIsRunning) {

        if (skyObjectHashMap.isValid()) {
            SkyObjectID sid = skyObjectHashMap.getSkyObjectID();
            setSkyObjectID(sid);

            if (SkySafariApp.DOES_CAMERA_CONTROL) {
                boolean hasBeenImaged = imagingSchedule.hasAlreadyBeenRun();

                boolean canImageTonight = false;

                // While the object monitor runs, the row shows "waiting" whatever the schedule's
                // history. Otherwise a schedule that has already run shows an unknown status until
                // live imaging info arrives.
                if (objectMonitorIsRunning) {
                    imagingStatusIconView.setImageResource(R.drawable.baseline_access_time_filled_24);
                    riseSetLabel.setText(R.string.origin_imagingschedule_waiting_to_image);
                } else {
                    if (hasBeenImaged) {
                        imagingStatusIconView.setImageResource(R.drawable.questionmark);
                        riseSetLabel.setText(R.string.origin_imagingschedule_unknown_imaging_status);
                    } else {
                        imagingStatusIconView.setImageResource(R.drawable.baseline_access_time_filled_24);
                        riseSetLabel.setText(R.string.origin_imagingschedule_waiting_to_image);
                    }
                }
                if (null != imageSettingsLabel) {
                    // Starts as the automatic-settings text and is replaced only when the entry
                    // asks for manual exposure and ISO.
                    String cameraSettings = getContext().getString(R.string.origin_imagingschedule_automatic_camera_settings);

                    boolean wantsManualCameraSettings = skyObjectHashMap.getWantsManualCameraSettings();

                    if (wantsManualCameraSettings) {
                        double  manualExpositionDuration = skyObjectHashMap.getManualSubExposureSeconds();
                        int manualISO = skyObjectHashMap.getManualISO();
                        cameraSettings = String.format(getContext().getString(R.string.origin_imagingschedule_exposure_1_0f_iso_2_d),
                                manualExpositionDuration,
                                manualISO);
                    }

                    if (null != imageTimingLabel) {
                        double imageDuration = skyObjectHashMap.getImageManualDuration();
                        // The stored duration is in seconds; for example, 1800 seconds gives 30.0
                        // minutes for the format strings below.
                        double mins = imageDuration/60.0;
                        String imagingTiming;

                        // For a past run, the row looks up the saved image by the entry's UUID
                        // among the current user's loaded images. If that image has a capture
                        // date, the generic "previously imaged" text is replaced with the date and
                        // exposure length.
                        if (!objectMonitorIsRunning && hasBeenImaged) {
                            imagingTiming = getContext().getString(R.string.origin_imagingschedule_previously_imaged);
                            String imageUUID = skyObjectHashMap.getImageUUID();
                            SkyObjectImageArrayMgr arrMgr = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser();
                            SkyObjectImage soi = arrMgr.findWithIdentifierInLoadedobjects(imageUUID);
                            if (null != soi) {
                                // Stays at -1.0 when there is no metadata or the ExposureTime
                                // value cannot be read as an int.
                                double imageDurationInSeconds = -1.0;

                                Map<String, Object> metadata = soi.getImageMetadata();

                                if (metadata != null) {
                                    try {
                                        // The cast unboxes an Integer. A missing key causes a
                                        // NullPointerException and a value of another type causes
                                        // a ClassCastException; both are caught, leaving the -1.0
                                        // value.
                                        imageDurationInSeconds = ((int) metadata.get("ExposureTime"));
                                    } catch (Exception e) {
                                        // possible null pointer assigning to integer, so can get unhandled exception
                                    }
                                }

                                ZonedDateTime zonedDateTime = soi.getImageCapturedDate();
                                if (null != zonedDateTime) {
                                    // Catching anything that can go wrong in this section with the try, cause here reside trouble
                                    try {
                                        // The SHORT localized style follows the device's default
                                        // locale.
                                        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT);
                                        String startStr = formatter.format(zonedDateTime);
                                        double imageDurationInMinutes = imageDurationInSeconds/60.0;
                                        imagingTiming = String.format(getContext().getString(R.string.origin_imagingschedule_imaged_on_s_for_01_f_mins), startStr, imageDurationInMinutes);
                                    } catch (Exception e) {
                                        // nothing, just keep the generic previously imaged text.
                                    }
                                }
                            }
                            // This overwrites the status text set earlier for a schedule that has
                            // already run. canImageTonight is set to true so the labels below stay
                            // enabled.
                            riseSetLabel.setText(R.string.origin_imagingschedule_image_unavailable);
                            canImageTonight = true;
                        } else if (!skyObjectHashMap.isStartTimeValid()) {
                            imagingTiming = getContext().getString(R.string.origin_imagingschedule_unavailable_for_imaging_tonight);
                            canImageTonight = false;
                        } else {
                            String timeFormat = SkyChart.getLocalTimeFormat();
                            // A local time format without %p is treated as 24-hour; a null format
                            // falls back to 12-hour "%I:%M %p".
                            boolean use24HourTime = (timeFormat != null)
                                    && !timeFormat.contains("%p");

                            String startString = SkyChart.formatLocalDateTime(use24HourTime ? "%H:%M" : "%I:%M %p", skyObjectHashMap.getImageStartTime());

                            // A manual start time is shown as "imaging at"; a computed one is
                            // shown as "no earlier than", since the start may slip.
                            if (skyObjectHashMap.hasManualStartTime()) {
                                imagingTiming = String.format(getContext().getString(R.string.origin_imagingschedule_imaging_at_1_s_for_2_0_1f_mins),
                                        startString, mins);
                            } else {
                                imagingTiming = String.format(getContext().getString(R.string.origin_imagingschedule_imaging_no_earlier_than_1_s_for_2_0_1f_mins),
                                        startString, mins);
                            }
                            canImageTonight = true;
                        }
                        imageTimingLabel.setText(imagingTiming);
                        imageSettingsLabel.setText(cameraSettings);
                    } else {
                        // Rows without a timing label compute visibility directly. Dividing the
                        // seconds by 86400 converts them to days, matching the Julian date; for
                        // example, 3600 s becomes about 0.0417 days. Only the boolean result is
                        // used here.
                        MutableDouble startAltitude = new MutableDouble();
                        startAltitude.value = Double.POSITIVE_INFINITY;
                        MutableDouble startTime = new MutableDouble();
                        MutableDouble imageDuration = new MutableDouble();
                        double jd = SkyChart.getJulianDate();
                        canImageTonight = SkyChart.calculateBestVisibilityForSkyObject(sid, minAlt, skyObjectHashMap.getImageManualDuration() / 86400., jd, startAltitude, startTime, imageDuration);
                        String timePart = String.format(getContext().getString(R.string.origin_imagingschedule_image_for_1fm), skyObjectHashMap.getImageManualDuration()/60.0);
                        // The duration text and the camera settings share one label, separated by
                        // a single space.
                        String imageSettings = String.format("%s %s", timePart, cameraSettings);
                        imageSettingsLabel.setText(imageSettings);
                    }
                    // Disabled labels mark entries that cannot be imaged tonight; the name is
                    // included so the whole row reads as unavailable.
                    nameLabel.setEnabled(canImageTonight);
                    if (null != detailLabel) {
                        detailLabel.setEnabled(canImageTonight);
                    }
                    riseSetLabel.setEnabled(canImageTonight);
                    imageTimingLabel.setEnabled(canImageTonight);
                    imageSettingsLabel.setEnabled(canImageTonight);
                }
            }
        } else {
            // Invalid entries show an "unrecognized" message in the custom invalid-object color,
            // plus RA/Dec when both strings are non-empty.
            String errorString;
            String s = skyObjectHashMap.getNameForInvalidObject();
            errorString = String.format(getContext().getString(R.string.observingList_objectUnrecognized), s);
            nameLabel.setText(errorString);
            nameLabel.setTextColor(Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject));
            String ra = skyObjectHashMap.getRA();
            String dec = skyObjectHashMap.getDec();
            if (null != detailLabel) {
                if ((ra != null) && (ra.length() > 0) && (dec != null) && (dec.length() > 0)) {
                    // Double.parseDouble throws NumberFormatException for non-numeric text, and
                    // nothing here catches it.
                    double drq = Double.parseDouble(ra);
                    String raText = SkyChart.formatRightAscension(drq);
                    double dcl = Double.parseDouble(dec);
                    String decText = SkyChart.formatDeclination(dcl);
                    String raDecText = String.format(getContext().getString(R.string.observingList_raDecFormat), raText, decText);
                    detailLabel.setText(raDecText);
                } else {
                    detailLabel.setText(getContext().getString(R.string.observingList_raDecUnknown));
                }
            }
            riseSetLabel.setText("");
            // With no resolvable object, the disclosure icon is hidden.
            disclosureIcon.setVisibility(GONE);
        }
    }

    /**
     * Sets the thumbnail, the common-then-catalog name, and the description lines for the object.
     */
    void setSkyObjectID(SkyObjectID sid) {
        Bitmap bm = Utility.findIconFor(sid);
        objectThumbnailIconView.setImageBitmap(bm);

        String namestr = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), sid, SkyObject.kObjectNameStyleCommonThenCatalog);
        String[] descrstr = new String[1];
        // When no description is found, the labels are disabled. They stay disabled until a later
        // setEnabled(true), such as the one the schedule path makes from canImageTonight.
        if (!SkyChart.getSkyObjectDescription(sid, descrstr, true, false, true)) {
            nameLabel.setEnabled(false);
            if (null != detailLabel) {
                detailLabel.setEnabled(false);
            }
            riseSetLabel.setEnabled(false);
        }

        // The first line of the description goes to the detail label, the second to the rise/set label.
        String [] lines = descrstr[0].split("\n");
        nameLabel.setText(namestr);
        if (null != detailLabel) {
            detailLabel.setText(lines[0]);
        }
        // split on a string with no newline returns one element, so a one-line description leaves
        // the rise/set label empty.
        String secondLine = lines.length > 1 ? lines[1] : "";
        riseSetLabel.setText(secondLine);
    }

    /**
     * Uses the object name from the info when it is set, otherwise a generic "object" string.
     * hasImageData only changes the status 3 message, by appending "already downloaded".
     */
    public String statusStringForObjectInfo(OriginApi.ObjectImagingInfoType objImagingInfo)
    {
        // Get a status string for the state we're in
        if ((objImagingInfo != null) && (objImagingInfo.isInitialized())) {
            String objFromConfigName = getContext().getString(R.string.origin_imagingschedule_object);
            if (objImagingInfo.isObjectNameSet()) {
                objFromConfigName = objImagingInfo.getObjectName();
            }

            SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser()
                    .findWithIdentifierInLoadedobjects(objImagingInfo.getUuid());
            boolean hasImageData = skyObjectImage != null && skyObjectImage.imageDataAvailable();

            switch (objImagingInfo.getStackingStatus())
            {
                case 0: return getContext().getString((R.string.origin_imagingschedule_waiting_to_image));
                case 1: return String.format(getContext().getString(R.string.origin_imagingschedule_moving_to_s), objFromConfigName);
                case 2: return String.format(getContext().getString(R.string.origin_imagingschedule_focusing_and_moving_to_s), objFromConfigName);
                case 3: String result = getContext().getString(R.string.origin_imagingschedule_imaging_successful);
                    if (hasImageData) {
                        result = String.format("%s - %s", result, getContext().getString(R.string.origin_imagingschedule_already_downloaded));
                    }
                    return result;
                case 4: return String.format(getContext().getString(R.string.origin_imagingschedule_imaging_s), objFromConfigName);
                case 5: return getContext().getString(R.string.origin_imagingschedule_imaging_failed);
                case -1:// Falls through to default
                default:
                    return getContext().getString(R.string.origin_imagingschedule_unknown_imaging_status);
            }
        } else {
            return getContext().getString(R.string.origin_imagingschedule_unknown_imaging_status);
        }
    }

    /**
     * Chooses one of three states. If the image is already loaded, the button is hidden and the
     * disclosure icon is shown. If the image can be downloaded, an enabled button is shown.
     * Otherwise the button is hidden. objImagingInfo must be non-null, because getUuid is called
     * before any check.
     */
    public void updateDownloadButtonForObjectImagingState(ImagingSchedule imagingSchedule, OriginApi.ObjectImagingInfoType objImagingInfo)
    {
        SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser()
                .findWithIdentifierInLoadedobjects(objImagingInfo.getUuid());
        boolean hasImageData = skyObjectImage != null && skyObjectImage.imageDataAvailable();
        boolean canDownloadImageForObjectInfo = canDownloadImageForObjectInfo(objImagingInfo);
        if (hasImageData) {
            // Can't download the image because we already have it.
            downloadImageButton.setEnabled(false);
            downloadImageButton.setVisibility(View.GONE);
            disclosureIcon.setVisibility(View.VISIBLE);
        } else if (canDownloadImageForObjectInfo) {
            disclosureIcon.setVisibility(View.GONE);
            downloadImageButton.setVisibility(View.VISIBLE);
            downloadImageButton.setEnabled(true);
        } else {
            // Can't download the image.
            disclosureIcon.setVisibility(View.GONE);
            // A failed run (status 5) that cannot be downloaded, for example one with depth 0,
            // still shows the button but disabled; other statuses hide it.
            if (objImagingInfo.getStackingStatus() == 5) {
                downloadImageButton.setVisibility(View.VISIBLE);
                downloadImageButton.setEnabled(false);
            } else {
                downloadImageButton.setVisibility(View.GONE);
                downloadImageButton.setEnabled(false);
            }
        }
    }

    /**
     * Resets the download, disclosure and spinner views first, then sets the status text, icon and
     * spinner from the live stacking status. Uninitialized info leaves the row untouched.
     */
    public void updateUIForCurrentlyRunningImagingScheduleAndObjectImagingState(ImagingSchedule imagingSchedule, OriginApi.ObjectImagingInfoType objImagingInfo) {
        if ((objImagingInfo != null) && (objImagingInfo.isInitialized())) {

            disclosureIcon.setVisibility(View.GONE);
            downloadImageButton.setVisibility(View.GONE);
            downloadImageActivitySpinner.setVisibility(View.GONE);

            riseSetLabel.setText(statusStringForObjectInfo(objImagingInfo));
            imagingStatusIconView.setVisibility(View.VISIBLE);
            imagingStatusIconView.setImageDrawable(iconForObjectInfo(objImagingInfo));
            imagingActivitySpinner.setVisibility(View.GONE);

            int objImagingStatus = objImagingInfo.getStackingStatus();
            if (objImagingStatus == 4) { // now imaging the object
                imagingActivitySpinner.setVisibility(View.VISIBLE);
            }
            // Must follow the hiding of downloadImageButton above, because this call decides again
            // whether the button is shown.
            updateDownloadButtonForObjectImagingState(imagingSchedule, objImagingInfo);

            // This placeholder stays when the device reports no total time.
            String imagingTimeEstimate = " - ";
            if (objImagingInfo.isTotalTimeSet()) {
                double totalTime = objImagingInfo.getTotalTime();
                LocalDateTime now = LocalDateTime.now();
                // The seconds are truncated to a whole number and formatted as h:mm:ss. For
                // example, 3725.9 becomes 3725, which shows as 1:02:05. Hours do not wrap, so
                // 90000 shows as 25:00:00.
                LocalDateTime later = now.plusSeconds((long)totalTime);
                Duration timeDiff = Duration.between(now, later);
                long totalTimeInSeconds = timeDiff.getSeconds();
                long hrs = totalTimeInSeconds/(60*60);
                long min = (totalTimeInSeconds % 3600L)/60;
                long secs = totalTimeInSeconds % 60;
                imagingTimeEstimate = String.format("%d:%02d:%02d", hrs, min, secs);
            }
            if (objImagingStatus == 4) { // now imaging the object
                imageTimingLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_current_imaging_time_s), imagingTimeEstimate));
            } else if (objImagingStatus == 3)  {
                imageTimingLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_total_imaging_time_s), imagingTimeEstimate));
            } else if (objImagingStatus == 5)  {
                // For a failed run, the settings label gets a placeholder, which the stack-depth
                // text below replaces when the depth is above zero.
                imageSettingsLabel.setText(" - ");
            }
            int stackDepth = 0;
            if (objImagingInfo.isStackDepthSet()) {
                stackDepth = objImagingInfo.getStackDepth();
            }
            // The stack depth replaces whatever the settings label held, including the camera
            // settings written by setSkyObjectHashMapForImagingScheduleAndMinAlt.
            if (stackDepth > 0) {
                imageSettingsLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_stack_depth_d), stackDepth));
            }
        }
    }

    /**
     * With no schedule, all status and action views are hidden and only the text labels remain.
     * Without camera control, the row becomes a plain list entry with only the disclosure icon.
     * Otherwise the choice depends on whether the monitor is running and whether the schedule has
     * run before.
     */
    void updateUIForImagingScheduleAndObjectImagingState(ImagingSchedule imagingSchedule, String objectName, OriginApi.ObjectImagingInfoType objImagingInfo, boolean objectMonitorIsRunning)
    {
        if (imagingSchedule == null) {
            disclosureIcon.setVisibility(View.GONE);
            imagingActivitySpinner.setVisibility(View.GONE);
            imagingStatusIconView.setVisibility(View.GONE);
            downloadImageButton.setVisibility(View.GONE);
            return;
        }

        if (SkySafariApp.DOES_CAMERA_CONTROL) {
            boolean hasAlreadyBeenRun = imagingSchedule.hasAlreadyBeenRun();

            if (objectMonitorIsRunning) {
                updateUIForCurrentlyRunningImagingScheduleAndObjectImagingState(imagingSchedule, objImagingInfo);
            } else {
                if (hasAlreadyBeenRun) { // have run this imaging schedule in the past.
                    updateUIForPreviouslyRunImagingScheduleAndObjectImagingState(imagingSchedule, objImagingInfo);
                } else {
                    // For a schedule not yet run, the status icon is made visible here; its image
                    // was set by setSkyObjectHashMapForImagingScheduleAndMinAlt.
                    disclosureIcon.setVisibility(View.VISIBLE);
                    imagingActivitySpinner.setVisibility(View.GONE);
                    downloadImageButton.setVisibility(View.GONE);
                    imagingStatusIconView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            disclosureIcon.setVisibility(View.VISIBLE);
            imagingActivitySpinner.setVisibility(View.GONE);
            imagingStatusIconView.setVisibility(View.GONE);
            downloadImageButton.setVisibility(View.GONE);
            downloadImageActivitySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Everything is cleared first, so when the info is null or uninitialized the row shows no
     * icon, no buttons and an empty status line.
     */
    void updateUIForPreviouslyRunImagingScheduleAndObjectImagingState(ImagingSchedule imagingSchedule, OriginApi.ObjectImagingInfoType objImagingInfo)
    {
        // Update the UI
        disclosureIcon.setVisibility(View.GONE);
        downloadImageButton.setVisibility(View.GONE);
        downloadImageActivitySpinner.setVisibility(View.GONE);

        riseSetLabel.setText("");

        imagingActivitySpinner.setVisibility(View.GONE); // spinning-wheel
        imagingStatusIconView.setVisibility(View.GONE); // icon

        if ((objImagingInfo != null) && (objImagingInfo.isInitialized())) {
            riseSetLabel.setText(statusStringForObjectInfo(objImagingInfo));
            imagingStatusIconView.setVisibility(View.VISIBLE);
            imagingStatusIconView.setImageDrawable(iconForObjectInfo(objImagingInfo));
            // This re-decides the visibility of the download button and disclosure icon that were
            // hidden at the top of this method.
            updateDownloadButtonForObjectImagingState(imagingSchedule, objImagingInfo);
            int stackDepth = 0;
            if (objImagingInfo.isStackDepthSet()) {
                stackDepth = objImagingInfo.getStackDepth();
            }
            if (stackDepth > 0) {
                imageSettingsLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_stack_depth_d), stackDepth));
            }
        }
    }
}
