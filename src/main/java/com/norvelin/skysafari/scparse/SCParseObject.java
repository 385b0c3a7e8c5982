/*
 * Base ParseObject subclass that gives each record a UUID, a soft-delete flag, an owning user, a
 * name and a sort order, and moves it between the Parse local datastore and the server through
 * callback chains. Saving runs persistForUserData → prepareAuxToPersistForUserData → pinAndSave →
 * persistAuxForUserData: pinAndSave pins the object under its class-name pin, then saves in the
 * background unless SCParse.inst().dontSyncDataWithServer(). Deletion sets the deleted flag and
 * saves or re-pins it, and only unpins objects that were never on the server. The alreadyPinned
 * field is shared across these paths. The class can also copy itself for another user and export
 * itself as JSON with pointers written as "ClassName$id".
 */
package com.norvelin.skysafari.scparse;

import com.parse.DeleteCallback;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the superclass of all the Parse objects which persist data. It provides the glue between the
 * simple objects we need to store and the features such as offline caching and background data saving that
 * the Parse framework provides.
 */
public class SCParseObject extends ParseObject implements SCParseObjectLogging, SortedObject {

  static String KEY_NAME = "name";
  static String KEY_UUID = "uuid";
  static String KEY_DELETED = "deleted";
  static String KEY_SORTORDER = "sortOrder";
  static String KEY_USER = "user";
  static String KEY_OBJECTID = "objectId";

  /**
   * If alreadyPinned is true, then ParseObject.pin has already been called on this ParseObject.
   * If it is false, then it needs to be called before ParseObject.save.
   */
  protected boolean alreadyPinned;

  /**
   * Object methods
   */
  /**
   * Subclasses may override to clear any transitory fields used to indicate that the model is valid.
   */
  public void clearSkyObjectValidation() {
  }

  /**
   * Subclasses with lists of children should override and return their child object lists here
   *
   * @return an ArrayList with the children of this object
   */
  public ArrayList<SCParseObject> getAuxList() { return null;}

  /**
   * Reporting method for logging and reporting success and failure of ParseObject calls
   *
   * @param actionLabel a label to use in the log to say what is being logged
   * @param error the exception. If null, logs success, else logs an error
   */
  public void handleSuccessOrFailure(String actionLabel, ParseException error) {
    // On success the null error still goes to the central handler so it can log success; failures
    // go through handleFailure, which calls the toLog hook first.
    if (error == null) SCParse.inst().errorHandleSuccessOrFailure("SCParse/.....DATA", toLogName() + " " + actionLabel, error);
    else handleFailure(actionLabel, error);
  }
  public void handleFailure(String actionLabel, ParseException error) {
    toLog();
    SCParse.inst().errorHandleFailure("SCParse/.....DATA", toLogName() + " " + actionLabel, error);
  }

  /**
   * Sets up a new record: it takes the current user (only if hasUserField) and a fresh UUID, and
   * clears alreadyPinned so the first pinAndSave pins before saving.
   */
  protected void initialize() {
    if (this.hasUserField()) setUser(SCParseUser.currentUser());
    setRandomUUID();
    alreadyPinned = false;
  }

  private void setRandomUUID() {
    this.setUUID(UUID.randomUUID().toString());
  }

  protected static String getParseClassNameFromClass(Class<? extends SCParseObject> objClass) {
    ParseClassName parseClassName = objClass.getAnnotation(ParseClassName.class);
    if (parseClassName == null) throw new IllegalArgumentException("No ParseClassName annotation provided on " + objClass);
    return parseClassName.value();
  }

  /**
   * Matches on either the server objectId or the UUID. The UUID is only compared when its data is
   * already loaded, so no fetch happens here. A null or empty testId never matches.
   */
  public boolean matchesId(String testId) {
    if (testId != null && testId.length() != 0) {
      if (getObjectId() != null && getObjectId().equals(testId)) return true;
      if (isDataAvailable(KEY_UUID) && getUUID() != null && getUUID().equals(testId)) return true;
    }
    return false;
  }

  /**
   * This enables subclasses to create copies of other objects and add them to their registration
   *
   * @return a copy of the object for use in a different user context
   */
  public SCParseObject makeTransferableCopyWithReferences(final ArrayList originalObjects, final ArrayList newObjects) {
    // originalObjects and newObjects are parallel lists: element i of newObjects is the copy of
    // element i of originalObjects. Keys whose copied value is null (ACLs and users) are left off
    // the copy, so it carries no owner or permissions from this object.
    SCParseObject newObj = (SCParseObject) create(this.getClassName());
    for (Object keyObj : this.keySet()) {
      String key = keyObj.toString();
      Object prop = this.get(key);
      Object propCopy = makeCopyOfProperty(prop, key, originalObjects, newObjects);
      if (propCopy != null) newObj.put(key, propCopy);
    }
    return newObj;
  }

