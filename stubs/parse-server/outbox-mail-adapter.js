// Mail adapter of the local Parse Server: instead of sending mail, each message (verification,
// password reset) is written as one JSON file into a folder on this machine, named after the
// recipient, so a test or a developer can read the link from it.
const fs = require('fs');
const path = require('path');

class OutboxMailAdapter {
  constructor(options) {
    this.dir = (options && options.dir) || path.join(__dirname, 'mail');
    fs.mkdirSync(this.dir, { recursive: true });
  }

  write(kind, to, subject, text, link) {
    const safe = String(to).replace(/[^A-Za-z0-9@._-]/g, '_');
    const message = { kind, to, subject, text, link, sentAt: new Date().toISOString() };
    fs.writeFileSync(path.join(this.dir, `${safe}.${kind}.json`), JSON.stringify(message, null, 2));
    return Promise.resolve();
  }

  sendVerificationEmail({ link, appName, user }) {
    const to = user.get('email');
    return this.write('verify', to, `Please verify your e-mail for ${appName}`,
      `Click here to confirm your e-mail address: ${link}`, link);
  }

  sendPasswordResetEmail({ link, appName, user }) {
    const to = user.get('email') || user.get('username');
    return this.write('reset', to, `Password reset for ${appName}`,
      `Click here to reset your password: ${link}`, link);
  }

  sendMail({ to, subject, text }) {
    return this.write('mail', to, subject, text, null);
  }
}

module.exports = OutboxMailAdapter;
