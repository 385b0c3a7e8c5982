/*
 * Final step of creating an observing list. Once the list has been added to the user data, it
 * calls showActivity(false) and, on success, shows an alert naming the list by its title.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityObservingListAddCallback
  implements SaveCallback
{
  final SkySafariActivityObservingListSaveCallback outer;

  SkySafariActivityObservingListAddCallback(final SkySafariActivityObservingListSaveCallback outer)
  {
    this.outer = outer;
  }

  public void done(ParseException e)
  {
    // Reads the static currentInstance at callback time and does nothing when it is null.
    SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
    if (currentActivity != null)
    {
      currentActivity.showActivity(false);
      // On error only showActivity(false) runs here, and no alert is shown.
      if (e == null)
        Utility.showAlert(currentActivity, currentActivity.getString(R.string.objectlist_observinglistcreated_title), String.format(currentActivity.getString(R.string.objectlist_observinglistcreated), outer.observingList.getTitle()), null);
    }
  }
}