  /**
   * propCopy starts as prop, so numbers, booleans, dates and other unhandled types pass through
   * unchanged by reference.
   */
  private Object makeCopyOfProperty(Object prop, Object key, final ArrayList originalObjects, final ArrayList newObjects){
    Object propCopy = prop;
    if (ParseACL.class.isInstance(prop)) {
      SCParseLog.d("SCParse/.....DATA", "    Skipping " + prop);
      propCopy = null;
    } else if (SCParseUser.class.isInstance(prop)) {
      SCParseLog.d("SCParse/.....DATA", "    Skipping " + ((SCParseUser)prop).toLogName());
      propCopy = null;
    } else if (SCParseObject.class.isInstance(prop)) {
      // For example, if prop is originalObjects[2], the copy points to newObjects[2]. An object
      // that is not in the list stays a shared reference.
      int index = originalObjects.indexOf(prop);
      if (index == -1) {
        SCParseLog.d("SCParse/.....DATA", "    Using " + toLogName() + " for " + key);
        propCopy = prop;
      }
      else {
        SCParseLog.d("SCParse/.....DATA", "    Using copy of " + toLogName() + " for " + key);
        propCopy = newObjects.get(index);
      }
    } else if (ArrayList.class.isInstance(prop)) {
      ArrayList alProp = (ArrayList) prop;
      ArrayList al = new ArrayList();
      for (int ix = 0; ix < alProp.size(); ++ix) {
        Object elementCopy = makeCopyOfProperty(alProp.get(ix), key, originalObjects, newObjects);
        if (elementCopy != null) al.add(elementCopy);
      }
      propCopy = al;
      SCParseLog.d("SCParse/.....DATA", "    " + key + ": ArrayList with " + al.size() + " entries");
    } else if (HashMap.class.isInstance(prop)) {
      SCParseLog.d("SCParse/.....DATA", "    " + key + ": HashMap");
      HashMap hmProp = (HashMap) prop;
      // Unlike lists, map entries whose copy is null are kept, as null values.
      HashMap hm = new HashMap();
      for (Object hmKey : hmProp.keySet()) {
        hm.put(hmKey, makeCopyOfProperty(hmProp.get(hmKey), hmKey, originalObjects, newObjects));
      }
      propCopy = hm;
    } else if (String.class.isInstance(prop)) {
      propCopy = prop;
    }
    return propCopy;
  }

  public boolean referencesObj(SCParseObject obj) {
    // Can be implemented by subclasses that refer to other objects
    return false;
  }

  /**
   * Methods for persisting objects
   */
  protected void finalizeAuxForUserData() { }

  /**
   * Only delegates to the hook; subclasses override finalizeAuxForUserData.
   */
  protected void finalizeForUserData() {
    finalizeAuxForUserData();
  }

  public void setName(String name) {
    if (this.hasNameField()) {
      this.put(KEY_NAME, name);
    }
  }

  public String getName() {
    return this.getString(KEY_NAME);
  }

  public void setSortOrder(int idx) {
    this.put(KEY_SORTORDER, idx);
  }

  public int getSortOrder() { return this.getInt(KEY_SORTORDER); }

  /**
   * With no user or no user data, the callback completes at once with no error and nothing is
   * added.
   */
  public void addToUserData(SCParseUser user, SaveCallback callback) {
    if (user != null && user.getUserData() != null) user.getUserData().addObject(this, callback);
    else if (callback != null) callback.done(null);
  }

  protected void deleteAuxFromUserData(DeleteCallback deleteCallback) {
    if (deleteCallback != null) deleteCallback.done(null);
  }

