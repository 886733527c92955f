// Stand-in for the GarveTia Parse backend and the CEP (postcode) service; loopback only.
const fs = require('fs');
const path = require('path');

const data = path.join(__dirname, 'data');
fs.mkdirSync(data, { recursive: true });
process.chdir(data); // parse-server's logs and the files adapter write under the working directory

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const ceps = require('./cep.json');
const url = 'http://localhost:1337/parse';

const log = (mail) => console.log('[mail not sent]', JSON.stringify(mail));
const sendUserMail = ({ link, user }) => log({ to: user.get('email'), link });

const server = new ParseServer({
    appId: 'garvetia',
    masterKey: 'garvetiaMaster',
    databaseURI: 'postgres://postgres@127.0.0.1:54329/garvetia',
    cloud: path.join(__dirname, 'cloud.js'),
    serverURL: url,
    publicServerURL: url,
    appName: 'GarveTia',
    filesAdapter: new FSFilesAdapter(),
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    emailAdapter: { sendMail: log, sendPasswordResetEmail: sendUserMail, sendVerificationEmail: sendUserMail },
    allowClientClassCreation: true,
    allowCustomObjectId: true,
    enforcePrivateUsers: false,
    logLevel: 'error',
});

server.start().then(() => {
    const app = express();
    // the app expects Parse.com's 205 (e-mail not found) for an unknown e-mail; parse-server would answer success
    app.post('/parse/requestPasswordReset', express.json(), async (req, res, next) => {
        const user = await new Parse.Query(Parse.User).equalTo('email', req.body.email).first({ useMasterKey: true });
        user ? next() : res.status(400).json({ code: 205, error: 'No user found with that e-mail' });
    });
    app.use('/parse', server.app);
    app.get('/cep/:zip', (req, res) => {
        const cep = req.params.zip.replace(/\D/g, '');
        if (ceps[cep]) {
            res.json({ cep, ...ceps[cep] });
        } else {
            res.status(404).json({ error: 'CEP not found' });
        }
    });
    app.listen(1337, '127.0.0.1');
});
