-- Quicker database, version 5 (QuickerDbm). Dbm.executeAssetScript runs one statement per ";;".
-- Columns follow the @Table annotations of Property, Workspace, Screen and Widget.

CREATE TABLE properties (
    _id INTEGER PRIMARY KEY,
    type INTEGER DEFAULT 0,
    name TEXT,
    value TEXT
);;

CREATE TABLE workspaces (
    _id INTEGER PRIMARY KEY,
    type INTEGER DEFAULT 0,
    name TEXT,
    total_screens INTEGER,
    current_screen INTEGER
);;

CREATE TABLE screens (
    _id INTEGER PRIMARY KEY,
    type INTEGER DEFAULT 0,
    workspace_id INTEGER,
    size INTEGER
);;

-- data1 has no type: it holds a number for most widgets and a name for shortcuts.
-- data5 holds the pixels of a shortcut icon.
CREATE TABLE widgets (
    _id INTEGER PRIMARY KEY,
    type INTEGER,
    screen_id INTEGER,
    location INTEGER,
    hspan INTEGER,
    accessor_type INTEGER,
    data1,
    data2 TEXT,
    data3 TEXT,
    data4 TEXT,
    data5 BLOB,
    data6
);;

-- Quicker reads the flags property on first start.
INSERT INTO properties (name, value) VALUES ('flags', '0');;
