-- Prosody (Debian's package, 0.12) as this project's chat server: c2s on 127.0.0.1:5222, virtual host "moko"
-- (the app builds JIDs as <userid>@moko), in-band registration on, PLAIN auth (Smack 3.2.1 and Prosody share
-- only PLAIN) over STARTTLS, which every client must take. Started by ./start from inside this folder's data/
-- (created by ./start, not in git), so the relative paths below are in data/; the certificates' path is read
-- from this folder, and ./start makes the certificate for moko there (data/moko.crt, data/moko.key).

data_path = "."
certificates = "data"
pidfile = "prosody.pid"
log = { info = "prosody.log"; error = "prosody.err" }

-- CI and the developers' machines run as root; Prosody refuses that unless told.
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "register"; "offline"; "ping"; "posix"; "presence";
}
modules_disabled = { "s2s" }

authentication = "internal_hashed"
storage = "internal"

c2s_require_encryption = true

allow_registration = true
registration_whitelist = { "127.0.0.1", "::1" }

VirtualHost "moko"

-- group chat (MultiChatActivity): rooms are <room>@conference.moko
Component "conference.moko" "muc"
