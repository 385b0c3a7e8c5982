// Cloud code of the local Parse Server: small working versions of the cloud functions the app
// calls (ParseCloud.callFunctionInBackground), each computed from its input and the data stored
// on this server, plus the trigger that keeps the OneSky statistics up to date.
/* global Parse */
const crypto = require('crypto');

const serverURL = () => Parse.serverURL.replace(/\/$/, '');

function requireUser(request) {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A signed-in user is required.');
  }
  return request.user;
}

// ResendVerifyEmail {email}: sends the verification mail again to the account with this e-mail.
Parse.Cloud.define('ResendVerifyEmail', async (request) => {
  const email = String((request.params && request.params.email) || '').trim().toLowerCase();
  if (!email) {
    throw new Parse.Error(Parse.Error.EMAIL_MISSING, 'An e-mail address is required.');
  }
  const user = await new Parse.Query(Parse.User).equalTo('email', email).first({ useMasterKey: true });
  if (!user) {
    throw new Parse.Error(Parse.Error.EMAIL_NOT_FOUND, `No account uses the e-mail ${email}.`);
  }
  if (user.get('emailVerified') === true) {
    throw new Parse.Error(Parse.Error.OTHER_CAUSE, `The e-mail ${email} is already verified.`);
  }
  // The server's own request makes a new token and sends the mail through the mail adapter.
  const response = await fetch(`${serverURL()}/verificationEmailRequest`, {
    method: 'POST',
    headers: {
      'X-Parse-Application-Id': Parse.applicationId,
      'X-Parse-Client-Key': process.env.PARSE_CLIENT_KEY,
      'Content-Type': 'application/json',
    },
    body: JSON.stringify({ email }),
  });
  if (!response.ok) {
    const answer = await response.json().catch(() => ({}));
    throw new Parse.Error(answer.code || Parse.Error.OTHER_CAUSE, answer.error || 'The e-mail could not be sent.');
  }
  return `Verification e-mail sent to ${email}.`;
});

// hasChangesSinceUpdatedAt {className: Date.toString() of the last known updatedAt, or ""}: true
// when any object of the user in one of these classes changed after that time (for "", when the
// user has any object of the class). Java's Date.toString() has whole seconds, so a change counts
// when it is in a later second than the given time.
Parse.Cloud.define('hasChangesSinceUpdatedAt', async (request) => {
  const user = requireUser(request);
  const params = request.params || {};
  for (const className of Object.keys(params)) {
    const since = params[className];
    const query = new Parse.Query(className).equalTo('user', user);
    if (since !== '' && since !== null && since !== undefined) {
      const time = Date.parse(String(since).replace(/ (UTC|GMT)([+-]\d\d:?\d\d)? /, ' $1$2 '));
      if (isNaN(time)) {
        throw new Parse.Error(Parse.Error.INVALID_QUERY, `Bad updatedAt for ${className}: ${since}`);
      }
      query.greaterThanOrEqualTo('updatedAt', new Date(Math.floor(time / 1000) * 1000 + 1000));
    }
    const found = await query.first({ sessionToken: user.getSessionToken() });
    if (found) {
      return true;
    }
  }
  return false;
});

// beginFollowingObservingStatus {observingStatusID}: the observing status to follow, as stored.
Parse.Cloud.define('beginFollowingObservingStatus', async (request) => {
  requireUser(request);
  const id = String((request.params && request.params.observingStatusID) || '');
  if (!id) {
    throw new Parse.Error(1001, 'No observing status to follow.');
  }
  const status = await new Parse.Query('ObservingStatus').get(id, { useMasterKey: true });
  if (status.get('user') && status.get('user').id === request.user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'You cannot follow your own SkyCast.');
  }
  return status;
});

// exportObservingList {observingListID}: the list as .skylist text in the app's settings-file
// format (CSettings: "key=value" lines, "key={" ... "}" for an object, nested by tabs, with its
// backslash escapes): a version line, then one SkyObject object per object with its stored
// fields, in the list's order.
Parse.Cloud.define('exportObservingList', async (request) => {
  const id = String((request.params && request.params.observingListID) || '');
  if (!id) {
    throw new Parse.Error(Parse.Error.MISSING_OBJECT_ID, 'No observing list given.');
  }
  const options = request.user ? { sessionToken: request.user.getSessionToken() } : {};
  const list = await new Parse.Query('ObservingList').get(id, options);
  const objects = [];
  const addAll = (map) => Object.values(map || {}).forEach((o) => objects.push(o));
  addAll(list.get('skyObjects'));
  const auxes = await new Parse.Query('ObservingListAux').equalTo('observingList', list).find(options);
  auxes.forEach((aux) => addAll(aux.get('skyObjects')));
  objects.sort((a, b) => (parseInt(a.sortOrder, 10) || 0) - (parseInt(b.sortOrder, 10) || 0));
  const escape = (text, isKey) => {
    const out = String(text).replace(/[\\\n\r\t]/g, (c) => ({ '\\': '\\\\', '\n': '\\n', '\r': '\\r', '\t': '\\t' })[c]);
    if (isKey) return out.replace(/=/g, '\\=').replace(/^ /, '\\ ');
    return out === '{' ? '\\{' : out;
  };
  const entry = (key, value) => `${escape(key, true)}=${escape(value, false)}`;
  const lines = ['SkySafariObservingListVersion=3.0', entry('Title', list.get('title') || '')];
  if (list.get('listDescription')) lines.push(entry('Description', list.get('listDescription')));
  for (const o of objects) {
    lines.push('SkyObject={');
    for (const key of Object.keys(o).sort()) {
      if (key === 'sortOrder') continue;
      lines.push(`\t${entry(key, o[key])}`);
    }
    lines.push('}');
  }
  return lines.join('\n') + '\n';
});

