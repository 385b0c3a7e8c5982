// Local Parse Server for the app's cloud data (tests and development), on this machine only.
// Started by start.sh, which sets the environment below; see start.sh for the defaults.
//
//   PARSE_PORT        port (1337), bound to 127.0.0.1
//   PARSE_APP_ID      application id (matches SCParse's default)
//   PARSE_CLIENT_KEY  client key (matches SCParse's default)
//   PARSE_MASTER_KEY  master key (only for the cloud code and local tools)
//   PARSE_DATABASE_URI  postgres://... of the local PostgreSQL database
//   PARSE_MAIL_DIR    folder the stand-in mail adapter writes its messages to
//   PARSE_LOGS_DIR    folder of parse-server's own log files
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const OutboxMailAdapter = require('./outbox-mail-adapter');

const port = parseInt(process.env.PARSE_PORT || '1337', 10);
const mount = '/parse';
const serverURL = `http://127.0.0.1:${port}${mount}`;

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.PARSE_DATABASE_URI,
    appId: process.env.PARSE_APP_ID,
    clientKey: process.env.PARSE_CLIENT_KEY,
    masterKey: process.env.PARSE_MASTER_KEY,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL,
    publicServerURL: serverURL,
    appName: 'SkySafari',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    allowClientClassCreation: true,
    enableAnonymousUsers: true,
    verifyUserEmails: true,
    preventLoginWithUnverifiedEmail: false,
    emailAdapter: new OutboxMailAdapter({ dir: process.env.PARSE_MAIL_DIR }),
    logLevel: 'warn',
    logsFolder: process.env.PARSE_LOGS_DIR,
  });
  await server.start();

  const app = express();
  app.use(mount, server.app);
  // Upload target of the plate-solve jobs made by the cloud function starpx:createPlateSolveJob.
  app.post('/starpx/platesolve/:jobId/upload', express.raw({ type: () => true, limit: '50mb' }), async (req, res) => {
    try {
      const query = new Parse.Query('PlateSolveJob');
      const job = await query.get(req.params.jobId, { useMasterKey: true });
      if (job.get('uploadToken') !== (req.get('Authorization') || '').replace(/^Bearer\s+/i, '')) {
        res.status(403).json({ error: 'bad upload token' });
        return;
      }
      job.set('imageBytes', req.body ? req.body.length : 0);
      job.set('status', 'submitted');
      await job.save(null, { useMasterKey: true });
      res.json({ job_id: job.id, status: 'submitted' });
    } catch (e) {
      res.status(404).json({ error: e.message });
    }
  });
  app.get('/health', (req, res) => res.send('ok'));
  app.listen(port, '127.0.0.1', () => {
    console.log(`parse-server running at ${serverURL}`);
  });
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
