// Stands in for the app's hosted Parse backend: the real parse-server on a local PostgreSQL.
const crypto = require('crypto');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

ParseServer.startApp({
  appId: 'coffeescale',
  clientKey: 'coffeescale-client',
  masterKey: process.env.PARSE_MASTER_KEY || crypto.randomBytes(24).toString('hex'),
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
}).then(() => console.log(`parse-server on ${serverURL}`), (e) => { console.error(e); process.exit(1); });
