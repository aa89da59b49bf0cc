// Stands in for the app's hosted Parse backend: the real parse-server on a local PostgreSQL.
const crypto = require('crypto');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const masterKey = process.env.PARSE_MASTER_KEY || crypto.randomBytes(24).toString('hex');

ParseServer.startApp({
  appId: 'coffeescale',
  clientKey: 'coffeescale-client',
  masterKey,
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse',
  filesAdapter: new FSFilesAdapter(), // under files/ in the working directory
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  allowClientClassCreation: true,
  enableInsecureAuthAdapters: false,
  encodeParseObjectInCloudFunction: true,
  pages: { enableRouter: true },
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL,
  publicServerURL: serverURL,
  mountPath: '/parse',
  host: '127.0.0.1',
  port,
  logLevel: 'warn',
}).then(async () => {
  // PostgreSQL refuses a query on a column that no row has had yet: the columns the app queries exist from the start.
  const S = { type: 'String' }, D = { type: 'Date' }, B = { type: 'Boolean' };
  const columns = {
    brewprint: { uuid: S, userId: S, shareTime: D, delete: B, toBrewUserId: S },
    beanStash: { uuid: S, userId: S, shareTime: D, delete: B },
    Activity: { type: S, fromUser: S, toUser: S, content: S, brewprint: { type: 'Pointer', targetClass: 'brewprint' },
      beanStash: { type: 'Pointer', targetClass: 'beanStash' } },
    Features: { userId: S, feature: S },
  };
  for (const [className, fields] of Object.entries(columns)) {
    await fetch(`${serverURL}/schemas/${className}`, {
      method: 'POST',
      headers: { 'X-Parse-Application-Id': 'coffeescale', 'X-Parse-Master-Key': masterKey, 'Content-Type': 'application/json' },
      body: JSON.stringify({ className, fields }),
    });
  }
  console.log(`parse-server on ${serverURL}`);
}, (e) => { console.error(e); process.exit(1); });
