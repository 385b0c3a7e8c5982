/*
 * After a new observing session is saved, links the pending observation to it and persists the
 * observation. On a save error nothing happens, so the observation is neither linked nor saved
 * here.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SkyObjectObservation;

class SkySafariActivityNewSessionSaveCallback
  implements SaveCallback
{
  final SkySafariActivity activity;
  final SkyObjectObservation newObservation;
  final ObservingSession newObservingSession;

  SkySafariActivityNewSessionSaveCallback(final SkySafariActivity activity, final SkyObjectObservation newObservation, final ObservingSession newObservingSession)
  {
    this.activity = activity;
    this.newObservation = newObservation;
    this.newObservingSession = newObservingSession;
  }

  public void done(ParseException e)
  {
    if (e == null)
    {
      // Set before persisting so the saved observation carries the session reference.
      newObservation.setSession(newObservingSession);
      // No completion callback is passed, so this save's outcome is not reported.
      newObservation.persistForUserData(null);
    }
  }
}