// OneSky statistics: after each change of an observing status, one ObservingStatusStatistics
// object is rebuilt from all statuses that are observing: the observed sky objects, most observed
// first (sortOrder 0 is the most observed), each with its count.
async function rebuildObservingStatusStatistics() {
  const statuses = await new Parse.Query('ObservingStatus').equalTo('observing', true)
    .limit(10000).find({ useMasterKey: true });
  const counts = new Map();
  for (const status of statuses) {
    const o = status.get('observedSkyObject');
    if (!o) continue;
    const key = ['type', 'file', 'region', 'index', 'catnum', 'name'].map((k) => o[k] || '').join('|');
    const entry = counts.get(key) || { object: o, count: 0 };
    entry.count += 1;
    counts.set(key, entry);
  }
  const sorted = [...counts.entries()].sort((a, b) => b[1].count - a[1].count);
  const skyObjects = {};
  sorted.forEach(([key, entry], i) => {
    skyObjects[crypto.createHash('sha1').update(key).digest('hex')] =
      Object.assign({}, entry.object, { sortOrder: String(i), observerCount: String(entry.count) });
  });
  let stats = await new Parse.Query('ObservingStatusStatistics').descending('updatedAt').first({ useMasterKey: true });
  if (!stats) {
    stats = new Parse.Object('ObservingStatusStatistics');
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    stats.setACL(acl);
  }
  stats.set('title', 'OneSky');
  stats.set('skyObjects', skyObjects);
  await stats.save(null, { useMasterKey: true });
}
Parse.Cloud.afterSave('ObservingStatus', () => rebuildObservingStatusStatistics());
Parse.Cloud.afterDelete('ObservingStatus', () => rebuildObservingStatusStatistics());

// stripe-createCustomerPortalForParseUser {userId}: this server keeps no payment customers, so
// every user is unpaid and there is no portal; the app then opens its own fallback page.
Parse.Cloud.define('stripe-createCustomerPortalForParseUser', async (request) => {
  const userId = String((request.params && request.params.userId) || '');
  if (!userId) {
    throw new Parse.Error(Parse.Error.MISSING_OBJECT_ID, 'No user given.');
  }
  await new Parse.Query(Parse.User).get(userId, { useMasterKey: true });
  throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `User ${userId} has no subscription customer.`);
});

// starpx:createPlateSolveJob {job_info}: makes a job and the URL its image is posted to.
Parse.Cloud.define('starpx:createPlateSolveJob', async (request) => {
  const jobInfo = (request.params && request.params.job_info) || null;
  if (!jobInfo || typeof jobInfo !== 'object') {
    throw new Parse.Error(Parse.Error.INVALID_JSON, 'job_info is required.');
  }
  const job = new Parse.Object('PlateSolveJob');
  job.set('jobInfo', jobInfo);
  job.set('status', 'waiting_image');
  job.set('uploadToken', crypto.randomBytes(16).toString('hex'));
  if (request.user) job.set('user', request.user);
  job.setACL(new Parse.ACL());
  await job.save(null, { useMasterKey: true });
  const base = serverURL().replace(/\/parse$/, '');
  return {
    job_id: job.id,
    upload_url: `${base}/starpx/platesolve/${job.id}/upload`,
    upload_token: job.get('uploadToken'),
  };
});

// starpx:getPlateSolveStatus {jobId}: waiting for the image until it is posted; this server has no
// plate solver, so a posted image ends the job as failed.
Parse.Cloud.define('starpx:getPlateSolveStatus', async (request) => {
  const jobId = String((request.params && request.params.jobId) || '');
  const job = await new Parse.Query('PlateSolveJob').get(jobId, { useMasterKey: true });
  if (job.get('status') === 'waiting_image') {
    return { status: 'ok', job_status: 'waiting_image', job_id: job.id };
  }
  return { status: 'failed', job_id: job.id, error: 'No plate solver runs on this server.' };
});