  /**
   * The subclass's aux deletion runs first. unpinAndDelete runs only if that succeeds, and an aux
   * error goes to the caller without touching this object.
   */
  public void deleteFromUserData(final DeleteCallback deleteCallback) {
    deleteAuxFromUserData(new DeleteCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {
          unpinAndDelete(deleteCallback);
        } else if (deleteCallback != null) deleteCallback.done(e);
      }
    });
  }

  /**
   * Does nothing, and does not call deleteCallback, when the object has no user data.
   */
  public void removeFromUserData(DeleteCallback deleteCallback) {
    if (this.getUserData() != null) {
      this.getUserData().removeObject(this, deleteCallback);
    }
  }

  /**
   * All objects of one Parse class share one pin group unless a subclass overrides this.
   */
  protected String getPinName() {
    return this.getClassName();
  }

  public void prepareForDeletion() {
    setDeleted(true);
  }

  /**
   * Soft delete with three paths: a never-saved object is only unpinned. In no-sync mode the
   * flagged object is re-pinned so the local copy records the deletion. Otherwise the flag is
   * saved to the server; codes 141 or 142 restore the object, and any other error re-pins the
   * flagged copy so the deletion is kept locally.
   */
  public void unpinAndDelete(final DeleteCallback deleteCallback) {
    // Only runs prepareForDeletion when the flag is not already set, so subclass overrides are not
    // repeated.
    if (!getDeleted()) prepareForDeletion();

    if (isLocalOnly()) {
      deleteLocally(deleteCallback);
    } else if (SCParse.inst().dontSyncDataWithServer()) {
      pinAndMark(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          if (deleteCallback != null) deleteCallback.done(e);
        }
      });
    } else {
      this.saveInBackground(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          handleSuccessOrFailure("unpinAndDelete: saveInBackgroundWithBlock", e);
          if (e == null) {
            if (deleteCallback != null) deleteCallback.done(null); // Saved successfully--everybody celebrate!
          } else if (e.getCode() == 141 || e.getCode() == 142) {
            // The server rejected the deletion, so restore the object locally
            undeleteLocally(new SaveCallback() {
              @Override
              public void done(ParseException e) {
                if (deleteCallback != null) deleteCallback.done(e);
              }
            });
          } else {
            pinAndMark(new SaveCallback() {
              @Override
              public void done(ParseException e) {
                if (deleteCallback != null) deleteCallback.done(e);
              }
            });
          }
        }
      });
    }
  }

  protected void deleteLocally(final DeleteCallback deleteCallback) {
    // Unpins from the default pin in the background; the callback receives the unpin error, if
    // any.
    unpinInBackground(new DeleteCallback() {
      @Override
      public void done(ParseException e) {
        handleSuccessOrFailure("deleteLocally: unpinInBackgroundWithBlock", e);
        if (deleteCallback != null) deleteCallback.done(e);
      }
    });
  }

  /**
   * Called if the server rejected the deletion; marks the object as not deleted and pins it again.
   */
  private void undeleteLocally(final SaveCallback saveCallback) {
    setDeleted(false);
    // Puts the current user back as owner before re-pinning; setUser does nothing when
    // hasUserField is false.
    setUser(SCParseUser.currentUser());
    pinAndMark(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        SCParseLog.d("SCParse/.....DATA", toLogName() + " undeleteLocally");
        if (saveCallback != null) saveCallback.done(e);
      }
    });
  }

  /**
   * alreadyPinned becomes true only on success. A failed pin leaves it false, so the next
   * pinBeforeSaveIfNecessary tries again.
   */
  protected void pinAndMark(final SaveCallback saveCallback) {
    this.pinInBackground(getPinName(), new SaveCallback() {
      @Override
      public void done(ParseException e) {
        handleSuccessOrFailure("pinInBackgroundWithName", e);
        alreadyPinned = (e == null); // Mark this as pinned
        if (saveCallback != null) saveCallback.done(e);
      }
    });
  }

  /**
   * Each step starts in the callback of the one before. The final callback reports the save error
   * first, then the aux-persist error, else null. pinAndSave runs whatever the prepare step
   * reports.
   */
  public void persistForUserData(final SaveCallback saveCallback) {
    if (getUser() == null && hasUserField()) setUser(SCParseUser.currentUser()); // Ensure that user has been set
    prepareAuxToPersistForUserData(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        pinAndSave(new SaveCallback() {
          @Override
          public void done(final ParseException eSave) {
            persistAuxForUserData(new SaveCallback() {
              @Override
              public void done(ParseException e) {
                if(saveCallback != null) {
                  if (eSave != null) saveCallback.done(eSave);
                  else if (e != null) saveCallback.done(e);
                  else saveCallback.done(null);
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * Hook that completes immediately; an override must call the callback, or the persist chain
   * never reaches pinAndSave.
   */
  public void prepareAuxToPersistForUserData(final SaveCallback callback) {
    if (callback != null) callback.done(null);
  }

  public void persistAuxForUserData(final SaveCallback callback) {
    if (callback != null) callback.done(null);
  }

  /**
   * In no-sync mode the pin result is the outcome. Otherwise the save runs even if pinning failed.
   * On a save failure the object is re-pinned so local changes survive, and the save error, not
   * the pin result, is reported.
   */
  public void pinAndSave(final SaveCallback saveCallback) {
    pinBeforeSaveIfNecessary(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (SCParse.inst().dontSyncDataWithServer()) {
          if (saveCallback != null) saveCallback.done(e);
        } else {
          saveInBackground(new SaveCallback() {
            @Override
            public void done(final ParseException eSave) {
              handleSuccessOrFailure("pinAndSave: saveInBackground", eSave);
              if (eSave == null) {
                if (saveCallback != null) saveCallback.done(null);
              } else {
                pinAndMark(new SaveCallback() {
                  @Override
                  public void done(ParseException e) {
                    if (saveCallback != null) saveCallback.done(eSave);
                  }
                });
              }
            }
          });
        }
      }
    });
  }

  /**
   * In no-sync mode every save re-pins, because the local datastore is the only copy. With syncing
   * on, the object is pinned only once.
   */
  protected void pinBeforeSaveIfNecessary(final SaveCallback callback) {
    if (!alreadyPinned || SCParse.inst().dontSyncDataWithServer()) {
      pinAndMark(callback);
    } else {
      if (callback != null) callback.done(null);
    }
  }

  /**
   * Getters and setters
   */
  public String getDetailText() {
    return toLogName();
  }

  public String getUUID() {
    return this.getString(KEY_UUID);
  }

  protected void setUUID(String uuid) {
    this.put(KEY_UUID, uuid);
  }

  /**
   * Prefers the server objectId. Otherwise it uses the UUID, first fetching synchronously from the
   * local datastore if that field is not loaded, and returns "" if the fetch fails. A UUID
   * generated here is only stored in memory until the next save.
   */
  public String getUniqueId() {
    String id;
    if (getObjectId() != null) id =  getObjectId();
    else {
      if (!isDataAvailable(KEY_UUID)) {
        try {
          fetchFromLocalDatastore();
        } catch (ParseException e) {
          handleFailure("fetchFromLocalDatastore", e);
          return "";
        }
      }
      if (getUUID() == null) setRandomUUID();
      id = getUUID();
    }
    return id;
  }

  /**
   * True for objects never saved to the server, whose objectId is null or empty.
   */
  public boolean isLocalOnly() {
    String objectId = getObjectId();
    return objectId == null || objectId.length() == 0;
  }

  public boolean getDeleted() {
    return this.getBoolean(KEY_DELETED);
  }

  public void setDeleted(boolean deleted) {
    this.put(KEY_DELETED, deleted);
  }

  public void setUser(SCParseUser user) {
    if (this.hasUserField()) this.put(KEY_USER, user);
  }

  public SCParseUser getUser() {
    return (SCParseUser) this.get(KEY_USER);
  }

  /**
   * Returns null when there is no user.
   */
  public UserData getUserData() { return this.getUser() != null ? this.getUser().getUserData() : null; }

  public SCParseObjectArrayMgr getObjectMgrForUserData() {
    SCParseUser user = this.getUser();
    if (user != null)
      return user.getUserData().getObjectMgr(getClassName());
    return null;
  }

  /**
   * These hooks return true by default; a subclass that returns false from hasNameField or
   * hasUserField makes setName or setUser do nothing.
   */
  public boolean hasNameField() {
    return true;
  }

  public boolean hasSortOrderField() {
    return true;
  }

  public boolean hasUserField() {
    return true;
  }

  @Override
  public void put(String key, Object value){
    if (value == null) {
      remove(key); // Null values are removed instead of stored
    } else {
      super.put(key, value);
    }
  }

  public boolean propertyByKeyIsNull(String key) {
    return propertyByValueIsNull(this.get(key));
  }

  /**
   * JSONObject.NULL is how a JSON null arrives from parsed data, so both forms count as null.
   */
  public boolean propertyByValueIsNull(Object value) {
    return value == null || value == JSONObject.NULL;
  }

  ///////////  SCParseObjectLogging protocol
  public void toLog() {
  }

  @Override
  public String toLogName() {
    return this.toString();
  }

  //////////////.....EXPORT....///////////////
  private Object exportPropertyToJson(Object prop, Object key) {
    Object propJson = prop;
    if (ParseACL.class.isInstance(prop)) {
      SCParseLog.d("SCParse/.....DATA", "    Skipping " + prop);
      propJson = null;
    } else if (SCParseUser.class.isInstance(prop)) {
      SCParseUser user = (SCParseUser)prop;
      if (user.isLocalOnly()) {
        propJson = null; // Never save a local user;
      } else {
        ParseClassName annos = user.getClass().getAnnotation(ParseClassName.class);
        if (annos == null) throw new IllegalArgumentException("No ParseClassName annotation provided on " + user.getClass());
        String pointerVal = annos.value() + '$' + user.getObjectId();
        propJson = pointerVal;
      }
    } else if (SCParseObject.class.isInstance(prop)) {
      SCParseObject scobj = (SCParseObject)prop;
      // May return "" on a datastore fetch failure, which gives a pointer such as "Foo$".
      String objectId = scobj.getUniqueId();
      if (objectId == null) objectId = "";
      String pointerVal = getParseClassNameFromClass(scobj.getClass()) + '$' + objectId;
      propJson = pointerVal;
    } else if (ArrayList.class.isInstance(prop)) {
      JSONArray alJson = new JSONArray();
      ArrayList alProp = (ArrayList)prop;
      for (int ix = 0; ix < alProp.size(); ++ix) {
        Object val = exportPropertyToJson(alProp.get(ix), key);
        // Null elements, such as a local-only user, are left out of the array.
        if (val != null) alJson.put(val);
      }
      propJson = alJson;
      SCParseLog.d("SCParse/.....DATA", "    " + key + ": ArrayList with " + alJson.length() + " entries");
    } else if (HashMap.class.isInstance(prop)) {
      JSONObject hmJson = new JSONObject();
      SCParseLog.d("SCParse/.....DATA", "    " + key + ": HashMap");
      HashMap hmProp = (HashMap) prop;
      for (Object hmKey : hmProp.keySet()) {
        Object val = exportPropertyToJson(hmProp.get(hmKey), hmKey);
        try {
          // A null value makes JSONObject.put remove the key, so skipped map entries are absent
          // rather than null.
          hmJson.put(hmKey.toString(), val);
        } catch (JSONException e) {
          // Ignored
        }
      }
      propJson = hmJson;
    }
    return propJson;
  }

  /**
   * Builds one flat JSON record: the objectId and timestamps under underscore keys, then
   * permissions, then every property. Each part is wrapped in its own try, so a failing key is
   * logged as a warning and the rest still export.
   */
  public JSONObject exportJson() {
    JSONObject json = new JSONObject();
    if (this.getObjectId() != null) {
      try {
        json.put("_id", this.getObjectId());
      } catch (JSONException e) {
        SCParseLog.w("SCParse/.....DATA", "exportJson (objectId): " + e.getMessage());
      }
    }
    if (this.getUpdatedAt() != null) {
      try {
        json.put("_updated_at", this.getUpdatedAt());
      } catch (JSONException e) {
        SCParseLog.w("SCParse/.....DATA", "exportJson (updatedAt): " + e.getMessage());
      }
    }
    if (this.getCreatedAt() != null) {
      try {
        json.put("_created_at", this.getCreatedAt());
      } catch (JSONException e) {
        SCParseLog.w("SCParse/.....DATA", "exportJson: (createdAt)" + e.getMessage());
      }
    }
    // Permissions are written only for a user already saved on the server. _wperm and _rperm list
    // just that user's id, and _acl maps the id to its r and w booleans, for example {"abc": {"w":
    // true, "r": true}}.
    if (getACL() != null && getUser() != null && !getUser().isLocalOnly()) {
      try {
        JSONArray perms = new JSONArray();
        perms.put(this.getUser().getObjectId());
        json.put("_wperm", perms);
        json.put("_rperm", perms);
        ParseACL acl = getACL();
        String id = getUser().getObjectId();
        JSONObject jsonAcl = new JSONObject();
        JSONObject jsonAclEntry = new JSONObject();
        jsonAclEntry.put("w", acl.getWriteAccess(id));
        jsonAclEntry.put("r", acl.getReadAccess(id));
        jsonAcl.put(id, jsonAclEntry);
        json.put("_acl", jsonAcl);

      } catch (JSONException e) {
        SCParseLog.w("SCParse/.....DATA", "exportJson: (acl) " + e.getMessage());
      }
    }
    for (Object keyObj : this.keySet()) {
      String key = keyObj.toString();
      Object prop = this.get(key);
      Object propJson = exportPropertyToJson(prop, key);
      if (propJson != null){
        try {
          // Only a property that is itself a ParseObject gets the "_p_" prefix, for example key
          // "owner" → "_p_owner". Lists of objects keep their plain key.
          json.put(prop instanceof ParseObject ? "_p_" + key : key, propJson);
        } catch (JSONException e) {
          SCParseLog.w("SCParse/.....DATA", "exportJson (" + key + "): " + e.getMessage());
        }
      }
    }
    return json;
  }
}
