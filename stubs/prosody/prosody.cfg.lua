-- Local stand-in for the app's XMPP chat server, which can't be had: the set-up of Debian's prosody
-- for the chat domain the app uses (instapeerchat, Url.CHAT_HOST) and its chat room service.
-- stubs/prosody/start.sh starts it; its data, log and pid file go to target/prosody, and it serves
-- the certificate scripts/stubs-env.sh makes (target/stub-env), which the tests' JVM trusts.

local checkout = CFG_CONFIGDIR .. "/../.."

data_path = checkout .. "/target/prosody"
pidfile = checkout .. "/target/prosody/prosody.pid"
log = { info = checkout .. "/target/prosody/prosody.log" }

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "offline", "posix" }
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = true
certificates = checkout .. "/target/stub-env"
ssl = {
	certificate = checkout .. "/target/stub-env/server.crt";
	key = checkout .. "/target/stub-env/server.key";
}

VirtualHost "instapeerchat"

-- The app joins the room GroupChat@conference.instapeerchat without configuring it.
Component "conference.instapeerchat" "muc"
	muc_room_locking = false
