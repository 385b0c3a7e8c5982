package com.norvelin.skysafari.scparse;

import android.util.Log;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the in-memory list of one SCParseObject subclass for the current user and moves it between
 * that list, a local datastore pin named after the class, and the server. Nearly every operation
 * is asynchronous and reports through a callback.
 */
public abstract class SCParseObjectArrayMgr<T extends SCParseObject> implements SCParseObjectLogging {

	protected ArrayList<T> loadedObjects = null;
	
	/**
	 * Paging stops once 50 pages of 500 are merged, so one paged query returns at most 25,000
	 * objects.
	 */
	public static int MAX_OBJECTS_PER_PAGE = 500;
	public static int MAX_PAGES = 50; // don't fetch unlimited pages
	
	/** This holds the latest updatedAt that we've seen. */
	public Date lastUpdatedAt;
	
	private SCParseUser user = null;
	
	// shared by all array managers
	static boolean dataSyncCancelled = false;
	/**
	 * Belongs to this manager, unlike dataSyncCancelled, which is static and shared by every
	 * manager.
	 */
	private boolean dataSyncing = false;

	public SCParseObjectArrayMgr() {
		loadedObjects = new ArrayList<T>();
	}
	
	/**
	 * The manager of objClass in the user's data; a null user selects the current user. Null when
	 * there is no such user (Parse is off) or the build has no manager for the class.
	 */
	protected static SCParseObjectArrayMgr getArrayMgrForUserForClass(SCParseUser user, Class<? extends SCParseObject> objClass) {
		if (user == null)
			user = SCParseUser.currentUser();
		if (user == null)
			return null;
		return user.getUserData().getObjectMgr(objClass);
	}
	
	protected SCParseUser getUser() {
		return user;
	}
	protected UserData getUserData() {
		return user != null ? user.getUserData() : null;
	}
	
	public void setUser(SCParseUser user) {
		this.user = user;
	}

	/** Specify the subclass for which we are managing arrays. */
	public abstract Class<? extends SCParseObject> getSCParseObjectClass();
	
	/** Derive the class name from the function that gives us the subclass. */
	public String getParseClassName() {
		return SCParseObject.getParseClassNameFromClass(getSCParseObjectClass());
	}
	
	public String getPinName() {
		return getParseClassName();
	}

	public String toLogName() {
		return getParseClassName() + "ArrayMgr";
	}
	
	public void handleFailure(String strFunction, ParseException ex) {
		SCParse.inst().errorHandleFailure("SCParse/DATA SYNC", toLogName() + ": " + strFunction, ex);
	}
	
	public void handleSuccessOrFailure(String strFunction, ParseException ex) {
		SCParse.inst().errorHandleSuccessOrFailure("SCParse/DATA SYNC", toLogName() + ": " + strFunction, ex);
	}

	public ArrayList<T> getLoadedObjects() {
		return loadedObjects;
	}	

	public boolean hasNonTrivialData() {
		// typically manage minimum number of arrays
		return loadedObjects.size() > 0;
	}
	
	/**
	 * Returns null rather than an empty list when no loaded object references obj.
	 */
	public ArrayList<T> getReferencingObjectsInLoadedObjects(SCParseObject obj) {
		ArrayList<T> arrayResults = null;
		Iterator<T> it = loadedObjects.iterator();
		while(it.hasNext()) {
			SCParseObject objSearch = it.next();
			if (objSearch.referencesObj(obj)) {
				if (arrayResults == null)
					arrayResults = new ArrayList<T>();
				arrayResults.add((T) objSearch);
			}
		}
		return arrayResults;
	}
	
	public int countReferenceToObjectInLoadedObjects(SCParseObject obj) {
		int nCount = 0;
		Iterator<T> it = loadedObjects.iterator();
		while(it.hasNext()) {
			SCParseObject objSearch = it.next();
			if (objSearch.referencesObj(obj))
				nCount++;
		}
		return nCount;
	}
	
	public T findWithIdentifierInLoadedobjects(String identifier) {
		for(T scObj : getLoadedObjects()) {
			if (scObj.matchesId(identifier))
				return scObj;
		}
		return null;
	}
	
	public T findWithNameInLoadedobjects(String name) {
		if (name == null)
			return null;
		
		for(T scObj : getLoadedObjects()) {
			if (scObj.getName() != null && scObj.getName().equals(name))
				return scObj;
		}
		return null;
	}
	
	/**
	 * Milliseconds since the epoch; 0 when the list is empty or no object has an updatedAt.
	 */
	public long getLatestUpdatedAt() {
		long nLatestUpdatedAt = 0;
		Iterator<T> it = loadedObjects.iterator();
		while(it.hasNext()) {
			T scObj = it.next();
			if (scObj.getUpdatedAt() != null && scObj.getUpdatedAt().getTime() > nLatestUpdatedAt)
				nLatestUpdatedAt = scObj.getUpdatedAt().getTime();
		}
		
		return nLatestUpdatedAt;
	}
	
	public void clearSkyObjectValidations() {
		Iterator<T> it = loadedObjects.iterator();
		while(it.hasNext()) {
			T scObj = it.next();
			scObj.clearSkyObjectValidation();
		}
	}

