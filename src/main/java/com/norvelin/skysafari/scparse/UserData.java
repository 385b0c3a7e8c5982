/*
 * Keeps one user's synced data as an ordered list of per-class array managers, and drives local
 * loading, server sync, deletion sync, copying to another user and JSON export across that list.
 * The constructor picks managers from the app's build flags and maps each by its Parse class name,
 * which is how the typed getters find them. loadAndSyncWithServer first runs
 * loadLocalDataIfItExists (hasAnyData, then load and loadIndexed). It then runs syncWithServer,
 * which asks a cloud function whether to pull, walks managers forward through
 * syncWithServerIndexed and then backward through syncDeletionsIndexed. The flags loaded, loading,
 * loadingCancelling, noData and pendingFullSync are shared by these callback chains, and listeners
 * receive string events such as DATA_FETCH_STARTED. Per-class last-updated times persist in the
 * default SharedPreferences under keys built from the user's object id and class name.
 */
package com.norvelin.skysafari.scparse;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Utility;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserData {

	/**
	 * Prefix for the per-class keys built by getDataUpdateKeyForClass; the next prefix serves
	 * getDataCompleteKeyForClass.
	 */
	private static String DATA_UPDATE_PREFIX="DATA_UPDATED_FOR_";
	private static String DATA_COMPLETE_PREFIX="DATA_UPDATE_COMPLETE_FOR_";
	/**
	 * Event keys handed to listeners by callAllDataListenersWithKey as the load and sync chains
	 * move through their stages.
	 */
	public static String DATA_FETCH_FINISHED="DATA_FETCH_FINISHED";
	public static String DATA_LOAD_STARTED="DATA_LOAD_STARTED";
	public static String DATA_LOAD_FINISHED="DATA_LOAD_FINISHED";
	public static String DATA_FETCH_STARTED="DATA_FETCH_STARTED";
	public static String DATA_FETCH_CANCELLED="DATA_FETCH_CANCELLED";
	/**
	 * Set true when load finishes or when a sync completes without cancellation; it is never reset
	 * here, even by unload.
	 */
	private boolean loaded=false;
	/**
	 * True while a local load or server sync is running; loadAndSyncWithServer,
	 * loadLocalDataIfItExists and unload refuse to start while it is set.
	 */
	private boolean loading=false;
	/**
	 * Set by cancelLoading only while loading; the indexed sync steps stop when they see it, and
	 * the sync completion handler clears it.
	 */
	private boolean loadingCancelling=false;
	/**
	 * Set when hasAnyData finds no local objects, so loadLocalDataIfItExists skips further local
	 * load attempts for this instance.
	 */
	private boolean noData=false;
	/**
	 * Once a sync completes, lets shouldPullNewDataFromServer skip the cloud check for opaque
	 * users.
	 */
	private boolean synchronizedSuccessfully=false;
	/**
	 * Records a full-refresh request that arrived while busy; it is honoured at the next start or
	 * when the running sync completes.
	 */
	private boolean pendingFullSync=false;
	private SCParseUser user;
	/**
	 * Order matters: sync and export walk it first to last, deletion sync walks it last to first,
	 * and copyDataIndexed pairs it by index with another user's list.
	 */
	private ArrayList<SCParseObjectArrayMgr> objectArrayMgrs;
	/**
	 * Created only when SCParse.doesParse() is true; maps each manager's Parse class name to the
	 * manager.
	 */
	private HashMap<String,SCParseObjectArrayMgr> objectMgrMap;
	/**
	 * Listener lists per event key, created lazily by addFetchedDataListenerForKey.
	 */
	private HashMap<String,ArrayList<UserDataListener>> dataListeners;
	
	/**
	 * Combined with the user's object id and a class name, with no separator, to key each class's
	 * last server update time in milliseconds.
	 */
	private static String PREFS_UPDATEDAT_PREFIX="PREFSS_UPDATEDAT_";
	/**
	 * Preference holding the wall-clock time in milliseconds of the last sync that completed
	 * without error.
	 */
	private static String DATA_MOST_RECENT_SUCCESSFUL_BACKUP_TIME_KEY="DATA_MOST_RECENT_SUCCESSFUL_BACKUP_TIME_KEY";

	/**
	 * Returns the current user's UserData, or, with no current user, a fresh instance with a null
	 * user that is not stored, so each such call yields a separate object.
	 */
	public static UserData currentUserData (){
		if(SCParseUser.currentUser()!=null){
			return SCParseUser.currentUser().getUserData();
		}
		else {
			UserData ud=new UserData(null);
			return ud;
		}
	}

	/**
	 * Returns an empty string when the class has no Parse class name; otherwise a class named Foo
	 * gives DATA_UPDATE_COMPLETE_FOR_Foo.
	 */
	public static String getDataCompleteKeyForClass(Class<? extends SCParseObject> clazz){
		String key="";
		String cname=SCParseObject.getParseClassNameFromClass(clazz);
		if(cname!=null){
			key=DATA_COMPLETE_PREFIX+cname;
		}
		return key;
	}
	/**
	 * Needs a non-null user; for object id abc and class Foo the key is PREFSS_UPDATEDAT_abcFoo.
	 */
	private String getDataLastUpdatedAtPrefsKey(String className){
		return PREFS_UPDATEDAT_PREFIX+user.getObjectId()+className;
	}

	/**
	 * Same scheme with the update prefix: Foo gives DATA_UPDATED_FOR_Foo, and an unnamed class
	 * gives an empty string.
	 */
	public static String getDataUpdateKeyForClass(Class<? extends SCParseObject> clazz){
		String key="";
		String cname=SCParseObject.getParseClassNameFromClass(clazz);
		if(cname!=null){
			key=DATA_UPDATE_PREFIX+cname;
		}
		return key;
	}

	/**
	 * The logging is wrapped in try blocks so that a failure while reading the username cannot
	 * stop construction.
	 */
	UserData(SCParseUser user){
        try {
            Log.wtf("UserData", "=== USERDATA CONSTRUCTOR CALLED ===");
            String userName = "UNKNOWN";
            if (user != null) {
                try {
                    userName = user.getUsername();
                } catch (Exception e) {
                    userName = "ERROR: " + e.getMessage();
                }
            }
            Log.i("UserData", "User: " + userName);
        } catch(Exception ex){

        }
		this.user=user;
		objectArrayMgrs=new ArrayList<SCParseObjectArrayMgr>();
		// Managers and the class-name map exist only when SCParse.doesParse() is true; otherwise
		// objectArrayMgrs stays empty and objectMgrMap stays null.
		if(SCParse.doesParse()){
            try {
                Log.i("UserData", "SCParse.doesParse() = true");
            } catch(Exception ex){

            }
			// fullScope is true only when the build is neither the lite nor the portal variant,
			// and it gates most optional managers.
			boolean fullScope=(!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_PORTAL);
			if(fullScope) objectArrayMgrs.add(new EquipmentArrayMgr());
			if(fullScope) objectArrayMgrs.add(new FOVIndicatorArrayMgr());
			// Saved settings, observing sites and user client info are registered in every build
			// that uses Parse; equipment settings are registered in every build except lite.
			objectArrayMgrs.add(new SavedSettingsArrayMgr());
			if(!SkySafariApp.SKY_SAFARI_LITE) objectArrayMgrs.add(new EquipmentSettingsArrayMgr());
			if(fullScope) objectArrayMgrs.add(new ObservingListArrayMgr());
			if(fullScope) objectArrayMgrs.add(new ObservingListAuxArrayMgr());
			objectArrayMgrs.add(new ObservingSiteArrayMgr());
			objectArrayMgrs.add(new UserClientInfoArrayMgr());
			if(fullScope) objectArrayMgrs.add(new ObservingSessionArrayMgr());
			if(SkySafariApp.DOES_CAMERA_CONTROL){
                Log.i("UserData", "DOES_CAMERA_CONTROL = true, adding ImagingScheduleArrayMgr");
				objectArrayMgrs.add(new ImagingScheduleArrayMgr());
			}
			if(SkySafariApp.DOES_IMAGE_IMPORT || SkySafariApp.DOES_CAMERA_CONTROL){
                Log.i("UserData", "DOES_IMAGE_IMPORT || DOES_CAMERA_CONTROL = true, adding SkyObjectImageArrayMgr");
				objectArrayMgrs.add(new SkyObjectImageArrayMgr());
			}
			if(fullScope) objectArrayMgrs.add(new SkyObjectObservationArrayMgr());
            try {
                Log.i("UserData", "Total array managers: " + objectArrayMgrs.size());
            } catch(Exception ex){

            }
			objectMgrMap=new HashMap<String,SCParseObjectArrayMgr>();
			// Each manager gets this user before it is mapped; two managers with the same class
			// name would leave only the later one in the map while both stay in the list.
			for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
				mgr.setUser(user);
				objectMgrMap.put(mgr.getParseClassName(), mgr);
                try {
                    Log.i("UserData", "Registered manager: " + mgr.getParseClassName());
                } catch(Exception ex){

                }
			}
		}
		// Created even without Parse, so the listener methods work in every build.
		dataListeners=new HashMap<String,ArrayList<UserDataListener>>();
	}


	/**
	 * A null listener is ignored, and a listener is added at most once per key.
	 */
	public void addFetchedDataListenerForKey(UserDataListener listener,String key){
		if(listener!=null){
			ArrayList<UserDataListener> listeners=dataListeners.get(key);
			if(listeners==null){
				listeners=new ArrayList<UserDataListener>();
				dataListeners.put(key, listeners);
			}
			if(!listeners.contains(listener)) listeners.add(listener);
		}
	}
	/**
	 * A null key list is ignored; each key is registered through addFetchedDataListenerForKey.
	 */
	public void addFetchedDataListenerForKeys(UserDataListener listener,ArrayList<String> keys){
		if(keys!=null){
			for(String key:keys){
				addFetchedDataListenerForKey(listener, key);
			}
		}
	}
	/**
	 * Routes by the object's runtime class; for a null object or an unregistered class the
	 * callback still fires with no error, so callers always continue.
	 */
	public void addObject(SCParseObject object,final SaveCallback callback){
		if(object!=null){
			SCParseObjectArrayMgr mgr=getObjectMgr(object.getClass());
			if(mgr!=null){
				mgr.addLoadedObject(object,callback);
				return;
			}
		}
		if(callback!=null) callback.done(null);
	}
	/**
	 * Only the first element's class name picks the manager, so every object in the list is
	 * expected to share that class.
	 */
	public void addObjects(ArrayList<? extends SCParseObject> objects,final SaveCallback callback){
		if(objects!=null && objects.size()>0){
			SCParseObjectArrayMgr mgr=getObjectMgr(objects.get(0).getClassName());
			if(mgr!=null){
				mgr.addLoadedObjects(objects,callback);
				return;
			}
		}
		if(callback!=null) callback.done(null);
	}

	/**
	 * Broadcasts to every registered listener, whatever key it registered under; nothing happens
	 * if the key is null or no listeners exist.
	 */
	public void callAllDataListenersWithKey(String key){
		if(key!=null && dataListeners!=null && dataListeners.size()!=0){
			// each listener is called once even if registered for several keys
			ArrayList<UserDataListener> listeners=new ArrayList<UserDataListener>();
			for(String k:dataListeners.keySet()){
				for(UserDataListener listener:dataListeners.get(k)){
					if(!listeners.contains(listener)) listeners.add(listener);
				}
			}
			for(UserDataListener listener:listeners){
				// Listeners receive the event key passed in, not the key they registered with.
				listener.handleDataEvent(key);;
			}
		}
	}

	/**
	 * Unlike the broadcast, reaches only listeners registered for this exact key; an unknown key
	 * reaches none.
	 */
	public void callDataListenersForKey(String key){
		ArrayList<UserDataListener> listeners=dataListeners.get(key);
		if(listeners!=null){
			for(UserDataListener listener:listeners){
				listener.handleDataEvent(key);;
			}
		}
	}

	/**
	 * Only raises the cancel flag, and only while loading; the indexed sync steps see it and
	 * finish early.
	 */
	public void cancelLoading(){
		SCParseLog.w("SCParse/DATA SYNC","cancelLoading is not fully implemented");
		if(isLoading()) loadingCancelling=true;
	}
	public void clearSkyObjectValidations(){
		for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
			mgr.clearSkyObjectValidations();
		}
	}
	/**
	 * Copies this user's loaded objects to the current user's managers. It skips the copy when
	 * this user is already current, not loaded, or has only trivial data, and calls the callback
	 * with no error in those cases and when user is null, so callback must not be null.
	 */
	public void copyToCurrentUser(SaveCallback callback){
		if(user!=null){
			if(user==SCParseUserMgr.inst().currentUser()){
				SCParseLog.i("SCParse/.....DATA","copyToCurrentUser: won't copy because user "+user.toLogName()+" is already current");
			}
			else if(!isLoaded()){
				SCParseLog.i("SCParse/.....DATA","copyToCurrentUser: can't copy because user "+user.toLogName()+" is not loaded");
			}
			else if(!hasNonTrivialData()){
				SCParseLog.i("SCParse/.....DATA","copyToCurrentUser: won't copy because user "+user.toLogName()+" has no nontrivial data");
			}
			else{
				SCParseLog.i("SCParse/.....DATA","copyToCurrentUser "+user.toLogName());
				// The two empty lists are shared through the whole recursion and pair each
				// original with its copy across all classes.
				copyDataIndexed(0,objectArrayMgrs,SCParseUserMgr.inst().currentUser().getUserData().objectArrayMgrs,new ArrayList<SCParseObject>(),new ArrayList<SCParseObject>(),callback);
				return;
			}
		}
		callback.done(null);
	}
	/**
	 * Walks both manager lists by index, one class per step, and ends when either list runs out;
	 * with five source and three target managers, indexes 0 to 2 are copied before the callback
	 * fires.
	 */
	private void copyDataIndexed(final int idx,final ArrayList<SCParseObjectArrayMgr> mgrsFrom,final ArrayList<SCParseObjectArrayMgr> mgrsTo,final ArrayList<SCParseObject> oldObjects,final ArrayList<SCParseObject> newObjects,final SaveCallback callback){
		if(idx<0 || idx>=mgrsFrom.size() || idx>=mgrsTo.size()){
			callback.done(null);
			return;
		}
		final ArrayList<SCParseObject> objectsTo=new ArrayList<SCParseObject>();
		SCParseObjectArrayMgr mgrFrom=mgrsFrom.get(idx);
		for(SCParseObject objectFrom:(ArrayList<SCParseObject>) mgrFrom.getLoadedObjects()){
			// oldObjects and newObjects pair each original with its copy so references can be carried over
			SCParseObject objectTo=objectFrom.makeTransferableCopyWithReferences(oldObjects, newObjects);
			// A null copy is neither saved nor recorded in the pairing lists, so later objects
			// cannot reference it.
			if(objectFrom!=null && objectTo!=null){
				oldObjects.add(objectFrom);
				newObjects.add(objectTo);
				// Each copy takes the current user's ACL and owner so it belongs to that user
				// rather than the source user.
				objectTo.setACL(SCParseUserMgr.inst().currentUser().getACL());
				objectTo.setUser(SCParseUserMgr.inst().currentUser());
				objectsTo.add(objectTo);
			}
		}
		// Saved through the source manager; the save error is ignored and the walk moves to the
		// next index in every case.
		mgrFrom.pinAndSaveAll(objectsTo,new SaveCallback(){
			@Override
			public void done(ParseException e) {
				copyDataIndexed(idx+1,mgrsFrom,mgrsTo,oldObjects,newObjects,callback);
			}
			
		});
	}
	/**
	 * Sums the dirty-object counts reported by every manager.
	 */
	public int countDirtyObjects(){
		int count=0;
		for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
			count+=mgr.countDirtyObjects();
		}
		return count;
	}
	/**
	 * Writes one JSON object that maps each manager's class name to an array of its exported
	 * objects, and returns a user-facing message in every case. Nothing is written while a load or
	 * sync is running.
	 */
	public String export(Uri uri){
		if(isLoading()){
			return SCParse.inst().getOwner().getString(R.string.the_observing_data_is_still_loading_please_try_again_later);
		}
		else{
			String str;
			DocumentFile exportFile=DocumentFile.fromSingleUri(SCParse.inst().getOwner(),uri);
			if(exportFile==null){
				SCParseLog.w("SCParse/.....DATA","export: unable to create file "+uri.toString());
				str=SCParse.inst().getOwner().getString(R.string.export_unable_to_create_file)+uri.toString();
			}
			else{
				str=null;
			// try-with-resources closes the stream on success and on any exception, and any
			// exception becomes the open-or-write failure message.
			try (OutputStream out=SCParse.inst().getOwner().getContentResolver().openOutputStream(exportFile.getUri())) {
				if(out==null){
					SCParseLog.w("SCParse/.....DATA","export: unable to open file "+uri.toString());
					str=SCParse.inst().getOwner().getString(R.string.export_unable_to_open_or_write_file)+uri.toString();
				}
				else{
					// With managers A holding o1 and o2 and an empty B, the output is
					// {"A":[o1,o2],"B":[]}.
					out.write("{".getBytes());
					for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
						out.write(("\""+mgr.getParseClassName()+"\":").getBytes());
						out.write("[".getBytes());
						ArrayList<SCParseObject> objects=mgr.getLoadedObjects();
						for(Object o:objects){
							if(o instanceof SCParseObject){
								SCParseObject po=(SCParseObject) o;
								JSONObject json=po.exportJson();
								Log.d("UserData","export: "+json.toString());
								out.write(json.toString().getBytes());
								// A comma is written unless this element is, by reference, the
								// list's last one; the same reference test on managers separates
								// the class entries.
								if(o!=objects.get(objects.size()-1)) out.write(",".getBytes());
								out.flush();
							}
						}
						out.write("]".getBytes());
						if(mgr!=objectArrayMgrs.get(objectArrayMgrs.size()-1)) out.write(",".getBytes());
						out.flush();
					}
					out.write("}".getBytes());
					str = SCParse.inst().getOwner().getString(R.string.the_observing_data_was_successfully_exported_to);
					return str;
				}
			} catch (Exception e) {
				SCParseLog.w("SCParse/.....DATA","export: "+e.getMessage());
				str=SCParse.inst().getOwner().getString(R.string.export_unable_to_open_or_write_file)+uri.toString();
			}
		}
		return str;
		}
	}
	/**
	 * Looks the manager up through EquipmentArrayMgr.getArrayMgrForUser rather than this
	 * instance's map.
	 */
	public Equipment findEquipment(String name){
		EquipmentArrayMgr equipmentMgr=EquipmentArrayMgr.getArrayMgrForUser(user);
		Equipment equipment=equipmentMgr.findWithIdentifierInLoadedobjects(name);
		return equipment;
	}
	/**
	 * Returns the latest of the stored backup time, the user's updatedAt and every manager's
	 * latest updatedAt, in milliseconds; for 1000, 1500 and 1200 it returns 1500, and with none of
	 * them it returns 0.
	 */
	public long getDataLastSynchronized(){
		long latestUpdatedAt=0;
		latestUpdatedAt=PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity()).getLong(DATA_MOST_RECENT_SUCCESSFUL_BACKUP_TIME_KEY, 0);
		if(user!=null && user.getUpdatedAt()!=null && user.getUpdatedAt().getTime()>latestUpdatedAt){
			latestUpdatedAt=user.getUpdatedAt().getTime();
		}
		for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
			long updatedAtMgr=mgr.getLatestUpdatedAt();
			if(updatedAtMgr>latestUpdatedAt){
				latestUpdatedAt=updatedAtMgr;
			}
		}
		return latestUpdatedAt;
	}
	/**
	 * The key is built from the current user's UserData, not from this instance's user; an absent
	 * value reads as 0.
	 */
	public long getDataLastUpdatedAt(String className){
		return PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity()).getLong(UserData.currentUserData().getDataLastUpdatedAtPrefsKey(className), 0);
	}

	/**
	 * Returns an empty string when there is no owner context or the class matches none of the
	 * listed types.
	 */
	public String getDisplayNameForClass(Class<? extends SCParseObject> clazz) {
		String name="";
		Context context=SCParse.inst().getOwner();
		if(context!=null){
			if(clazz==Equipment.class) name=context.getString(R.string.settings_opt_equipment);
			else if(clazz==FOVIndicator.class) name=context.getString(R.string.storage_equipment_connection_presets);
			else if(clazz==SavedSettings.class) name=context.getString(R.string.setsaved_title);
			else if(clazz==EquipmentSettings.class) name=context.getString(R.string.skysafari_scopePresets);
			else if(clazz==ObservingList.class) name=context.getString(R.string.skysafari_observingLists);
			else if(clazz==ObservingSite.class) name=context.getString(R.string.skysafari_sites);
			else if(clazz==ObservingSession.class) name=context.getString(R.string.skysafari_sessions);
			else if(clazz==ImagingSchedule.class) name=context.getString(R.string.imaging_schedules);
			else if(clazz==SkyObjectImage.class) name=context.getString(R.string.skysafari_images);
			else if(clazz==SkyObjectObservation.class) name=context.getString(R.string.skysafari_observations);
			else if(clazz==UserClientInfo.class) name=context.getString(R.string.skysafari_userclientinfo);
		}
		return name;
	}
	/**
	 * Needs the Equipment manager, which is registered only in full-scope builds.
	 */
	public ArrayList<Equipment> getEquipment(){
		ArrayList<Equipment> equipment=getEquipmentArrayMgr().getLoadedObjects();
		return equipment;
	}
	public EquipmentArrayMgr getEquipmentArrayMgr(){
		return (EquipmentArrayMgr) getObjectMgr(Equipment.class);
	}
	/**
	 * Needs the equipment-settings manager, which lite builds do not register.
	 */
	public ArrayList<EquipmentSettings> getEquipmentSettings(){
		ArrayList<EquipmentSettings> equipment=getEquipmentSettingsArrayMgr().getLoadedObjects();
		return equipment;
	}
	public EquipmentSettingsArrayMgr getEquipmentSettingsArrayMgr(){
		return (EquipmentSettingsArrayMgr) getObjectMgr(EquipmentSettings.class);
	}
	
	public FOVIndicatorArrayMgr getFOVIndicatorArrayMgr(){
		return (FOVIndicatorArrayMgr) getObjectMgr(FOVIndicator.class);
	}
	
	/**
	 * The only list getter that checks for a missing manager; it returns null when the FOV
	 * indicator manager is not registered.
	 */
	public ArrayList<FOVIndicator> getFOVIndicators(){
		FOVIndicatorArrayMgr mgr=getFOVIndicatorArrayMgr();
		if(mgr!=null){
			return mgr.getLoadedObjects();
		}
		return null;
	}
	public ImagingScheduleArrayMgr getImagingScheduleArrayMgr(){
		return (ImagingScheduleArrayMgr) getObjectMgr(ImagingSchedule.class);
	}
	/**
	 * Needs the imaging-schedule manager, which is registered only when camera control is enabled.
	 */
	public ArrayList<ImagingSchedule> getImagingSchedules(){
		return getImagingScheduleArrayMgr().getLoadedObjects();
	}
	/**
	 * Converts the class to its Parse class name; returns null for unregistered classes.
	 */
	public SCParseObjectArrayMgr getObjectMgr(Class<? extends SCParseObject> clazz){
		String cname=SCParseObject.getParseClassNameFromClass(clazz);
		return objectMgrMap.get(cname);
	}
	public SCParseObjectArrayMgr getObjectMgr(String className){
		return objectMgrMap.get(className);
	}
	
	public ObservingListArrayMgr getObservingListArrayMgr(){
		return (ObservingListArrayMgr) getObjectMgr(ObservingList.class);
	}
	
	/**
	 * The observing-list, session and observation managers are registered only in full-scope
	 * builds, so these getters need such a build.
	 */
	public ArrayList<ObservingList> getObservingLists(){
		return getObservingListArrayMgr().getLoadedObjects();
	}
		
	public ObservingSessionArrayMgr getObservingSessionArrayMgr(){
		return (ObservingSessionArrayMgr) getObjectMgr(ObservingSession.class);
	}
	public ArrayList<ObservingSession> getObservingSessions(){
		return getObservingSessionArrayMgr().getLoadedObjects();
	}
	public ObservingSiteArrayMgr getObservingSiteArrayMgr(){
		return (ObservingSiteArrayMgr) getObjectMgr(ObservingSite.class);
	}
	public ArrayList<ObservingSite> getObservingSites(){
		return getObservingSiteArrayMgr().getLoadedObjects();
	}
	public ArrayList<SavedSettings> getSavedSettings(){
		return getSavedSettingsArrayMgr().getLoadedObjects();
	}
	public SavedSettingsArrayMgr getSavedSettingsArrayMgr(){
		return (SavedSettingsArrayMgr) getObjectMgr(SavedSettings.class);
	}
	public SkyObjectImageArrayMgr getSkyObjectImageArrayMgr(){
		return (SkyObjectImageArrayMgr) getObjectMgr(SkyObjectImage.class);
	}
	/**
	 * Needs the image manager, which is registered only with image import or camera control.
	 */
	public ArrayList<SkyObjectImage> getSkyObjectImages(){
		return getSkyObjectImageArrayMgr().getLoadedObjects();
	}
	public SkyObjectObservationArrayMgr getSkyObjectObservationArrayMgr(){
		return (SkyObjectObservationArrayMgr) getObjectMgr(SkyObjectObservation.class);
	}
	public ArrayList<SkyObjectObservation> getSkyObjectObservations(){
		return getSkyObjectObservationArrayMgr().getLoadedObjects();
	}
	/**
	 * Reports 1 if any manager has local objects and 0 otherwise, checking managers one at a time.
	 */
	public void hasAnyData(final CountCallback callback){
		hasAnyDataIndexed(0, objectArrayMgrs, callback);
	}
	private void hasAnyDataIndexed(final int idx,final ArrayList<SCParseObjectArrayMgr> mgrs, final CountCallback callback){
		if(idx<0 || idx>=mgrs.size()){
			callback.done(0, null);
			return;
		}
		SCParseObjectArrayMgr mgr=mgrs.get(idx);
		// Stops at the first manager with a positive count and passes its error along; a zero
		// count moves to the next index even when an error occurred.
		mgr.countLocalSCObjects(new CountCallback(){
			@Override
			public void done(int number, ParseException e) {
				if(number>0){
					callback.done(1,e);
				}
				else{
					hasAnyDataIndexed(idx+1, mgrs, callback);
				}
			}		
		});
	}
	public boolean hasNoData(){
		return noData;
	}
	/**
	 * Stops at the first manager reporting non-trivial data; an empty list gives false.
	 */
	public boolean hasNonTrivialData(){
		for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
			if(mgr.hasNonTrivialData()) return true;
		}
		return false;
	}
	/**
	 * Same routing as addObject, but the object goes in at the given index.
	 */
	public void insertObject(SCParseObject object,int index,final SaveCallback callback){
		if(object!=null){
			SCParseObjectArrayMgr mgr=getObjectMgr(object.getClass());
			if(mgr!=null){
				mgr.insertLoadedObject(object,index,callback);
				return;
			}
		}
		if(callback!=null) callback.done(null);
	}
	public boolean isLoaded(){
		return loaded;
	}
	public boolean isLoading(){
		return loading;
	}
	public boolean isLoadingCancelling(){
		return loadingCancelling;
	}
	// returns false if already loading or cancelling
	public boolean loadAndSyncWithServer(final boolean fullRefresh,final CountCallback countCallbackFinal){

		// While busy, a full-refresh request is only remembered in pendingFullSync, and the caller
		// immediately gets 0.
		if(isLoading()){
			SCParseLog.i("SCParse/DATA SYNC","Not syncing with server or loading "+user.toLogName()+" because user is currently synchronizing or loading");
			if(fullRefresh){
				pendingFullSync=true;
			}
			if(countCallbackFinal!=null) countCallbackFinal.done(0,null);
			return false;
		}
		// A full refresh zeroes every class's stored update time and clears each in-memory
		// lastUpdatedAt, so the sync treats every class as never synced. Without an activity the
		// reset waits, and pendingFullSync stays set.
		if((fullRefresh || pendingFullSync) && SCParse.inst().getActivity()!=null){
			SharedPreferences.Editor prefs=PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity()).edit();
			for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
				prefs.putLong(getDataLastUpdatedAtPrefsKey(mgr.getParseClassName()), 0);
				mgr.lastUpdatedAt=null;
			}
			prefs.commit();
			pendingFullSync=false;
		}
		// Checked after the reset, so a pending full refresh is consumed even when this call
		// refuses to start.
		if(isLoadingCancelling()){
			SCParseLog.i("SCParse/DATA SYNC","Not syncing with server or loading "+user.toLogName()+" because current process is cancelling");
			if(countCallbackFinal!=null) countCallbackFinal.done(0,null);
			return false;
		}

		loadLocalDataIfItExists(new CountCallback(){
			@Override
			public void done(int numberLoaded, ParseException e) {
				// The local load has finished by now, with or without data, and loading stays true
				// through the whole server sync.
				loading=true;
				if(!isLoaded()){
					SCParseLog.i("SCParse/DATA SYNC","syncWithServer "+user.toLogName()+": DOWNLOADING OR CREATING ALL DATA");
				}
				else{
					SCParseLog.i("SCParse/DATA SYNC","syncWithServer "+user.toLogName()+": SYNC WITH SERVER ONLY");
				}
				final double startTime=Utility.currentTimeInSeconds();

				callAllDataListenersWithKey(DATA_FETCH_STARTED);

				syncWithServer(fullRefresh,new SaveCallback(){
					@Override
					public void done(ParseException e) {
						// Reads and clears the shared cancelled flag so the next sync starts
						// clear.
						boolean syncCancelled=SCParseObjectArrayMgr.clearDataSyncCancelled();
						String str=String.format("%1$,.2f seconds elapsed",Utility.currentTimeInSeconds()-startTime);
						// If the current user changed during the sync, the sync restarts with a
						// full refresh on the current user's data and forwards its result. A false
						// return means that inner call already reported 0 through the forwarding
						// callback.
						if(UserData.this.user!=SCParseUser.currentUser()){
							SCParseLog.i("SCParse/DATA SYNC","NOT CURRENT "+user.toLogName()+" ("+SCParseUser.currentUser().toLogName()+"is current)"+str);
							loading=false;
							if(isLoadingCancelling()){
								loadingCancelling=false;
								callAllDataListenersWithKey(DATA_FETCH_CANCELLED);
							}
							if(UserData.currentUserData().loadAndSyncWithServer(true,new CountCallback(){
								@Override
								public void done(int number, ParseException e) {
									if(countCallbackFinal!=null){
										countCallbackFinal.done(number,e);
									} 
								}
								
							})){
								return;
							}
							callAllDataListenersWithKey(DATA_FETCH_FINISHED);
						}
						else{
							// A cancelled sync leaves loaded unchanged and ends with
							// DATA_FETCH_CANCELLED; countCallbackFinal is not called on this path.
							if(isLoadingCancelling()){
								SCParseLog.i("SCParse/DATA SYNC","CANCELLED for user "+user.toLogName()+" "+str);
								loadingCancelling=false;
								loading=false;
								callAllDataListenersWithKey(DATA_FETCH_CANCELLED);
							}
							else{
								SCParseLog.i("SCParse/DATA SYNC","COMPLETE for user "+user.toLogName()+" "+str);
								noData=false;
								boolean preLoaded=loaded;
								loaded=true;
								loading=false;
								// DATA_LOAD_FINISHED goes out only when this sync was the first
								// thing to mark the data loaded.
								if(!preLoaded){
									callAllDataListenersWithKey(DATA_LOAD_FINISHED);
								}
								// A full refresh requested during this sync starts now; if it
								// cannot start, its callback has already received 0 and listeners
								// just get DATA_FETCH_FINISHED.
								if(pendingFullSync){
									if(!UserData.currentUserData().loadAndSyncWithServer(true,countCallbackFinal)){
										callAllDataListenersWithKey(DATA_FETCH_FINISHED);
									}
								}
								else{
									// The sync time is stamped only when the sync was not
									// cancelled and server sync is allowed; the backup time is
									// also stored only when the sync returned no error.
									if(!syncCancelled && !SCParse.inst().dontSyncDataWithServer()){
										// the user's data is now up to date, so
										// the synchronized time is set to now
										user.synchronizeTimeSetToNow();
										synchronizedSuccessfully=true;
										if(e==null && SCParse.inst().getActivity()!=null){
											SharedPreferences.Editor prefs=PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity()).edit();
											Date date=new Date();
											prefs.putLong(DATA_MOST_RECENT_SUCCESSFUL_BACKUP_TIME_KEY,date.getTime());
											prefs.apply();
										}
									}
									user.synchronizeWithServerOnStartup();
									callAllDataListenersWithKey(DATA_FETCH_FINISHED);
									if(countCallbackFinal!=null){
										// Reports 1 on completion; the sync error is not passed to
										// this callback.
										countCallbackFinal.done(1,null);
									}
								} 
							}
						}
					}

				});
			}
		});

		// True only means the chain started; results arrive later through the callback and
		// listener events.
		return true;
	}

	/**
	 * Loads local data once per instance. The callback gets 1 after a successful load or when
	 * already loaded or known empty, and 0 when no local data exists or a load is already running.
	 */
	public void loadLocalDataIfItExists(final CountCallback countCallback){
        try {
            Log.wtf("UserData", "=====================================================");
            Log.wtf("UserData", "=== LOAD LOCAL DATA IF IT EXISTS CALLED ===");
            Log.wtf("UserData", "=====================================================");
            Log.i("UserData", "isLoaded: " + isLoaded());
            Log.i("UserData", "hasNoData: " + hasNoData());
            Log.i("UserData", "isLoading: " + isLoading());
        } catch(Exception ex){

        }

		if(!isLoaded() && !hasNoData()){
			if(!isLoading()){
				callAllDataListenersWithKey(DATA_LOAD_STARTED);
				// Set before the asynchronous check so that an overlapping call takes the
				// already-loading branch.
				loading=true;
				hasAnyData(new CountCallback(){
					@Override
					public void done(int number, ParseException e) {
						// If the current user changed while counting, the request is handed to the
						// new current user, or answered with 0 when there is none.
						if(UserData.this.user!=SCParseUser.currentUser()){
							loading=false;
							if(SCParseUser.currentUser()!=null) SCParseUser.currentUser().loadLocalData(countCallback);
							else if(countCallback!=null) countCallback.done(0,null);
							return;
						}
						if(number>0){
							load(new CountCallback(){
								@Override
								public void done(int numberLoaded,ParseException e) {
									noData=false;
									loading=false;
									// Local data alone does not count as synchronized, so the
									// user's sync time is reset.
									user.synchronizeTimeReset();
									if(UserData.this.user!=SCParseUser.currentUser()){
										if(SCParseUser.currentUser()!=null) SCParseUser.currentUser().loadLocalData(countCallback);
										else if(countCallback!=null) countCallback.done(0,null);
										return;
									}
									if(SCParse.inst().getActivity()!=null){
										final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity());
										for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
											// A stored 0 leaves lastUpdatedAt null, so the next
											// change check sends an empty string for that class.
											long timeLong=prefs.getLong(getDataLastUpdatedAtPrefsKey(mgr.getParseClassName()), 0);
											if(timeLong>0){
												mgr.lastUpdatedAt=new Date(timeLong);
											}
										}
									}
									callAllDataListenersWithKey(DATA_LOAD_FINISHED);
									if(countCallback!=null) countCallback.done(1, null);
								}
							});
						}
						else{
							SCParseLog.i("SCParse/DATA LOAD","no local data for "+user.toLogName());
							// Setting noData makes later calls skip straight to reporting 1
							// without touching storage.
							noData=true;
							loading=false;
							user.synchronizeTimeReset();
							callAllDataListenersWithKey(DATA_LOAD_FINISHED);
							if(countCallback!=null) countCallback.done(0,null);
						}
					}

				});
			}
			else{
                try {
                    Log.i("UserData", "Already loading, returning 0");
                } catch(Exception ex){

                }
				if(countCallback!=null) countCallback.done(0,null);
			}
			return;
		}
		else{
            try {
                Log.i("UserData", "Skipping load - already loaded or has no data");
            } catch(Exception ex){

            }
		}
		if(countCallback!=null) countCallback.done(1,null);
	}
	/**
	 * Loads every manager once; after that, calls report 1 without reloading.
	 */
	private void load(final CountCallback countCallback){
        try {
            Log.wtf("UserData", "=====================================================");
            Log.wtf("UserData", "=== LOADING USER DATA ===");
            Log.wtf("UserData", "=====================================================");
            Log.i("UserData", "User: " + (user != null ? user.getUsername() : "NULL"));
            Log.i("UserData", "Array managers to load: " + objectArrayMgrs.size());
            for(SCParseObjectArrayMgr mgr : objectArrayMgrs){
                Log.i("UserData", "  - " + mgr.getParseClassName());
            }
        } catch(Exception ex){

        }

		if(!isLoaded()){
			SCParseLog.i("SCParse/DATA LOAD","load: "+user.toLogName());
			final double startTime=Utility.currentTimeInSeconds();
			loadIndexed(0,objectArrayMgrs,new CountCallback(){
				@Override
				public void done(int numberLoaded, ParseException e) {
					String str=String.format("%1$,.2f seconds elapsed",Utility.currentTimeInSeconds()-startTime);
					SCParseLog.i("SCParse/DATA LOAD",str);
                    try {
                        Log.i("UserData", "=== LOAD COMPLETE ===");
                        Log.i("UserData", "Total loaded: " + numberLoaded);
                        Log.i("UserData", "Error: " + (e != null ? e.getMessage() : "none"));
                    } catch(Exception ex){

                    }

					// loadIndexed always finishes with 1 and no error, so the count and error
					// passed on here are those values.
					loaded=true;
					noData=false;
					countCallback.done(numberLoaded,e);
				}

			});
		}
		else{
                try {
                    Log.i("UserData", "Already loaded, skipping");
                } catch(Exception ex){

                }
			countCallback.done(1, null);
		}
	}

    /**
     * Returns false and reports a ParseException with code 101 when there is no current user;
     * otherwise it starts loadAndSyncWithServer and returns true whether or not that call started.
     */
    public static boolean loadCurrentUserData(boolean forceRefresh,CountCallback countCallback){
        // return false if did not find a current user
        if(SCParseUser.currentUser()==null){
            if(countCallback!=null){
                countCallback.done(0,new ParseException(101,"No Current User"));
            }
            return false;
        }
        else{
            UserData.currentUserData().loadAndSyncWithServer(forceRefresh,countCallback);
            return true;
        }
    }
	/**
	 * Loads managers strictly in list order, one after another; each load's error is ignored, and
	 * the returned objects must be non-null because their size is logged.
	 */
	private void loadIndexed(final int idx,final ArrayList<SCParseObjectArrayMgr> mgr,final CountCallback countCallback){
		if(idx<0 || idx>=mgr.size()){
			countCallback.done(1, null);
			return;
		}
		final SCParseObjectArrayMgr om=mgr.get(idx);
		om.load(new FindCallback<SCParseObject>(){
			@Override
			public void done(List<SCParseObject> objects, ParseException e) {
				// Installing and then refreshing makes the loaded list current before the next
				// manager starts.
				om.installLoadedObjects(objects);
				om.refreshLoadedObjects();
				SCParseLog.i("SCParse/DATA LOAD",objects.size()+" "+om.getParseClassName());
				
				loadIndexed(idx+1,mgr,countCallback);
			}

		});
	}
	/**
	 * True when this instance no longer belongs to the current user or the user must
	 * reauthenticate; the sync steps then stop early.
	 */
	private boolean userNeedsRefresh(){
		return user!=SCParseUser.currentUser() || user.mustReauthenticate();
	}
	/**
	 * The first element's class name picks the manager, which must be registered.
	 */
	public void persistObjects(ArrayList<? extends SCParseObject> objects,final SaveCallback callback){
		if(objects==null || objects.size()==0){
			if(callback!=null) callback.done(null);
		}
		else{
			SCParseObjectArrayMgr mgr=getObjectMgr(objects.get(0).getClassName());
			mgr.pinAndSaveAll(objects,callback);
		}
	}
	/**
	 * Does nothing if the key or listener is unknown.
	 */
	public void removeFetchedDataListenerForKey(UserDataListener listener,String key){
		ArrayList<UserDataListener> listeners=dataListeners.get(key);
		if(listeners!=null){
			if(listeners.contains(listener)) listeners.remove(listener);
		}
	}
	public void removeFetchedDataListenerForKeys(UserDataListener listener,ArrayList<String> keys){
		if(keys!=null){
			for(String key:keys){
				removeFetchedDataListenerForKey(listener, key);
			}
		}
	}
	
	/**
	 * A null object or an unregistered class still completes the callback with no error.
	 */
	public void removeObject(SCParseObject object,final DeleteCallback callback){
		if(object==null){
			if(callback!=null) callback.done(null);
			return;
		}
		else{
			SCParseObjectArrayMgr mgr=getObjectMgr(object.getClass());
			if(mgr!=null){
				mgr.removeLoadedObject(object,callback);
				return;
			}
			else{
				if(callback!=null) callback.done(null);
				return;
			}
		}		
	}
	/**
	 * Unlike addObjects, the manager is picked by the first element's runtime class.
	 */
	public void removeObjects(ArrayList<? extends SCParseObject> objects,final DeleteCallback callback){
		if(objects==null || objects.size()==0){
			if(callback!=null) callback.done(null);
		}
		else{
			SCParseObjectArrayMgr mgr=getObjectMgr(objects.get(0).getClass());
			if(mgr!=null){
				mgr.removeLoadedObjects(objects,callback);
			}
			else{
				if(callback!=null) callback.done(null);
				return;
			}
		}
	}
	/**
	 * Reports 1 to pull from the server and 0 not to pull. A forced refresh wins first, then
	 * anonymous users, opaque users already synced, and disabled sync each skip the pull; a null
	 * callback makes the method return without doing anything.
	 */
	private void shouldPullNewDataFromServer(final boolean forceRefreshFromServer,final CountCallback countCallback){
		if(countCallback==null) return;
		if(forceRefreshFromServer){
			countCallback.done(1,null);
			return;
		}
		else if(user.isAnonymous()){
			countCallback.done(0,null);
			return;
		}
		else if(user.isOpaque() && synchronizedSuccessfully){
			// an opaque user already synchronized in this session doesn't need the cloud function
			countCallback.done(0,null);
			return;
		}
		else if(SCParse.inst().dontSyncDataWithServer()){
			countCallback.done(0,null);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// className, updatedAt
		for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
			if(mgr.lastUpdatedAt!=null){
				String str=mgr.lastUpdatedAt.toString();
				params.put(mgr.getParseClassName(),str);
				Log.d("SCParse/DATA SYNC",mgr.getParseClassName()+": "+str);
			}
			else{
				params.put(mgr.getParseClassName(),"");
			}
		}
		ParseCloud.callFunctionInBackground("hasChangesSinceUpdatedAt", params, new FunctionCallback<Boolean>() {
			public void done(Boolean hasChanges, ParseException e) {
				// Pull only when the call succeeded and returned true; on error the answer is 0
				// with the error attached.
				boolean changes=(e==null && hasChanges!=null && hasChanges);
				countCallback.done((changes?1:0), e);
			}
		});
	}

	/**
	 * Whatever the pull decision, the forward pass over managers always runs with the pull flag,
	 * followed by the backward deletion pass.
	 */
	private void syncWithServer(final boolean fullRefreshFromServer,final SaveCallback callback){
		shouldPullNewDataFromServer(fullRefreshFromServer, new CountCallback(){
			@Override
			public void done(final int pullNewDataFromServer, final ParseException e) {

				if(fullRefreshFromServer){
					Log.v("SCParse/DATA SYNC","shouldPullNewDataFromServer: fullRefresh so pulling from server");
				}
				else if(e!=null && SCParse.inst().errorShouldStopSyncWithServer(e)){
					Log.v("SCParse/DATA SYNC","shouldPullNewDataFromServer: network error so NOT pulling from server");
				}
				else if(e!=null && pullNewDataFromServer>0){
					Log.v("SCParse/DATA SYNC","shouldPullNewDataFromServer: error with cloud function so pulling from server");
				}
				else if(pullNewDataFromServer>0){
					Log.v("SCParse/DATA SYNC","shouldPullNewDataFromServer: new data on server so pulling from server");
				}
				else{
					Log.v("SCParse/DATA SYNC","shouldPullNewDataFromServer: NO new data on server so NOT pulling from server");
				}

				final int idx=0;

				// Starting at index 0 keeps managers in registration order for upload and
				// download.
				syncWithServerIndexed(idx,objectArrayMgrs,fullRefreshFromServer,pullNewDataFromServer>0,new SaveCallback(){
					@Override
					public void done(ParseException e) {
						// nb that if e is not null, deletions will still proceed
						syncDeletionsIndexed(objectArrayMgrs.size()-1,objectArrayMgrs,new DeleteCallback(){
							@Override
							public void done(ParseException dummy) {
								// Only the forward pass's error reaches the caller; deletion
								// errors are dropped.
								callback.done(e);
							}
							
						});						
					}
					
				});
			}
			
		});
	}

	/**
	 * Processes one manager per step and recurses on completion. A cancel stops the walk at once,
	 * while disabled sync or a user change stops it only when the data is already loaded, so a
	 * first load still installs every manager's objects.
	 */
	private void syncWithServerIndexed(final int idx,final ArrayList<SCParseObjectArrayMgr> mgrs,final boolean fullRefresh,final boolean pullNewDataFromServer,final SaveCallback saveCallback){

		if(isLoadingCancelling()){
			saveCallback.done(null);
			return;
		}
		else if(SCParse.inst().dontSyncDataWithServer() || userNeedsRefresh()){
			if(isLoaded()){
				// if this UserData no longer belongs to the current user, the sync is cancelled
				if(userNeedsRefresh()){
					SCParseLog.i("SCParse/DATA SYNC","cancelling for "+(idx>=0 && idx<mgrs.size()?mgrs.get(idx).getParseClassName():"mgr out of range")+" because userNeedsRefresh(): "+user.toLogName());
				}
				saveCallback.done(null);
				return;
			}
		}
		
		if(idx<0 || idx>=mgrs.size()){
			saveCallback.done(null);
			return;
		}
		final SCParseObjectArrayMgr mgr=mgrs.get(idx);
		
		mgr.load(new FindCallback<SCParseObject>(){

			@Override
			public void done(final List<SCParseObject> objectsLoaded,	ParseException e) {
				// Copied before the sync call so it can be compared with the latestUpdatedAt the
				// sync reports.
				final Date mostRecentUpdatedAt=(mgr.lastUpdatedAt==null)?null:(Date)mgr.lastUpdatedAt.clone();
				mgr.syncObjectsToAndFromServer(objectsLoaded,fullRefresh,pullNewDataFromServer,new SCDataSyncCallback<SCParseObject>(){
					@Override
					public void done(List<SCParseObject>latestObjects,int objectsUpdated, int objectsAdded,Date latestUpdatedAt, Exception ex) {
						// The new time is stored only when it differs from the snapshot;
						// afterwards the in-memory lastUpdatedAt is cleared.
						if(SCParse.inst().getActivity()!=null && latestUpdatedAt!=null && (mostRecentUpdatedAt==null || !latestUpdatedAt.equals(mostRecentUpdatedAt))){
							SharedPreferences.Editor prefs=PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity()).edit();
							prefs.putLong(getDataLastUpdatedAtPrefsKey(mgr.getParseClassName()), latestUpdatedAt.getTime());
							mgr.lastUpdatedAt=null;
							prefs.commit();
						}
						int nloadedobjects=(objectsLoaded==null)?0:objectsLoaded.size();
						int nlatestobjects=(latestObjects==null)?0:latestObjects.size();
						// if anything is different from what was loaded, then install the new set
						if(objectsAdded>0 || objectsUpdated>0 || nloadedobjects!=nlatestobjects || !isLoaded()){ 
							SCParseLog.i("SCParse/DATA SYNC","updated "+objectsUpdated+", added "+objectsAdded+" total: "+mgr.getLoadedObjects().size()+" "+mgr.getParseClassName());
							mgr.installLoadedObjects(latestObjects);
						}
						mgr.refreshLoadedObjects();
						// Errors from the sync are ignored; the walk moves on in every case.
						syncWithServerIndexed(idx+1,mgrs,fullRefresh,pullNewDataFromServer,saveCallback);
					}
				});
			}
		});	
	}
	/**
	 * Runs from the given index down to 0; with three managers it visits indexes 2, 1 and 0, and
	 * -1 ends the walk. A cancel or user change stops it at once, and disabled sync stops it once
	 * the data is loaded.
	 */
	private void syncDeletionsIndexed(final int idx,final ArrayList<SCParseObjectArrayMgr> mgrs,final DeleteCallback deleteCallback){
		if(isLoadingCancelling() || userNeedsRefresh()){
			deleteCallback.done(null);
			return;
		}
		else if(SCParse.inst().dontSyncDataWithServer()){
			if(isLoaded()){
				deleteCallback.done(null);
				return;
			}
		}
		// deletions are synced from the last manager to the first
		if(idx<0 || idx>=mgrs.size()){
			deleteCallback.done(null);
			return;
		}
		final SCParseObjectArrayMgr mgr=mgrs.get(idx);
		mgr.syncDeletionsToServer(new DeleteCallback(){
			@Override
			public void done(ParseException e) {
				// Each manager's deletion error is ignored, and the walk continues with the
				// previous index.
				syncDeletionsIndexed(idx-1,mgrs,deleteCallback);
			}
		});
	}

	/**
	 * Refuses while a load or sync is running and returns false; otherwise it unloads every
	 * manager and returns true.
	 */
	public boolean unload(){
		if(!isLoading()){
			for(SCParseObjectArrayMgr mgr:objectArrayMgrs){
				mgr.unload();
			}
			return true;
		}
		else{
			return false;
		}
	}
}
