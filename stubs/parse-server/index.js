// Wrapper around the real parse-server (npm parse-server@9.10.0) used as the gym7 app's backend.
// Not the app's own server and not a fake of Parse: it starts parse-server on PostgreSQL with the app's
// application id and client key, its cloud code (cloud/main.js), and a push route for client pushes.
// Pushes are kept by a push adapter of our own (no push service is reachable here); GET /pushes lists them.
// package.json pins router 2.2.0: parse-server 9.10.0 reads Layer.params, which router 2.3.0 no longer sets
// (cloud code's Parse calls then fail with "Cannot convert undefined or null to object").

const express = require('express');
const path = require('path');
const { ParseServer } = require('parse-server');

const PORT = 1337;
const MOUNT = '/parse';
// The strings MyApplication passes to Parse.initialize.
const APP_ID = 'YOUR_PARSE_APPLICATION_ID';
const CLIENT_KEY = 'YOUR_PARSE_CLIENT_KEY';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'gym7-local-master-key';
const DATABASE_URI = process.env.PARSE_DATABASE_URI || 'postgres://gym7:gym7@localhost:5432/gym7';

// Push adapter that keeps what parse-server hands it, in send order.
class KeepingPushAdapter {
    constructor() {
        this.sent = [];
    }

    getValidPushTypes() {
        return ['android', 'ios'];
    }

    send(body, installations, pushStatus) {
        this.sent.push({
            pushStatus: pushStatus,
            sentAt: new Date().toISOString(),
            data: body.data,
            installations: installations.map(i => ({
                objectId: i.objectId,
                installationId: i.installationId,
                deviceType: i.deviceType,
                user: i.user ? i.user.objectId : null,
            })),
        });
        return Promise.resolve(installations.map(i => ({
            transmitted: true,
            device: { deviceToken: i.deviceToken, deviceType: i.deviceType },
        })));
    }
}

async function main() {
    const pushAdapter = new KeepingPushAdapter();
    const server = new ParseServer({
        appId: APP_ID,
        clientKey: CLIENT_KEY,
        masterKey: MASTER_KEY,
        databaseURI: DATABASE_URI,
        serverURL: `http://localhost:${PORT}${MOUNT}`,
        cloud: path.join(__dirname, 'cloud', 'main.js'),
        logsFolder: path.join(__dirname, 'logs'),
        allowClientClassCreation: true,
        // New users are readable by everyone, as on the hosted Parse the app was written for
        // (it fetches other users by id to follow them).
        enforcePrivateUsers: false,
        push: { adapter: pushAdapter },
    });
    await server.start();

    const app = express();

    // parse-server's /push demands the master key; the app sends pushes with its client key.
    // A push from this app is run with the master key. No push service gives the app a device token
    // here, so a client push reaches every matching installation, token or not.
    app.post(`${MOUNT}/push`, express.json({ type: () => true }), (req, res, next) => {
        if (req.get('X-Parse-Application-Id') === APP_ID && req.get('X-Parse-Client-Key') === CLIENT_KEY) {
            req.headers['x-parse-master-key'] = MASTER_KEY;
            if (req.body.where && req.body.where.deviceToken === undefined) {
                req.body.where.deviceToken = { $ne: '' };
            }
        }
        next();
    });

    app.get('/pushes', (req, res) => {
        res.json(pushAdapter.sent);
    });

    app.use(MOUNT, server.app);
    app.listen(PORT, '127.0.0.1', () => {
        console.log(`parse-server for gym7 on http://localhost:${PORT}${MOUNT}`);
    });
}

main().catch(e => {
    console.error(e);
    process.exit(1);
});