	public void refreshLoadedObjects() {
		
	}
	
	public boolean getDataSyncing() {
		return dataSyncing;
	}
	
	public int countDirtyObjects() {
		int numDirtyObjects = 0;
		Iterator<T> it = loadedObjects.iterator();
		
		while (it.hasNext()) {
			T obj = it.next();
			
			// check if object marked as local only or dirty
			if (obj.isLocalOnly() || obj.isDirty())
				numDirtyObjects++;
		}
		return numDirtyObjects;
	}

	public boolean getDataSyncCancelled() {
		return dataSyncCancelled;
	}
	
	/**
	 * Returns the previous value and resets it in one call. The reset re-enables auto-sync for
	 * every manager.
	 */
	public static boolean clearDataSyncCancelled() {
		boolean dataSyncCancelledReturn = dataSyncCancelled;
		dataSyncCancelled = false;
		return dataSyncCancelledReturn;
	}
	
	protected boolean removeFromLoadedObjectsArray(T object) {
		return loadedObjects.remove(object);
	}
	
	protected void addToLoadedObjectsArray(T object) {
		loadedObjects.add(object);
	}
	
	public void addLoadedObject(T object, final SaveCallback saveCallback) {
		// The object is appended before hasSortField runs, because hasSortField inspects the first
		// loaded object; on an empty list the new object itself decides.
		addToLoadedObjectsArray(object);
		
		// if subclass has a sort order field, then set it to be the new max
		if (hasSortField()) {
			// Its index after the append, so the third object added gets sort order 2.
			object.setSortOrder(loadedObjects.size() - 1);
		}
		
		// if subclass has a user field, then set it to be the current user
		if (hasUserField()) {
			object.setUser(user);
		}
	
		object.persistForUserData(saveCallback);
	}

