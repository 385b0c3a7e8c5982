package com.norvelin.skysafari;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scope.Device;
import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.ScopeSlewButtonDelegate;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;
import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.io.File;

/**
 * Implements every listener interface itself, so a single instance is registered on all the
 * panel's buttons and on the rate tabs; onClick and onLongClick then tell the sources apart by
 * comparing the view against the stored fields.
 */
public class ScopeControlViewController
		implements
			ScopeMoreFragment.GoToListener,
			View.OnClickListener,
			ScopeSlewButtonDelegate,
			View.OnLongClickListener,
			View.OnLayoutChangeListener,
			View.OnTouchListener,
			Constants,
			TabLayout.OnTabSelectedListener
{

    /**
     * Log tag used when connectScope logs the selected equipment.
     */
    private static final String TAG = "ScopeController";
    private SkySafariActivity skySafari = null;
    /**
     * Only stored and returned through the ScopeSlewButtonDelegate accessors; whether the tilt
     * button or the slew pads are shown is decided from skySafari.settings instead.
     */
    private boolean tiltToSlewOn = false;
    /**
     * Created and filled from the scope in connectionChanged; connectionChangedB refreshes
     * telescopeConfig in place and passes userSettings on again, so it needs both objects built by
     * an earlier connectionChanged.
     */
    private UserSettings userSettings;
    private TelescopeConfig telescopeConfig;

    /**
     * Meridian-line setting saved when the align view opens for an EQ alignment other than type 3,
     * and restored when it closes, except under SKY_PORTAL, where the line is switched off
     * instead.
     */
    private boolean oldDrawMeridian;

    /**
     * View handles looked up once in the constructor. Several of them (the ce*, ssag* and settings
     * views) may be absent from the inflated layout, which is why most uses of those are guarded
     * by null checks.
     */
    private View controlUIContainer;
	private View controlView;
	private View slewPadHolder;
	private TabLayout slewRateTabLayout;
    private View slewRatePanel;
    
    private Button connectButton;
    private LinearLayout connectedButtonContainer;
    private Button disconnectButton;
    private Button goToButton;
    private Button alignButton;
    private Button lockButton;
    private Button moreButton;
	
    private View ceConnectView;
    private View ceAlignMainView;
	/**
	 * Width the layout gave the align view at construction; setViewVisibility never makes it wider
	 * than this when it narrows the view to fit between the slew pads.
	 */
	private int initialAlignWidth;
	
	private LinearLayout ssagTrackingView;
	private SSButton ssagTrackingButton;
    private TextView ssagTrackingStatus;	
    private LinearLayout ssagStatusView;
    private TextView ssagStatusLabel;
    
    private Button ceConnectWithLastButton;
    private Button ceConnectWithNewButton;
    
    private Button ceAlignAlignButton;
    private Button ceAlignCancelOrDoneButton;
    private TextView ceAlignStatusLabel;
    private TextView ceAlignMessageLabel;
    private Button settingsButton;
    
    private TextView scopeCoordsLabel;

	
	/**
	 * Camera and goto states seen on the previous status poll.
	 * updateScopeControllerForStarSenseAlign compares each new poll with them to decide between
	 * reporting progress and checking for a result; being static, they are shared by all
	 * instances.
	 */
	static private int telAisCameraState = 0;
	static private int telAlignGotoState = 0;
	
	// for CEVO scopes, and star sense in particular
	public final static int kCEVOAlignStateNONE 						= 0;
	public final static int kCEVOCourseAligning						= 1;				
	public final static int kCEVOFineAligning						= 2;				
	public final static int kCEVOGoToNextObject						= 3;				
	public final static int kCEVOMoveToInitialEQState				= 4;				
	public final static int kCEVOStarSenseAlignInit					= 5;				
	public final static int kCEVOStarSenseAlign						= 6;				
	public final static int kCEVOStarSenseAlignSelect				= 7;				
	public final static int kCEVOStarSenseAlignDone					= 8;				
	public final static int kCEVOHibernating							= 9;				
	public final static int kCEVONeedASPA							= 10;				
	public final static int kCEVOStartingASPA						= 11;				
	public final static int kCEVOSlewingToASPAStar					= 12;				
	public final static int kCEVOCenteringASPAStar					= 13;				
	public final static int kCEVODoneASPAStar						= 14;				

	/**
	 * Defaults to kCEVOAlignStateNONE (0) until connectionChanged, connectionChangedB,
	 * connectScope or startASPA set it.
	 */
	private int cevoAlignState;
	private boolean ceNeedsAlignment;	// indicates that the CEVO scope is not aligned, so the align view should appear after connecting
	/**
	 * Set when this controller starts a slew as part of alignment. updateScopeController watches
	 * for the slew to end and then advances the state machine, and pressing a move button or the
	 * align button during the slew stops it and clears the flag.
	 */
	private boolean slewingToAlignmentStar;

	private boolean ceNeedNewAlignment;
	/**
	 * True once the scope has been put in its start position for the kCEVOStarSenseAlignInit step;
	 * after that, the action button restarts the alignment instead of moving to the start again.
	 * connectScope clears it when a new alignment is requested.
	 */
	private boolean positionStarSenseInitialized;
	
	/**
	 * Out-parameters filled by Telescope.getStarSenseAlignStatus on every poll; as statics they
	 * are shared by all instances and reused each time.
	 */
	static public MutableInt curAlignStepObj 		  = new MutableInt();
	static public MutableInt curAisCameraStateObj 	  = new MutableInt();
	static public MutableInt curAlignGotoStateObj 	  = new MutableInt();
	static public MutableInt curStarSenseAlignStateObj = new MutableInt();
	static public MutableInt lastPlateCountObj 	  	  = new MutableInt();
	
	
	/**
	 * Must run after the activity's layout holds these ids, because the required views (container,
	 * control view, rate tabs, connect, disconnect, goTo, align, lock and more) are used without
	 * null checks.
	 */
	public ScopeControlViewController(SkySafariActivity skySafari)
	{
		this.skySafari = skySafari;
		
		controlUIContainer = skySafari.findViewById(R.id.scopeControlUIContainer);
		controlView = skySafari.findViewById(R.id.scopeControl_mainView);		
		slewPadHolder = skySafari.findViewById(R.id.scopeSlewPadHolder);
        slewRateTabLayout = (TabLayout) skySafari.findViewById(R.id.scopeControl_rateTab);
        slewRatePanel = skySafari.findViewById(R.id.scopeControl_ratePanel);
        // The rate panel starts hidden; showSlewButtons or updateScopeControllerForTelescopeOpen
        // reveal it once an open scope reports it can move.
        slewRatePanel.setVisibility(View.GONE);
        
        connectButton = (Button) skySafari.findViewById(R.id.scopeControl_connect);	
        connectedButtonContainer = (LinearLayout) skySafari.findViewById(R.id.scopeControl_connectedButtonContainer);	
        disconnectButton = (Button) skySafari.findViewById(R.id.scopeControl_disconnect);	
        goToButton = (Button) skySafari.findViewById(R.id.scopeControl_goTo);	
        alignButton = (Button) skySafari.findViewById(R.id.scopeControl_align);	
        lockButton = (Button) skySafari.findViewById(R.id.scopeControl_lock);	
        moreButton = (Button) skySafari.findViewById(R.id.scopeControl_more);	
        
        ceConnectView = skySafari.findViewById(R.id.scopeControl_ceConnectView);	
        ceAlignMainView = skySafari.findViewById(R.id.scopeControl_ceAlignView);	
        // Read before setViewVisibility has resized anything, so the layout's own width stays the
        // upper bound for later narrowing; 0 when the layout has no align view.
        initialAlignWidth = (ceAlignMainView != null) ? ceAlignMainView.getLayoutParams().width : 0;
        
        ssagTrackingView = (LinearLayout) skySafari.findViewById(R.id.scopeControl_ssagTrackingView);	
        ssagTrackingButton = (SSButton) skySafari.findViewById(R.id.scopeControl_ssagTrackingButton);
        ssagTrackingStatus = (TextView) skySafari.findViewById(R.id.scopeControl_ssagTrackingStatus);
        
        ssagStatusView = (LinearLayout) skySafari.findViewById(R.id.scopeControl_ssagStatusView);	
        ssagStatusLabel = (TextView) skySafari.findViewById(R.id.scopeControl_ssagStatusLabel);
        
        ceConnectWithLastButton = (Button) skySafari.findViewById(R.id.scopeControl_ceConnect);	
        ceConnectWithNewButton = (Button) skySafari.findViewById(R.id.scopeControl_ceConnectAndAlign);
        
        ceAlignAlignButton = (Button) skySafari.findViewById(R.id.scopeControl_ceAlignEnter);
        ceAlignCancelOrDoneButton = (Button) skySafari.findViewById(R.id.scopeControl_ceAlignCancel);
        ceAlignStatusLabel = (TextView) skySafari.findViewById(R.id.scopeControl_ceAlignStatusLabel);	
        ceAlignMessageLabel = (TextView) skySafari.findViewById(R.id.scopeControl_ceAlignMessageLabel);	
    
        settingsButton = (Button) skySafari.findViewById(R.id.scopeControl_settingsBtn);
        scopeCoordsLabel = (TextView) skySafari.findViewById(R.id.scopeControl_statusLabel);
    
        
		// Connect also gets a long-click listener, which onLongClick uses to open the equipment
		// list.
		connectButton.setOnClickListener(this);
		connectButton.setOnLongClickListener(this);
        disconnectButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        
		if (ssagTrackingButton != null)
			ssagTrackingButton.setOnClickListener(this);

        slewRateTabLayout.addOnTabSelectedListener(this);
		
        if (ceConnectWithLastButton != null)
    	{
    		ceConnectWithLastButton.setOnClickListener(this);
    		ceConnectWithLastButton.setOnLongClickListener(this);
    	}
        if (ceConnectWithNewButton != null) 
        		ceConnectWithNewButton.setOnClickListener(this);
        if (ceAlignAlignButton != null)
        		ceAlignAlignButton.setOnClickListener(this);
        if (ceAlignCancelOrDoneButton != null)
			ceAlignCancelOrDoneButton.setOnClickListener(this);
        if (settingsButton != null)
			settingsButton.setOnClickListener(this);

        // because the control view can change size, we need to listen for layout changes
        controlUIContainer.addOnLayoutChangeListener(this);
        
        // for now enable this button immediately;
		if (ceConnectWithLastButton != null)
			ceConnectWithLastButton.setEnabled(true);
		
		// initialize the state of the UI
		updateSelectedObject();
		// Lays the panel out for the current connection state, for example only the Connect button
		// when no scope is open.
		updateScopeController();
		scopeCoordSystemChanged();
	}
	
    
	/**
	 * Chooses between the tilt-to-slew button and the two slew pads from the saved setting, and
	 * hides all three while alignment type 3 is in kCEVOStarSenseAlign. For example, tilt off with
	 * type 4: both pads visible and the tilt button gone; type 3 in kCEVOStarSenseAlign: all three
	 * gone.
	 */
	private void adjustSlewBtnVisibility()
	{
		boolean isTiltToSlew = skySafari.settings.isScopeTiltToSlew();
		boolean isCEAligning = false;
		if (getAlignmentType() == 3 && cevoAlignState == kCEVOStarSenseAlign)
			isCEAligning = true;	
			
		skySafari.scopeTiltToSlewBtn.setVisibility( (isTiltToSlew && !isCEAligning) ? View.VISIBLE : View.GONE);
		skySafari.scopeLeftSlewPad.setVisibility( (!isTiltToSlew && !isCEAligning) ? View.VISIBLE : View.GONE);
		skySafari.scopeRightSlewPad.setVisibility( (!isTiltToSlew && !isCEAligning) ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Hands the press to SkySafariActivity.scopeControl.alignScopeWithConfirm; nothing here
	 * changes cevoAlignState.
	 */
	private void alignTouched()
	{
		SkySafariActivity.scopeControl.alignScopeWithConfirm();
	}
	
	
	/**
	 * Handler for the align view's main action button; what a press does depends entirely on
	 * cevoAlignState. Each branch either does one step and moves to the next state, or starts a
	 * slew whose end updateScopeController will notice. A press during any slew only stops the
	 * scope, so the same button doubles as Stop.
	 */
	private void ceActionTouched()
	{
		Settings settings = skySafari.settings;
		// Number of objects the scope has already accepted. EQ alignments (telIsEqAlignB) need one
		// more at each threshold: 3 instead of 2 for the dual-star test below, and 4 instead of 3
		// for a finished alignment.
		int alignments = Telescope.getEncoderAlignmentStarCount();
		int m;
		
		if (Telescope.isTelescopeSlewing())
		{
			Telescope.stopTelescope();
			slewingToAlignmentStar = false;
			updateAlignStatus();
			return;
		}

		if (cevoAlignState == kCEVOFineAligning)
		{
			// True when the scope already holds 2 objects (3 for EQ), so this press adds the
			// object that completes the set; that path shows a wait message and disables both
			// buttons, then runs doFineAlign 100 ms later so the label change is drawn first.
			boolean dualStarAlign = (telescopeConfig.telIsEqAlignB ? alignments == 3 : alignments == 2);
			if (doingManualOrEquatorialAlignment())
			{
				doFineAlign();
			}
			else if (dualStarAlign)
			{
				// give the user a moment to see that something is happening
				ceAlignMessageLabel.setText(R.string.scope_aligningwait);
				ceAlignAlignButton.setEnabled(false);
				ceAlignCancelOrDoneButton.setEnabled(false);
				Utility.runAfterDelay(new Runnable() { public void run() { doFineAlign(); }}, 100);
			}
			else
				doFineAlign();
		}
		else if (cevoAlignState == kCEVOCourseAligning)
		{
			// Enough objects are already in, for example 3 for a non-EQ alignment or 4 for EQ:
			// Enter then closes the align view and restarts the scope timer instead of adding
			// another object.
			if (alignments == (telescopeConfig.telIsEqAlignB ? 4 : 3))
			{
				setViewVisibility(true, false, false);
				SkySafariActivity.scopeControl.startScopeTimer();
				
				return;
			}
 
			// Otherwise this press enters fine alignment and drops to the centering rate, which
			// also moves the rate tab through setScopeMotionRate.
			cevoAlignState = kCEVOFineAligning;
			setScopeMotionRate(Telescope.TEL_CENTER_RATE);
			updateAlignStatus();
		}
		else if (cevoAlignState == kCEVOGoToNextObject)
		{
			if (telescopeConfig.telIsEqAlignB)
			{
				// check that the object we are about to GoTo is on the side of the sky this alignment step expects
				MutableDouble raMut = new MutableDouble();
				MutableDouble decMut = new MutableDouble();
				MutableDouble distMut = new MutableDouble();
				MutableDouble xMut = new MutableDouble();
				MutableDouble yMut = new MutableDouble();
				MutableDouble zMut = new MutableDouble();
				MutableDouble azMut = new MutableDouble();
				MutableDouble altMut = new MutableDouble();
				SkyObject obj = SkyChart.getSelectedObject();
				obj.getDirection(obj.cSkyObjectPtr, raMut, decMut, distMut);
				SkyChart.fundamental2Horizon (raMut.value, decMut.value, distMut.value, xMut, yMut, zMut);
				AstroLib.AAXYZToSpherical(xMut.value, yMut.value, zMut.value, azMut, altMut, null);

				// Azimuth comes from AAXYZToSpherical in radians, and PI splits the sky into two
				// halves. The first two objects must have azimuth at most PI and later ones at
				// least PI; for example, with 1 object aligned and azimuth 4.0 rad, the alert
				// appears and no slew starts.
				if (alignments < 2 && azMut.value > AstroLib.PI)
				{
					Utility.showAlert(skySafari, skySafari.getString(R.string.scope_alignment), skySafari.getString(R.string.scope_selectobjectmessage), null);
					return;
				}
				if (alignments >= 2 && azMut.value < AstroLib.PI)
				{
					Utility.showAlert(skySafari, skySafari.getString(R.string.scope_alignment), skySafari.getString(R.string.scope_selectanobjectwestern), null);
					return;
				}
			}

			// Only a zero result from slewScope marks this as an alignment slew, switches to the
			// slew rate and turns the action button into Stop.
			m = SkySafariActivity.scopeControl.slewScope();
			
			if (m == 0)
			{
				slewingToAlignmentStar = true;
				setScopeMotionRate(Telescope.TEL_SLEW_RATE);	// fast rate
				ceAlignAlignButton.setText(getStopLabel());
			}
		}
		else if (cevoAlignState == kCEVOStarSenseAlignSelect)
		{
			// Input stays locked until updateScopeControllerForStarSenseAlign sees
			// kAlignAddManualReferenceDone, or a camera error other than code 1, and unlocks it.
			disableUIForStarSense(true);
			ceAlignAlignButton.setEnabled(false);
			Telescope.celestronAuxStarSenseAlignAddManual();
		}
		else if (cevoAlignState == kCEVOStarSenseAlignInit)
		{
			if (positionStarSenseInitialized)
			{
				// scope is already in position. contrary to name, we're restarting
				if (getAlignmentType() == 3)
				{
					cevoAlignState = kCEVOStarSenseAlign;
					disableUIForStarSense(true);
				}
				else
					cevoAlignState = kCEVOStarSenseAlignSelect;
				Telescope.celestronAuxAlignInit();
				Telescope.celestronAuxStarSenseAlignReStart();
				updateAlignStatus();
			}
			else
			{
				// With switches the scope drives itself to its start position. The state stays
				// kCEVOStarSenseAlignInit, and updateScopeControllerForTelescopeDoingAlignment
				// completes this step when the slew ends.
				if (telescopeConfig.telHasSwitchesB)
				{
					slewingToAlignmentStar = true;
					Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);	// fast rate
					ceAlignAlignButton.setText(getStopLabel());
					Telescope.celestronAuxMoveToSwitches();
				}
				else
				{
					// Without switches the scope is taken to be in its start position already (the
					// status label asked for that), so the start is recorded and the alignment
					// begins at once; type 3 starts the automatic init and locks input, other
					// types wait for manual references.
					if (telescopeConfig.telIsEqAlignB)
						Telescope.celestronAuxEqInitStartPosition();
	
					if (getAlignmentType() == 3)
					{
						cevoAlignState = kCEVOStarSenseAlign;
						Telescope.celestronAuxStarSenseAlignInit();
						disableUIForStarSense(true);
					}
					else
					{
						cevoAlignState = kCEVOStarSenseAlignSelect;
						Telescope.celestronAuxStarSenseAlignManualInit();
					}
					positionStarSenseInitialized = true;
					updateAlignStatus();
				}
			}
		}
		else if (cevoAlignState == kCEVOMoveToInitialEQState)
		{
			if (telescopeConfig.telHasSwitchesB)
			{
				slewingToAlignmentStar = true;
				Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);	// fast rate
				ceAlignAlignButton.setText(getStopLabel());
				Telescope.celestronAuxMoveToSwitches();
			}
			else
			{
				// Records the current pointing as the EQ start position, refreshes the scope
				// position and goes straight to choosing the first object.
				Telescope.celestronAuxEqInitStartPosition();
				
				SkySafariActivity.scopeControl.updateScope();	// make sure the scope position is up to date

				cevoAlignState = kCEVOGoToNextObject;
				updateAlignStatus();
			}
		}
		else if (cevoAlignState == kCEVONeedASPA)
		{
			// Takes two presses: this one only switches the label and button to the go-to prompt
			// for the star that will be used.
			cevoAlignState = kCEVOStartingASPA;
			updateAlignStatus();
		}
		else if (cevoAlignState == kCEVOStartingASPA)
		{
			// The rotate command is sent before the slew to the selected star. When that slew
			// ends, updateScopeControllerForTelescopeDoingAlignment moves the state to
			// kCEVOCenteringASPAStar.
			Telescope.Nxp_RotateToZeroPae();
			slewingToAlignmentStar = true;
			cevoAlignState = kCEVOSlewingToASPAStar;
			ceAlignAlignButton.setText(getStopLabel());
			SkySafariActivity.scopeControl.slewScope();
		}
		else if (cevoAlignState == kCEVOSlewingToASPAStar)
		{
			// Reached only when no slew is running, since a running slew is stopped at the top of
			// this method, which clears the flag and returns without changing the state. This
			// press therefore rewinds to kCEVOStartingASPA, and the button offers the go-to again.
			cevoAlignState = kCEVOStartingASPA;
			slewingToAlignmentStar = false;
			ceAlignAlignButton.setText(goToPushToLabel());
		}
		else if (cevoAlignState == kCEVOCenteringASPAStar)
		{
			// hide the align button and let the user finish with Done
			cevoAlignState = kCEVODoneASPAStar;
			ceAlignCancelOrDoneButton.setText(getDoneLabel());
			ceAlignCancelOrDoneButton.setEnabled(true);
			ceAlignAlignButton.setVisibility(View.INVISIBLE);
			updateAlignStatus();
		}
		else if (cevoAlignState == kCEVODoneASPAStar)
		{
			// In this state updateAlignStatus labels the button Disconnect, and connectTouched
			// with an open scope goes through toggleTelescopeConnection, which disconnects.
			setViewVisibility(true, false, false);	// close the Align View
			connectTouched();		// pretend the user hit Connect
		}
	}
	
	
	/**
	 * Handler for the Cancel/Done button. It cancels any aux operation and unlocks input, then
	 * either sends the user back to the connect view to start over or closes the align view when
	 * enough objects are aligned. After a finished alignment it may warn that calibration is
	 * required.
	 */
	private void ceCancelTouched()
	{
		if (cevoAlignState == kCEVODoneASPAStar)
		{
			// with the Done button, just close the Align View
			ceNeedsAlignment = false;
			setViewVisibility(true, false, false);	// close the Align View
			return;
		}
		
		Settings settings = skySafari.settings;
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		int alignments = Telescope.getEncoderAlignmentStarCount();
		boolean alignmentFinished = false;
			
		Telescope.celestronAuxCancel();
		
		disableUIForStarSense(false);
		
		int objectsNeeded = objectsNeeded();
		     
		// Taken by non-manual alignment types, either on a non-EQ mount or while an EQ plate-based
		// alignment is in its init or align state; manual types and other EQ states take the else
		// branch.
		if (!doingManualOrEquatorialAlignment() && (!telescopeConfig.telIsEqAlignB || cevoAlignState == kCEVOStarSenseAlignInit || cevoAlignState == kCEVOStarSenseAlign))
		{
			// For example, objectsNeeded 3 with 2 aligned: the connect view is shown, and with the
			// scope open connectTouched runs, which through toggleTelescopeConnection disconnects
			// it.
			if (alignments < objectsNeeded)
			{
				setViewVisibility(false, true, false);
				
				// now simulate the user pressing the Connect button
				if (Telescope.isTelescopeOpen())
					connectTouched();
			}
			else
			{
				ceNeedsAlignment = false;
				setViewVisibility(true, false, false);	// close the Align View
				alignmentFinished = true;
			}
		}
		else
		{
			// For manual or EQ paths the scope is treated as not needing alignment from here on,
			// and Connect-with-last is re-enabled whatever the count.
			ceNeedsAlignment = false;
			if (ceConnectWithLastButton != null)
				ceConnectWithLastButton.setEnabled(true);

			if (alignments < objectsNeeded)
			{
				// Progress is not kept as a resumable state, only reported: the alert formats
				// objectsNeeded into its text, for example 4 when telIsGemB.
				if (alignments > 0)
				{
					// the user must press Connect manually and redo the alignment procedure.
					String alertMsg = String.format(skySafari.getString(R.string.scope_completealigningstarsmessage), objectsNeeded);
					Utility.showAlert(skySafari, skySafari.getString(R.string.scope_alignmentincomplete), alertMsg, null);
				}
				else
				{
					// we should already be connected to the scope so send the user manually through the connect process.
					if (Telescope.isTelescopeOpen())
						connectTouched();
				}
			}
			else
			{
				setViewVisibility(true, false, false);	// close the Align View
				SkySafariActivity.scopeControl.startScopeTimer();
				alignmentFinished = true;
			}
		}
			
		// The calibration warnings only follow a finished alignment that ended in one of these
		// three states. The sensor-calibration check comes first, so the autoguider warning
		// appears only when that one does not apply.
		if (alignmentFinished && (cevoAlignState == kCEVOStarSenseAlignDone || cevoAlignState == kCEVONeedASPA || cevoAlignState == kCEVODoneASPAStar))
		{
			if (eqSettings.isScopeCEStarSenseCalRequired() && telescopeConfig.telCanDoStarSenseB)
			{
				String calMsg = skySafari.getString(R.string.scope_usersettingsresetmessage);
				Utility.showAlert(skySafari, skySafari.getString(R.string.scope_calibrationrequired), calMsg, null);
			}
			else if (telescopeConfig.telCanDoStarSenseAutoGuiderB && !Telescope.celestronAuxStarSenseAutoGuiderHasCalibration())
			{
				String calMsg = skySafari.getString(R.string.scope_calibrationrequiredStarSenseAutoguider);
				Utility.showAlert(skySafari, skySafari.getString(R.string.scope_calibrationrequired), calMsg, null);
			}
		}
		
		// Only fine-align mode is reset here; every other state is left as it was.
		if (cevoAlignState == kCEVOFineAligning)
		{
			// leave fine align mode
			cevoAlignState = kCEVOAlignStateNONE;
		}
	}
	
	
	/** Connect or disconnect depending on current state */
	private void connectTouched()
	{
		// Equipment for which isStarSenseExplorerSettings is true never goes through
		// toggleTelescopeConnection. With the scope open and a controller present, the press
		// toggles tracking. If the scope is open but starSenseController is null, the press does
		// nothing. The first press with the scope closed and no controller runs a compatibility
		// check, builds the controller, and starts tracking only after the user confirms the dock
		// prompt.
		if (skySafari.getSelectedScopeSettings().isStarSenseExplorerSettings())
		{
			if (Telescope.isTelescopeOpen() && skySafari.starSenseController != null)
			{
				skySafari.starSenseController.toggleSkyBoxTracking();
			}
			else
			{
				if (!Telescope.isTelescopeOpen())
				{
					if (skySafari.starSenseController == null)
					{
						// make sure we're running on a compatible device
						SkyBoxDeviceCompatibility.deviceCompatibilityCheckStart(SkySafariActivity.currentInstance, new SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback() {
							public void done(boolean success) {
								if (success) {
									skySafari.starSenseController = new SkySafariActivityStarSense();
									skySafari.starSenseController.onCreate(skySafari);
						    
									String title = skySafari.getString(R.string.sse_place_phone_in_starsense_dock);
									String msg = skySafari.getString(R.string.sse_ensure_your_android_phone_is_now_in_the_starsense_explorer_telescope_dock_and_that_the_telescope_is_stationary);
									Utility.showAlertOKCancel(skySafari, title, msg, skySafari.getString(R.string.generic_app_ok), skySafari.getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE)
												skySafari.starSenseController.toggleSkyBoxTracking();
										}
									}).setCancelable(false);
								}
							}
						});
					}
					else
					{
						skySafari.starSenseController.toggleSkyBoxTracking();
					}
				}
			}
		}
		else
		{
			toggleTelescopeConnection(true);
		}
	}
	
	
	/**
	 * Takes the selected object's direction, passes it to Telescope.alignTelescope, and chooses
	 * the next state: kCEVOGoToNextObject for manual types until the count is reached, otherwise
	 * kCEVOCourseAligning. Once the count reaches 3 (4 for EQ) it reports the outcome; on success
	 * it saves the alignment file and either offers the ASPA step (EQ) or finishes the alignment.
	 */
	private void doFineAlign()
	{
		MutableDouble raMut = new MutableDouble();
		MutableDouble decMut = new MutableDouble();
		MutableDouble distMut = new MutableDouble();
		MutableDouble azMut = new MutableDouble();
		MutableDouble altMut = new MutableDouble();
		SkyObject obj = SkyChart.getSelectedObject();
		// Recomputes the ephemeris first so the direction read next matches the current time.
		SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);
		obj.getDirection(obj.cSkyObjectPtr, raMut, decMut, distMut);	// we can use the requested ephemeris to align the scope.

		AstroLib.AAXYZToSpherical(raMut.value, decMut.value, distMut.value,
	                              azMut, altMut, null);
		
		Telescope.getEncoderAlignmentStarCount();
		int alignResult = Telescope.alignTelescope(azMut.value, altMut.value);
		updateAlignStatus();
		setScopeMotionRate(Telescope.TEL_SLEW_RATE);	// fast rate
		// For example, a non-EQ alignment holding 2 objects before this call now holds 3, so
		// isAligned is true; an EQ alignment needs 4.
		boolean isAligned = (Telescope.getEncoderAlignmentStarCount() == (telescopeConfig.telIsEqAlignB ? 4 : 3));
		
		if (doingManualOrEquatorialAlignment() && !isAligned)
			cevoAlignState = kCEVOGoToNextObject;
		else	
			cevoAlignState = kCEVOCourseAligning;
		
		updateAlignStatus();
		if (isAligned)
		{
			ceAlignAlignButton.setEnabled(true);
			ceAlignCancelOrDoneButton.setEnabled(true);
	
			ceAlignAlignButton.setText(getEnterLabel());
			// alignResult 0 counts as success. Any other value shows the failure text, marks the
			// scope as needing alignment and resets the aux alignment so the next attempt starts
			// from nothing.
			if (alignResult == 0)
			{
				SkySafariActivity.scopeControl.stopScopeTimer();
				
				saveCelestronAuxAlignmentFile();	// this way we will default to the new alignment when the connect/start is pressed.
				String msg = skySafari.getString(R.string.scope_alignmentsucceded);
				ceAlignStatusLabel.setText(msg);
				if (telescopeConfig.telIsEqAlignB)
				{
					// now go ahead and do the ASPA
					setUpForPossibleASPA();
				}
				else if (doingManualOrEquatorialAlignment())
				{
					msg = skySafari.getString(R.string.scope_threestaralignmentcomplete);
					ceAlignMessageLabel.setText(msg);
					ceAlignAlignButton.setEnabled(false);
					ceNeedsAlignment = false;	// the scope should now be aligned
				}	
				else
				{
					String matchments = Telescope.getCelestronAuxMatchedStarNames();
					msg = skySafari.getString(R.string.scope_matched);
					msg = msg + matchments + skySafari.getString(R.string.scope_donetousetelescope);
	
					ceAlignMessageLabel.setText(msg);
					ceAlignAlignButton.setEnabled(false);
					ceNeedsAlignment = false;	// the scope should now be aligned
				}
				
				ceAlignCancelOrDoneButton.setText(getDoneLabel());
			}
			else
			{
				String msg = skySafari.getString(R.string.scope_alignmentfailed);
				ceAlignStatusLabel.setText(msg);
				if (doingManualOrEquatorialAlignment())
					msg = skySafari.getString(R.string.scope_alignstartoverselectobject);
				else	
					msg = skySafari.getString(R.string.scope_startoveronscreenbuttons);
				ceAlignMessageLabel.setText(msg);
				
				ceNeedsAlignment = true;	// the scope isn't aligned, so the align panel should show when the start button is pressed.
				Telescope.celestronAuxAlignInit();
			}
		}
	}

	
	/**
	 * Types 1 and 2 take the select-an-object-then-center path in doFineAlign, updateAlignStatus
	 * and ceCancelTouched; every other type is handled as non-manual.
	 */
	private boolean doingManualOrEquatorialAlignment()
	{
		return getAlignmentType() == 1 || getAlignmentType() == 2;
	}
	
	
	private void enableCEAlignActionButton(boolean b)
	{
		// The action button stays disabled while a move button is held (isMoving), whatever b
		// says.
		ceAlignAlignButton.setEnabled(b && !isMoving());
	}
	
	
	private int getAlignmentType()
	{
		// Read from the selected equipment on every call, so a changed setting applies at the next
		// check.
		return skySafari.getSelectedScopeSettings().getScopeCEAlignmentType();
	}
	
	
	public View getControlUIContainer() 
	{
		return controlUIContainer;
	}
	
	public View getControlView() 
	{
		return controlView;
	}

	public View getSlewRatePanel() 
	{
		return slewRatePanel;
	}
	
	public View getCEAlignMainView()
	{
		return ceAlignMainView;
	}
	
	public TelescopeConfig getTelescopeConfig()
	{
		return telescopeConfig;
	}

	/** Enable or disable the buttons depending on current state */
	public void enableButtons()
	{
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		boolean connected = false;	
		boolean canMove = false;
		boolean canSlew = false;	
		boolean canAlign = false;	
		
		// For StarSense Explorer equipment, Align and Lock are hidden and disabled and the rate
		// tabs turned off, while Disconnect, More and GoTo stay enabled whether or not a scope is
		// connected.
		boolean selectedScopeIsSmartScope = eqSettings.isStarSenseExplorerSettings();

		alignButton.setVisibility(selectedScopeIsSmartScope ? View.INVISIBLE : View.VISIBLE);
		lockButton.setVisibility(selectedScopeIsSmartScope ? View.INVISIBLE : View.VISIBLE);

		if (selectedScopeIsSmartScope)
		{
			disconnectButton.setEnabled(true);
			moreButton.setEnabled(true);
			goToButton.setEnabled(true);

			alignButton.setEnabled(false);
			lockButton.setEnabled(false);
			slewRateTabLayout.setEnabled(false);
		}
		else
		{
			// While a connection is being made only Disconnect is changed (disabled); the other
			// buttons keep their previous state.
			if (!SkySafariActivity.scopeControl.connectingScope)
			{
				connected = Telescope.isTelescopeOpen();				
				canMove = Telescope.doesMove();
				canSlew = Telescope.doesSlew();
				canAlign = Telescope.doesAlign();
				disconnectButton.setEnabled(true);

				// A push mount may use GoTo even when it cannot slew, since goToTouched turns the
				// press into showing the object leader.
				goToButton.setEnabled(connected && (canSlew || Telescope.isPushMount()));
				alignButton.setEnabled(connected && canAlign);	
				lockButton.setEnabled(connected);

				moreButton.setEnabled(connected);

				slewRateTabLayout.setEnabled(connected && canMove);
			}
			else
			{
				disconnectButton.setEnabled(false);
			}
		}
	}
	
	
	public String getConnectLabel() 
	{
		return skySafari.getString(R.string.generic_app_connect);
	}
	
	
	public String getConnectMyScopeLabel() 
	{
		return "";
	}
	
	
	public String getConnectingLabel() 
	{
		return skySafari.getString(R.string.generic_app_connectingdots);
	}

	
	public String getDisconnectLabel() 
	{
		return skySafari.getString(R.string.scope_disconnect);
	}

	
	public String getOkLabel() 
	{
		return skySafari.getString(R.string.generic_app_ok);
	}

	
	/**
	 * Label for the go-to button: locate for StarSense Explorer equipment, push-to for the three
	 * push mount types, go-to otherwise. It is decided from the saved equipment settings, not from
	 * the open connection.
	 */
	private String goToPushToLabel()
	{
		int mountType = skySafari.getSelectedScopeSettings().getScopeMountType();
		if (skySafari.getSelectedScopeSettings().isStarSenseExplorerSettings())
			return skySafari.getString(R.string.generic_locate);
		else if (mountType == MountType.EQUATORIAL_PUSH_MOUNT || mountType == MountType.ALTAZ_PUSH_MOUNT || mountType == MountType.ALTAZ_PUSH_ON_EQU_PLAT_MOUNT)
			return skySafari.getString(R.string.scope_pushto);
		else	
			return skySafari.getString(R.string.scope_goto);
	}

	
	public String getGoToLabel() 
	{
		return skySafari.getString(R.string.generic_app_goto);
	}

	
	public String getCancelLabel() 
	{
		return skySafari.getString(R.string.generic_app_cancel);
	}

	
	public String getDoneLabel() 
	{
		return skySafari.getString(R.string.generic_app_done);
	}

	
	public String getEnterLabel() 
	{
		return skySafari.getString(R.string.generic_app_enter);
	}

	
	public String getAlignLabel() 
	{
		return skySafari.getString(R.string.scope_align);
	}

	
	public String getLockLabel() 
	{
		return skySafari.getString(R.string.scope_lock);
	}

	
	public String getStopLabel() 
	{
		return skySafari.getString(R.string.generic_app_stop);
	}

	
	public String getUnlockLabel() 
	{
		return skySafari.getString(R.string.scope_unlock);
	}

	
	@Override
	public boolean isTiltToSlewOn() 
	{
		return tiltToSlewOn;
	}
	

	public boolean getCENeedsAlignment()
	{
		return ceNeedsAlignment;
	}
	

	// for Celestron EVO scopes
	public int getCEVOAlignState()
	{
		return cevoAlignState;
	}
	

	public void setCENeedNewAlignment(boolean b)
	{
		ceNeedNewAlignment = b;
	}
	
	
	public void setCENeedsAlignment(boolean b)
	{
		ceNeedsAlignment = b;
	}
	
	@Override
	public void onClick(View view) 
	{
		// Both connect-type buttons clear ceNeedsAlignment first, so a successful connect shows
		// the main control view rather than the align view.
		if (view == connectButton || view == disconnectButton)
		{
			ceNeedsAlignment = false;
			connectTouched();
		}
		else if (view == goToButton)
			goToTouched();
		else if (view == alignButton)
			alignTouched();
		else if (view == lockButton)
			lockTouched();
		else if (view == moreButton)
			showMorePanel();
		else if (view == ceConnectWithLastButton)
		{
			ceNeedsAlignment = false;
			connectTouched();
		}
		else if (view == ceConnectWithNewButton)
		{
			if (!Telescope.isTelescopeOpen())
				ceNeedsAlignment = true;	// this will cause the align view to appear after connecting.
			connectTouched();
		}
		else if (view == ceAlignAlignButton)
			ceActionTouched();
		else if (view == ceAlignCancelOrDoneButton)
			ceCancelTouched();
		else if (view == settingsButton)
			cevoSettingsTouched();
		else if (view == ssagTrackingButton)
			toggleSSAGTrackingTouched();
	}


	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		if (skySafari != null && left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom)
			skySafari.positionChartButtons();	// the chart buttons resize depending on proximity to the control View
	}
	

	/**
	 * Returns true only for the two connect buttons, which consumes the long press; the equipment
	 * list gets the pressed button as its popOutButton.
	 */
	@Override
	public boolean onLongClick(View view) 
	{
		// show the equipment list so the user can pick another scope
		if (view == connectButton || view == ceConnectWithLastButton )
		{
			EquipmentSettingsListFragment fragment = new EquipmentSettingsListFragment();
			fragment.popOutButton = (Button)view;
			CommonFragment.addFragment(fragment, R.id.mainContentView);
			
			return true;
		}
		
		return false;
	}
	
	
	public void onResume()
	{
		// For CELESTRON_AUX equipment the settings button is shown, and on resume the Cancel/Done
		// label is reset and the saved alignment file reloaded, unless the align view is visible,
		// in which case nothing changes.
		if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
		{
			if (settingsButton != null)
				settingsButton.setVisibility(View.VISIBLE);
			
			if (ceAlignMainView != null && ceAlignMainView.getVisibility() == View.VISIBLE)
			{
				// if the align view is visible, leave it alone
				return;
			}
			
			resetCancelButton();
			readCelestronAuxAlignmentFile();
		}
		else
		{
			if (settingsButton != null)
				settingsButton.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onTabReselected(TabLayout.Tab tab)
	{
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab)
	{
		// Tab positions map one-based to rates: the third tab (position 2) is rate 3, which is
		// used only if TEL_GUIDE_RATE ≤ 3 < NUM_RATES.
		int newRate = tab.getPosition() + 1;
		if (newRate < Telescope.TEL_GUIDE_RATE || newRate >= Telescope.NUM_RATES)
			return;

		setUIForSlewRate(newRate);

		// The rate is saved to the equipment even with no scope open, so it applies on the next
		// connect; it is sent to the scope only when one is open.
		skySafari.getSelectedScopeSettings().setScopeMotionRate(newRate);
		if (Telescope.isTelescopeOpen())
		{
			String msg = null;
			int m = Telescope.setMotionRate(newRate);
			// Only the unimplemented-command result raises an alert; any other nonzero result
			// passes silently.
			if (m == Device.DVC_UNIMPLEMENTED_ERROR)
				msg = skySafari.getString(R.string.scope_notsupportingcomusehandcontr);

			if (msg != null)
				Utility.showAlert(skySafari, skySafari.getString(R.string.scope_commanderror), msg, null);
		}
	}
	
	
	@Override
	public void onTabUnselected(TabLayout.Tab tab)
	{
	}
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Returns false, so no touch is consumed here.
		return false;
	}
	

	public void resetCancelButton()
	{
		// Shows Done for manual types except in kCEVOMoveToInitialEQState, and in kCEVONeedASPA;
		// Cancel otherwise. For example, type 2 in kCEVOGoToNextObject shows Done, and type 2 in
		// kCEVOMoveToInitialEQState shows Cancel. Both labels lead to ceCancelTouched.
		boolean useDone = ((doingManualOrEquatorialAlignment() && cevoAlignState != kCEVOMoveToInitialEQState) || cevoAlignState == kCEVONeedASPA);
		ceAlignCancelOrDoneButton.setText(useDone ? getDoneLabel() : getCancelLabel());
	}
	
	
	public void saveCelestronAuxAlignmentFile()
	{
		// Writes the scope's aux alignment to Celestron.dat in the app's external storage
		// directory, the same path readCelestronAuxAlignmentFile reads. A nonzero result only
		// shows an alert; the caller is not told.
		File externalStorageDir = Utility.getExternalStorageDirForSkySafari();
		File alignFile = new File(externalStorageDir, "Celestron.dat");
		int m = Telescope.writeCelestronAuxAlignment(alignFile.getAbsolutePath());
		if (m != 0)
		{
			Utility.showAlert(skySafari, skySafari.getString(R.string.scope_failedtosaveaucalignfile), null);	
		}
			
	}


    /**
     * Shows exactly the requested combination of the main control view, the connect view and the
     * align view. Opening the align view re-enables its action button, resets Cancel/Done and, for
     * EQ alignments other than type 3, turns the meridian line on after saving the previous
     * setting; closing it restores that setting.
     */
    private void setViewVisibility(boolean ctlVisible, boolean connectVisible, boolean alignVisible)
	{
		if (alignVisible && !SkySafariActivity.isRunningOnTablet(skySafari))
		{
			// on narrow screens, keep the align panel from overlapping the slew pads
			int maxW = skySafari.chartView.getWidth();
			int maxH = skySafari.chartView.getHeight();

			// Only when the chart is taller than wide. For example, a chart 1080 wide with a pad
			// width of 300 gives 1080 − 600 − 10 = 470, then min(initialAlignWidth, 470).
			if (maxW < maxH && ceAlignMainView != null)
			{
				int newAlignWidth;
				newAlignWidth = maxW - skySafari.scopeLeftSlewPad.getLayoutParams().width*2;
				newAlignWidth -= 10;
				newAlignWidth = Math.min(initialAlignWidth, newAlignWidth);
				// The cast assumes the align view's parent is a LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ceAlignMainView.getLayoutParams();
				params.width = newAlignWidth;
				ceAlignMainView.setLayoutParams(params);
			}
		}
		
		if (alignVisible)
		{
			if (ceAlignAlignButton != null)
				ceAlignAlignButton.setEnabled(true);
			resetCancelButton();
			
			
			// The setting is saved only on the hidden-to-visible change, so a repeated call while
			// the view is showing does not overwrite it with the forced on value.
			if (ceAlignMainView != null && ceAlignMainView.getVisibility() != View.VISIBLE)
			{
				// show a meridian line while aligning
				if (telescopeConfig.telIsEqAlignB && getAlignmentType() != 3)
				{
					oldDrawMeridian = SkyChart.getDrawMeridianLine();
					SkyChart.setDrawMeridianLine(true);
				}
			}
		}
		else if (ceAlignMainView != null && ceAlignMainView.getVisibility() == View.VISIBLE)
		{
			// previously it was visible, now it isn't. Change meridian line options if necessary
			if (telescopeConfig.telIsEqAlignB && getAlignmentType() != 3)
			{
				if (SkySafariApp.SKY_PORTAL)
					SkyChart.setDrawMeridianLine(false);	// never show the meridian line when clearing the align view
				else	
					SkyChart.setDrawMeridianLine(oldDrawMeridian);
			}
		}

		controlView.setVisibility(ctlVisible ? View.VISIBLE : View.GONE);
    	if (ceConnectView != null)
    		ceConnectView.setVisibility(connectVisible ? View.VISIBLE : View.GONE);
    	if (ceAlignMainView != null)
    		ceAlignMainView.setVisibility(alignVisible ? View.VISIBLE : View.GONE);
    	
    	// make sure buttons are reset if they are displayed now
    	if (connectVisible)
    	{
			if (ceAlignAlignButton != null)
				ceAlignAlignButton.setEnabled(true);
			if (ceAlignCancelOrDoneButton != null)
				ceAlignCancelOrDoneButton.setEnabled(true);
    	}
    	
    	// Under SKY_PORTAL the allowed rotation is recomputed after every visibility change.
    	if (SkySafariApp.SKY_PORTAL)
    		skySafari.setupAllowRotation();
	}

	
	private void setUpForPossibleASPA()
	{
		// Entering kCEVONeedASPA makes updateAlignStatus show the polar error in degrees and an
		// ASPA button, and resetCancelButton show Done.
		cevoAlignState = kCEVONeedASPA;
		updateAlignStatus();
	}

	
	public void adjustConnectView()
	{
		// Does nothing under SKY_BOX or CELESTRON_ORIGIN. For CELESTRON_AUX the connect view
		// replaces the control view while no scope is open, if the layout has a connect view;
		// other protocols always show the control view. The align view is hidden in both cases.
		if (SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN)
			return;
		
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		int protocolType = eqSettings.getDeviceProtocolType();
		
		if (protocolType == ScopeType.CELESTRON_AUX)
		{
			boolean telescopeOpen = Telescope.isTelescopeOpen();
			controlView.setVisibility(telescopeOpen || ceConnectView == null ? View.VISIBLE : View.GONE);
			if (ceConnectView != null)
				ceConnectView.setVisibility((telescopeOpen) ? View.GONE : View.VISIBLE);
			if (ceAlignMainView != null)
				ceAlignMainView.setVisibility(View.GONE);
		}
		else
		{
			controlView.setVisibility(View.VISIBLE);
			if (ceConnectView != null)
				ceConnectView.setVisibility(View.GONE);
			if (ceAlignMainView != null)
				ceAlignMainView.setVisibility(View.GONE);
		}	
	}
	
	
	public void cevoSettingsTouched()
	{
		SettingsSkyPortalScopeSetupAndControlFragment fragment = new SettingsSkyPortalScopeSetupAndControlFragment ();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}


	public void connectScope(boolean wasClicked)
	{

		// Returns at once if a scope is already open.
		if (Telescope.isTelescopeOpen())
			return;
	
		Settings settings = skySafari.settings;

		// Time flow stops and real time is switched on before connecting.
		skySafari.timeFlow.stopTimeFlowTimer();		// pop back to current time, which is what scope thinks its set to.
		settings.setRealTime(true);
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		Log.d(TAG, "connectScope: " + eqSettings.getName() + ": " + eqSettings.getDeviceCommIPAddress() + " " + eqSettings.getDeviceCommPortNum());
		
		if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
		{
			if (ceNeedsAlignment)
			{
				// A fresh alignment starts from kCEVOCourseAligning with the start position not
				// yet set; once the link opens, connectionChanged replaces the state according to
				// the alignment type.
				positionStarSenseInitialized = false;
				Telescope.celestronAuxAlignInit();
				cevoAlignState = kCEVOCourseAligning;
				SkySafariActivity.scopeControl.connectScope();
			}
			else	
			{
				// Without a new alignment, the saved alignment is loaded first; when the scope can
				// wake from hibernation and hibernation is enabled, the user is asked before
				// connecting.
				readCelestronAuxAlignmentFile();
				if (Telescope.hibernateCheckWakeUp() && eqSettings.isScopeCEHibernateEnabled())
				{
					DialogInterface.OnClickListener onAlertButtonPressed = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the wake-up prompt cancels the wake-up but still
							// connects; either button ends in connectScope.
							if (which == DialogInterface.BUTTON_NEGATIVE)	// cancel
							{
								Telescope.hibernateCancelWakeUp();
							}
							
							SkySafariActivity.scopeControl.connectScope();
						}};
							
					SSAlertDialogBuilder bld = new SSAlertDialogBuilder(skySafari);
					bld.setTitle(R.string.scope_wakeuptelescope);
					bld.setMessage(R.string.scope_wakeuptelescopemessage);
					bld.setPositiveButton(R.string.scope_wakeup, onAlertButtonPressed);
					bld.setNegativeButton(R.string.generic_app_cancel, onAlertButtonPressed);
					bld.show();
				}
				else
				{
					SkySafariActivity.scopeControl.connectScope();
				}

				connectButton.setText(getConnectingLabel());
			}
		}
		else
		{
			SkySafariActivity.scopeControl.connectScope();
		}
		connectButton.setText(getConnectingLabel());		
	}
	
	
	/**
	 * Called when the link opens or closes. On a CELESTRON_AUX open it builds userSettings and
	 * telescopeConfig from the scope, applies them to the equipment settings, and sets the
	 * starting state by alignment type: 0 and 1 give kCEVOCourseAligning, 2 gives
	 * kCEVOMoveToInitialEQState, and 3 to 5 give kCEVOStarSenseAlignInit, which also runs
	 * lockTouched and so toggles the chart lock. On close the slew pads refresh.
	 */
	public void connectionChanged()
	{
		if (Telescope.isTelescopeOpen())
		{
			if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX)
			{
				userSettings = new UserSettings();
				telescopeConfig = new TelescopeConfig();		

				Telescope.loadCelestronUserSettings(userSettings);		
				Telescope.getTelescopeConfiguration(telescopeConfig);
				EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
				eqSettings.adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);

				int alignmentType = getAlignmentType();
				if (alignmentType == 0 || alignmentType == 1)
					cevoAlignState = kCEVOCourseAligning;
				else if (alignmentType == 2)
					cevoAlignState = kCEVOMoveToInitialEQState;
				else if (alignmentType == 3 || alignmentType == 4 || alignmentType == 5)
				{
					cevoAlignState = kCEVOStarSenseAlignInit;
					lockTouched();
				}	
			}
		}
		else
		{
			if (slewPadHolder != null)
			{
				skySafari.scopeLeftSlewPad.connectionChanged();
				skySafari.scopeRightSlewPad.connectionChanged();
			}					
		}
			
	}
	
	
	/**
	 * Like connectionChanged but reuses the existing telescopeConfig and userSettings, refreshing
	 * only the configuration, and does not touch the chart lock.
	 */
	public void connectionChangedB()
	{
		if (Telescope.isTelescopeOpen())
		{
			if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX)
			{				
				Telescope.getTelescopeConfiguration(telescopeConfig);
	
				int alignmentType = getAlignmentType();
				if (alignmentType == 0 || alignmentType == 1)
					cevoAlignState = kCEVOCourseAligning;
				else if (alignmentType == 2)
					cevoAlignState = kCEVOMoveToInitialEQState;
				else if (alignmentType == 3 || alignmentType == 4 || alignmentType == 5)
					cevoAlignState = kCEVOStarSenseAlignInit;

				EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
				eqSettings.adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);
			}
		}
	}

	
	/**
	 * Blocks or unblocks input while the scope acts on its own: the active slew controls (tilt
	 * button or both pads, per the setting), chart touches, the toolbar and its Button children,
	 * the settings button and the rate tabs. Calls are not counted, so one call with false undoes
	 * any number of calls with true.
	 */
	public void disableUIForStarSense(boolean disable)
	{
		if (skySafari.settings.isScopeTiltToSlew())
		{
			skySafari.scopeTiltToSlewBtn.setIgnoreTouch(disable);
		}
		else
		{
			skySafari.scopeLeftSlewPad.setIgnoreTouch(disable);
			skySafari.scopeRightSlewPad.setIgnoreTouch(disable);
		}
		skySafari.chartView.setIgnoreTouch(disable);
			
		if (skySafari.mainToolbar != null)
		{	
			skySafari.mainToolbar.setEnabled(!disable);
			ViewGroup buttonGroupParentView = (ViewGroup) skySafari.mainToolbar.findViewById(R.id.main_toolbar_content);
			if (buttonGroupParentView != null)
			{
				// also enable or disable each of the toolbar's buttons
				for (int i = 0; i < buttonGroupParentView.getChildCount(); i++)
				{
					View childView = buttonGroupParentView.getChildAt(i);
					if (childView instanceof Button)
						childView.setEnabled(!disable);
				}
			}
		}

		if (settingsButton != null)
			settingsButton.setEnabled(!disable);
		if (slewRateTabLayout != null)
			slewRateTabLayout.setEnabled(!disable);
	}
	
	
	/**
	 * Returns if nothing is open, then picks a disconnect flow by scope type: SITECH_CONTROLLER
	 * asks park, disconnect or cancel; ASTROPHYSICS_GTO, when testAstroPhysicsGTOCP returns 0,
	 * offers a list of park choices; CELESTRON_AUX offers hibernation when aligned and enabled;
	 * any other scope disconnects at once. updateUI(false) runs at the end in every case, before
	 * any dialog choice is made.
	 */
	public void disconnectScope(boolean wasClicked)
	{	
		if (!Telescope.isTelescopeOpen())
			return;
		
		if (Telescope.getTelescopeType() == ScopeType.SITECH_CONTROLLER)
		{
			DialogInterface.OnClickListener onAlertButtonPressed = new DialogInterface.OnClickListener()
			{
				public void onClick (DialogInterface dialog,int which)
				{
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
						{
							MutableDouble ra = new MutableDouble();
							MutableDouble dec = new MutableDouble();
							MutableDouble azm = new MutableDouble();
							MutableDouble alt = new MutableDouble();
							
							// Parking stops tracking, reads the current RA/Dec, converts it to
							// horizon coordinates and stores it in degrees as the park position
							// before disconnecting.
							Telescope.setTracking(false);
							Telescope.readTelescope(ra, dec);
							Telescope.fundamental2Horizon(ra.value, dec.value, azm, alt);
							skySafari.getSelectedScopeSettings().setScopeParked(true);
							skySafari.getSelectedScopeSettings().setScopeParkAzm(AstroLib.RAD_TO_DEG(azm.value));
							skySafari.getSelectedScopeSettings().setScopeParkAlt(AstroLib.RAD_TO_DEG(alt.value));
							
							SkySafariActivity.scopeControl.disconnectScope();							
						}
						break;
						case DialogInterface.BUTTON_NEUTRAL:	// disconnect without parking
						{
							SkySafariActivity.scopeControl.disconnectScope();
						}
						break;
					}
				}
			};
			
			SSAlertDialogBuilder bld = new SSAlertDialogBuilder(skySafari);
			bld.setTitle(R.string.scope_disconnecttelescope);
			bld.setMessage(R.string.scope_stoptrackingandpark);
			bld.setPositiveButton(R.string.scope_park, onAlertButtonPressed);
			bld.setNeutralButton(getDisconnectLabel(), onAlertButtonPressed);
			bld.setNegativeButton(R.string.generic_app_cancel, onAlertButtonPressed);
			bld.show();
		}
		else if (Telescope.getTelescopeType() == ScopeType.ASTROPHYSICS_GTO && Telescope.testAstroPhysicsGTOCP() == 0)
		{
			final boolean doEncoders;

			// doEncoders is true when isAstroPhysicsGTOCPEncoder returns 0; it adds the find-home
			// item to the list.
			doEncoders = (Telescope.isAstroPhysicsGTOCPEncoder() == 0);
		
			DialogInterface.OnClickListener onAlertButtonPressed = new DialogInterface.OnClickListener()
			{
				public void onClick (DialogInterface dialog,int which)
				{
					// Indices follow the items array: 0 to 2 are the three park commands, 3 is
					// disconnect without park, 4 is find home when doEncoders, and the last item
					// is Cancel. Without encoders, index 4 is Cancel: it matches case 4 but does
					// nothing since doEncoders is false.
					switch (which){
						case (0):
							Telescope.parkAstrophysicsGTOCP4(0);
						break;
						case (1):
							Telescope.parkAstrophysicsGTOCP4(3);	// park at zenith
						break;
						case (2):
							Telescope.parkAstrophysicsGTOCP4(4);
						break;
						case (4):
							if (doEncoders)
								Telescope.homeAstroPhysicsGTOCP4();
						break;
					}
					
					// the park choices and "disconnect without park" all disconnect
					if (which <= 3)
						SkySafariActivity.scopeControl.disconnectScope();
				}
			};
			SSAlertDialogBuilder bld = new SSAlertDialogBuilder(skySafari);
			bld.setTitle(R.string.scope_disconnecttelescope);
							
			if (doEncoders)
			{
				String items[] = {skySafari.getString(R.string.scope_park0_astro_physics), skySafari.getString(R.string.scope_park3_astro_physics), skySafari.getString(R.string.scope_park4_astro_physics), skySafari.getString(R.string.scope_disconnectwithoutpark), skySafari.getString(R.string.scope_findhome), skySafari.getString(R.string.generic_app_cancel) };
				bld.setItems(items, onAlertButtonPressed);
			}
			else
			{
				String items[] = {skySafari.getString(R.string.scope_park0_astro_physics), skySafari.getString(R.string.scope_park3_astro_physics), skySafari.getString(R.string.scope_park4_astro_physics), skySafari.getString(R.string.scope_disconnectwithoutpark), skySafari.getString(R.string.generic_app_cancel) };
				bld.setItems(items, onAlertButtonPressed);
			}						
			bld.show();
		}
		else if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
		{
			// ask the user if they want to hibernate the scope at its current position
			if (Telescope.celestronAuxIsAligned() && skySafari.getSelectedScopeSettings().isScopeCEHibernateEnabled())
			{
				 DialogInterface.OnClickListener onAlertButtonPressed = new DialogInterface.OnClickListener()
	             {
	                 public void onClick(DialogInterface dialog, int which)
	                 {
	                	 // Hibernate and Disconnect both go through hibernatePrepare, with true
	                	 // only for Hibernate. The axes are then sent to their current position
	                	 // and the state becomes kCEVOHibernating with input locked;
	                	 // scopeControl.disconnectScope is not called on this path.
	                	 if (which != DialogInterface.BUTTON_NEGATIVE)	// cancel
	            		 {
	            			 Telescope.hibernatePrepare(which == DialogInterface.BUTTON_POSITIVE);
	            			 MutableDouble curPos0 = new MutableDouble();
	            			 MutableDouble curPos1 = new MutableDouble();
	            			 Telescope.celestronAuxAxisPositionGet(curPos0, curPos1);
	            			 Telescope.celestronAuxAxisPositionGoto((float)curPos0.value, (float)curPos1.value);
	            			 
	            			 cevoAlignState = kCEVOHibernating;
	        				 disableUIForStarSense(true);
	            		 }
	                 }
	             };
	             
	             SSAlertDialogBuilder bld = new SSAlertDialogBuilder(skySafari);
	             bld.setTitle(R.string.scope_disconnecttelescope);
	             bld.setMessage(R.string.scope_stoptrackinghibernatecurrentpos);
	             bld.setPositiveButton(R.string.scope_hibernate, onAlertButtonPressed);
	             bld.setNeutralButton(getDisconnectLabel(), onAlertButtonPressed);
	             bld.setNegativeButton(R.string.generic_app_cancel, onAlertButtonPressed);
	             bld.show();
			}
			else
			{
				slewingToAlignmentStar = false;
				SkySafariActivity.scopeControl.disconnectScope();
			}
			
			handleSSAGTrackingStatus();
				
		}
		else
			SkySafariActivity.scopeControl.disconnectScope();
		
		updateUI(false);	
	}
	
	
	public boolean doingCEAlignment()
	{
		// Aligning is judged by the align view being visible, not by cevoAlignState.
		return (ceAlignMainView != null && ceAlignMainView.getVisibility() == View.VISIBLE);
	}
	

	public boolean doingFineAlignment()
	{
		return (cevoAlignState == kCEVOFineAligning);
	}
	

	@Override
	public void goToRADec(double ra, double dec)
	{
	    // Called with the target from the More panel. A target below the horizon gets the code
	    // −201 without any slew command; otherwise SkyChart.slewTelescope runs. Known error codes
	    // show an alert with a sound, and any nonzero result reopens the More panel.
	    MutableDouble azm = new MutableDouble();
	    MutableDouble alt = new MutableDouble();
	    
	    String msg = null;
		int m;
	    
	    Telescope.fundamental2Horizon(ra, dec, azm, alt);
	    if (alt.value < 0)
	    	m = -201;
	    else	
	    {
	    	m = SkyChart.slewTelescope(ra, dec);
	    }
	    
	    if (m != 0)
	    {
	        if (m == Device.DVC_UNIMPLEMENTED_ERROR)
	        	msg = skySafari.getString(R.string.scope_notsupcommandusehandcontroller);	
	        else if (m == Telescope.TEL_BELOW_HORIZON_ERROR)
	        	msg = skySafari.getString(R.string.scope_cantslewbelowhorizon);	
	        else if (m == Telescope.TEL_UNREACHABLE_ERROR)
	        	msg = skySafari.getString(R.string.scope_cantslewoutofreach);	
	        else if (m == Telescope.MEADE_RA_ERROR || m == Telescope.MEADE_DEC_ERROR)
	        	msg = skySafari.getString(R.string.scope_cantslewinvalidcoord);	
	        
	        if (msg != null)
	        {
	        	Utility.showAlert(skySafari, skySafari.getString(R.string.scope_cantslewalerttitle), msg, null);
	        	SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
	        }
	        
	        showMorePanel();
	    }
	}
	
	public void goToTouched()
	{
		// For the CELESTRON_STARSENSE_EXPLORER protocol the button toggles the selected-object
		// leader. On a push mount it toggles the leader and, when turning it on, pans the chart to
		// the scope. Otherwise it stops a running slew or starts one.
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER)
		{
			SkyChart.showSelectedObjectLeader(!SkyChart.showSelectedObjectLeader());
			updateScopeController();
		}
		else if (Telescope.isPushMount())
		{
			if (SkyChart.showSelectedObjectLeader())
			{
				SkyChart.showSelectedObjectLeader(false);
				// Turning the leader off restores the push-to label;
				// updateScopeControllerForTelescopeOpen shows Stop while the leader is on.
				goToButton.setText(goToPushToLabel());
			}
			else	
			{
				skySafari.chartView.startPanToTelescope();	// pan the chart to where the scope is pointing
				SkyChart.showSelectedObjectLeader(true);
			}
		}
		else if (Telescope.isTelescopeSlewing())
		{
			Telescope.stopTelescope();
			goToButton.setText(goToPushToLabel());
		}
		else
		{
			SkySafariActivity.scopeControl.slewScope();
		}
	}
	
	
	public boolean isMoving()
	{
		// Any nonzero motion direction counts as moving.
		return Telescope.getMotionDirection() != 0;		
	}

	
	private void lockTouched()
	{
		// Unlocking clears the chart lock directly. Locking does not call setTelescopeLocked here;
		// it only sets the Unlock label, turns the compass off and starts a pan to the scope.
		if (SkyChart.getTelescopeLocked())
		{
			lockButton.setText(getLockLabel());
			SkyChart.setTelescopeLocked(false);
		}
		else
		{
			lockButton.setText(getUnlockLabel());

			skySafari.turnCompassOff();

			skySafari.chartView.startPanToTelescope();	// pan the chart to where the scope is pointing
		}
		skySafari.chartView.setNeedsDisplay();
	}
	
	
	@Override
	public void handleMoveButton(final int direction, final boolean pressed)
	{
		// For CELESTRON_AUX, a press or release during an alignment slew only stops that slew. The
		// move itself runs 50 ms later on a posted Runnable: a press stops any slew and then
		// starts motion in that direction, and a release stops it. For alignment types 4 and 5 the
		// action button is disabled while a press is held, and the align status is redrawn on
		// release.
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
		{
			// any direction button stops a slew to an alignment star
			if (Telescope.isTelescopeSlewing() && slewingToAlignmentStar)
			{
				Telescope.stopTelescope();
				slewingToAlignmentStar = false;
				updateAlignStatus();
				return;
			}
			
			// disable the align action button while the user is manually driving the scope.
			if ((getAlignmentType() == 4 || getAlignmentType() == 5) && pressed )
				enableCEAlignActionButton(false);
		}
		
		Utility.runAfterDelay(new Runnable() { public void run() { 

			String msg = null;
			int m;

			if (pressed)
			{
				if (Telescope.isTelescopeSlewing())
					m = Telescope.stopTelescope();
				else
					m = 0;
				// moveTelescope is sent only if the stop succeeded or nothing was slewing.
				if (m == 0)
					m = Telescope.moveTelescope(direction, true);
				if (m == Device.DVC_UNIMPLEMENTED_ERROR)
					msg = skySafari.getString(R.string.scope_scopenotsupportingcommand);	
				
				if (msg != null)
				{
					String err = skySafari.getString(R.string.scope_commandfailure);
					Utility.showAlert(skySafari, err, msg, null);
					SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
				}
			}
			else
			{
				Telescope.moveTelescope(direction, false);
			}

			if (getAlignmentType() == 4 || getAlignmentType() == 5)
			{
				if (pressed)
					enableCEAlignActionButton(false);	
				else
					updateAlignStatus();
			}	
		}}, 50);				
	}
	

	protected void handleSSAGTrackingStatus()
	{
		// Sets the autoguider button icon from the guiding flag: the stop icon while guiding, the
		// forward icon otherwise; does nothing with no scope open or no button.
		if (!Telescope.isTelescopeOpen() || ssagTrackingButton == null)
			return;
		
		if (Telescope.celestronAuxStarSenseAutoGuiderIsGuiding())
		{
			Drawable drawable = ContextCompat.getDrawable(skySafari, R.drawable.timeflow_stop);
			ssagTrackingButton.setIcon(drawable);
		}
		else
		{
			Drawable drawable = ContextCompat.getDrawable(skySafari, R.drawable.forward_01_default);
			ssagTrackingButton.setIcon(drawable);
		}
	}
	
	
	public void installScopeStatus(boolean b)
	{
		// Does nothing if the layout has no coordinate label; otherwise it shows or hides the
		// label and refreshes the HUD.
		if (scopeCoordsLabel == null)
			return;
		scopeCoordsLabel.setVisibility(b ? View.VISIBLE : View.GONE);
		skySafari.updateHUD();
	}
	

	private int objectsNeeded()
	{
		// 3 by default, 4 when telIsGemB, and 1 for alignment type 5, which wins even when
		// telIsGemB is set.
		int objectsNeeded = 3;
		
		if (telescopeConfig.telIsGemB)
			objectsNeeded = 4;
		
		if (getAlignmentType() == 5)
			objectsNeeded = 1;
		
		return objectsNeeded;
	}
	
	
	public void updateSelectedObject()
	{
	}

	
	private int readCelestronAuxAlignmentFile()
	{
		// Reads Celestron.dat from the same directory saveCelestronAuxAlignmentFile writes to and
		// returns the native result.
		File externalStorageDir = Utility.getExternalStorageDirForSkySafari();
		File alignFile = new File(externalStorageDir, "Celestron.dat");
		return Telescope.readCelestronAuxAlignment(alignFile.getAbsolutePath());
	}
	
	
	public void scopeCoordSystemChanged()
	{
	}	
	
	
	public void setLocked(boolean locked) {
		// Changes only the button label, not the chart lock.
		if (locked)
			lockButton.setText(getUnlockLabel());
		else
			lockButton.setText(getLockLabel());
	}
	
	public void setScopeMotionRate(int rate) 
	{
		// Ignores rates outside TEL_GUIDE_RATE to TEL_SLEW_RATE. The tab and the saved rate change
		// only when the scope accepts the rate (result 0), unlike onTabSelected, which saves
		// before sending.
		if (rate < Telescope.TEL_GUIDE_RATE || rate > Telescope.TEL_SLEW_RATE)
			return;
		
		int m = Telescope.setMotionRate(rate);
		if (m == 0)
		{
			setUIForSlewRate(rate);
			skySafari.getSelectedScopeSettings().setScopeMotionRate(rate);
		}
	}

	
	public void setScopeStatusWithString(String newStr)
	{
		if (scopeCoordsLabel != null)
			scopeCoordsLabel.setText(newStr);	
	}
	
	
	@Override
	public void setTiltToSlewOn(boolean yesno) 
	{
		tiltToSlewOn = yesno;
	}
	
	
	public void setUIForSlewRate(int rate)
	{
		// Rate r selects tab r − 1 when r is within the tab count, for example rate 4 with 4 tabs
		// selects the last tab. selectTab fires onTabSelected, which sends the rate to an open
		// scope; the check for an already selected tab skips that when nothing changed.
		if (rate >= 1 && rate <= slewRateTabLayout.getTabCount())
		{
			int tabIdx = rate-1;
			if (slewRateTabLayout.getSelectedTabPosition() != tabIdx)
			{
				slewRateTabLayout.selectTab(slewRateTabLayout.getTabAt(tabIdx));
			}
		}
		
		// Under CELESTRON_ORIGIN the rate is also shown on the Origin slew-rate button as, for
		// example, "3x".
		if (SkySafariApp.CELESTRON_ORIGIN && SkySafariActivity.originController != null && SkySafariActivity.originController.slewRateButton != null)
		{
			String txt = String.format("%dx", rate);
			SkySafariActivity.originController.slewRateButton.setText(txt);
		}
	}
	
	
	public void setUIHidden(boolean hidden)
	{
		// Hides or shows the panel and the slew pads. Under CELESTRON_ORIGIN the rate panel is
		// only ever hidden here, never shown.
		int visibility = hidden ? View.GONE : View.VISIBLE;

		adjustSlewBtnVisibility();
		controlUIContainer.setVisibility(visibility);	
		slewPadHolder.setVisibility(visibility);
		if (!SkySafariApp.CELESTRON_ORIGIN || visibility == View.GONE)
			slewRatePanel.setVisibility(visibility);	
	
		skySafari.positionChartButtons();
		
		if (cevoAlignState == kCEVOFineAligning)
			cevoAlignState = kCEVOAlignStateNONE ;	// leave fine align mode when the scope control is hidden

	}
	
	void showMorePanel()
	{
		// StarSense scopes get the SkyBox menu instead; other scopes open ScopeMoreFragment with
		// this controller as its go-to listener, so its GoTo lands in goToRADec.
		if (skySafari.isStarSenseScope())
		{
			SkySafariActivityStarSense.showSkyBoxMenu();
			return;
		}
		ScopeMoreFragment moreFragment = new ScopeMoreFragment();
		moreFragment.goToListener = this;
		CommonFragment.addFragment(moreFragment, R.id.mainContentView);
	}
	
	public void showSlewButtons()
	{
		// Acts only while the pad holder is hidden and an open scope can move. It then shows the
		// right slew controls, the rate panel (not under CELESTRON_ORIGIN), the settings button
		// for CELESTRON_AUX and the autoguider view when the config supports it; telescopeConfig
		// may still be null here, hence the check.
		if (slewPadHolder.getVisibility() != View.VISIBLE)
		{
			boolean telescopeOpen = Telescope.isTelescopeOpen();
			boolean canMove = Telescope.doesMove();
			
			boolean autoGuiderLogoVisible = telescopeConfig != null && telescopeConfig.telCanDoStarSenseAutoGuiderB;

			if (telescopeOpen && canMove)	// show slew pads when appropriate
			{
				adjustSlewBtnVisibility();
				slewPadHolder.setVisibility(View.VISIBLE);
				if (!SkySafariApp.CELESTRON_ORIGIN)
					slewRatePanel.setVisibility(View.VISIBLE);
				if (settingsButton != null)
				{
					EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
					settingsButton.setVisibility(eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX ? View.VISIBLE : View.GONE);
				}
				
				if (autoGuiderLogoVisible && ssagTrackingView != null)
					ssagTrackingView.setVisibility(View.VISIBLE);
				skySafari.positionChartButtons();
			}
		}
	}
	
	
	public void startASPA()
	{
		// Starts polar alignment outside the connect flow and needs at least 3 aligned objects.
		// Setting ceNeedsAlignment lets the next updateScopeControllerForTelescopeOpen open the
		// align view, now in kCEVONeedASPA.
		int objectsNeeded = 3;	// by the time we get here we should have at least 3 alignments
		int alignments = Telescope.getEncoderAlignmentStarCount();
		if (alignments >= objectsNeeded)
		{
			ceNeedsAlignment = true;
			setUpForPossibleASPA();
		}
		else	
		{
			String title = skySafari.getString(R.string.scope_allStarPolarAlignment);
			String msg = skySafari.getString(R.string.scope_needAlignmentForASPA);
			Utility.showAlert(skySafari, title, msg, null);
		}
	}
	

	public void targetTapped()
	{
		// updateSelectedObject runs only when slewToChartCenter was true before the flip.
		if (SkySafariActivity.scopeControl.slewToChartCenter)
			updateSelectedObject();
		SkySafariActivity.scopeControl.slewToChartCenter = !SkySafariActivity.scopeControl.slewToChartCenter;
	}


	public void tiltToSlewChanged() 
	{
		slewPadHolder.setVisibility(View.GONE);	// enable showing the appropriate slew layout even if it was hidde or visible
		showSlewButtons();
	}

	
	public void toggleSSAGTrackingTouched()
	{
		if (!Telescope.isTelescopeOpen())
			return;
		
		// Inverts the guiding flag on the scope, then refreshes the button icon.
		Telescope.celestronAuxStarSenseAutoGuiderSetGuidingScope(!Telescope.celestronAuxStarSenseAutoGuiderIsGuiding());
		handleSSAGTrackingStatus();
	}
	
	
	void toggleSlewRatePanel()
    {
        // Fades the rate panel in from alpha 0 when it is gone, or out to alpha 0 and then gone. A
        // cancelled fade-in leaves the panel gone and a cancelled fade-out leaves it visible, both
        // at full alpha.
        if (slewRatePanel.getVisibility() == View.GONE) 
        {
        	slewRatePanel.setAlpha(0.0f);
        	slewRatePanel.setVisibility(View.VISIBLE);
	        slewRatePanel.animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
	            public void onAnimationStart(Animator animator) {
	            }
	
	            public void onAnimationEnd(Animator animator) {
	            	slewRatePanel.setAlpha(1.0f);
	            	slewRatePanel.setVisibility(View.VISIBLE); 	            
	            }
	
	            public void onAnimationCancel(Animator animator) {
	            	slewRatePanel.setAlpha(1.0f);
	            	slewRatePanel.setVisibility(View.GONE); 	            
	            }
	
	            public void onAnimationRepeat(Animator animator) {
	            }
	        });
	    }
	    else 
	    {
	    	slewRatePanel.setAlpha(1.0f);
	    	slewRatePanel.setVisibility(View.VISIBLE);
	    	slewRatePanel.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
	            public void onAnimationStart(Animator animator) {
	            }
	
	            public void onAnimationEnd(Animator animator) {
	            	slewRatePanel.setVisibility(View.GONE); 	            
	            	slewRatePanel.setAlpha(1.0f);
	            }
	
	            public void onAnimationCancel(Animator animator) {
	            	slewRatePanel.setVisibility(View.VISIBLE); 	            
	            	slewRatePanel.setAlpha(1.0f);
	            }
	
	            public void onAnimationRepeat(Animator animator) {
	            }
	        });
	    }
    }
	
	
	/** Connect or disconnect depending on current state */
	public void toggleTelescopeConnection(boolean wasClicked)
	{
		// Disconnect is disabled first; enableButtons enables it again once no connection is in
		// progress.
		disconnectButton.setEnabled(false);
		if (SkySafariActivity.scopeControl.connectingScope)
		{
			connectButton.setText(getConnectingLabel());
		}
		
		if (Telescope.isTelescopeOpen())
		{	
			disconnectScope(wasClicked);
		}
		else
		{
			connectScope(false);
		}	
	}


	/**
	 * Redraws the align view from cevoAlignState, the object count and the alignment type: first
	 * the status line (objects aligned, or the polar-alignment title in the four ASPA states),
	 * then the message and the action button title. An empty title hides the action button, and an
	 * empty message leaves the previous message showing.
	 */
	public void updateAlignStatus()
	{
		String statusString = null;
		int objectsNeeded = objectsNeeded();
		int alignments = Telescope.getEncoderAlignmentStarCount();
		int alignmentType = getAlignmentType();

		int state = cevoAlignState;
		if (state != kCEVOStartingASPA && state != kCEVOSlewingToASPAStar && state != kCEVOCenteringASPAStar && state != kCEVODoneASPAStar)
		{
			if (doingManualOrEquatorialAlignment())
			{
				statusString = skySafari.getString(R.string.scope_objectsaligned);
				// Manual types show only the count; the plate and star types also show the target,
				// for example type 0 with 2 of 3 formats (2, 3) into scope_starsaligned.
				ceAlignStatusLabel.setText(String.format(statusString, alignments));
			}
			else if (alignmentType == 0)
			{
				statusString = skySafari.getString(R.string.scope_starsaligned);
				ceAlignStatusLabel.setText(String.format(statusString, alignments, objectsNeeded));
			}
			else if (alignmentType == 3 || alignmentType == 4 || alignmentType == 5)
			{
				statusString = skySafari.getString(R.string.scope_platesaligned);
				ceAlignStatusLabel.setText(String.format(statusString, alignments, objectsNeeded));
			}
		}
		else 
		{
			statusString = skySafari.getString(R.string.scope_allStarPolarAlignment);
			ceAlignStatusLabel.setText(statusString);
		}
		
		
		String buttonTitle = "";
		statusString = "";
		if (cevoAlignState == kCEVODoneASPAStar)
		{
			statusString = skySafari.getString(R.string.scope_aspaComplete);
			buttonTitle = getDisconnectLabel();
			ceAlignAlignButton.setVisibility(View.VISIBLE);					// show the align button again in case it was hidden when pressing ASPA
			ceAlignCancelOrDoneButton.setVisibility(View.VISIBLE);
		}
		else if (cevoAlignState == kCEVOFineAligning)
		{
			if (doingManualOrEquatorialAlignment())
				statusString = skySafari.getString(R.string.scope_useonscreentocenter);
			else	
				statusString = skySafari.getString(R.string.scope_useonscreentocenterbright);
			buttonTitle = getAlignLabel();
		}
		else if (cevoAlignState == kCEVOCourseAligning)
		{
			if (doingManualOrEquatorialAlignment())
			{
				if (!telescopeConfig.telIsEqAlignB && alignments == 0)
					statusString = skySafari.getString(R.string.scope_useonscreentomovescope);
				else	
					statusString = skySafari.getString(R.string.scope_useonscreentomoveobjectsky);
			}	
			else
				statusString = skySafari.getString(R.string.scope_useonscreentomovetobrightstar);
			buttonTitle = getEnterLabel();
		}
		else if (cevoAlignState == kCEVOGoToNextObject)
		{
			if (telescopeConfig.telIsEqAlignB)
			{
				if (alignments < 2)
					statusString = skySafari.getString(R.string.scope_tapeasterntoselect);
				else	
					statusString = skySafari.getString(R.string.scope_tapwesterntosellect);
			}
			else	
				statusString = skySafari.getString(R.string.scope_tapanothertoselect);
			buttonTitle = getGoToLabel();
		}		
		else if (cevoAlignState == kCEVOMoveToInitialEQState)
		{
			if (telescopeConfig.telHasSwitchesB)
				statusString = skySafari.getString(R.string.scope_tapoktomount);
			else	
			{
				Boolean wedgeAlignment;
								
				// Latitude ≥ 0 chooses the _south index or manually-move-north text, and a
				// negative latitude the opposite; the wedge setting chooses between index and
				// manual move. This branch also records the EQ start position each time it
				// redraws.
				if (SkyChart.getLatitude() >= 0)
				{
					wedgeAlignment = skySafari.getSelectedScopeSettings().isScopeCEWedgeAlignment();
					if (wedgeAlignment)
						statusString = skySafari.getString(R.string.scope_settoindex_south);
					else	
						statusString = skySafari.getString(R.string.scope_manuallymovenorth);
				}	
				else	
				{
					wedgeAlignment = skySafari.getSelectedScopeSettings().isScopeCEWedgeAlignment();
					if (wedgeAlignment)
						statusString = skySafari.getString(R.string.scope_settoindex_north);
					else	
						statusString = skySafari.getString(R.string.scope_manuallymovesouth);
					
				}
				Telescope.celestronAuxEqInitStartPosition();
			}
			
			resetCancelButton();
			
			ceAlignAlignButton.setEnabled(true);
			buttonTitle = getOkLabel();
		}	
		else if (cevoAlignState == kCEVOStarSenseAlignInit)
		{
			if (positionStarSenseInitialized)
				statusString = skySafari.getString(R.string.scope_restartingstarsensealign);
			else	
			{
				if (telescopeConfig.telHasSwitchesB)
				{
					statusString = skySafari.getString(R.string.scope_tapoktomovetostartingpos);
				}
				else	
				{
					Boolean wedgeAlignment;
					
					if (telescopeConfig.telIsEqAlignB)
					{
						if (SkyChart.getLatitude() >= 0)
						{
							wedgeAlignment = skySafari.getSelectedScopeSettings().isScopeCEStarSenseWedgeEnabled();
							if (wedgeAlignment)
								statusString = skySafari.getString(R.string.scope_settoindex_south);
							else	
								statusString = skySafari.getString(R.string.scope_manuallymovenorth);
						}	
						else	
						{
							wedgeAlignment = skySafari.getSelectedScopeSettings().isScopeCEStarSenseWedgeEnabled();
							if (wedgeAlignment)
								statusString = skySafari.getString(R.string.scope_settoindex_north);
							else	
								statusString = skySafari.getString(R.string.scope_manuallymovesouth);
						}
						Telescope.celestronAuxEqInitStartPosition();
					}	
					else if (getAlignmentType() == 3)
						statusString = skySafari.getString(R.string.scope_setopticaltobase);
					else
						statusString = skySafari.getString(R.string.scope_oktostartstarsense);
				}
			}	
			ceAlignAlignButton.setEnabled(true);
			buttonTitle = getOkLabel();
		}
		else if (cevoAlignState == kCEVOStarSenseAlign)
		{
			statusString = skySafari.getString(R.string.scope_startingstarsenseaignment);
			buttonTitle = "";	// hide the ok button
		}
		else if (cevoAlignState == kCEVOStarSenseAlignSelect)
		{
			ceAlignAlignButton.setEnabled(true);
			statusString = skySafari.getString(R.string.scope_slewtelescopetoalignment);
			buttonTitle = getAlignLabel();
		}
		else if (cevoAlignState == kCEVONeedASPA)
		{
			String format = skySafari.getString(R.string.scope_alignSucceededPAAlignMessage);

			MutableDouble az = new MutableDouble();
			MutableDouble alt = new MutableDouble();
			MutableDouble remainingTicks = new MutableDouble();

			// The remaining polar error comes back in radians and is shown in degrees, for example
			// 0.01 rad becomes about 0.573°.
			Telescope.Nxp_GetTruePae(az, alt, remainingTicks);
			az.value = AstroLib.RAD_TO_DEG(az.value);
			alt.value = AstroLib.RAD_TO_DEG(alt.value);
					
			statusString = String.format(format, az.value, alt.value);

			buttonTitle = skySafari.getString(R.string.scope_aspa);

			enableCEAlignActionButton(true);
			
			ceAlignAlignButton.setVisibility(View.VISIBLE);
		}	
		else if (cevoAlignState == kCEVOStartingASPA)
		{
			statusString = skySafari.getString(R.string.scope_cevoalign_msg);
			buttonTitle = skySafari.getString(R.string.general_app_goto);
		}	
		else if (cevoAlignState == kCEVOSlewingToASPAStar)
		{
			// Follows the live slew: Stop while it runs, the go-to or push-to label once it has
			// stopped.
			buttonTitle = Telescope.isTelescopeSlewing() ? getStopLabel() : goToPushToLabel();
			statusString = "";
		}
		else if (cevoAlignState == kCEVOCenteringASPAStar)
		{
			statusString = skySafari.getString(R.string.scope_aspaCenter);
			buttonTitle = getOkLabel();
			ceAlignCancelOrDoneButton.setVisibility(View.INVISIBLE);
		}	

		if (statusString.length() > 0)
			ceAlignMessageLabel.setText(statusString);
		
		ceAlignAlignButton.setText(buttonTitle);
		ceAlignAlignButton.setVisibility(buttonTitle.length() > 0 ? View.VISIBLE : View.GONE);
	}


	public void updateScopeController()
	{
		// The status poll runs first while in the two plate-align states. A finished alignment
		// slew (flag set, scope no longer slewing) then advances the state machine and skips the
		// layout and rate-tab sync for this pass. While an alignment slew for types 3 to 5 is
		// still running, outside the init and EQ start states, the message shows the
		// starting-alignment text.
		if (cevoAlignState == kCEVOStarSenseAlign || cevoAlignState == kCEVOStarSenseAlignSelect)
			updateScopeControllerForStarSenseAlign();

		
		if (slewingToAlignmentStar && !Telescope.isTelescopeSlewing())
		{
			slewingToAlignmentStar = false;
			updateScopeControllerForTelescopeDoingAlignment();
			return;	// updateScopeControllerForTelescopeDoingAlignment will make all the necessary UI updates, no need to perform other steps yet
		}
		else if (slewingToAlignmentStar && (getAlignmentType() == 3 || getAlignmentType() == 4 || getAlignmentType() == 5))
		{
			if ((cevoAlignState != kCEVOStarSenseAlignInit) && cevoAlignState != kCEVOMoveToInitialEQState)
			{
				String msg = skySafari.getString(R.string.scope_startingstarsenseaignment);
				if (ceAlignMessageLabel != null)
					ceAlignMessageLabel.setText(msg);
			}
		}

		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		if (eqSettings.isCelestronOriginSettings())
			updateScopeControllerForOriginState();

		if (Telescope.isTelescopeOpen())
			updateScopeControllerForTelescopeOpen();
		else
			updateScopeControllerForTelescopeClosed();

		
		// Keeps the selected tab matching the saved rate every pass.
		setUIForSlewRate(skySafari.getSelectedScopeSettings().getScopeMotionRate());
	}

	
	void updateScopeControllerForOriginState()
	{
		updateUIForOriginStatus(Origin.stateEnumFromCache());
	}
	
	
	/**
	 * Polls the scope's plate-align status and reacts in priority order: a camera error, then an
	 * align error, then, if the camera and goto states are unchanged since the last poll,
	 * completion, failure or a manual-reference result. Otherwise it records the new states and
	 * shows a progress message.
	 */
	protected void updateScopeControllerForStarSenseAlign()
	{
		int objectsNeeded = objectsNeeded();
		int alignments = Telescope.getEncoderAlignmentStarCount();
		String msg;
		Telescope.getStarSenseAlignStatus(curAlignStepObj, curAisCameraStateObj, curAlignGotoStateObj, curStarSenseAlignStateObj, lastPlateCountObj);
		
		int alignStepState = curAlignStepObj.value;
		int cameraState = curAisCameraStateObj.value;
		int gotoState = curAlignGotoStateObj.value;
		int alignState = curStarSenseAlignStateObj.value;
		int lastPlateCount = lastPlateCountObj.value;	
	
		if (cameraState == Telescope.kAisError)	// camera error
		{
			int m = Telescope.getStarSenseLastError();
			msg = String.format(skySafari.getString(R.string.scope_alignedformat), alignments, objectsNeeded);
			ceAlignStatusLabel.setText(msg);
			
			String cameraOrGotoErrorString = null;
			boolean updateUI = true;
			// Error code 1 is reported without continuing the alignment or unlocking input. Codes
			// 2, 3 and any other fill a retry or move-to-new-position hint into the message and
			// ask the scope to continue.
			if (m == 1)
			{
				cameraOrGotoErrorString = skySafari.getString(R.string.scope_starsenseerror1);
				updateUI = false;
			}
			else if (m == 2)
				cameraOrGotoErrorString = skySafari.getString(R.string.scope_starsenseerror2);
			else if (m == 3)
				cameraOrGotoErrorString = skySafari.getString(R.string.scope_starsenseerror3);
			else 
				cameraOrGotoErrorString = skySafari.getString(R.string.scope_starsenseerror4);
			
			if (updateUI)
			{
				if (cevoAlignState == kCEVOStarSenseAlignSelect)
					disableUIForStarSense(false);

				if (cevoAlignState == kCEVOStarSenseAlign)
					cameraOrGotoErrorString = String.format(cameraOrGotoErrorString, skySafari.getString(R.string.scope_retrynewpos));
				else
					cameraOrGotoErrorString = String.format(cameraOrGotoErrorString, skySafari.getString(R.string.scope_movenewpos));
				
				Telescope.celestronAuxStarSenseAlignContinue();
				updateAlignStatus();
			}

			this.ceAlignMessageLabel.setText(cameraOrGotoErrorString);			
		}
		else if (alignState == Telescope.kAlignError)	// goto error
		{
				int m = Telescope.getStarSenseLastError();
				
				msg = String.format(skySafari.getString(R.string.scope_alignedformat), alignments, objectsNeeded);
				
				String gotoErrorString = null;
				// Code 4 shows the auto-failed text and does not continue; any other code shows
				// the unknown-error text and continues.
				if (m == 4)
					gotoErrorString = skySafari.getString(R.string.scope_starsenseautofailed);
				else 
				{
					gotoErrorString = skySafari.getString(R.string.scope_starsenseunknownerror);
					Telescope.celestronAuxStarSenseAlignContinue();
				}

				this.ceAlignMessageLabel.setText(gotoErrorString);
		}
		else if (cameraState == telAisCameraState && gotoState == telAlignGotoState)	// camera and goto states haven't changed since last time
		{
			// For type 3 a done status saves the alignment and unlocks input; EQ alignments then
			// move on to the polar-alignment step, others end in kCEVOStarSenseAlignDone. The
			// button becomes Done in both cases.
			if (getAlignmentType() == 3 && alignState == Telescope.kAlignDone)
			{
				saveCelestronAuxAlignmentFile();
				
				ceNeedNewAlignment = false;
				if (ceConnectWithLastButton != null)
					ceConnectWithLastButton.setEnabled(true);
				
				disableUIForStarSense(false);
				
				String status = skySafari.getString(R.string.scope_alignmentsucceded);
				if (telescopeConfig.telIsEqAlignB)
				{
					setUpForPossibleASPA();	// which will update status messages and button names
				}
				else	
				{
					msg = skySafari.getString(R.string.scope_starsensealigncomplete);
					if (ceAlignMessageLabel != null)
						ceAlignMessageLabel.setText(msg);
					cevoAlignState = kCEVOStarSenseAlignDone;
				}
				if (ceAlignStatusLabel != null)
					ceAlignStatusLabel.setText(status);
				
				String title = getDoneLabel();
				if (ceAlignCancelOrDoneButton != null)
					ceAlignCancelOrDoneButton.setText(title);

				Telescope.celestronAuxStarSenseAlignComplete();	// so we don't get called here again
			}
			else if (getAlignmentType() == 3 && alignState == Telescope.kAlignFailed)
			{
				disableUIForStarSense(false);
				String status = skySafari.getString(R.string.scope_alignmentfailed);
				msg = skySafari.getString(R.string.scope_alignmentpointingerrortoolarge);
				
				if (ceAlignStatusLabel != null)
					ceAlignStatusLabel.setText(status);
				if (ceAlignMessageLabel != null)
					ceAlignMessageLabel.setText(msg);
				
				Telescope.celestronAuxAlignInit();	//resets for next time
				Telescope.celestronAuxStarSenseAlignComplete();	// so we don't get called here again
			}
			else if ((getAlignmentType() == 4 || getAlignmentType() == 5) && cevoAlignState == kCEVOStarSenseAlignSelect)
			{
				// For types 4 and 5 each manual reference result arrives here. Once alignments
				// reach objectsNeeded the alignment is saved and finished, otherwise the status is
				// redrawn to ask for the next reference; for example, with type 5 the first
				// accepted reference completes it.
				if (alignState == Telescope.kAlignAddManualReferenceFailed)
				{
					String status = skySafari.getString(R.string.scope_alignmentfailed);
					msg = skySafari.getString(R.string.scope_alignmentpointingerrortoolarge);
					
					if (ceAlignStatusLabel != null)
						ceAlignStatusLabel.setText(status);
					if (ceAlignMessageLabel != null)
						ceAlignMessageLabel.setText(msg);
					
					Telescope.celestronAuxAlignInit();	//resets for next time
					Telescope.celestronAuxStarSenseAlignComplete();
				}
				
				if (alignState == Telescope.kAlignAddManualReferenceDone)
				{	
					disableUIForStarSense(false);
					
					if (alignments >= objectsNeeded)
					{
						String status;
						
						saveCelestronAuxAlignmentFile();
						
						ceNeedNewAlignment = false;
						if (ceConnectWithLastButton != null)
							ceConnectWithLastButton.setEnabled(true);
						if (ceAlignAlignButton != null)
							ceAlignAlignButton.setEnabled(false);

						disableUIForStarSense(false);

						
						status = skySafari.getString(R.string.scope_alignedformat);
						if (ceAlignStatusLabel != null)
							ceAlignStatusLabel.setText(String.format(status, alignments, objectsNeeded));
	
						cevoAlignState = kCEVOStarSenseAlignDone;
						// For EQ, setUpForPossibleASPA replaces the kCEVOStarSenseAlignDone just
						// set with kCEVONeedASPA.
						if (telescopeConfig.telIsEqAlignB)
							setUpForPossibleASPA();	// which will update status messages and button names
						else								
						{
							msg = skySafari.getString(R.string.scope_starsensealigncomplete);
							if (ceAlignMessageLabel != null)
								ceAlignMessageLabel.setText(msg);
						}
						msg = getDoneLabel();
						if (ceAlignCancelOrDoneButton != null)
							ceAlignCancelOrDoneButton.setText(msg);
	
						Telescope.celestronAuxStarSenseAlignComplete();	// so we don't get called here again
					}
					else	
					{
						updateAlignStatus();
					}
				}
			}
		}
		else	// the camera or goto state changed; remember it and report progress
		{
			// Once stored, the next poll takes the unchanged-state branch above unless the states
			// move again.
			telAisCameraState = cameraState;
			telAlignGotoState = gotoState;
		
			int m = Telescope.getStarSenseLastError();
			
			String statusFormat = skySafari.getString(R.string.scope_alignedformat);
			String alignmentStateString = "";
			
			switch (cameraState)
			{
				case Telescope.kWaitStartCapture:
					if (cevoAlignState == kCEVOStarSenseAlign)
						alignmentStateString = skySafari.getString(R.string.scope_starsensemovingtoalignment);	
				break;
				
				case Telescope.kStartCapture:
				case Telescope.kCheckCaptureDone:
					alignmentStateString = skySafari.getString(R.string.scope_starsensecapturingimage);
				break;
				
				case Telescope.kProcessImg:
				case Telescope.kCheckProcessingDone:
					alignmentStateString = skySafari.getString(R.string.scope_starsenseprocessingimage);			
				break;
				
				case Telescope.kGetPlate:
					alignmentStateString = skySafari.getString(R.string.scope_starsensegettingplate);
				break;
				
				case Telescope.kSolvePlate:
					// kSolvePlate puts the plate count into the message. Both kSolvePlate and
					// kSolved ask the scope to continue, and kSolved shows its text only when the
					// last error is 0.
					alignmentStateString = String.format(skySafari.getString(R.string.scope_starsenseresolvingplate), lastPlateCount);
					Telescope.celestronAuxStarSenseAlignContinue();
				break;
				
				case Telescope.kSolved:
					if (m == 0)
						alignmentStateString = skySafari.getString(R.string.scope_starsensesolvedplate);
					
					Telescope.celestronAuxStarSenseAlignContinue();
				break;
				
				default:
				break;
			}
			
			// States without a message, including kWaitStartCapture outside kCEVOStarSenseAlign,
			// leave both labels as they were.
			if (alignmentStateString.length() > 0)
			{
				ceAlignStatusLabel.setText(String.format(statusFormat, alignments, objectsNeeded));
				ceAlignMessageLabel.setText(alignmentStateString);
			}
		}
		
	}

	
	protected void updateScopeControllerForTelescopeClosed()
	{
		// turn off the coordinate display
		installScopeStatus(false);
		
		if (slewPadHolder.getVisibility() == View.VISIBLE)
		{
			slewPadHolder.setVisibility(View.GONE);
			slewRatePanel.setVisibility(View.GONE);
			skySafari.positionChartButtons();
		}
		
		updateUI(false);	
		
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
		{
			if (ceConnectView != null && ceConnectView.getVisibility() != View.VISIBLE)
				setViewVisibility(false, true, false);	// hide the Align View, show the connect
			
			updateSSAGTrackingStatus(0, 0, 0, 0);
		}
		
		if (SkySafariActivity.scopeControl.connectingScope)
		{
			connectButton.setText(getConnectingLabel());
			if (connectButton.isEnabled())
				connectButton.setEnabled(false);
			
			if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
			{
				if (ceConnectWithNewButton != null && ceConnectWithLastButton != null)
				{
					ceConnectWithNewButton.setEnabled(false);
					ceConnectWithLastButton.setEnabled(false);
					
					if (ceNeedsAlignment)
						ceConnectWithNewButton.setText(getConnectingLabel());
					else
						ceConnectWithLastButton.setText(getConnectingLabel());
				}
			}			
		}
		else
		{
			if (!connectButton.isEnabled())
				connectButton.setEnabled(true);
			connectButton.setText(getConnectLabel());
			if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
			{
				if (ceConnectWithNewButton != null && ceConnectWithLastButton != null)
				{
					ceConnectWithNewButton.setText(R.string.scope_connectalign);
					ceConnectWithLastButton.setText(getConnectLabel());
					ceConnectWithNewButton.setEnabled(true);
					ceConnectWithLastButton.setEnabled(true);
				}
			}					
		}
		
		goToButton.setText(goToPushToLabel());
		
		lockButton.setText(getLockLabel());
																					
		if (ssagTrackingView != null)
			ssagTrackingView.setVisibility(View.GONE);
		if (ssagStatusView != null)
			ssagStatusView.setVisibility(View.GONE);
	}

	
	/**
	 * Advances the state machine after an alignment slew ends: kCEVOStarSenseAlignInit becomes
	 * kCEVOStarSenseAlign (type 3, input locked) or kCEVOStarSenseAlignSelect,
	 * kCEVOMoveToInitialEQState becomes kCEVOGoToNextObject, and kCEVOSlewingToASPAStar becomes
	 * kCEVOCenteringASPAStar. kCEVOStartingASPA is kept, and any other state falls back to
	 * kCEVOCourseAligning.
	 */
	protected void updateScopeControllerForTelescopeDoingAlignment()
	{
		if (cevoAlignState == kCEVOStarSenseAlignInit)
		{
			if (telescopeConfig.telIsEqAlignB)
				Telescope.celestronAuxEqInitStartPosition();
			
			if (getAlignmentType() == 3)
			{
				cevoAlignState = kCEVOStarSenseAlign;
				Telescope.celestronAuxStarSenseAlignInit();
				positionStarSenseInitialized = true;
				disableUIForStarSense(true);
			}
			else
			{
				cevoAlignState = kCEVOStarSenseAlignSelect;
				Telescope.celestronAuxStarSenseAlignManualInit();
				positionStarSenseInitialized = true;
			}
		}
		else if (cevoAlignState == kCEVOMoveToInitialEQState)
		{
			Telescope.celestronAuxEqInitStartPosition();	// the scope has moved to the EQ start position
			cevoAlignState = kCEVOGoToNextObject;
		}
		else if (cevoAlignState == kCEVOSlewingToASPAStar)
		{
			cevoAlignState = kCEVOCenteringASPAStar;
		}
		else if (cevoAlignState != kCEVOStartingASPA)
		{
			cevoAlignState = kCEVOCourseAligning;
		}
		updateAlignStatus();
	}

	
	protected void updateScopeControllerForTelescopeOpen()
	{
		// Layout for an open scope; the coordinate label appears only for the
		// CELESTRON_STARSENSE_EXPLORER protocol.
		installScopeStatus(skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER);
		
		boolean controlViewVisible = controlUIContainer.getVisibility() == View.VISIBLE;

		int slewControlsVisibility = (controlViewVisible) ? View.VISIBLE : View.GONE;
		EquipmentSettings eqSettings = skySafari.getSelectedScopeSettings();
		// Slew controls follow the container's visibility when the scope can move; when they
		// change, the saved rate is sent to the scope again.
		if (Telescope.doesMove() && (slewPadHolder.getVisibility() != slewControlsVisibility || slewRatePanel.getVisibility() != slewControlsVisibility))
		{
			adjustSlewBtnVisibility();
			slewPadHolder.setVisibility(slewControlsVisibility);
			if (!SkySafariApp.CELESTRON_ORIGIN || slewControlsVisibility == View.GONE)
				slewRatePanel.setVisibility(slewControlsVisibility);
			if (settingsButton != null)
			{
				settingsButton.setVisibility(eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX ? View.VISIBLE : View.GONE);
			}
			setScopeMotionRate(skySafari.getSelectedScopeSettings().getScopeMotionRate());
			
			skySafari.positionChartButtons();
		}
		
		if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
		{
			// ceNeedsAlignment opens the align view only when it is not already showing, so an
			// alignment in progress is not redrawn from scratch on every pass.
			if (ceNeedsAlignment)
			{
				if ( ceAlignMainView != null && ceAlignMainView.getVisibility() != View.VISIBLE)
				{
					updateAlignStatus();
					setViewVisibility(false, false, true);	// hide the control view and the Connect view, then show the Align View
				}
			}	
			else 
			{
				if (controlView.getVisibility() != View.VISIBLE)
					setViewVisibility(true, false, false);	// show the control view, hide the Connect and Align views
			}
			updateStarSenseAutoGuiderUI();
			if (telescopeConfig.telCanDoStarSenseAutoGuiderB)
			{
				if (ssagTrackingView != null)
					ssagTrackingView.setVisibility(View.VISIBLE);
			}
		}
		
		if (SkySafariActivity.scopeControl.connectingScope)
		{
			if (connectButton.isEnabled())
				connectButton.setEnabled(false);
			connectButton.setText(getConnectingLabel());
			
			if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
			{
				if (ceConnectWithNewButton != null && ceConnectWithLastButton != null)
				{
					ceConnectWithNewButton.setEnabled(false);
					ceConnectWithLastButton.setEnabled(false);
					
					if (ceNeedsAlignment)
						ceConnectWithNewButton.setText(getConnectingLabel());
					else
						ceConnectWithLastButton.setText(getConnectingLabel());
				}
			}			
		}
		else
		{
			if (! connectButton.isEnabled())
				connectButton.setEnabled(true);
			
			// updateUI only sets visibility; enableButtons at the end may still hide Align and
			// Lock for StarSense Explorer equipment.
			updateUI(true);	
			if (eqSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
			{
				if (ceConnectWithNewButton != null && ceConnectWithLastButton != null)
				{
					ceConnectWithNewButton.setEnabled(true);
					ceConnectWithLastButton.setEnabled(true);
					
					if (ceNeedsAlignment)
					{
						ceConnectWithNewButton.setText(R.string.scope_connectalign);
					}
					else
					{
						ceConnectWithLastButton.setText(getConnectLabel());
					}
				}
			}
		}
			
		// Stop shows while slewing or while the object leader is on, matching goToTouched, which
		// turns the leader off on the next press.
		if (Telescope.isTelescopeSlewing() || SkyChart.showSelectedObjectLeader())
			goToButton.setText(getStopLabel());
		else
			goToButton.setText(goToPushToLabel());
		
		setLocked(SkyChart.getTelescopeLocked());
		enableButtons();
	}

	
	protected void updateSSAGTrackingStatus(float raError, float deError, int paneNum, int qual)
	{
		if (ssagTrackingStatus == null)
			return;
		
		// For example raError 1.5, deError −0.25, pane 2, quality 7 gives "TrkErr RA:  +1.50 DE:
		// -0.25 s=2 q=7": each error has an explicit sign and is padded to 6 characters.
		String msg = String.format("TrkErr RA: %+6.2f DE: %+6.2f s=%d q=%d", raError, deError, paneNum, qual);
		ssagTrackingStatus.setText(msg);
	}
	
	
	protected void updateSSAGTrackingStatusWithCalibration()
	{
		if (ssagTrackingStatus == null)
			return;
		
		ssagTrackingStatus.setText(R.string.scope_ssagCalibrating);
	}
	
	
	protected void updateSSAGTrackingStatusWithIdle()
	{
		if (ssagTrackingStatus == null)
			return;
		
		ssagTrackingStatus.setText(R.string.scope_ssagStartGuiding);
	}
	

	protected void updateStarSenseAutoGuiderUI()
	{
		// Both autoguider views are hidden unless a scope is open and its config supports the
		// autoguider. Otherwise the status view follows whether the sensor is sensing, and the
		// tracking line shows calibrating (tracking mode 1 or calibration not current), the
		// formatted errors while guiding, or the idle prompt.
		if (!Telescope.isTelescopeOpen() || !telescopeConfig.telCanDoStarSenseAutoGuiderB)
  		{
  			if (ssagStatusView != null)
  				ssagStatusView.setVisibility(View.GONE);
  			if (ssagTrackingView != null)
  				ssagTrackingView.setVisibility(View.GONE);
  			
  			return;
  		}
				
		boolean starSenseInstalled = Telescope.celestronAuxStarSenseIsSensing();
	
		if (ssagStatusView != null)
			ssagStatusView.setVisibility(starSenseInstalled ? View.VISIBLE : View.GONE);
		if (ssagStatusLabel != null)
			ssagStatusLabel.setText(R.string.scope_ssagStarSensing);
		
		boolean isTrackingWithAutoGuider = Telescope.celestronAuxStarSenseAutoGuiderIsGuiding();
		if (isTrackingWithAutoGuider)
		{
			MutableFloat raError = new MutableFloat();
			MutableFloat deError = new MutableFloat();
			MutableInt paneNum = new MutableInt();
			MutableInt trackingMode = new MutableInt();
			MutableInt quality = new MutableInt();
			MutableBoolean calCurrent = new MutableBoolean();
			
			Telescope.celestronAuxStarSenseAutoGuiderGetGuidingStatus(raError, deError, paneNum, trackingMode, calCurrent, quality);
			
			if (trackingMode.value == 1 || !calCurrent.value)	// still calibrating
				updateSSAGTrackingStatusWithCalibration();
			else
				updateSSAGTrackingStatus(raError.value, deError.value, paneNum.value, quality.value);
		}
		else
		{
			updateSSAGTrackingStatusWithIdle();
		}
	}


	/**
	 * Update the main UI based on whether or not the scope is connected.
	 * @param connected
	 */
	public void updateUI(boolean connected)
	{
		DisplayMetrics metrics = skySafari.getResources().getDisplayMetrics();
		int density = metrics.densityDpi;

		// Connected swaps the single Connect button for the container of Disconnect, GoTo, Align,
		// Lock and More on an elevated background; disconnected does the reverse on a transparent
		// background. Only visibility changes here, not enabled state.
		if (connected)
		{
			controlView.setBackgroundResource(R.drawable.bg_scope_elevated);

			connectButton.setVisibility(View.GONE);
			connectedButtonContainer.setVisibility(View.VISIBLE);
			disconnectButton.setVisibility(View.VISIBLE);
			goToButton.setVisibility(View.VISIBLE);
			alignButton.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
		}
		else
		{
			controlView.setBackground(skySafari.getResources().getDrawable(android.R.color.transparent));

			connectButton.setVisibility(View.VISIBLE);
			connectedButtonContainer.setVisibility(View.GONE);
			disconnectButton.setVisibility(View.GONE);
			goToButton.setVisibility(View.GONE);
			alignButton.setVisibility(View.GONE);
			lockButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
		}
	}
	
	
	void updateUIForOriginStatus(int originStatus)
	{
		// Locks input for every Origin state except IDLE, and unlocks it at IDLE.
		if (originStatus == Origin.StateEnum.IDLE)
			disableUIForStarSense(false);
		else
			disableUIForStarSense(true);
	}
}
