// Cloud code for the wrapper around the real parse-server used as the gym7 app's backend.
// accessGoogleUser is the app's own server function, missing from it, written here from its caller
// (GooglePlusFragment.getParseUser): it takes {code, email} and answers a session token that the app
// passes to ParseUser.becomeInBackground. The Google token comes from a stand-in, so any non-empty
// code is accepted; it is not checked with Google.

const crypto = require('crypto');

Parse.Cloud.define('accessGoogleUser', async request => {
    const code = request.params.code;
    const email = request.params.email;
    if (!code || !email) {
        throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'accessGoogleUser needs a code and an email');
    }

    let user = await new Parse.Query(Parse.User).equalTo('username', email).first({ useMasterKey: true });
    if (!user) {
        user = new Parse.User();
        user.set('username', email);
        user.set('email', email);
        user.set('password', crypto.randomBytes(24).toString('hex'));
        await user.save(null, { useMasterKey: true });
    }

    // Parse.Session keeps these fields read-only, so the session is written through the REST controller.
    const sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
    await Parse.CoreManager.getRESTController().request('POST', 'classes/_Session', {
        user: user.toPointer(),
        sessionToken: sessionToken,
        createdWith: { action: 'login', authProvider: 'google' },
        restricted: false,
        expiresAt: { __type: 'Date', iso: new Date(Date.now() + 365 * 24 * 3600 * 1000).toISOString() },
    }, { useMasterKey: true });
    return sessionToken;
});