	/**
	 * A negative index or one at or past the end appends through addLoadedObject instead.
	 */
	public void insertLoadedObject(T object, int nIndex, final SaveCallback saveCallback) {
		// check to see if we need to insert the object or can simply add it
		if (nIndex >= 0 && nIndex < loadedObjects.size()) {
			loadedObjects.add(nIndex, object);
		
			// if subclass has a user field, then set it to be the current user
			if (hasUserField()) {
				object.setUser(user);
			}
		
			// fix up sort order for all objects if necessary
			if (hasSortField()) {
				// When reconciling changed other objects' order, the whole list is pinned and
				// saved again once the inserted object has persisted.
				final boolean wasReordered = SortedObjectArray.reconcileObjectOrderInArray(loadedObjects);
		
				object.persistForUserData(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (wasReordered) {
							pinAndSaveAll(loadedObjects, null);
						}
						saveCallback.done(e);
					}
				});
			}
			// no need to fix sort orders of rows when no sort field present
			else {
				object.persistForUserData(saveCallback);
			}
		}
		// if no need to insert, just add at the end
		else {
			addLoadedObject(object, saveCallback);
		}
	}
	
	public void addLoadedObjects(final ArrayList<T> objects, final SaveCallback saveCallback) {
		
		// for each object, prepare it but don't save or pin to local data store
		for(T scObject : objects) {
			addToLoadedObjectsArray(scObject);
			// Only prepares auxiliary data here. The objects are pinned and saved below, and their
			// auxiliary objects are persisted after that.
			scObject.prepareAuxToPersistForUserData(null);
		}
		
		// pin and save objects
		this.pinAndSaveAll(objects, new SaveCallback() {
			// The completion always receives null, whatever pinAndSaveAll reported.
			@Override
			public void done(ParseException ex) {
		
			// then for each object save any auxiliary objects
			for(SCParseObject scObject : objects) {
				scObject.persistAuxForUserData(null);
			}
			
			// finally call the completion callback if there is one
			if (saveCallback != null)
				saveCallback.done(null);
			}
		});
	}

	public boolean reconcileObjectOrder() {
		boolean reconciled = SortedObjectArray.reconcileObjectOrderInArray(loadedObjects);
		if (reconciled) {
			pinAndSaveAll(loadedObjects, null);
		}
		return reconciled;
	}
	
	public boolean moveObjectInArray(int indexFrom, int indexTo, ArrayList<T> list) {
		boolean moved = SortedObjectArray.moveObjectInArray(indexFrom, indexTo, list);
		if (moved) {
			pinAndSaveAll(list, null);
		}
		return moved;
	}
	
	public boolean moveLoadedObject(int indexFrom, int indexTo) {
		return moveObjectInArray(indexFrom, indexTo, loadedObjects);
	}

	public void removeLoadedObject(final T object, final DeleteCallback deleteCallback) {
		removeLoadedObjectForce(object, deleteCallback);
	}
	
	/**
	 * A non-empty errorMessage blocks the removal. The callback then gets a ParseException with
	 * code -1 and text "prefix: message", and nothing is deleted.
	 */
	protected void removeLoadedObjectWarnOrForce(T object, String errorPrefix, String errorMessage, final DeleteCallback deleteCallback) {
		if (errorMessage != null && errorMessage.length() > 0) {
			if (deleteCallback != null) {
				ParseException ex = new ParseException(-1, errorPrefix + ": " + errorMessage);
				deleteCallback.done(ex);
			}
		}
		else {
			removeLoadedObjectForce(object, deleteCallback);
		}
	}
	
	protected void removeLoadedObjectForce(final T obj, final DeleteCallback deleteCallback) {
		obj.deleteFromUserData(new DeleteCallback() {
			@Override
			public void done(ParseException e) {
				// The object stays in the list when deletion fails.
				if (e == null) {
					removeFromLoadedObjectsArray(obj);
				
					// reorganize rows if necessary
					reconcileObjectOrder();
				}
				if (deleteCallback != null)
					deleteCallback.done(e);
			}
		});
	}
	
	public void removeLoadedObjects(final ArrayList<T> objects, final DeleteCallback deleteCallback) {
		
		if (objects == null) {
			if (deleteCallback != null)
				deleteCallback.done(null);
			return;
		}

		// Auxiliary deletions are started without waiting for them to finish.
		for(T scObject : objects) {
			scObject.deleteAuxFromUserData(null);
		}
		
		this.deleteAllSC(objects, new DeleteCallback() {
			@Override
			public void done(ParseException e) {
		
			// objects are removed from the array only once the deletion has completed
			for(SCParseObject scObject : objects) {
				// This runs whatever deleteAllSC reported, so objects leave the list even when e
				// is set.
				removeFromLoadedObjectsArray((T) scObject);
			}
			
			// reorganize rows if necessary
			reconcileObjectOrder();
			
			// finally call the completion callback if there is one
			if (deleteCallback != null)
				deleteCallback.done(e);
			}
		});
	}

	public void deleteAllSC(ArrayList<T> arraySCObjects, final DeleteCallback deleteCallback) {
		
		// With server sync off, the objects are neither prepared nor unpinned.
		if (SCParse.inst().dontSyncDataWithServer()) {
			if (deleteCallback != null)
				deleteCallback.done(null);
			return;
		}

		// Deletion is sent as a save of prepared objects. The local pin is dropped only after that
		// save succeeds.
		for(T scObj : arraySCObjects) {
			scObj.prepareForDeletion();
		}
		
		// A copy, so the caller's list can change while the save is pending.
		final ArrayList<T> objectsCopy = (ArrayList<T>) arraySCObjects.clone();
		
        SCParseObject.saveAllInBackground(objectsCopy, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				handleSuccessOrFailure("deleteAllSC : saveAllInBackground", e);
				
				if (e == null) {
					
					// once we have successfully saved, then unpin and delete
					SCParseObject.unpinAllInBackground(objectsCopy, new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							// Unpin errors are only logged; the caller still gets null.
							handleFailure("deleteAllSC : unpinAllInBackground", e);
							
							if (deleteCallback != null)
								deleteCallback.done(null);
						}
					});
				}
				else {
					int nParseErrorCode = e.getCode();
					
					// Any other code ends here with the error. The listed codes, and errors that
					// represent several failures, fall back to one object at a time.
					if (nParseErrorCode != 101 && nParseErrorCode != 141 &&
						nParseErrorCode != 142 && !SCParse.inst().errorRepresentsMultiple(e)) {
						if (deleteCallback != null)
							deleteCallback.done(e);
						return;
					}
					
					// for these errors, fall back to deleting the objects one at a time
					deleteIndexedSC(0, objectsCopy, deleteCallback);
				}
            }
		});
	}
	
	/**
	 * Chains through the callbacks so only one object is in flight at a time. Per-object errors
	 * are ignored, and it completes with null, early if server sync gets turned off.
	 */
	private void deleteIndexedSC(final int nIndex, final List<T> objectsCopy, final DeleteCallback deleteCallback) {

		if (nIndex >= objectsCopy.size() || nIndex < 0 || SCParse.inst().dontSyncDataWithServer()) {
			if (deleteCallback != null)
				deleteCallback.done(null);
			return;
		}
		
		objectsCopy.get(nIndex).unpinAndDelete(new DeleteCallback() {
			@Override
			public void done(ParseException e) {

				deleteIndexedSC(nIndex + 1, objectsCopy, deleteCallback);
			}
        });
	}
	
	public void saveAllSC(final ArrayList<T> arraySCObjects, final SaveCallback saveCallback) {
		// A null or empty list, or server sync switched off, completes immediately with null.
		if (arraySCObjects == null || arraySCObjects.size() == 0 || SCParse.inst().dontSyncDataWithServer()) {
			if (saveCallback != null)
				saveCallback.done(null);
			return;
		}

		// copy objects so the array we are passing in can be released or reorganized
		final ArrayList<T> objectsCopy = (ArrayList<T>) arraySCObjects.clone();

		SCParseObject.saveAllInBackground(objectsCopy, new SaveCallback() {
			@Override
			public void done(ParseException e) {
            	handleSuccessOrFailure("SaveAllSC: saveAllInBackground", e);
				
				if (e == null) {
					if (saveCallback != null)
						saveCallback.done(null);
					return;
				}
				
				// on these errors retry with individual saves
				if (e.getCode() == 101 || SCParse.inst().errorRepresentsMultiple(e)) {
					// Objects that are neither dirty nor local-only are left out of the retry.
					ArrayList<T> arrayObjectsToSave = new ArrayList<T>();
					
					// trying saving only objects that have changed or are new
					for(T scLoadedObject : objectsCopy) {
						if (scLoadedObject.isDirty() || scLoadedObject.isLocalOnly())
							arrayObjectsToSave.add(scLoadedObject);
					}
					
					saveIndexedSC(0, arrayObjectsToSave, saveCallback);
				}
				else {
					if (saveCallback != null)
						saveCallback.done(e);
				}
			}
		});
	}
	
	/**
	 * Saves one object at a time. It stops at the first error that errorShouldStopSyncWithServer
	 * flags and passes that error on. Other errors are dropped, and a full pass completes with
	 * null.
	 */
	public void saveIndexedSC(final int nIndex, final ArrayList<T> objectsCopy, final SaveCallback saveCallback) {

		if (nIndex >= objectsCopy.size() || nIndex < 0 || SCParse.inst().dontSyncDataWithServer()) {
			if (saveCallback != null)
				saveCallback.done(null);
			return;
		}
		
		objectsCopy.get(nIndex).pinAndSave(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (nIndex + 1 <= objectsCopy.size()) {
					if (!SCParse.inst().errorShouldStopSyncWithServer(e)) {
						saveIndexedSC(nIndex + 1, objectsCopy, saveCallback);
						return;
					}
				}
				
				// if an "error should stop" sync, then call save callback now
				if (saveCallback != null)
					saveCallback.done(e);
			}
		});
		
	}
	
	public void fetchAllSC(final ArrayList<T> arraySCObjects, final FindCallback<T> findCallback) {
		// With sync off, the caller's own list comes back unfetched.
		if (SCParse.inst().dontSyncDataWithServer()) {
			if (findCallback != null)
				findCallback.done(arraySCObjects, null);
			return;
		}
		
		// copy objects so the array we are passing in can be released or reorganized
		final ArrayList<T> objectsCopy = (ArrayList<T>) arraySCObjects.clone();

		SCParseObject.fetchAllInBackground(objectsCopy, new FindCallback<T>() {
			@Override
			public void done(List<T> arrayFetchedObject, final ParseException eAll) {
				
				// on these errors fetch the objects one at a time
				if (eAll != null && (eAll.getCode() == 101 || SCParse.inst().errorRepresentsMultiple(eAll))) {
					ArrayList<T> arrayObjectsToFetch = new ArrayList<T>();
					
					// The one-by-one result is reported with the original batch error eAll, not
					// the per-object error.
					fetchIndexedSC(0, objectsCopy, arrayObjectsToFetch, new FindCallback<T>() {
						@Override
						public void done(List<T> arrayPartialObject, ParseException e) {

							if (findCallback != null)
								findCallback.done(arrayPartialObject, eAll);
			            }
					});
				}
				else {
					handleFailure("fetchAllSC: fetchAllInBackground", eAll);
					
					if (findCallback != null)
						findCallback.done(arrayFetchedObject, eAll);
				}
            }
		});
	}
	
	/**
	 * Objects that fail to load from the local datastore are dropped, so the result can be shorter
	 * than objectsFrom.
	 */
	private void fetchFromLDSIndexedSC(final int nIndex, final List<T> objectsFrom, final ArrayList<T> objectsTo, final FindCallback<T> findCallback) {

		if (nIndex >= objectsFrom.size() || nIndex < 0) {
			if (findCallback != null)
				findCallback.done(objectsTo, null);
			return;
		}
		
		SCParseObject scObject =  (SCParseObject) objectsFrom.get(nIndex);
		scObject.fetchFromLocalDatastoreInBackground(new GetCallback<T>() {
			@Override
			public void done(T object, ParseException e)
			{
				handleFailure("fetchFromLDSIndexedSC : " + toLogName() + " fetchFromLocalDatastoreInBackground", e);
				
				if (object != null)
					objectsTo.add(object);
				
				fetchFromLDSIndexedSC(nIndex + 1, objectsFrom, objectsTo, findCallback);
			}
		});
	}
		
	/**
	 * On every path the result holds one entry per input, in input order. Any object that wasn't
	 * fetched, whether sync is off, the fetch returned nothing, or a stop error hit, is passed
	 * through as it was.
	 */
	private void fetchIndexedSC(final int nIndex, final ArrayList<T> objectsFrom, final ArrayList<T> objectsTo, final FindCallback<T> findCallback) {

		if (nIndex >= objectsFrom.size() || nIndex < 0) {
			if (findCallback != null)
				findCallback.done(objectsTo, null);
			return;
		}
		
		SCParseObject scObject =  (SCParseObject) objectsFrom.get(nIndex);

		if (SCParse.inst().dontSyncDataWithServer()) {
			objectsTo.add((T) scObject);
			fetchIndexedSC(nIndex + 1, objectsFrom, objectsTo, findCallback);
			return;
		}

		scObject.fetchInBackground(new GetCallback<T>() {
			@Override
			public void done(T object, ParseException e)
			{
				handleFailure("fetchIndexedSCParseObjects : " + toLogName() + " fetchInBackground", e);
				
				if (SCParse.inst().errorShouldStopSyncWithServer(e)) {
					// add remaining objects and call completion handlers
					for(int nRemaining = nIndex; nRemaining < objectsFrom.size(); nRemaining++) {
						objectsTo.add(objectsFrom.get(nRemaining));
					}
					if (findCallback != null)
						findCallback.done(objectsTo, e);
					return;
				}
				if (object != null)
					objectsTo.add(object);
				else
					objectsTo.add(objectsFrom.get(nIndex));
				
				fetchIndexedSC(nIndex + 1, objectsFrom, objectsTo, findCallback);
			}
		});
	}
		
	/** Fetches objects from the local data store if we are dealing with the entire collection at once **/
	public void fetchFromLDSAllSC(final List<T> objectsFrom, final FindCallback<T> findCallback) {
		fetchFromLDSIndexedSC(0, objectsFrom, new ArrayList<T>(), findCallback);
	}

	/**
	 * Filters on SCParseUser.currentUser(), not this manager's user, and leaves out objects
	 * flagged deleted.
	 */
	public ParseQuery addSearchKeysToQuery(ParseQuery query) {
		// if object has a user ID, set it
		if (this.hasUserField())
			query.whereEqualTo(SCParseObject.KEY_USER, SCParseUser.currentUser());
		
		query.whereNotEqualTo(SCParseObject.KEY_DELETED, true);
		
		return query;
	}
	
	public ParseQuery addIncludeKeysToQuery(ParseQuery query) {
		// override to get subclass specific keys or heritable properties
		return query;
	}
	
	private void mergeFoundObjectsAtIndex(final ParseQuery query, final int nIndex, final ArrayList<T> objectsTo, final FindCallback<T> findCallback) {
		// setSkip changes the shared query, which is reused for every page.
		query.setSkip(nIndex);
		
		query.findInBackground(new FindCallback<T>() {
			@Override
			public void done(List<T> objectsFrom, ParseException e) {
				handleFailure("mergeObjectsAtIndex: findInBackground", e);

				if (objectsFrom != null) {
					objectsTo.addAll(objectsFrom);
				}
			
				// no error, the limit was set, and we got the maximum number of objects back... then we probably have more
				if (e == null && query.getLimit() > 0 && objectsFrom.size() >= query.getLimit()) {
					
					if (objectsTo.size() < MAX_PAGES * query.getLimit()) {
						mergeFoundObjectsAtIndex(query, nIndex + objectsFrom.size(), objectsTo, findCallback);
						return;
					}
				}
				
				if (findCallback != null)
					findCallback.done(objectsTo, e);
			}
		});
	}
	
	public void findPagedObjects(ParseQuery query, FindCallback<T> findCallback) {
		// Replaces any limit already set on the query.
		query.setLimit(MAX_OBJECTS_PER_PAGE);
		mergeFoundObjectsAtIndex(query, 0, new ArrayList<T>(), findCallback);
	}
	
	public boolean hasUserField() {
		return true;
	}
	
	// subclass should override if it has a field that will determine correct array order
	public boolean hasSortField() {
		// Decided from the first loaded object, so an empty list reports no sort field.
		if (loadedObjects.size() > 0) {
			SCParseObject object0 = (SCParseObject) loadedObjects.get(0);
			return object0.hasSortOrderField();
		}
		return false;
	}
	
	public boolean sortLoadedObjectsToMatchObjectOrder() {
		boolean sorted = SortedObjectArray.sortArrayToMatchObjectOrder(loadedObjects);
		if (sorted) {
			pinAndSaveAll(loadedObjects, null);
		}
		return sorted;
	}
	
	public void unload() {
		lastUpdatedAt = null;
		
		// Listeners are notified only when something was actually cleared.
		if (loadedObjects.size() > 0) {
			loadedObjects.clear();
			callDataListenersWithUpdateKey();
		}
	}
	
	protected void callDataListenersWithUpdateKey() {
		// Requires a user, since getUserData returns null without one.
		getUserData().callDataListenersForKey(UserData.getDataUpdateKeyForClass(getSCParseObjectClass()));
	}
	protected void callDataListenersWithCompleteKey() {
		getUserData().callDataListenersForKey(UserData.getDataCompleteKeyForClass(getSCParseObjectClass()));
	}

	// -------------------------------------------
	// Normal ArrayMgr Functions
	// -------------------------------------------
	
	protected void load(FindCallback<T> findCallback) {
		loadAndFetch(false, findCallback);
	}

	// -------------------------------------------
	// Parse ArrayMgr Functions
	// -------------------------------------------
	
	public void countLocalSCObjects(final CountCallback countCallback) {
		ParseQuery query = ParseQuery.getQuery(getParseClassName());
		addSearchKeysToQuery(query);
		query.fromPin(getPinName());
		query.ignoreACLs();
		
        query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, ParseException e) {
				handleFailure("countInBackground", e);
				
				if (countCallback != null)
					countCallback.done(count, e);
            }
        });
    }
	
	/**
	 * Load data from local datastore
	 * @param separateFetch fetches each found object from the local datastore instead of using include keys
	 */
	protected void loadAndFetch(final boolean separateFetch, final FindCallback<T> findCallback) {

		// if user data is already loaded, return the cached object array
		if (user.getUserData().isLoaded()) {
			// Once user data is loaded, the live loadedObjects list is handed back without
			// querying.
			try {
				Log.i("ArrayMgr", getParseClassName() + " already loaded, returning " + loadedObjects.size() + " cached objects");
			} catch (Exception e) {}
			findCallback.done(loadedObjects, null);
			return;
		}
		
		ParseQuery query = ParseQuery.getQuery(getParseClassName());
		this.addSearchKeysToQuery(query);
		
		// With separateFetch, include keys are skipped and each found object is fetched from the
		// local datastore on its own instead.
		if (!separateFetch)
			this.addIncludeKeysToQuery(query);
		
		query.fromPin(getPinName());
		query.ignoreACLs();
		
		// log the query details
		try {
			Log.wtf("ArrayMgr", "=== LOADING FROM PIN: " + getParseClassName() + " ===");
			Log.i("ArrayMgr", "Pin name: " + getPinName());
		} catch (Exception e) {}
		
		this.findPagedObjects(query, new FindCallback<T>() {
			@Override
			public void done(List<T> objectArray, ParseException ex) {
				// log the query results
				try {
					Log.wtf("ArrayMgr", "=== QUERY RESULT: " + getParseClassName() + " ===");
					Log.i("ArrayMgr", "Found objects: " + (objectArray != null ? objectArray.size() : 0));
					Log.i("ArrayMgr", "Error: " + (ex != null ? ex.getMessage() + " (code=" + ex.getCode() + ")" : "none"));
				} catch (Exception e) {}

				if (ex != null || objectArray == null) {
					// pass
				}
				else {
					// mark object as already pinned
					for(SCParseObject scObj : objectArray) {
						// These came from the pin, so marking them avoids pinning them again.
						scObj.alreadyPinned = true;
					}
					
					// check if we need to separate fetch objects this deep in methods
					if (separateFetch && objectArray.size() > 0)
					{
						handleSuccessOrFailure("loadAndFetch: findPagedObjects with separateFetch", null);

						fetchFromLDSAllSC(objectArray, new FindCallback<T>() {
							@Override
							public void done(List<T> fetchedArray, ParseException e) {
							findCallback.done(fetchedArray, e);
							}
						});
						return;
					}
				}
				
				// Code 120 on the include-key query retries once with separateFetch. The retry
				// can't loop, because this check requires separateFetch to be false.
				if (!separateFetch && ex != null) {
					// on this error retry the load with a separate fetch
					if (ex.getCode() == 120) {
						loadAndFetch(true, findCallback);
						return;
					}
				}
				
				findCallback.done(objectArray, ex);
			}
		});
	}
	
	/**
	 *  Pulls objects changed on the server since lastUpdatedAt and merges them into the local objects
	 */
	public void syncObjectsFromServer(final HashMap<String, Date> objectsRecentlySaved, final List<T> objectsCallback, final SCDataSyncCallback dataSyncCallback) {
		
		// While sync is cancelled or off, the caller's list comes back unchanged with zero counts.
		if (dontAutoSyncDataWithServer()) {
			dataSyncing = false;
			dataSyncCallback.done(objectsCallback, 0, 0, lastUpdatedAt, null);
			return;
		}

		// This queries the server, not the pin, and keeps deleted objects so deletions reach this
		// device. The delta condition is strictly greater, so an object updated exactly at
		// lastUpdatedAt is skipped.
		ParseQuery query = ParseQuery.getQuery(getParseClassName());
		query.include(SCParseObject.KEY_DELETED);
		query.whereEqualTo(SCParseObject.KEY_USER, user);
		// if we have previously synced, we can do delta query
		if (lastUpdatedAt != null)
			query.whereGreaterThan("updatedAt", lastUpdatedAt);
		
		this.findPagedObjects(query, new FindCallback<T>() {
			@Override
			public void done(List<T> objectsGet, ParseException e) {

				// An empty result ends here as well. The cancel flag is set only if the error is
				// one that stops sync.
				if (objectsGet == null || objectsGet.size() == 0 || SCParse.inst().errorShouldStopSyncWithServer(e)) {
					setDataSyncCancelledFromError(e);
					dataSyncing = false;
					dataSyncCallback.done(objectsCallback, 0, 0, lastUpdatedAt, e);
					return;
				}
								
				Date latestUpdatedAt = lastUpdatedAt;
				final ArrayList<T> arrayDelete = new ArrayList<T>();
				final ArrayList<T> arrayFetch = new ArrayList<T>();
				final int numNewObjects;
				final int numModifiedObjects;
				
				int numNewObjectsLocalVar = 0;
				int numModifiedObjectsLocalVar = 0;
				Iterator<T> it = objectsGet.iterator();
				while(it.hasNext()) {
					T object = it.next();
					// Deleted objects are unpinned and dropped. Objects missing from the local
					// list count as new. Known objects newer than lastUpdatedAt count as modified,
					// unless their updatedAt equals the time recorded when this device saved them.
					if (object.getDeleted()) {
						arrayDelete.add(object);
					}
					else if (!objectsCallback.contains(object)) {
						++numNewObjectsLocalVar;
						arrayFetch.add(object);
					}
					else if (lastUpdatedAt == null || (object.getUpdatedAt() != null && object.getUpdatedAt().after(lastUpdatedAt))) {
						
						Date objectJustSaved = objectsRecentlySaved.get(object.getObjectId());
						if (objectJustSaved != null && object.getUpdatedAt().equals(objectJustSaved)) {
							// no need to fetch down objects we just saved
						}
						else {
							++numModifiedObjectsLocalVar;
							arrayFetch.add(object);
						}
					}
					// Tracks the newest updatedAt among non-deleted objects, cloned so the stored
					// Date doesn't share the object's instance.
					if (!object.getDeleted() && object.getUpdatedAt() != null) {
						if (latestUpdatedAt == null || object.getUpdatedAt().after(latestUpdatedAt)) {
							latestUpdatedAt = (Date) object.getUpdatedAt().clone();
						}
					}
				}
				
				// Advanced before the fetch runs, so a failed fetch doesn't roll it back.
				lastUpdatedAt = latestUpdatedAt;
				
				// move these local variables out so they can be referenced from callback block
				numNewObjects = numNewObjectsLocalVar;
				numModifiedObjects = numModifiedObjectsLocalVar;
				
				fetchAllSC(arrayFetch, new FindCallback<T>() {
					@Override
					public void done(List<T> arrayFetched, final ParseException eFetch) {
						
						setDataSyncCancelledFromError(eFetch);

						SCParseObject.unpinAllInBackground(arrayDelete, new DeleteCallback() {
							@Override
							public void done(ParseException unpinError) {
								handleFailure("syncObjectsFromServer: unpinAllInBackground ", unpinError);

								// pinAndMarkAll always reports null, so pin errors don't change
								// the outcome.
								pinAndMarkAll(arrayFetch, new SaveCallback() {
									@Override
									public void done(ParseException e) {
										// objectsCallback must be an ArrayList for this cast. The
										// result is a copy minus deleted objects, plus fetched
										// objects not already present (compared with equals).
										ArrayList<T> allObjects = (ArrayList<T>) ((ArrayList<T>) objectsCallback).clone();
										
										for(SCParseObject objDeleted : arrayDelete)
											allObjects.remove(objDeleted);
										
										for(SCParseObject objFetched : arrayFetch) {
											if (!allObjects.contains(objFetched))
											if (!objFetched.getDeleted())
												allObjects.add((T) objFetched);
										}
										
										dataSyncing = false;
										dataSyncCallback.done(allObjects, numNewObjects, numModifiedObjects, lastUpdatedAt, eFetch);
									}
								});
							}
						});
					}
				});
			}
		});
	}
	
	public void installLoadedObjects(List<T> installLoadedObjects)
	{
		// allow this function to be called without setting loadedObjects
		if (installLoadedObjects != loadedObjects) {
			loadedObjects.clear();
			loadedObjects.addAll(installLoadedObjects);
		}
		
		// Runs after the list is replaced, so the new first object decides whether to sort.
		if (hasSortField())
			this.sortLoadedObjectsToMatchObjectOrder();
		
		// finalize each loaded object
		for(SCParseObject scObj : this.loadedObjects)
			scObj.finalizeForUserData();
		
		callDataListenersWithUpdateKey();
	}

	/**
	 * Finds deleted objects pinned locally for this user and fetches them from the server if
	 * needed. Those still dirty and flagged deleted go through deleteAllSC.
	 */
	public void syncDeletionsToServer(final DeleteCallback deleteCallback) {
		if (this.dontAutoSyncDataWithServer()) {
			deleteCallback.done(null);
			return;
		}
		
		dataSyncing = true;
		
		// FIRST FIND ALL LOCAL DELETED items, then fetch them
		ParseQuery query = ParseQuery.getQuery(getParseClassName());
		query.fromPin(getPinName());
		query.whereEqualTo(SCParseObject.KEY_USER, user);
		query.whereEqualTo(SCParseObject.KEY_DELETED, true);
		query.ignoreACLs();
		
		this.findPagedObjects(query, new FindCallback<T>() {
			@Override
			public void done(List<T> listDeleted, ParseException e) {
				
				// now go back to server and fetch a remaining copy of all locally deleted objects
				SCParseObject.fetchAllIfNeededInBackground(listDeleted, new FindCallback<T>() {
					@Override
					public void done(List<T> listRemoteObjects, final ParseException eFetchLocallyDeletedObjects) {
						handleFailure("syncDeletionsToServer: fetchAllIfNeededInBackground", eFetchLocallyDeletedObjects);
						setDataSyncCancelledFromError(eFetchLocallyDeletedObjects);
						
						final ArrayList<T> dirtyObjects = new ArrayList<T>();
						
						// collect objects that are both dirty and marked deleted
						for(int nObj = 0; listRemoteObjects != null && nObj < listRemoteObjects.size(); nObj++) {
							SCParseObject obj = listRemoteObjects.get(nObj);
							if (obj.isDirty() && obj.getDeleted())
								dirtyObjects.add((T) obj);
						}
						
						if (dirtyObjects.size() > 0) {
							deleteAllSC(dirtyObjects, new DeleteCallback() {
								@Override
								public void done(ParseException e) {
									handleSuccessOrFailure("syncDeletionsToServer, " + dirtyObjects.size() + " deletions synced", e);
									setDataSyncCancelledFromError(e);
									
								    dataSyncing = false;
									deleteCallback.done(e);
								}
							});
						}
						else {
							dataSyncing = false;
							deleteCallback.done(eFetchLocallyDeletedObjects);
						}
					}
				});
			}
		});
	}

	/**
	 * Deleted objects are skipped. Local-only and dirty objects are uploaded, and the two counters
	 * feed only the log line.
	 */
	public void syncObjectsToAndFromServer(final List<T> localObjects, boolean resetLastUpdated, final boolean pullFromServer, final SCDataSyncCallback<T> dataSyncCallback) {
		if (dontAutoSyncDataWithServer()) {
			dataSyncCallback.done(localObjects, 0, 0, lastUpdatedAt, null);
			return;
		}

		if (resetLastUpdated)
			lastUpdatedAt = null;
		
		dataSyncing = true;
		
		final HashMap<String, Date> recentlySavedObjects = new HashMap<String, Date>();
		final ArrayList<T> unsavedObjects = new ArrayList<T>();

		// identify objects that are new or modified locally and save them to parse
		int nKnownExistingObjectsToSave = 0;
		int nExistingObjectsLocalInserts = 0;
		
		if (localObjects != null) {
			
			for(T obj : localObjects) {
				if (obj.getDeleted())
					continue;
				
				if (obj.isLocalOnly()) {
					++nExistingObjectsLocalInserts;
					unsavedObjects.add(obj);
				}
				else if (obj.isDirty()) {
					++nKnownExistingObjectsToSave;
					unsavedObjects.add(obj);
				}
				// add this new object to the list of things to check
				else {
					// Clean objects newer than lastUpdatedAt are recorded so the pull doesn't
					// fetch them back down.
					if (pullFromServer && obj.getUpdatedAt() != null) {
						// we don't want to fetch objects updated after lastUpdate, these are the same objects we are trying to push up to server
						if (lastUpdatedAt == null || obj.getUpdatedAt().after(lastUpdatedAt))
							recentlySavedObjects.put(obj.getObjectId(), (Date) obj.getUpdatedAt().clone());
					}
				}
			}
		}
		
		if (unsavedObjects.size() > 0)
		{
			SCParseLog.d("SCParse/.....DATA", "synchronizeObjects: " + nExistingObjectsLocalInserts + " new, " + nKnownExistingObjectsToSave + " modified " + toLogName() + " objects uploading");
		}
			
		pinAndSaveAll(unsavedObjects, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				
				if (SCParse.inst().errorShouldStopSyncWithServer(e)) {
					setDataSyncCancelledFromError(e);
					dataSyncing = false;
					dataSyncCallback.done(localObjects, 0, 0, lastUpdatedAt, e);
					return;
				}
				
				if (!pullFromServer) {
					dataSyncing = false;
					dataSyncCallback.done(localObjects, 0, 0, lastUpdatedAt, e);
					return;
				}
				
				// combine the modified dates from save and assume whatever we have there
				// is correct from a previous fetch so we don't get any conflicts...
				for(SCParseObject oSaved : unsavedObjects) {
					if (oSaved.getUpdatedAt() != null) {
						if (lastUpdatedAt == null || oSaved.getUpdatedAt().after(lastUpdatedAt))
							recentlySavedObjects.put(oSaved.getObjectId(), (Date) oSaved.getUpdatedAt().clone());
					}
				}

				syncObjectsFromServer(recentlySavedObjects, localObjects, dataSyncCallback);
			}
		});
	}

	/**
	 * A null list completes with null. Pin errors are only logged, objects are marked pinned
	 * either way, and the callback always gets null.
	 */
	protected void pinAndMarkAll(ArrayList<T> arraySCObjects, final SaveCallback saveCallback) {
		if (arraySCObjects == null) {
			if (saveCallback != null)
				saveCallback.done(null);
			return;
		}

		final ArrayList<T> objectsCopy = (ArrayList<T>) arraySCObjects.clone();
		SCParseObject.pinAllInBackground(getPinName(), objectsCopy, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				handleFailure("pinAndMarkAll : pinAllInBackground", e);

				for(SCParseObject scObject : objectsCopy) {
					scObject.alreadyPinned = true;
				}
				
				if (saveCallback != null)
					saveCallback.done(null);
			}
		});
	}

	public void pinAndSaveAll(final ArrayList<T> objectsFinal, final SaveCallback saveCallback) {
		pinAndMarkAll(objectsFinal, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				// Runs even when pinning failed, since pinAndMarkAll never reports an error.
				saveAllSC(objectsFinal, saveCallback);
			}
		});
	}
	
	public boolean dontAutoSyncDataWithServer() {
		// The static flag overrides: after one manager hits a stop error, every manager skips
		// auto-sync until clearDataSyncCancelled.
		if (getDataSyncCancelled())
			return true;
		return SCParse.inst().dontSyncDataWithServer();
	}
	
	public void setDataSyncCancelledFromError(ParseException e) {
		// Only ever sets the flag; clearing it is left to clearDataSyncCancelled.
		if (SCParse.inst().errorShouldStopSyncWithServer(e))
			dataSyncCancelled = true;
	}
}
