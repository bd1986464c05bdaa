-- Stand-in for the app's chat server: Debian's prosody on 127.0.0.1 (started by start.sh).
-- Accounts are the seed users (uid@localhost), all with the password of the XMPP setting.
pidfile = "/tmp/eduyun-prosody/prosody.pid"
data_path = "/tmp/eduyun-prosody/data"
log = { info = "/tmp/eduyun-prosody/prosody.log" }
run_as_root = true
certificates = "/tmp/eduyun-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
s2s_ports = { }
admins = { }
modules_enabled = { "roster", "saslauth", "disco", "ping", "presence", "message", "iq", "posix" }
modules_disabled = { "s2s", "tls" }
authentication = "internal_plain"
storage = "internal"
allow_unencrypted_plain_auth = true
c2s_require_encryption = false
allow_registration = false

VirtualHost "localhost"

Component "conference.localhost" "muc"
    restrict_room_creation = false
