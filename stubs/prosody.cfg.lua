-- XMPP server for the app (Debian's prosody), listening only on 127.0.0.1:5222.
-- Start:  prosody --config stubs/prosody.cfg.lua -F &   (stop: kill -TERM <its pid>)
-- Files go under $PROSODY_DIR (default target/prosody, relative to the current folder):
-- data/ (accounts, rosters, vcards), certs/ (empty: no TLS), prosody.pid, prosody.log.
local dir = os.getenv("PROSODY_DIR") or "target/prosody"
if dir:sub(1, 1) ~= "/" then
    dir = require("lfs").currentdir() .. "/" .. dir
end
for _, sub in ipairs({ "", "/data", "/certs" }) do
    os.execute("mkdir -p '" .. dir .. sub .. "'")
end

run_as_root = true
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs"
log = { info = dir .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = {
    "roster", "saslauth", "disco", "register", "vcard", "private", "ping", "blocklist", "posix"
}

-- In-band registration open; no min_seconds_between_registrations, so no rate limit.
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

-- Users (ContactAddFriendFragment adds friends here; the HTTP stand-in hands out these jids).
VirtualHost "ec1.chat.example"
VirtualHost "ec1.messenger.example"

-- Rooms (Constants.MUC_SERVER): anyone may create one; members see each other's real jids.
Component "conference.ec1.messenger.example" "muc"
    restrict_room_creation = false
    muc_room_default_public_jids = true
