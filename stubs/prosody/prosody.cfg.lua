-- Local stand-in for the app's XMPP chat server, which can't be had: the set-up of Debian's prosody
-- for the chat domain the app uses (instapeerchat, Url.CHAT_HOST) and its chat room service.
-- stubs/prosody/start.sh copies this file, with the certificate scripts/stubs-env.sh makes (which
-- the tests' JVM trusts), into a folder the prosody user can read (/tmp/talrora-prosody) and starts
-- it from there; its data, log and pid file go there too.

data_path = CFG_CONFIGDIR .. "/data"
pidfile = CFG_CONFIGDIR .. "/prosody.pid"
log = { info = CFG_CONFIGDIR .. "/prosody.log" }

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "offline", "posix" }
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = true
certificates = CFG_CONFIGDIR .. "/certs"
ssl = {
	certificate = CFG_CONFIGDIR .. "/certs/server.crt";
	key = CFG_CONFIGDIR .. "/certs/server.key";
}

VirtualHost "instapeerchat"

-- The app joins the room GroupChat@conference.instapeerchat without configuring it.
Component "conference.instapeerchat" "muc"
	muc_room_locking = false
