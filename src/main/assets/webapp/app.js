/*
 * Shared script of the bundled web app pages. "Android" is the bridge WebAppFragment adds
 * (WebAppJavascriptInterface); links to /recentTab, /contactsTab, /filesTab, /appsTab,
 * /settingsTab and /applogout are taken over by the app and open its native screens.
 */
function hasBridge() {
    return typeof Android !== 'undefined';
}

function show(id, text) {
    var el = document.getElementById(id);
    if (el) {
        el.textContent = text;
    }
}

function queryParam(name) {
    var match = new RegExp('[?&]' + name + '=([^&]*)').exec(window.location.search);
    return match ? decodeURIComponent(match[1]) : '';
}

/* Offline notes: kept by the app under OfflineData_<integration>, handed back through handleOfflineData. */
function saveNote(page) {
    var text = document.getElementById('note').value;
    if (hasBridge()) {
        Android.setOfflineDataV2(JSON.stringify({ page: page, note: text }));
        show('status', 'Note saved on this device.');
    }
}

function loadNote(page) {
    if (hasBridge()) {
        Android.getOfflineDataV2(JSON.stringify({ page: page, note: '', objParamsList: {} }));
    }
}

function setLandingPage(fileName) {
    if (hasBridge()) {
        Android.setLandingPage(fileName);
        show('status', 'Landing page set.');
    }
}

function askProfile() {
    if (hasBridge()) {
        Android.sendProfileData('');
    }
}

function goBack() {
    if (hasBridge()) {
        Android.handleNativeBack();
    } else {
        history.back();
    }
}

/* Functions the app calls in the page. */
function handleOfflineData(data) {
    var el = document.getElementById('note');
    if (el && data && data.note !== undefined) {
        el.value = data.note;
    }
    show('status', 'Loaded page ' + (data && data.page ? data.page : ''));
}

function setOfflineData(filters, criteria) {
    show('status', 'Offline data: ' + JSON.stringify(filters));
}

function setProfileData(profile) {
    show('profile', JSON.stringify(profile));
}

function editUserDetail(profile) {
    setProfileData(profile);
}

function saveProfileData(data) {
    show('status', 'Profile saved.');
}

function nativeWebBackNav(data) {
    goBack();
}

function setFocus() {
    var el = document.getElementById('note');
    if (el) {
        el.focus();
    }
}
