/*
 * First step of creating an observing list. After the list itself saves, it is added to the
 * current user's data, and the add callback finishes the flow. On a save error only
 * showActivity(false) is called.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.UserData;

class SkySafariActivityObservingListSaveCallback
  implements SaveCallback
{
  final SkySafariActivity activity;
  final ObservingList observingList;

  SkySafariActivityObservingListSaveCallback(final SkySafariActivity activity, final ObservingList observingList)
  {
    this.activity = activity;
    this.observingList = observingList;
  }

  public void done(ParseException e)
  {
    if (e == null)
    {
      UserData.currentUserData().addObject(observingList, new SkySafariActivityObservingListAddCallback(this));
      // Returning here leaves showActivity(false) to the add callback.
      return;
    }
    // Guarded because currentInstance can be null when the callback fires.
    if (SkySafariActivity.currentInstance != null)
      SkySafariActivity.currentInstance.showActivity(false);
  }
}
